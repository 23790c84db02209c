/*
 * Popup marker for a selected line-chart point. The constructor copies each entry's value into a
 * list of doubles. Each refreshContent call finds the largest of them, labels the point from the
 * comma-separated x text, and shows the value with the unit name. The two offset methods then
 * place the view over the point.
 */
package com.talbevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.android.R;
import com.talbevel.android.chart.Entry;
import com.talbevel.android.chart.Highlight;
import com.talbevel.android.chart.MarkerView;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineChartMarkview extends MarkerView {

    private TextView tvContent;
    private TextView markerType;
    private String unitName;
    private Map<Integer, String> xDataList;
    private List<Entry> yDataList;
    /**
     * Filled only in the constructor, so later changes to the entries' values are not seen here.
     */
    private List<Double> doubles = new ArrayList<>();
    private LinearLayout markerLayout;

    public LineChartMarkview(Context context, int layoutResource, String unitName, List<Entry> yDataList, Map<Integer, String> xDataList) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.marker_value);
        markerType = findViewById(R.id.marker_type);
        markerLayout = findViewById(R.id.marker_layout);
        this.unitName = unitName;
        this.yDataList = yDataList;
        this.xDataList = xDataList;
        for (int i = 0; i < yDataList.size(); i++) {
            doubles.add((double) yDataList.get(i).getVal());
        }
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        double val = e.getVal();
        // The list must be non-empty, or get(0) throws.
        double max = doubles.get(0);
        for (int i = 0; i < doubles.size(); i++) {
            if (doubles.get(i) > max) {
                max = doubles.get(i);
            }
        }
        double lower = doubles.get(0);
        for (int i = 0; i < doubles.size(); i++) {
            if (doubles.get(i) > lower && doubles.get(i) < max) {
                lower = doubles.get(i);
            }
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        // UP rounds away from zero, so 2.31 shows as "2.4" and -2.31 as "-2.4".
        numberFormat.setRoundingMode(RoundingMode.UP);
        // The key must exist and its text must contain a comma, since index 1 is read below.
        String[] xData = xDataList.get(e.getXIndex()).split(",");
        // The exact equality holds because max and val both come from the same float getVal.
        if (max == val && xData[0].equals(getContext().getString(R.string.today))) {
            markerType.setText("HIGH");
            markerType.setVisibility(View.VISIBLE);
        } else {
            markerType.setVisibility(View.VISIBLE);
            markerType.setText(xData[1]);
        }
        tvContent.setText(numberFormat.format(val) + unitName);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight() + 100;
    }
}
