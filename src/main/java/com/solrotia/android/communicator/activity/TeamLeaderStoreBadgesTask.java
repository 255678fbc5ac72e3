/*
 * Uploads the current event's badges and then saves the event locally, off the UI thread and
 * behind a progress dialog. The upload runs first, so if it throws, the save is skipped. Any
 * exception makes the result false, which shows a toast instead of refreshing the list. In every
 * case the dialog is then dismissed and select mode is toggled.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;

final class TeamLeaderStoreBadgesTask extends AsyncTask {

	private final TeamLeaderActivity activity;

	TeamLeaderStoreBadgesTask(TeamLeaderActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] params) {
		return storeBadges();
	}

	private final Boolean storeBadges() {
		Boolean result = true;
		
		try {
			activity.event.uploadBadges(activity.getApplicationContext());
			activity.event.save(new DAO(activity.getApplicationContext()));
		}
		catch (Exception ex) {
			result = false;
		}

		return result;
	}

	protected final void onPreExecute() {
		activity.showProgressDialog(activity.getString(ResourceIds.tl_progress_storing_dialog));
	}

	protected final void onPostExecute(Object result) {
		Boolean stored = (Boolean)result;

		if (stored) {
			activity.refreshList();
		}
		else {
			Toast.makeText(activity.getApplicationContext(), ResourceIds.tla_incomplete_update, Toast.LENGTH_SHORT).show();
		}

		activity.dismissProgressDialog();
		
		activity.toggleSelectMode();
	}
}
