/*
 * Callback that passes a pair of int values, x and y, to setChartXy.
 */
package com.talbevel.android.inter;

public interface OnChartXyListener {

    void setChartXy(int x,int y);

}
