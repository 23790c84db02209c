/*
 * Callback that passes a list of strings, xDataList, to setChartIndex.
 */
package com.talbevel.android.inter;

import java.util.List;

public interface OnChartIndexListener {

    void setChartIndex(List<String> xDataList);

}
