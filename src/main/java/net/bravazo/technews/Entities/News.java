package net.bravazo.technews.Entities;

import net.bravazo.technews.Helpers.ConstantHelper;

/**
 * A news or techroom article as listed and stored. A null description means not saved offline.
 */
public class News implements Comparable<News> {

    private int id;
    private String title;
    private String description;
    private String imageUrl;
    private String slug;
    private String provider;
    private String publishedAt;
    private String type;
    private String uuid;

    public News(int id, String title, String description, String imageUrl, String slug,
                String provider, String publishedAt, String type, String uuid) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.slug = slug;
        this.provider = provider;
        this.publishedAt = publishedAt;
        this.type = type;
        this.uuid = uuid;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImageUrl() { return imageUrl; }
    public String getSlug() { return slug; }
    public String getNewsProvider() { return provider; }
    public String getPublishedAt() { return publishedAt; }
    public String getType() { return type; }
    public String getUuid() { return uuid; }

    /** The article's page on the site. */
    public String getNakedUrl() {
        return ConstantHelper.SITE_URL + "/" + slug + "/";
    }

    /** The article's AMP page. */
    public String getCachedAmpUrl() {
        return getNakedUrl() + "amp/";
    }

    /** The small (w300) rendition of the feature image, for the data saver. */
    public String getProcessedFeatureImageUrl() {
        if (imageUrl == null) return null;
        return imageUrl.replace("/content/images/", "/content/images/size/w300/");
    }

    /** Oldest first by published date; the lists sort in reverse, newest first. */
    @Override
    public int compareTo(News other) {
        return String.valueOf(publishedAt).compareTo(String.valueOf(other.publishedAt));
    }
}
