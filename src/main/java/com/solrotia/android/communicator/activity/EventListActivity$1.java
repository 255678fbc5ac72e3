package com.solrotia.android.communicator.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

import java.util.HashMap;

/**
 * Logs the clicked event and supporter ids, then opens the dashboard for that row.
 */
final class EventListActivity$1 implements AdapterView.OnItemClickListener {
	final EventListActivity activity;

	EventListActivity$1(final EventListActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View v, final int position, final long id)
	{
		final String msg = "Click on event id: " + v.getTag(IdResources.ela_event_id) + "." + v.getTag(IdResources.ela_supporter_id);

		final HashMap<String,String> params = new HashMap<String, String>();
		// These tags are put on the row by EventListActivity$2 when it binds the date column. They
		// must already be set when the row is clicked.
		params.put("eventId", v.getTag(IdResources.ela_event_id).toString());
		params.put("supporterId", v.getTag(IdResources.ela_supporter_id).toString());

		AnalyticsHelper.logEvent(TrackActivity.EventsDashboard, null, params);

		final Intent futureIntent = new Intent(activity, DashboardActivity.class);
		// id is the row's _id from the cursor, not the platform event id stored in the tag.
		futureIntent.putExtra(activity.eventIdExtraKey, (int)id);
		activity.startActivity(futureIntent);
	}
}
