package com.solrotia.android.communicator.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.MenuIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

/**
 * List of stored events. Tapping a row opens that event's dashboard, and a long press offers view
 * or delete.
 */
public class EventListActivity extends ListActivity implements View.OnClickListener {
	
	SimpleCursorAdapter cursorAdapter;
	DAO dao;
	
	private View addButton;
	
	String eventIdExtraKey;
	
	@Override
	public void onClick(View v) {
		if ( v.getId() == IdResources.ela_eventAdd ) {
			AnalyticsHelper.logEvent(TrackActivity.EventsLogin);
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
		    menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		} catch (ClassCastException e) {
		    Log.e("EventListActivity", "bad menuInfo", e);
		    return false;
		}
		int option = aItem.getItemId();
		boolean retVal;
		
		if ( option == IdResources.ela_context_view ) {
			String msg = "Context View EVENT ID: " + menuInfo.id;
			Intent intent = new Intent(this, DashboardActivity.class);
			// menuInfo.id is the row's _id, narrowed to int because the event id extra is put and
			// read as an int throughout.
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
			// Reload the list so the removed row disappears.
			new EventListLoadTask(EventListActivity.this).execute(false);
			retVal = true;
		} else {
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
		
		getListView().setOnItemClickListener(new EventListActivity$1(this));
		
		dao = new DAO(this);
		
		// uiIds and dataSources pair up by position. The i-th column is bound into the i-th view,
		// so both arrays must keep the same order and length.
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
		// The adapter starts with a null cursor and shows no rows until a cursor is set.
		cursorAdapter = new SimpleCursorAdapter(this, LayoutIds.ela_list_item, null, dataSources, uiIds);    
		// The binder takes over display of the date, creator, icon and closed columns. Other
		// columns use the default binding.
		cursorAdapter.setViewBinder(new EventListActivity$2(this));
		
		setListAdapter(cursorAdapter);

		new EventListLoadTask(EventListActivity.this).execute(new Boolean[0]);

		// Registering here routes long presses to onCreateContextMenu below.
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

	    // A cursor adapter returns its cursor moved to this position, so the header title is the
	    // pressed row's name.
	    Cursor cursor = (Cursor) getListAdapter().getItem(menuInfo.position);
	    if (cursor == null) {
	        // For some reason the requested item isn't available, do nothing
	        return;
	    }
	    
	    MenuInflater inflater = getMenuInflater();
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

}
