/*
 * onReceive wraps the link in a view intent and makes a pending intent from it for the
 * notification's tap. It then posts the notification, using the link's hash code as its id. Auto
 * cancel removes the notification once it is tapped.
 */
package com.welrovel.aioc.pastebin.CodeShare;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welrovel.aio.Pastebin.Notification.CompatibleNotification;
import com.welrovel.aioc.pastebin.Pastebin;

/**
 * Hears SendCodeService's ACTION_SHARE_SUCCESS and shows a notification titled with the paste's
 * name whose tap opens the paste's link. Each link gets its own notification.
 */
public class CodeShareReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String link = intent.getStringExtra(SendCodeService.EXTRA_PASTE_LINK);
		String name = intent.getStringExtra(Pastebin.EXTRA_FLAG_PASTE_NAME);

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and no flags: pending intents are told apart by their data URI, so each
		// link keeps its own target.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, view, 0);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two links with the same hash code share one notification id, so the later notification
		// replaces the earlier one.
		manager.notify(link.hashCode(), CompatibleNotification.createNotification(context)
				.setSmallIcon(android.R.drawable.stat_sys_upload_done)
				.setContentTitle(name)
				.setContentText(link)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.create());
	}
}
