package com.solrotia.android.communicator.activity;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.RemoteImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Custom column binding. Returning false leaves a column to SimpleCursorAdapter's default binding.
 */
final class EventListActivity$2 implements SimpleCursorAdapter.ViewBinder {
	final EventListActivity activity;

	EventListActivity$2(final EventListActivity activity2) {
		activity = activity2;
	}

	@Override
	public final boolean setViewValue(final View aView, final Cursor aCursor, final int aColumnIndex) {
		boolean retVal;

		final int dateIndex = aCursor.getColumnIndex("date");
		final int createdByIndex = aCursor.getColumnIndex("platformUsername");
		final int iconUrlIndex = aCursor.getColumnIndex("remoteIconUrl");
		final int closedIndex = aCursor.getColumnIndex("disabled");

		// The row's ids are attached while binding the date column, because the click listener
		// only sees the row view, not the cursor.
		if (aColumnIndex == dateIndex) {
			final Integer eventId = aCursor.getInt(aCursor.getColumnIndex("platformEventId"));
			final Integer supporterId = aCursor.getInt(aCursor.getColumnIndex("platformUserIdentifier"));
			final RelativeLayout row = (RelativeLayout)aView.getParent();
			row.setTag(IdResources.ela_event_id, eventId);
			row.setTag(IdResources.ela_supporter_id, supporterId);

			final int dateStringIndex = aCursor.getColumnIndex("dateString");

			// A stored dateString takes precedence. Otherwise date holds epoch milliseconds, shown
			// as abbreviated month, day and year.
			if (aCursor.isNull(dateStringIndex)) {
				final long timestamp = aCursor.getLong(aColumnIndex);
				final SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy");
				final String eventDate = dateFormatter.format(new Date(timestamp));
				((TextView)aView).setText(eventDate);
			} else {
				final String eventDate = aCursor.getString(dateStringIndex);
				((TextView)aView).setText(eventDate);
			}

			retVal = true;
		} else if ( aColumnIndex == createdByIndex ) {
			// The creator header shows only on the first row of each run of equal
			// platformUsername. Rows must be sorted by that column or a creator's events split
			// into several groups.
			final int position = aCursor.getPosition();
			boolean showHeader = false;

			// see if this is the first list item
			if ( position == 0 )
				showHeader = true;
			else {
				// compare current item with previous item to see if they are different
				final String createdBy = aCursor.getString(createdByIndex);

				// The cursor is shared with the adapter. It must be moved back to position
				// afterwards, or this row's remaining columns would bind from the previous row.
				aCursor.moveToPosition(position - 1);

				final String prevCreatedBy = aCursor.getString(createdByIndex);

				if ( !TextUtils.equals(createdBy, prevCreatedBy) )
					showHeader = true;

				// reset cursor to current position
				aCursor.moveToPosition(position);
			}

			if ( showHeader ) {
				((TextView)aView).setText(aCursor.getString(createdByIndex));
				aView.setVisibility(View.VISIBLE);
			} else {
				aView.setVisibility(View.GONE);
			}

			retVal = true;
		} else if ( aColumnIndex == iconUrlIndex ) {

			final ImageView iconView = (ImageView)aView.findViewById(IdResources.ela_list_item_icon);

			final String remoteUrl = aCursor.getString(iconUrlIndex);
			final String useUrl = Event.resolveIconUrl(remoteUrl, activity.getApplicationContext());

			final RemoteImageLoader loader = new RemoteImageLoader(iconView, activity.getApplicationContext(), useUrl);

			loader.execute();

			retVal = true;
		}
		else if ( aColumnIndex == closedIndex ) {

			// Any positive disabled value counts as closed; 0 hides the label.
			final boolean isClosed = aCursor.getInt(aColumnIndex) > 0;

			if ( isClosed )
				((TextView)aView).setVisibility(View.VISIBLE);
			else
				((TextView)aView).setVisibility(View.GONE);

			((TextView) aView).setText("CLOSED");
			retVal = true;
		}
		else {
			retVal = false;
		}

		return retVal;
	}
}
