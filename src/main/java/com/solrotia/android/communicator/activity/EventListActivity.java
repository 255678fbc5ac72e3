/*
 * Shows the stored events in a list whose rows are bound from a database cursor by EventRowBinder:
 * a creator header above each run of rows by the same creator, a name, a date, an icon loaded from
 * a remote URL and a closed marker. EventListLoadTask is started once in onCreate and again after
 * each delete. Tapping a row (EventRowClickListener) or choosing view in the long-press menu opens
 * DashboardActivity with the row's _id as an int extra under eventIdExtraKey. The delete option
 * removes the event and its messages and donations in one transaction, and the add button leads to
 * the login screen.
 */
package com.solrotia.android.communicator.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.MenuIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class EventListActivity extends ListActivity implements View.OnClickListener {
	
	/**
	 * Created in onCreate with no cursor, so the list starts empty; onDestroy releases whatever
	 * cursor it holds at that point.
	 */
	SimpleCursorAdapter cursorAdapter;
	/**
	 * Created in onCreate; the delete option writes through its dbHelper.
	 */
	DAO dao;
	
	private View addButton;
	
	/**
	 * Intent extra key read from resources in onCreate; both ways of opening the dashboard use it,
	 * and EventRowClickListener reads it through the activity.
	 */
	String eventIdExtraKey;
	
	@Override
	public void onClick(View v) {
		// The add button is the only view registered with this listener, so any other id is
		// ignored.
		if ( v.getId() == IdResources.ela_eventAdd ) {
			AnalyticsHelper.logEvent(TrackActivity.EventsLogin);
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
		    // For a list view the menu info carries the row position and the adapter's row id,
		    // which for a cursor adapter is the _id column.
		    menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		} catch (ClassCastException e) {
		    Log.e("EventListActivity", "bad menuInfo", e);
		    return false;
		}
		int option = aItem.getItemId();
		boolean retVal;
		
		if ( option == IdResources.ela_context_view ) {
			Intent intent = new Intent(this, DashboardActivity.class);
			// The long row id is narrowed to int, as LauncherActivity also passes the event id as
			// an int under the same resource key.
			intent.putExtra(eventIdExtraKey, (int)menuInfo.id);
			startActivity(intent);
			retVal = true;
		} else if ( option == IdResources.ela_context_delete) {
			int eventId = (int)menuInfo.id;
			SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
			// The deletes share one transaction, so an event, its messages and its donations are
			// removed together or not at all.
			db.beginTransaction();
			try {
				// remove the event's messages and donations together with the event itself
				db.delete("Messages", "eventId = ?", new String[] { Integer.toString(eventId) });
				db.delete("Donations", "eventId = ?", new String[] { Integer.toString(eventId) });
				db.delete("Events", "_id=?", new String[] { Integer.toString(eventId) });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
			// Reloads the list so the deleted row disappears; the database handle was closed just
			// before.
			new EventListLoadTask(EventListActivity.this).execute(false);
			retVal = true;
		} else {
			// Other menu items go to the default handling, which returns false.
			retVal = super.onContextItemSelected(aItem);
		}
		
		return retVal;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		eventIdExtraKey = getResources().getString(ResourceIds._EXTRA_EVENT_ID);
		
		setContentView(LayoutIds.screen_eventlist);
		
		addButton = findViewById(IdResources.ela_eventAdd);
		addButton.setOnClickListener(this);
		
		// Taps go to EventRowClickListener; long presses build the menu in onCreateContextMenu,
		// registered at the end of onCreate.
		getListView().setOnItemClickListener(new EventRowClickListener(this));
		
		dao = new DAO(this);
		
		// The two arrays are paired by index, for example platformUsername to the separator and
		// disabled to the closed marker; EventRowBinder handles all five columns itself instead of
		// the adapter's default text binding.
		int[] uiIds = new int[] {
					IdResources.ela_list_item_separator,
					IdResources.ela_list_item_event_name,
					IdResources.ela_list_item_event_date,
					IdResources.ela_list_item_icon,
					IdResources.ela_list_item_closed
				};
		String[] dataSources = new String[] {
					"platformUsername",
					"name",
					"date",
					"remoteIconUrl",
					"disabled"
				};
		cursorAdapter = new SimpleCursorAdapter(this, LayoutIds.ela_list_item, null, dataSources, uiIds);    
		cursorAdapter.setViewBinder(new EventRowBinder(this));
		
		setListAdapter(cursorAdapter);

		// Starts the first load of the list; the delete path starts another with false.
		new EventListLoadTask(EventListActivity.this).execute(new Boolean[0]);

		getListView().setOnCreateContextMenuListener(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
	    AdapterView.AdapterContextMenuInfo menuInfo;
	    try {
	         menuInfo = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
	    } catch (ClassCastException e) {
	        Log.e("EventListActivity", "bad menuInfo", e);
	        return;
	    }

	    // For a cursor adapter the item is the cursor moved to that row, so the name below is read
	    // from the pressed row.
	    Cursor cursor = (Cursor) getListAdapter().getItem(menuInfo.position);
	    if (cursor == null) {
	        // For some reason the requested item isn't available, do nothing
	        return;
	    }
	    
	    MenuInflater inflater = getMenuInflater();
	    // The pressed event's name becomes the menu title.
	    inflater.inflate(MenuIds.ela_context_menu, aMenu);
	    
	    String name = cursor.getString(cursor.getColumnIndex("name"));
	    
	    aMenu.setHeaderTitle(name);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.logScreen("events");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closes the last cursor handed to the adapter
		cursorAdapter.changeCursor(null);
	}

	static final class EventRowClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Kept to start the dashboard and to reach its eventIdExtraKey.
		 */
		final EventListActivity activity;

		EventRowClickListener(final EventListActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemClick(final AdapterView<?> adapterView, final View v, final int position, final long id)
		{
			final HashMap<String,String> params = new HashMap<String, String>();
			// These tags are put on the row by EventRowBinder when it binds the date column. They
			// must already be set when the row is clicked.
			params.put("eventId", v.getTag(IdResources.ela_event_id).toString());
			params.put("supporterId", v.getTag(IdResources.ela_supporter_id).toString());

			// Both platform ids go into the analytics params as strings.
			AnalyticsHelper.logEvent(TrackActivity.EventsDashboard, null, params);

			final Intent dashboardIntent = new Intent(activity, DashboardActivity.class);
			// id is the adapter row id, the event's _id; the platform ids from the tags are used
			// only for analytics.
			dashboardIntent.putExtra(activity.eventIdExtraKey, (int)id);
			activity.startActivity(dashboardIntent);
		}
	}

	/**
	 * Called for each mapped column of each row; returning true means the view was filled here,
	 * false lets the adapter do its default binding.
	 */
	static final class EventRowBinder implements SimpleCursorAdapter.ViewBinder {
		final EventListActivity activity;

		EventRowBinder(final EventListActivity activity) {
			this.activity = activity;
		}

		@Override
		public final boolean setViewValue(final View aView, final Cursor aCursor, final int aColumnIndex) {
			boolean retVal;

			// Indices are looked up by name on every call, so columns are matched by name and not
			// by their order in the query.
			final int dateIndex = aCursor.getColumnIndex("date");
			final int createdByIndex = aCursor.getColumnIndex("platformUsername");
			final int iconUrlIndex = aCursor.getColumnIndex("remoteIconUrl");
			final int closedIndex = aCursor.getColumnIndex("disabled");

			if (aColumnIndex == dateIndex) {
				// The date column is used as the place to tag the row with both platform ids; the
				// date view's parent must be a RelativeLayout or the cast below fails.
				final Integer eventId = aCursor.getInt(aCursor.getColumnIndex("platformEventId"));
				final Integer supporterId = aCursor.getInt(aCursor.getColumnIndex("platformUserIdentifier"));
				final RelativeLayout row = (RelativeLayout)aView.getParent();
				row.setTag(IdResources.ela_event_id, eventId);
				row.setTag(IdResources.ela_supporter_id, supporterId);

				final int dateStringIndex = aCursor.getColumnIndex("dateString");

				// A stored dateString is shown as it is; otherwise the date column is read as a
				// millisecond timestamp and formatted as abbreviated month, day and four-digit
				// year in the default locale.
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
				// The header is shown on the first row or when the creator differs from the row
				// above. Example: creators ann, ann, bob at positions 0, 1, 2 show headers at 0
				// and 2 and hide the one at 1, so the cursor's order decides the grouping.
				final int position = aCursor.getPosition();
				boolean showHeader = false;

				// see if this is the first list item
				if ( position == 0 )
					showHeader = true;
				else {
					// compare current item with previous item to see if they are different
					final String createdBy = aCursor.getString(createdByIndex);

					// This is the cursor the adapter is binding from, so it must be moved back
					// before returning or the remaining columns of this row would be read from the
					// previous row.
					aCursor.moveToPosition(position - 1);

					final String prevCreatedBy = aCursor.getString(createdByIndex);

					// TextUtils.equals treats two nulls as equal, so consecutive rows with no
					// creator share one header.
					if ( !TextUtils.equals(createdBy, prevCreatedBy) )
						showHeader = true;

					// reset cursor to current position
					aCursor.moveToPosition(position);
				}

				if ( showHeader ) {
					((TextView)aView).setText(aCursor.getString(createdByIndex));
					aView.setVisibility(View.VISIBLE);
				} else {
					// GONE rather than INVISIBLE, so a hidden header takes no space in the row.
					aView.setVisibility(View.GONE);
				}

				retVal = true;
			} else if ( aColumnIndex == iconUrlIndex ) {

				final ImageView iconView = (ImageView)aView.findViewById(IdResources.ela_list_item_icon);

				final String remoteUrl = aCursor.getString(iconUrlIndex);
				// Every bind starts a new loader task, including when a recycled row is bound
				// again while scrolling.
				final String useUrl = Event.resolveIconUrl(remoteUrl, activity.getApplicationContext());

				final RemoteImageLoader loader = new RemoteImageLoader(iconView, activity.getApplicationContext(), useUrl);

				loader.execute();

				retVal = true;
			}
			else if ( aColumnIndex == closedIndex ) {

				// Any positive disabled value marks the event closed.
				final boolean isClosed = aCursor.getInt(aColumnIndex) > 0;

				if ( isClosed )
					aView.setVisibility(View.VISIBLE);
				else
					aView.setVisibility(View.GONE);

				((TextView) aView).setText("CLOSED");
				retVal = true;
			}
			else {
				retVal = false;
			}

			return retVal;
		}
	}
}
