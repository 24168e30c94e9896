// Stand-in for MPAndroidChart's ColorTemplate (not served by any registry here): the chart
// colours the app uses.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
