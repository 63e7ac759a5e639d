// Small stand-in written for this project for the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();
    String getText();
    IUser getUser();
    Date getCreatedAt();
}
