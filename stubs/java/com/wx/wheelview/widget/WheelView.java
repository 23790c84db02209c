/*
 * Stand-in for the WheelView library's picker (com.wx.wheelview), which no registry serves: a list
 * of wheelSize visible rows in which a tap selects a row; the first row starts selected.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin {Holo}

    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int holoBorderColor = -1;
        public int selectedTextSize = 16;
        public int selectedTextColor = 0xFF000000;
    }

    private ArrayWheelAdapter<T> adapter;
    private WheelViewStyle style = new WheelViewStyle();
    private List<T> data;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> adapter.notifyDataSetChanged());
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /**
     * The skin argument is ignored in this stub, so every wheel looks the same. In the WheelView
     * library, setSkin changes how the wheel is drawn.
     */
    public void setSkin(Skin skin) {
    }

    /**
     * 可见行数
     */
    public void setWheelSize(int wheelSize) {
        int row = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setMinimumHeight(row * wheelSize);
        if (getLayoutParams() != null) {
            getLayoutParams().height = row * wheelSize;
        }
    }

    public void setWheelData(List<T> list) {
        data = list;
        refresh();
        if (!list.isEmpty()) setItemChecked(0, true);
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (style.backgroundColor != -1) setBackgroundColor(style.backgroundColor);
        if (style.holoBorderColor != -1) {
            setDivider(new ColorDrawable(style.holoBorderColor));
            setDividerHeight(1);
        }
        refresh();
    }

    public Object getSelectionItem() {
        int position = getCheckedItemPosition();
        return position < 0 || data == null || position >= data.size() ? null : data.get(position);
    }

    private void refresh() {
        if (adapter != null && data != null) {
            adapter.setData(data, style.selectedTextSize, style.selectedTextColor);
        }
    }
}
