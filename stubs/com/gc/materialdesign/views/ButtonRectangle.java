// Stand-in for the MaterialDesign library's ButtonRectangle (not served by any registry here): a
// plain Button, so a layout's android:text, android:background and onClick work as for any Button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        // No ripple or shadow is drawn, unlike the library's ButtonRectangle.
        super(context, attrs);
    }
}
