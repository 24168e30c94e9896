/*
 * Builds the notification in onStartCommand and posts it under Consts.NOTIFY_ID, and onDestroy
 * cancels that same ID. Because every start posts under the one ID, starting the service again
 * replaces the notification rather than adding a second one.
 */
package com.welrovel.aioc.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrovel.aio.Pastebin.Notification.CompatibleNotification;
import com.welrovel.aioc.Consts;
import com.welrovel.aioc.activities.Main2Activity;

/**
 * Keeps a notification with the app's icon in the status bar while the service runs; a tap on it
 * opens Main2Activity. Stopping the service removes it.
 */
public class IconService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, Main2Activity.class), 0);
        // setAutoCancel(false) keeps the notification in place after a tap fires the content
        // intent.
        Notification notification = CompatibleNotification.createNotification(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()).toString())
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .create();
        // Ongoing and not clearable, so the icon stays until the service stops.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(Consts.NOTIFY_ID, notification);
        // START_STICKY asks the system to recreate the service after killing it and to call
        // onStartCommand again, possibly with a null intent; the intent argument is never read
        // here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the same ID that onStartCommand posted under, so the icon leaves with the
        // service.
        nm.cancel(Consts.NOTIFY_ID);
        super.onDestroy();
    }
}
