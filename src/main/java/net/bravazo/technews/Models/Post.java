/*
 * Mirrors one post of the content API as Gson fills it in. SerializedName maps the snake_case JSON
 * keys to fields, and any key absent from the response leaves its field null. The nested Tag holds
 * only the slug of the post's primary tag.
 */
package net.bravazo.technews.Models;

import com.google.gson.annotations.SerializedName;

/**
 * A post of the content API, with the fields the app asks for.
 */
public class Post {

    private String uuid;
    private String title;
    private String slug;
    @SerializedName("feature_image")
    private String featureImage;
    @SerializedName("published_at")
    private String publishedAt;
    @SerializedName("primary_tag")
    private Tag primaryTag;

    public String getUuid() { return uuid; }
    public String getTitle() { return title; }
    public String getSlug() { return slug; }
    public String getFeatureImage() { return featureImage; }
    public String getPublishedAt() { return publishedAt; }
    public Tag getPrimaryTag() { return primaryTag; }

    public static class Tag {
        private String slug;

        public String getSlug() { return slug; }
    }
}
