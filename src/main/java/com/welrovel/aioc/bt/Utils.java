/*
 * Writes debug lines to the Android log under the tag Const.TAG.
 */
package com.welrovel.aioc.bt;

import android.util.Log;

public class Utils {

    /** Writes a debug line under Const.TAG */
    public static void log(String msg) {
        Log.d(Const.TAG, msg);
    }
}
