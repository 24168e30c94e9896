package com.welrovel.aioc.bt;

/**
 * Provides constants
 */
public class Const {
    /** TAG for log entries */
    static final String TAG = "SPP_TERMINAL";
}
