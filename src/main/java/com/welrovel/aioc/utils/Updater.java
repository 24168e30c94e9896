/*
 * All the work happens in the constructor. It tries the market: link first and falls back to the
 * web page only if no app can open that link.
 */
package com.welrovel.aioc.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page, where an update can be installed.
 */
public class Updater {

    public Updater(Context context) {
        final String appPackageName = context.getPackageName();
        // Same fallback as AboutFragment's store button: the web page when no app handles market:.
        try {
            // startActivity throws ActivityNotFoundException when no activity handles the intent,
            // which the catch relies on; an exception from the fallback call goes on to the
            // caller.
            open(context, "market://details?id=" + appPackageName);
        } catch (ActivityNotFoundException anfe) {
            open(context, "https://play.google.com/store/apps/details?id=" + appPackageName);
        }
    }

    private void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
