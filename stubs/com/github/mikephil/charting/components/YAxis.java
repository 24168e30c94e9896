// Stand-in for MPAndroidChart's YAxis (not served by any registry here): a value axis; lines are
// drawn between its minimum and maximum.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    /**
     * Both start at 0 and change only through the setters; MPAndroidChart computes them from the
     * data unless they are set.
     */
    private float mAxisMinValue;
    private float mAxisMaxValue;

    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }
}
