/*
 * Entry screen: sets up the skin and analytics, counts launches per app version in private
 * preferences, starts AppInfoTask, then opens the first screen from the number of stored events:
 * login for none, the dashboard for exactly one, the event list for more. trackLaunch runs from
 * onCreate without counting a run and from onResume with counting. PushRegistrationTask, started
 * by registerInBackground, registers for push messages off the main thread, stores the id in the
 * AppInfo preferences and re-registers all stored events through CwsAO. checkPlayServices reports
 * whether Play Services can be used.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.solrotia.android.communicator.util.Skin;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.List;

public class LauncherActivity extends Activity {

	/**
	 * Sender id read from resources in onCreate and passed to the push registration call.
	 */
	String pushSenderId;
	String registrationId;
	/**
	 * Key of the registration id in the AppInfo preferences; trackLaunch reads it, so onCreate
	 * sets it before the first trackLaunch call.
	 */
	String registrationIdKey;
	
	private String eventIdKey;
	
	Context appContext;
    
    /**
     * Created on first use by the push task and reused after that.
     */
    GoogleCloudMessaging gcm;
	
	/**
	 * The AppInfo file holds the push registration id, apart from the private file where
	 * trackLaunch keeps version and run count.
	 */
	SharedPreferences getAppInfoPreferences() {
		return getSharedPreferences("AppInfo", MODE_PRIVATE);
	}
	
	/**
	 * On a fresh install, onCreate stores the version with runCount 0, then onResume finds the
	 * same version and raises it to 1.
	 */
	private void trackLaunch(Boolean isRun) {
		// Set up analytics tracking
		AnalyticsHelper.getTracker(getApplicationContext());
		
		Resources resources = getResources();
		
		String trackVersionKey = resources.getString(ResourceIds._PREFS_TRACK_INSTALLS);
		String trackRunKey = resources.getString(ResourceIds._PREFS_TRACK_INSTALL_RUNS);
		
		String versionCode = Integer.toString(Skin.getVersionCode()); 
		
		SharedPreferences prefs = getSharedPreferences(resources.getString(ResourceIds._PREFS_FILE_PRIVATE), MODE_PRIVATE);
		// The empty default means no version stored yet; runCount defaults to 0.
		String version = prefs.getString(trackVersionKey, "");
		Integer runCount = prefs.getInt(trackRunKey, 0);
		String regId = getAppInfoPreferences().getString(registrationIdKey, "");
		
		// An empty stored version means no earlier launch. Install and update both reset runCount
		// to 0, for the run to be counted by onResume, and clear the stored registration id.
		if ( version.equals("") ) { // Did not find key - first time install
			AnalyticsHelper.logEvent(TrackActivity.AppInstall);
			
			version = versionCode;
			runCount = 0;
			regId = "";
			
		} else if ( !version.equals(versionCode) ) { // Did find version but it does not match
			// Log custom tracker with the new version code
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("label", version);
			params.put("value", Integer.toString(runCount));
			// The update event carries the old version and the number of runs counted for it.
			AnalyticsHelper.logEvent(TrackActivity.AppUpdate, null, params);
			
			version = versionCode;
			runCount = 0;
			regId = "";
		} else if ( isRun ) {
			runCount++;
			HashMap<String,String> params = new HashMap<String, String>();
			params.put("value", Integer.toString(runCount));
			AnalyticsHelper.logEvent(TrackActivity.AppLaunch, null, params);
		}
		
		// Both files are written back on every call, even when nothing changed; the registration
		// id written is the empty string after an install or update.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(trackVersionKey, version);
		editor.putInt(trackRunKey, runCount);
		editor.commit();
		getAppInfoPreferences().edit().putString(registrationIdKey, regId).commit();
	}
	
	// Shows the Play Services error dialog when the problem can be resolved by the user
	boolean checkPlayServices() {
		boolean available = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Zero is the success code; any other code is an error, shown as a dialog only when the
		// user can resolve it.
		if ( resultCode != 0 ) {
			if ( GooglePlayServicesUtil.isUserRecoverableError(resultCode) ) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this).show();
			}
		} else {
			available = true;
		}
		return available;
	}
	
	void registerInBackground() {
		new PushRegistrationTask(this).execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    appContext = getApplicationContext();
	    
	    eventIdKey = getResources().getString(ResourceIds._EXTRA_EVENT_ID);
	    
	    pushSenderId = getResources().getString(ResourceIds._PUSH_SENDER_ID);
	    registrationIdKey = getResources().getString(ResourceIds._REG_ID_KEY);
	    
	    // Initialize the skin
	    Skin.initialize(getApplicationContext());
	    
	    // false, so this call handles only install and update; the run itself is counted by the
	    // onResume that follows onCreate.
	    trackLaunch(false);
		
		new AppInfoTask(this).execute();
		
		// Pick the first screen based on the number of stored events
		DAO dao = new DAO(this);
		int eventCount;

		SQLiteDatabase dbReader = dao.dbHelper.getReadableDatabase();
		// COUNT(*) always returns exactly one row, so the cursor can be read right after
		// moveToFirst.
		Cursor countCursor = dbReader.rawQuery("SELECT COUNT(*) FROM Events", null);
		countCursor.moveToFirst();
		eventCount = countCursor.getInt(0);
		countCursor.close();
		dbReader.close();
		
		Intent redirect;
		
		// Example: two stored events open EventListActivity with no extra.
		switch (eventCount) {
		case 0:
			redirect = new Intent(this, UserLoginActivity.class);
			break;
		case 1:
			redirect = new Intent(this, DashboardActivity.class);
			SQLiteDatabase idReader = dao.dbHelper.getReadableDatabase();
			// With exactly one event, LIMIT 1 returns that event's _id for the dashboard extra.
			Cursor idCursor = idReader.rawQuery("SELECT _id FROM Events LIMIT 1", null);
			idCursor.moveToFirst();
			int id = idCursor.getInt(0);
			idCursor.close();
			idReader.close();
			
			redirect.putExtra(eventIdKey, id);
			
			break;
		default:
			redirect = new Intent(this, EventListActivity.class);
		}
		
		// Closes the helper after both readers have been closed.
		dao.dbHelper.close();
		
		startActivity(redirect);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		trackLaunch(true);
	}

	static final class PushRegistrationTask extends AsyncTask {
		final LauncherActivity activity;

		PushRegistrationTask(final LauncherActivity activity) {
			super();
			this.activity = activity;
		}

		// For push registration
		private String registerPush() {
			String msg = "";
			try {
				if (activity.gcm == null) {
					activity.gcm = GoogleCloudMessaging.getInstance(activity.appContext);
				}
				// register blocks on the network, which is why it runs from doInBackground.
				activity.registrationId = activity.gcm.register(activity.pushSenderId);
				msg = "Push Registration ID=" + activity.registrationId;

				final SharedPreferences prefs = activity.getAppInfoPreferences();
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString(activity.registrationIdKey, activity.registrationId);
				editor.commit();

				// The new id is kept by Skin as well as in the AppInfo preferences.
				Skin.setRegId(activity.registrationId);

				// refresh any currently known events
				final DAO dao = new DAO(activity.appContext);
				final List<Event> events = dao.getAllEvents();

				// Test for no events to sync first
				if ( events.size() > 0 ) {
					final CwsAO client = new CwsAO(activity.getApplicationContext());
					client.registerEvents(events);
				}

			} catch (final Exception ex) {
				// Any failure, in registration or in the event sync, is caught; its message goes
				// to analytics and into the returned text.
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
}
