/*
 * Carries one push notification's fields, set once in the constructor, for display and for
 * StorageHelper. StorageHelper stores the title, body, image, type and url, and rebuilds rows with
 * a null uuid, tag and publishedAt.
 */
package net.bravazo.technews.Entities;

/**
 * A push notification as shown and stored.
 */
public class TechieNotification {

    private Integer id;
    private String title;
    private String body;
    private String image;
    private String uuid;
    private String url;
    private String tag;
    private String publishedAt;
    private String type;

    public TechieNotification(Integer id, String title, String body, String image, String uuid,
                              String url, String tag, String publishedAt, String type) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.image = image;
        this.uuid = uuid;
        this.url = url;
        this.tag = tag;
        this.publishedAt = publishedAt;
        this.type = type;
    }

    public Integer getId() { return id; }
    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getUrl() { return url; }
    public String getType() { return type; }

    /** The image to show, or null when there is none. */
    public String getProcessedImage() {
        // Both null and "" give null, so callers and the stored image column see a single no-image
        // value: "" becomes null, and a non-empty string is returned unchanged.
        return (image == null || image.isEmpty()) ? null : image;
    }
}
