// Stand-in for the MaterialDesign library's ButtonFloatSmall (not served by any registry here): the
// same round ImageButton as ButtonFloat; the layout gives its smaller size.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ButtonFloatSmall extends ButtonFloat {

    public ButtonFloatSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
