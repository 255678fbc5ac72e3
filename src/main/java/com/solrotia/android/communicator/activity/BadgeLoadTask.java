/*
 * Loads badge data for TeamChallengeActivity's event off the main thread. onPreExecute opens a
 * loading indicator. doInBackground reads the event from the DAO, optionally refreshes it, loads
 * supporter data and saves it. onPostExecute either hands the event to the activity for display or
 * dismisses the indicator and shows a failure toast. Set refreshing before execute(), since it
 * decides both the progress message and the refresh step.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;

final class BadgeLoadTask extends AsyncTask  {

	public boolean refreshing = false;
	final TeamChallengeActivity activity;
	Event event;

	BadgeLoadTask(TeamChallengeActivity activity) {
		this.activity = activity;
	}

	private Boolean loadBadgeData() {
		DAO dao = new DAO(activity.getApplicationContext());
		// If getEvent returns null, the first call on event inside the try throws and the task
		// reports failure.
		event = dao.getEvent(activity.eventId);
		boolean loaded = false;
		try {
			if (refreshing) {
				event.refresh(activity.getApplicationContext());
			}
			event.loadSupporterData(activity.getApplicationContext());
			event.save(dao);
			loaded = true;
		} catch (Exception e) {
			// Any failure leaves loaded false.
		}
		return loaded;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadBadgeData();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean loaded = (Boolean) result;
		if (loaded) {
			activity.event = this.event;
			activity.displayEventData();
		}
		else {
			activity.dismissProgress();
			Toast.makeText(activity.getApplicationContext(), "Unable to load badge data, please try again later.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected final void onPreExecute() {
		String message = activity.getString(ResourceIds.tca_progress_dialog);
		if (refreshing) {
			message = activity.getString(ResourceIds.tca_refresh_progress_dialog);
		}
		
		activity.openLoadingIndicator(message);
	}

}
