/*
 * Defines a chainable notification builder. Each setter returns the builder, so calls can be
 * strung together before create() produces the Android Notification. The static createNotification
 * factory always hands back a RecentNotificationAPI bound to the given context.
 */
package com.welrovel.aio.Pastebin.Notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public abstract class CompatibleNotification {
    public abstract CompatibleNotification setContentText(String contentText);

    public abstract CompatibleNotification setSmallIcon(int IconId);
    public abstract CompatibleNotification setSmallIcon(int IconId, int level);

    public abstract CompatibleNotification setAutoCancel(boolean autocancel);

    public abstract CompatibleNotification setContentTitle(String contentTitle);

    public abstract CompatibleNotification setContentIntent(PendingIntent contentIntent);

    public abstract Notification create();

    public static CompatibleNotification createNotification(Context context) {
        return new RecentNotificationAPI(context);
    }
}
