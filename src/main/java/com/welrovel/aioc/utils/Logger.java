/*
 * Both methods are static and write to Log at once. The database half depends on the static
 * myViewDb, which stays null until some code constructs a Logger, so calls made before that reach
 * only Log. Only the message text is stored, not the tag.
 */
package com.welrovel.aioc.utils;

import android.content.Context;
import android.util.Log;

import com.welrovel.aioc.dbs.MyViewDb;

/**
 * Prints each message to Android's log and, once a Logger has been built with a context, adds it
 * to the event log that MyViewDb keeps (debug messages with flag 0, errors with flag 1).
 */
public class Logger {

    private static MyViewDb myViewDb = null;

    public Logger(Context context) {
        // The database is given the application context rather than the caller's, so it is not
        // handed an activity.
        myViewDb = MyViewDb.getInstance(context.getApplicationContext());
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        if (myViewDb != null)
            myViewDb.addLog(msg, 0);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        if (myViewDb != null)
            myViewDb.addLog(msg, 1);
    }
}
