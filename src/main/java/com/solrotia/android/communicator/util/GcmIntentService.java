/*
 * Handles incoming GCM push intents on the IntentService worker thread, one at a time. For a
 * regular "gcm" message carrying an "alert" extra, it posts a notification that opens
 * LauncherActivity. It also stores the text under "push-msg" in the private "AppInfo" preferences
 * and broadcasts it in-process as "event-push-received" so open screens can react. Every intent,
 * handled or ignored, ends with GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.solrotia.android.communicator.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.DrawableResources;
import com.solrotia.android.communicator.ResourceIds;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Only the type "gcm" is acted on; any other type falls through to completion with no
		// notification.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			// If it's a regular GCM message, do some work.
			if ("gcm".equals(messageType)) {
				if (extras.containsKey("alert")) {
					String messageBody = extras.getString("alert");
					/* send alerts to notification drawer and to active activities */
					notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, new Intent(this, LauncherActivity.class),
							0);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
					mBuilder.setSmallIcon(DrawableResources.icon);
					mBuilder.setContentTitle(getResources().getString(ResourceIds.app_name));
					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					// The big-text style shows the full message when expanded, while the content
					// text is the collapsed one-line version.
					bigTextStyle.bigText(messageBody);
					mBuilder.setStyle(bigTextStyle);
					mBuilder.setContentText(messageBody);
					mBuilder.setAutoCancel(true);
					mBuilder.setContentIntent(contentIntent);

					Notification notification = mBuilder.build();
					// The fixed id 1 makes each new push replace the previous notification instead
					// of stacking.
					notificationManager.notify(1, notification);

					/* keep the last push message in the preferences */
					SharedPreferences preferences = this
							.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
					// Only the latest message is kept; commit writes synchronously, which is
					// acceptable on this background thread.
					preferences
							.edit()
							.putString("push-msg",
									messageBody).commit();

					// The local broadcast reaches only receivers in this process registered for
					// this action.
					Intent notifyIntent = new Intent("event-push-received");
					notifyIntent
							.putExtra("push-msg", messageBody);
					LocalBroadcastManager.getInstance(this)
							.sendBroadcast(notifyIntent);

				}
			}
		}
		// Reached on every path, including empty extras and ignored message types.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
