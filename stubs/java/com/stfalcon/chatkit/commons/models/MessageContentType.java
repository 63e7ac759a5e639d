// Small stand-in written for this project for the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    /** A message that carries an image; a null url means no image is shown. */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
