// Small stand-in written for this project for the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image url into an ImageView for a message row. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
