package com.talbevel.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talbevel.android.inter.OnChartXyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向拖动的紫外线折线图，每个点占 POINT_WIDTH 像素；点一下显示该点的提示框
 */
public class LineChart extends View implements OnChartXyListener {
    public static final int POINT_WIDTH = 130;
    private final List<String> xLabels = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private final LineChartRenderer renderer;
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private String noDataText = "";
    private MarkerView markerView;
    private float maxVal = 1;
    private int offsetX;
    private int highlight = -1;
    private float downX;
    private int downOffset;
    private boolean dragged;
    private String reportedDay;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new LineChartRenderer(density());
        noDataPaint.setColor(Color.WHITE);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(14 * density());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    /**
     * 换数据时保留当前的拖动位置
     */
    public void setData(List<String> labels, List<Entry> values) {
        xLabels.clear();
        xLabels.addAll(labels);
        entries.clear();
        entries.addAll(values);
        maxVal = 1;
        for (Entry e : entries) maxVal = Math.max(maxVal, (float) e.getVal());
        highlight = -1;
        renderer.dataChanged();
        setChartXy(offsetX, 0);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public List<String> getXLabels() {
        return xLabels;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    /**
     * 拖到 x（不大于 0），y 不用
     */
    @Override
    public void setChartXy(int x, int y) {
        offsetX = Math.min(0, x);
        if (!entries.isEmpty() && getWidth() > 0) {
            offsetX = Math.max(Math.min(0, getWidth() - POINT_WIDTH * entries.size()), offsetX);
        }
        reportDay();
        invalidate();
    }

    /**
     * 点中第 index 个点
     */
    public void highlightValue(int index) {
        highlight = index;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setChartXy(offsetX, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                downOffset = offsetX;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) dragged = true;
                if (dragged) setChartXy(downOffset + (int) (event.getX() - downX), 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    int index = Math.round((event.getX() - offsetX - POINT_WIDTH / 2f) / POINT_WIDTH);
                    highlightValue(index >= 0 && index < entries.size() ? index : -1);
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (entries.isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            return;
        }
        renderer.drawData(canvas, this, xLabels, entries, highlight);
        if (markerView != null && highlight >= 0) {
            markerView.draw(canvas, entries.get(highlight), xPos(highlight), yPos((float) entries.get(highlight).getVal()));
        }
    }

    /**
     * 可见区域最左边的点属于哪天，变了就报告
     */
    private void reportDay() {
        int first = Math.max(0, Math.min(xLabels.size() - 1, -offsetX / POINT_WIDTH));
        if (xLabels.isEmpty()) return;
        String day = xLabels.get(first).split(",")[0];
        if (day.equals(reportedDay)) return;
        reportedDay = day;
        int[] location = new int[2];
        getLocationOnScreen(location);
        Utils.setViewXy(location[0] + xPos(first), getResources().getDisplayMetrics().heightPixels - location[1] - axisY(), day);
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    float xPos(int index) {
        return offsetX + POINT_WIDTH / 2f + index * POINT_WIDTH;
    }

    float axisY() {
        return getHeight() - 40 * density();
    }

    float yPos(float val) {
        float top = 40 * density();
        return axisY() - (axisY() - top) * val / maxVal;
    }
}
