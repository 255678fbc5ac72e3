/*
 * Fetches past team members' emails in the background for TeamChallengeActivity. onPreExecute
 * shows a loading indicator, and doInBackground queries FafParticipantApi with the loaded event's
 * username, password and campaign id. onPostExecute dismisses the indicator, then either launches
 * the email intent with the addresses or toasts that none were found.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import com.solrotia.android.communicator.domain.blackbaud.FafParticipantApi;

final class PastTeammemberEmailsTask extends AsyncTask<Void, Void, String[]> {

	final TeamChallengeActivity activity;
	
	PastTeammemberEmailsTask(TeamChallengeActivity activity) {
		this.activity = activity;
	}

	private String[] fetchPastTeammemberEmails() {
		String[] ret = new String[0];
		
		try {
			// Any exception, including the cast when the event is not a FafEvent, leaves the empty
			// array, so the user sees the none-found toast.
			ret = FafParticipantApi.getPastParticipantEmails(activity.event.username, ((FafEvent)activity.event).password, Integer.toString(activity.event.campaignId));
		} catch (Exception e) {
			// fall back to an empty array
		}
		return ret;
	}

	@Override
	protected final String[] doInBackground(Void... arg) {
		return fetchPastTeammemberEmails();
	}
	
	@Override
	protected final void onPostExecute(String[] emails) {
		// if we get emails back, let the user pick from them
		activity.dismissProgress();
		if (emails.length > 0) {
			activity.launchEmailIntent(emails);
		}
		else {
			// otherwise toast that none were found
			Toast.makeText(activity.getApplicationContext(), "No past teammember emails found", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.openLoadingIndicator(activity.getString(ResourceIds.tca_past_teammembers_loading_dialog));
	}
}
