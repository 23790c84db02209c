/*
 * LinearLayout that limits its measured size to at most 640dp wide and 640dp times 0.618 tall, or
 * less when the parent offers less.
 */
package com.talbevel.android.urgazeaoa;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearMaxLayout extends LinearLayout {

    private final float density;

    public LinearMaxLayout(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LinearMaxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public LinearMaxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example at density 2: the caps are 1280 and (int) 791.04 = 791 pixels; both specs become
        // AT_MOST, so an exact size from the parent becomes only an upper bound.
        final int width = Math.min((int) (640 * density), widthSize);
        final int height = Math.min((int) (640 * density * 0.618f), heightSize);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // A new layout pass recomputes the caps against the sizes offered after the change;
        // density stays as read at construction.
        requestLayout();
        super.onConfigurationChanged(newConfig);
    }
}
