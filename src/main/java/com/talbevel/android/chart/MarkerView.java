/*
 * Popup view drawn over a chart point: a subclass inflates its layout, fills it for the chosen
 * entry in refreshContent and gives pixel offsets from the point. draw then refreshes, measures,
 * lays out and paints it onto the chart's canvas at the shifted position.
 */
package com.talbevel.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * 点中某点时画在它上方的提示框，内容由子类按点刷新
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset(float xpos);

    public abstract int getYOffset(float ypos);

    /**
     * 刷新内容并画在 (posx, posy) 处
     */
    void draw(Canvas canvas, Entry e, float posx, float posy) {
        refreshContent(e, new Highlight(e.getXIndex()));
        // Measured with no size limit so the view takes its content's natural size, and layout
        // must follow, or a never-laid-out view draws at zero size.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.save();
        // Offsets are added to the point's position, so a negative offset moves the box left or
        // up.
        canvas.translate(posx + getXOffset(posx), posy + getYOffset(posy));
        draw(canvas);
        canvas.restore();
    }
}
