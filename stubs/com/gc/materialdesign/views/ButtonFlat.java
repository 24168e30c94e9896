// Stand-in for the MaterialDesign library's ButtonFlat (not served by any registry here): a plain
// Button in the borderless (flat) button style, showing its android:text.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        // No ripple is drawn on touch, unlike the library's ButtonFlat.
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
