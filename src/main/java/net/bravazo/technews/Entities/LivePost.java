/*
 * Wraps one live event post for ChatKit's message list. Its fields are set once in the constructor
 * and read back through MessageContentType.Image: getText returns the body and getUser returns the
 * LiveAuthor.
 */
package net.bravazo.technews.Entities;

import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A post of the live event, shown as a message; it may carry an image.
 */
public class LivePost implements MessageContentType.Image {

    private String id;
    private String body;
    private String imageUrl;
    private LiveAuthor author;
    private Date createdAt;

    public LivePost(String id, String body, String imageUrl, LiveAuthor author, Date createdAt) {
        this.id = id;
        this.body = body;
        this.imageUrl = imageUrl;
        this.author = author;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() { return id; }
    @Override
    public String getText() { return body; }
    @Override
    public LiveAuthor getUser() { return author; }
    @Override
    public Date getCreatedAt() { return createdAt; }
    @Override
    public String getImageUrl() { return imageUrl; }
}
