/*
 * Shows strings as fixed-height rows in a vertical scroll view, with offset blank rows above and
 * below so the first and last items can reach the middle row. After a finger lifts, scrollStopped
 * polls the scroll position every 50 ms until it stops moving, then snaps to the nearest row,
 * highlights it and tells the listener. Because of the top padding rows, scrollY divided by row
 * height is the item index directly, and the highlighted child is index + offset. setOffset must
 * be called before setItems, which builds the rows.
 */
package com.talbevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮：上下各留 offset 个空行，停在哪一行就选中哪一项
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;

    /**
     * lastY holds the position seen at the previous poll; it is reset to -1 after settling so the
     * next gesture starts a fresh comparison.
     */
    private final Runnable scrollStopped = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // A fling keeps moving after ACTION_UP, so the check repeats until two polls 50 ms
            // apart see the same scrollY.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            // Rounds to the nearest row and clamps to the last item: with 120px rows, scrollY 250
            // gives 2.08, so index 2 and a snap to 240.
            int index = Math.min(Math.round((float) y / itemHeight), items.size() - 1);
            smoothScrollTo(0, index * itemHeight);
            select(index);
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        // The row height is 40dp converted to pixels, for example 120px at a density of 3.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) views.addView(createView(""));
        for (String item : items) views.addView(createView(item));
        for (int i = 0; i < offset; i++) views.addView(createView(""));
        // The view's height becomes 2·offset+1 rows, so offset 1 shows three rows; if no layout
        // params exist yet, this step is skipped.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(params);
        }
        select(0);
    }

    public void setSeletion(final int position) {
        select(position);
        // The scroll is posted so it happens after the rows are laid out, while select runs at
        // once so getSeletedIndex already returns the new position.
        post(() -> scrollTo(0, position * itemHeight));
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Removing any pending check first keeps a single polling chain alive per gesture.
            removeCallbacks(scrollStopped);
            postDelayed(scrollStopped, 50);
        }
        return super.onTouchEvent(ev);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#F6571B") : Color.parseColor("#BBBBBB"));
        }
    }
}
