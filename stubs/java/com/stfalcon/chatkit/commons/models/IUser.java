// Small stand-in written for this project for the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();
    String getName();
    String getAvatar();
}
