// Stand-in for the MaterialDesign library's ColorSelector dialog (not served by any registry here):
// a dialog with a grid of colour swatches built in code. The swatch of the current colour has a
// thick border; tapping a swatch hands its colour to the listener and closes the dialog.
package com.gc.materialdesign.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class ColorSelector extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Only these twenty fixed colours can be picked in this stub. The library's ColorSelector
     * offers any colour through red, green and blue sliders.
     */
    static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000, 0xFFFFFFFF};
    static final int COLUMNS = 5;

    int color;
    OnColorSelectedListener onColorSelectedListener;

    public ColorSelector(Context context, int color, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        this.color = color;
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = getContext().getResources().getDisplayMetrics().density;

        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (16 * dp));
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            final int swatchColor = COLORS[i];
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(swatchColor);
            shape.setStroke((int) ((swatchColor == color ? 4 : 1) * dp), Color.DKGRAY);
            View swatch = new View(getContext());
            swatch.setBackground(shape);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColorSelectedListener.onColorSelected(swatchColor);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
            lp.setMargins((int) (4 * dp), (int) (4 * dp), (int) (4 * dp), (int) (4 * dp));
            row.addView(swatch, lp);
        }
        setContentView(grid);
    }
}
