/*
 * Stand-in for the image picker library's loader interface (com.lcw.library.imagepicker), which no
 * registry serves: the app hands in how thumbnails are loaded.
 */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String imagePath);
}
