// Stand-in for MPAndroidChart's LineChart (not served by any registry here): a View that keeps its
// LineData and draws each data set as a plain line (with circles at the points) between the left
// axis' minimum and maximum, the y labels, the first and last visible x labels and a legend.
// setVisibleXRangeMaximum limits how many x indexes show; moveViewToX / moveViewTo set the first
// visible x index (kept inside the data). The touch, drag, scale, pinch, grid-background and
// description settings are ignored: the chart does not react to gestures and draws no grid
// background, no right axis and no description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    /**
     * Always five y labels, spaced evenly from the axis minimum to its maximum. MPAndroidChart's
     * YAxis takes the count from setLabelCount and picks rounded steps.
     */
    private static final int Y_LABELS = 5;

    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private Legend mLegend = new Legend();
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewX = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecimalFormat mFormat = new DecimalFormat("0.##");

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String desc) {
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Redraws after the data changed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Removes every data set and x label. */
    public void clearValues() {
        mData.clearValues();
        mViewX = 0;
        invalidate();
    }

    /**
     * The value is kept and applied at every draw, so it works before or after setData. In
     * MPAndroidChart it has to follow setData to take effect.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void moveViewToX(float xIndex) {
        mViewX = xIndex;
        invalidate();
    }

    /** Only the x index moves the view: the y range is always the whole axis. */
    public void moveViewTo(float xIndex, float yValue, YAxis.AxisDependency axis) {
        moveViewToX(xIndex);
    }

    private int getLowestVisibleXIndex() {
        return Math.round(lowestVisibleX());
    }

    private int getHighestVisibleXIndex() {
        return Math.round(lowestVisibleX() + visibleXRange());
    }

    /** The x indexes run from 0 to this (the x label count less one, or the highest entry's). */
    private float xSpan() {
        float span = mData.getXValCount() - 1;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++)
                span = Math.max(span, set.getEntryForIndex(j).getXIndex());
        }
        return Math.max(span, 1);
    }

    private float visibleXRange() {
        return Math.min(xSpan(), mVisibleXRangeMaximum);
    }

    private float lowestVisibleX() {
        return Math.max(0, Math.min(mViewX, xSpan() - visibleXRange()));
    }

    private int entryCount() {
        int count = 0;
        for (int i = 0; i < mData.getDataSetCount(); i++)
            count += mData.getDataSetByIndex(i).getEntryCount();
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float textSize = 10 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(textSize);
        mPaint.setStyle(Paint.Style.FILL);

        if (mData == null || entryCount() == 0) {
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTypeface(null);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            if (mNoDataTextDescription != null && !mNoDataTextDescription.equals(""))
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f + textSize * 1.5f, mPaint);
            return;
        }

        // y range: the left axis' minimum and maximum
        float yMin = mAxisLeft.getAxisMinValue();
        float yMax = mAxisLeft.getAxisMaxValue();
        // Unlike MPAndroidChart, which fits the y range to the data unless the axis minimum or
        // maximum is set, this range never follows the entries.
        if (yMax <= yMin)
            yMax = yMin + 1;

        // the plot area
        float labelWidth = 0;
        for (int i = 0; i < Y_LABELS; i++)
            labelWidth = Math.max(labelWidth, mPaint.measureText(mFormat.format(yMin + (yMax - yMin) * i / (Y_LABELS - 1))));
        labelWidth += 6 * dp;
        float left = 8 * dp + (mAxisLeft.isEnabled() ? labelWidth : 0);
        float right = getWidth() - 8 * dp;
        float top = 8 * dp + textSize / 2;
        float bottom = getHeight() - 8 * dp;
        if (mLegend.isEnabled())
            bottom -= textSize + 8 * dp;
        if (mXAxis.isEnabled())
            bottom -= textSize + 6 * dp;

        // y labels and grid lines
        for (int i = 0; i < Y_LABELS; i++) {
            float value = yMin + (yMax - yMin) * i / (Y_LABELS - 1);
            float y = bottom - (bottom - top) * i / (Y_LABELS - 1);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                mPaint.setStrokeWidth(Math.max(1, dp / 2));
                canvas.drawLine(left, y, right, y, mPaint);
            }
            if (mAxisLeft.isEnabled()) {
                mPaint.setColor(mAxisLeft.getTextColor());
                mPaint.setTypeface(mAxisLeft.getTypeface());
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mFormat.format(value), left - 4 * dp, y + textSize / 3, mPaint);
            }
        }

        float lowest = lowestVisibleX();
        float range = visibleXRange();
        float xScale = (right - left) / range;

        // x labels: the first and the last visible one
        List<String> xVals = mData.getXVals();
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTypeface(mXAxis.getTypeface());
            float y = bottom + 4 * dp + textSize;
            int first = getLowestVisibleXIndex();
            int last = getHighestVisibleXIndex();
            if (first < xVals.size()) {
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(xVals.get(first), left, y, mPaint);
            }
            if (last != first && last < xVals.size()) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(xVals.get(last), right, y, mPaint);
            }
        }

        // the lines and their circles, clipped to the plot area
        canvas.save();
        canvas.clipRect(left, top - 8 * dp, right, bottom + 8 * dp);
        // No value text is drawn at the points. MPAndroidChart draws each entry's value whenever
        // the data set's drawValues is on, as it is by default.
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            Path path = new Path();
            boolean started = false;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (e.getXIndex() < lowest - 1 || e.getXIndex() > lowest + range + 1)
                    continue;
                float x = left + (e.getXIndex() - lowest) * xScale;
                float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            // Circles depend only on a radius above zero; the data set's drawCircles setting is
            // never read here, while MPAndroidChart's renderer checks it.
            if (set.getCircleRadius() > 0) {
                mPaint.setColor(set.getCircleColor());
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    if (e.getXIndex() < lowest || e.getXIndex() > lowest + range)
                        continue;
                    float x = left + (e.getXIndex() - lowest) * xScale;
                    float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
                    canvas.drawCircle(x, y, set.getCircleRadius() * dp, mPaint);
                }
            }
        }
        canvas.restore();

        // the legend: each line's colour as a short line, and its label
        if (mLegend.isEnabled()) {
            float x = left;
            float y = getHeight() - 8 * dp - textSize / 2;
            float form = 8 * dp;
            mPaint.setTypeface(mLegend.getTypeface());
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                ILineDataSet set = mData.getDataSetByIndex(i);
                mPaint.setColor(set.getColor());
                mPaint.setStrokeWidth(3 * dp);
                // The legend form is always a short line here. MPAndroidChart's Legend draws a
                // square by default and follows setForm.
                canvas.drawLine(x, y, x + 2 * form, y, mPaint);
                x += 2 * form + 4 * dp;
                mPaint.setColor(mLegend.getTextColor());
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y + textSize / 3, mPaint);
                x += mPaint.measureText(label) + 12 * dp;
            }
        }
    }
}
