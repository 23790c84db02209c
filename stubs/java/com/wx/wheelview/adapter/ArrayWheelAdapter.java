/*
 * Stand-in for the WheelView library's text adapter (com.wx.wheelview), which no registry serves:
 * one row of text per item, the selected row highlighted in the wheel's style.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> data = new ArrayList<>();
    private int selectedTextSize = 16;
    private int selectedColor;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the highlight size and colour here, whereas the library's setData receives only the
     * list and the selected row's style comes from the wheel view's style.
     */
    public void setData(List<T> list, int selectedTextSize, int selectedColor) {
        data.clear();
        data.addAll(list);
        this.selectedTextSize = selectedTextSize;
        this.selectedColor = selectedColor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        tv.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        tv.setGravity(Gravity.CENTER);
        tv.setText(String.valueOf(data.get(position)));
        boolean selected = ((ListView) parent).isItemChecked(position);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : selectedTextSize - 2);
        tv.setTextColor(selected ? selectedColor : 0xFF888888);
        return tv;
    }
}
