// Stand-in for the MaterialDesign library's ButtonFloat (not served by any registry here): a round
// ImageButton. The icon is the layout's android:src; a colour given as android:background fills the
// circle, otherwise it is blue.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {

    public ButtonFloat(Context context, AttributeSet attrs) {
        // The library's materialdesign:iconDrawable attribute is not read; only android:src gives
        // the icon here.
        super(context, attrs);
        int color = Color.parseColor("#1E88E5");
        if (getBackground() instanceof ColorDrawable)
            color = ((ColorDrawable) getBackground()).getColor();
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        setBackground(circle);
    }
}
