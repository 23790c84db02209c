/*
 * Puts an image into an ImageView: a resource id directly, a URL string through Glide; the
 * resource overload does not use its context.
 */
package com.talbevel.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtils {

    public static void loadImageNormal(Context context, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    public static void loadImageNormal(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
