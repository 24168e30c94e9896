// Stand-in for MPAndroidChart's XAxis (not served by any registry here): the chart draws the first
// and last visible x labels. The clipping and label-spacing settings are ignored.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
    }
}
