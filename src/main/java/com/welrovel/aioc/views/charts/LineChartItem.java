/*
 * A LineChart that also carries two text strings and an integer speed, which callers store and
 * read back through plain getters and setters without affecting how the chart draws.
 */
package com.welrovel.aioc.views.charts;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;

public class LineChartItem extends LineChart
{
    /**
     * Fields start as empty strings and zero; setters store whatever is passed, null included.
     */
    private String codeLine1 = "";
    private String codeLine2 = "";
    private int speed = 0;

    public LineChartItem(Context context)
    {
        super(context);
    }

    public String getCodeLine1()
    {
        return codeLine1;
    }

    public void setCodeLine1(String codeLine1)
    {
        this.codeLine1 = codeLine1;
    }

    public int getSpeed()
    {
        return speed;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }

    public String getCodeLine2()
    {
        return codeLine2;
    }

    public void setCodeLine2(String codeLine2)
    {
        this.codeLine2 = codeLine2;
    }
}
