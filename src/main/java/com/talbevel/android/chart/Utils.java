/*
 * Holds one static listener and passes it the position and day label of the leftmost visible day;
 * calls made before a listener is set are dropped.
 */
package com.talbevel.android.chart;

import com.talbevel.android.inter.OnSetViewXyLisener;

/**
 * 曲线可见区域最左边那天（今天/明天）的位置，交给监听者放置日期标签
 */
public class Utils {
    private static OnSetViewXyLisener lisener;

    public static void setLisener(OnSetViewXyLisener lisener) {
        Utils.lisener = lisener;
    }

    static void setViewXy(float x, float y, String day) {
        if (lisener != null) {
            lisener.getViewXy(x, y, day);
        }
    }
}
