/*
 * Implements the chainable notification builder by forwarding every setter to one Android
 * Notification.Builder, made in the constructor, and then returning itself. The constructor sets a
 * default content intent, and after that the setters may be called in any order. create() turns
 * the collected settings into a Notification, using the call that suits the running API level.
 */
package com.welrovel.aio.Pastebin.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RecentNotificationAPI extends CompatibleNotification {
    private final Context context;
    private Notification.Builder builder;

    RecentNotificationAPI(Context context) {
        this.context = context;
        builder = new Notification.Builder(context);
        // Sets a content intent that wraps an empty Intent, so one is present even if
        // setContentIntent is never called; a later setContentIntent replaces it.
        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(), 0));
    }

    @Override
    public CompatibleNotification setContentText(String contentText) {
        builder.setContentText(contentText);
        return this;
    }

    @Override
    public CompatibleNotification setSmallIcon(int IconId) {
        builder.setSmallIcon(IconId);
        return this;
    }

    @Override
    public CompatibleNotification setSmallIcon(int IconId, int level) {
        builder.setSmallIcon(IconId, level);
        return this;
    }

    @Override
    public CompatibleNotification setContentTitle(String contentTitle) {
        builder.setContentTitle(contentTitle);
        return this;
    }

    @Override
    public CompatibleNotification setContentIntent(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    @Override
    public CompatibleNotification setAutoCancel(boolean autocancel) {
        builder.setAutoCancel(autocancel);
        return this;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public Notification create() {
        // API levels 12 to 15 take getNotification(); every other level, 16 and above included,
        // calls build().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return builder.getNotification();
        } else {
            return builder.build();
        }
    }
}
