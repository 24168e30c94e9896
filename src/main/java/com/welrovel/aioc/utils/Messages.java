/*
 * A Messages object keeps the context it was built with. send wraps the given string in an Intent
 * for the action Consts.FILTER_APP and broadcasts it.
 */
package com.welrovel.aioc.utils;

import android.content.Context;
import android.content.Intent;

import com.welrovel.aioc.Consts;

/**
 * Broadcasts a message name on Consts.FILTER_APP in the "msg" extra, where Main2Activity's
 * receiver hears it.
 */
public class Messages {
    /**
     * Values that callers pass to send; a receiver tells messages apart by this string alone.
     */
    public static final String log = "log";
    public static final String read_projects = "read_projects";

    private Context context;

    public Messages(Context context) {
        this.context = context;
    }

    public void send(String msg) {
        Intent intent = new Intent(Consts.FILTER_APP);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }
}
