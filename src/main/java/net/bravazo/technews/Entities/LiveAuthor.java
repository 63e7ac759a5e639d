/*
 * Holds the id, name and avatar of a live post's author, set once in the constructor, and exposes
 * them through ChatKit's IUser so the chat views can show who posted.
 */
package net.bravazo.technews.Entities;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a live post.
 */
public class LiveAuthor implements IUser {

    private String id;
    private String name;
    private String avatar;

    public LiveAuthor(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() { return id; }
    @Override
    public String getName() { return name; }
    @Override
    public String getAvatar() { return avatar; }
}
