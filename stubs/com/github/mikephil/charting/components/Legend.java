// Stand-in for MPAndroidChart's Legend (not served by any registry here): below the chart, each
// line's colour as a short line and its label. A line is the only form.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        LINE
    }

    /**
     * Empty body here, so the form is not stored, unlike MPAndroidChart's Legend, which keeps it
     * for drawing.
     */
    public void setForm(LegendForm shape) {
    }
}
