/*
 * Loads one Event from the local database by ID, off the UI thread. It then dismisses the
 * activity's progress dialog, stores the event on the activity and refreshes its list. The first
 * execute argument must be an Integer.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;

final class TeamLeaderLoadEventTask extends AsyncTask {

	private final TeamLeaderActivity activity;

	TeamLeaderLoadEventTask(TeamLeaderActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the first parameter is used, as the event ID.
	 */
	protected final Object doInBackground(Object[] params) {
		
		Integer eventId = (Integer) params[0];
		
		return new DAO(activity.getApplicationContext()).getEvent(eventId);
	}

	protected final void onPostExecute(Object result) {
		Event event = (Event)result;
		
		activity.dismissProgressDialog();
		
		activity.event = event;

		activity.refreshList();
	}
}
