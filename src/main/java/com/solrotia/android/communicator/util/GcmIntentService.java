package com.solrotia.android.communicator.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.p;
import android.support.v4.app.s;
import android.support.v4.app.t;
import android.support.v4.content.e;

import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.DrawableResources;
import com.solrotia.android.communicator.ResourceIds;

public class GcmIntentService extends IntentService {

	private NotificationManager notificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		com.google.android.gms.a.a gcm = com.google.android.gms.a.a.a(this);
		String messageType = gcm.a(intent);

		if (!extras.isEmpty()) {
			if ("send_error".equals(messageType)) {
				String logMessage = "Send error: " + extras.toString();
			} else if ("deleted_messages".equals(messageType)) {
				String logMessage = "Deleted messages on server: "
						+ extras.toString();
				// If it's a regular GCM message, do some work.
			} else if ("gcm".equals(messageType)) {
				String logMessage = "Received: " + extras.toString();
				if (extras.containsKey("alert")) {
					String messageBody = extras.getString("alert");
					/* send alerts to notification drawer and to active activities */
					notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, new Intent(this, LauncherActivity.class),
							0);
					t mBuilder = new t(this);
					mBuilder.r.icon = DrawableResources.icon;
					mBuilder.b = getResources().getString(ResourceIds.app_name);
					s bigTextStyle = new s();
					bigTextStyle.a = messageBody;
					mBuilder = mBuilder.a(bigTextStyle);
					mBuilder.c = messageBody;
					mBuilder.r.flags |= Notification.FLAG_AUTO_CANCEL;
					mBuilder.d = contentIntent;

					Notification notification = p.a().a(mBuilder);
					notificationManager.notify(1, notification);

					/* keep the last push message in the preferences */
					SharedPreferences preferences = this
							.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
					preferences
							.edit()
							.putString("push-msg",
									extras.getString("alert")).commit();

					Intent notifyIntent = new Intent("event-push-received");
					notifyIntent
							.putExtra("push-msg", extras.getString("alert"));
					e.a(this)
							.a(notifyIntent);

				}
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
