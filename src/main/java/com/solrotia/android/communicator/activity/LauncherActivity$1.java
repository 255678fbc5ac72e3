package com.solrotia.android.communicator.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.solrotia.android.communicator.util.Skin;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.List;

/**
 * Registers for push off the UI thread. The returned status message is not used by onPostExecute.
 */
final class LauncherActivity$1 extends AsyncTask {
	final LauncherActivity activity;

	LauncherActivity$1(final LauncherActivity activity2) {
		super();
		activity = activity2;
	}

	// For push registration
	private String registerPush() {
		String msg = "";
		try {
			// The instance is created once and kept on the activity, so later registrations reuse
			// it.
			if (activity.gcm == null) {
				activity.gcm = GoogleCloudMessaging.getInstance(activity.appContext);
			}
			// register blocks on the network, which is why it runs in doInBackground.
			activity.registrationId = activity.gcm.register(activity.pushSenderId);
			msg = "Push Registration ID=" + activity.registrationId;

			final SharedPreferences prefs = activity.getAppInfoPreferences();
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(activity.registrationIdKey, activity.registrationId);
			editor.commit();

			Skin.setRegId(activity.registrationId);

			// refresh any currently known events
			final DAO dao = new DAO(activity.appContext);
			// All stored events are sent again after a new registration id. With none stored, no
			// request is made.
			final List<Event> events = dao.getAllEvents();

			// Test for no events to sync first
			if ( events.size() > 0 ) {
				final CwsAO client = new CwsAO(activity.getApplicationContext());
				client.registerEvents(events);
			}

		} catch (final Exception ex) {
			msg = "Push Registration Error: " + ex.getMessage();

			final HashMap<String,String> params = new HashMap<String, String>();
			params.put("label", ex.getMessage());
			AnalyticsHelper.logEvent(TrackActivity.AppRegFailed, null, params);
		}

		return msg;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return registerPush();
	}

	@Override
	protected final void onPostExecute(final Object result) {
	}
}
