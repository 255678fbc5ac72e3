package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging. It makes no request: register returns a
 * registration id made from the package name and the sender id, and the message type is read from
 * the push intent as GCM delivers it.
 */
public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object each call; GCM shares one instance.
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		return "standin-" + context.getPackageName() + "-" + String.join(",", senderIds);
	}

	/** The "message_type" extra of a push intent; a plain message carries none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
