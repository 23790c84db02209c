package com.talbevel.android.chart;

/**
 * 曲线上的一个点：第 xIndex 个时间点的值（按 float 的十进制写法保存，如 0.8f 即 0.8）
 */
public class Entry {
    private final double val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = Double.parseDouble(Float.toString(val));
        this.xIndex = xIndex;
    }

    public double getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
