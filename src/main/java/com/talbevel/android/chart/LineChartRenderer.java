package com.talbevel.android.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.talbevel.android.inter.OnChartIndexListener;

import java.util.List;

/**
 * 画紫外线曲线：折线、整点时间、日出日落标记、点中的点
 * x 标签为 "天,HH:mm,是/否[,标记]"，"是" 的点下写时间，标记为 (日出)/(日落) 时画竖线
 */
public class LineChartRenderer {
    private static OnChartIndexListener indexListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean notified;

    public static void setIndexListener(OnChartIndexListener listener) {
        indexListener = listener;
    }

    LineChartRenderer(float density) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.parseColor("#F6571B"));
        pointPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.parseColor("#FFD54F"));
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(density);
        markPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    /**
     * 新数据第一次画时把 x 标签交给监听者
     */
    void dataChanged() {
        notified = false;
    }

    void drawData(Canvas canvas, LineChart chart, List<String> xLabels, List<Entry> entries, int highlight) {
        if (!notified && indexListener != null) {
            notified = true;
            indexListener.setChartIndex(xLabels);
        }
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            float x = chart.xPos(i), y = chart.yPos((float) entries.get(i).getVal());
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
        float axis = chart.axisY();
        for (int i = 0; i < xLabels.size() && i < entries.size(); i++) {
            String[] label = xLabels.get(i).split(",");
            float x = chart.xPos(i);
            if (label.length > 2 && "是".equals(label[2])) {
                canvas.drawCircle(x, chart.yPos((float) entries.get(i).getVal()), 3 * chart.density(), pointPaint);
                canvas.drawText(label[1], x, axis + textPaint.getTextSize() * 1.5f, textPaint);
            }
            if (label.length > 3 && label[3].startsWith("(")) {
                canvas.drawLine(x, chart.yPos((float) entries.get(i).getVal()), x, axis, markPaint);
                canvas.drawText(label[3], x, axis + textPaint.getTextSize() * 3f, textPaint);
            }
        }
        if (highlight >= 0 && highlight < entries.size()) {
            float x = chart.xPos(highlight);
            canvas.drawLine(x, 0, x, axis, markPaint);
            canvas.drawCircle(x, chart.yPos((float) entries.get(highlight).getVal()), 5 * chart.density(), linePaint);
        }
    }
}
