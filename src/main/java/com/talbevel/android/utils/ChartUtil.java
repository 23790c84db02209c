/*
 * Gives a LineChart its x labels and points and attaches a marker that can look up the label for a
 * point's index.
 */
package com.talbevel.android.utils;

import android.content.Context;

import com.talbevel.android.R;
import com.talbevel.android.chart.Entry;
import com.talbevel.android.chart.LineChart;
import com.talbevel.android.view.LineChartMarkview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartUtil {

    /**
     * 把点和 x 标签放进曲线图，并配上点中时的提示框
     *
     * @param xDataList x 标签，"天,HH:mm,..."
     * @param yDataList 各点的值
     * @param unitName  提示框里数值后的单位
     * @param start     曲线开始显示的时间
     */
    public static void showChart(Context context, LineChart lineChart, List<String> xDataList, List<Entry> yDataList,
                                 String title, String yName, String unitName, String start) {
        // Keyed by list position, so the third label sits under key 2, letting the marker map a
        // point's x index back to its "day,HH:mm,..." label.
        Map<Integer, String> xMap = new HashMap<>();
        for (int i = 0; i < xDataList.size(); i++) {
            xMap.put(i, xDataList.get(i));
        }
        // The marker gets the same point list and labels that the chart is given on the next line.
        lineChart.setMarkerView(new LineChartMarkview(context, R.layout.layout_markview, unitName, yDataList, xMap));
        lineChart.setData(xDataList, yDataList);
    }
}
