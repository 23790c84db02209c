/*
 * Adapter that lets the image picker library load images through Glide, center-cropped to fill the
 * view, with the request tied to the view's context.
 */
package com.talbevel.android.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * 选图页的图片加载
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).centerCrop().into(imageView);
    }
}
