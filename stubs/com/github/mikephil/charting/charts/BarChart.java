// Stand-in for MPAndroidChart's BarChart: a view that keeps its BarData and draws one bar per
// entry scaled to the largest value, with x-axis labels from the axis value formatter at whole
// x steps. No touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean valueAboveBar = true;
    private float extraBottomOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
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

    public Legend getLegend() {
        return legend;
    }

    public void setPinchZoom(boolean enabled) {}

    public void setTouchEnabled(boolean enabled) {}

    /** Draws the final state at once. */
    public void animateY(int durationMs) {
        invalidate();
    }

    public void setDrawValueAboveBar(boolean above) {
        valueAboveBar = above;
    }

    /** Extra room below the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no entries this stub draws nothing, whereas MPAndroidChart's chart draws its
        // no-data text.
        if (data == null || data.getDataSet().getValues().isEmpty()) return;
        BarDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        float half = data.getBarWidth() / 2, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = axisLeft.getAxisMinimum(), maxY = minY;
        for (BarEntry e : set.getValues()) {
            minX = Math.min(minX, e.getX() - half);
            maxX = Math.max(maxX, e.getX() + half);
            maxY = Math.max(maxY, e.getY());
        }
        float top = 20 * density, bottom = getHeight() - (20 + extraBottomOffset) * density;
        float scaleX = getWidth() / (maxX - minX), scaleY = maxY > minY ? (bottom - top) / (maxY - minY) : 0;
        for (BarEntry e : set.getValues()) {
            float barTop = bottom - (e.getY() - minY) * scaleY;
            paint.setColor(set.getColor());
            canvas.drawRect((e.getX() - half - minX) * scaleX, barTop, (e.getX() + half - minX) * scaleX, bottom, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                float y = valueAboveBar ? barTop - 2 * density : barTop + 12 * density;
                // Values are written with String.valueOf rather than through a value formatter as
                // MPAndroidChart does, so a value of 5 shows as 5.0.
                canvas.drawText(String.valueOf(e.getY()), (e.getX() - minX) * scaleX, y, paint);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.RIGHT);
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            for (int i = (int) Math.ceil(minX); i <= maxX; i++) {
                float x = (i - minX) * scaleX, y = bottom + 12 * density;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), x, y, paint);
                canvas.restore();
            }
        }
        // The description set on the chart is never drawn here, while MPAndroidChart draws it when
        // it is enabled.
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), 0, getHeight() - 2 * density, paint);
        }
    }
}
