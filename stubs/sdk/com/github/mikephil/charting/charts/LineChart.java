/*
 * Stand-in for MPAndroidChart's LineChart (a renderer; MPAndroidChart is served only by JitPack,
 * not here). It keeps the data and the axis and description settings the app gives it and draws
 * each data set as a plain polyline in its colour, scaled to the view.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws each data set as a bare polyline, scaled to one x and y range shared by all sets; unlike
 * MPAndroidChart, it draws no axes, grid, labels, description, circles or fill, and it ignores the
 * axis each set depends on.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description description = new Description();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data it draws nothing, where MPAndroidChart draws its no-data text.
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float pad = linePaint.getStrokeWidth() * 4;
        float width = getWidth() - 2 * pad;
        float height = getHeight() - 2 * pad;
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = pad + (e.getX() - minX) / spanX * width;
                float y = pad + height - (e.getY() - minY) / spanY * height;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);
        }
    }
}
