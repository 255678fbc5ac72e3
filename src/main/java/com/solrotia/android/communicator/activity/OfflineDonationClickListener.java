/*
 * Opens the offline-donation screen for a tapped team-list row, sending the member's studentId and
 * row position. Request code 1 routes the result to TeamChallengeActivity.onActivityResult.
 */
package com.solrotia.android.communicator.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrotia.android.communicator.domain.Participant;

final class OfflineDonationClickListener implements AdapterView.OnItemClickListener
{
	final TeamChallengeActivity activity;

	OfflineDonationClickListener (TeamChallengeActivity activity)
	{
		super ();
		this.activity = activity;
	}

	public final void onItemClick (AdapterView <?> parent, View v, int position, long id)
	{
		Participant member = activity.adapter.getItem (position);
		Intent donationIntent = new Intent (activity, BnAddOfflineDonationActivity.class);
		// The activity's onCreate sets studentIdExtra and positionExtra, and this listener is only
		// attached after the team loads, so both keys exist by any click.
		donationIntent.putExtra(activity.studentIdExtra, member.studentId);
		donationIntent.putExtra(activity.positionExtra, position);
		activity.startActivityForResult(donationIntent, 1);
	}
}
