// Stand-in for MPAndroidChart's XAxis (not served by any registry here): the chart draws the first
// and last visible x labels. The clipping and label-spacing settings are only kept.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private boolean mAvoidFirstLastClipping = false;
    private int mSpaceBetweenLabels = 4;

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
        mSpaceBetweenLabels = spaceCharacters;
    }
}
