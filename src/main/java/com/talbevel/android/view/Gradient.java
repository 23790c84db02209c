/*
 * ImageView that cycles through drawables taken from other ImageViews and fades each one in.
 * setImageViews loads the list and shows the first, setTime starts a repeating Runnable on the
 * view's queue, and end stops the cycle. Each step moves to the next index, sets alpha to 0 and
 * animates it to 1 over a third of the period.
 */
package com.talbevel.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮流显示几张图并淡入，提示去涂防晒
 */
public class Gradient extends ImageView {
    private final List<Drawable> drawables = new ArrayList<>();
    private int time;
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With no images loaded, the cycle ends without posting again.
            if (drawables.isEmpty()) return;
            // Wraps around: with three images the order runs 1, 2, 0, 1 and so on.
            current = (current + 1) % drawables.size();
            setImageDrawable(drawables.get(current));
            setAlpha(0f);
            // With time 3000 the fade takes 1000 ms and the image then stays fully shown for 2000
            // ms.
            animate().alpha(1f).setDuration(time / 3);
            postDelayed(this, time);
        }
    };

    public Gradient(Context context) {
        super(context);
    }

    public Gradient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 取这些 ImageView 的图片作为轮播内容
     */
    public void setImageViews(List<ImageView> imageViews) {
        drawables.clear();
        for (ImageView imageView : imageViews) {
            // Holds the drawable objects themselves, including null from an ImageView with no
            // image.
            drawables.add(imageView.getDrawable());
        }
        current = 0;
        if (!drawables.isEmpty()) setImageDrawable(drawables.get(0));
    }

    /**
     * 每 time 毫秒换一张
     */
    public void setTime(int time) {
        this.time = time;
        // Removing first keeps only one cycle pending when setTime is called again.
        removeCallbacks(next);
        postDelayed(next, time);
    }

    public void end() {
        removeCallbacks(next);
        animate().cancel();
        // Alpha goes back to 1 because a cancelled fade could leave the image partly transparent.
        setAlpha(1f);
    }
}
