package com.solrotia.android.communicator.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.CwsAO;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;

final class QueryEventsTask extends AsyncTask {

	final RegisterActivity activity;
	
	QueryEventsTask(RegisterActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Refreshes the local valid-events table from the server, then always queries the local table.
	 * A failure before the delete leaves the old rows as they were.
	 */
	private Cursor queryEvents() {

		try {
			// Refresh the valid events from the CWS before querying the local db.
			CwsAO client = new CwsAO(activity.getApplicationContext());  // to initialize static URLs
			// get date for one month before today
			GregorianCalendar cal = new GregorianCalendar();
			// Locale.US keeps the date digits independent of the device locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			cal.add(GregorianCalendar.MONTH, -1);
			String after = dateFormat.format(cal.getTime());
			
			// The after filter limits the refresh to events dated after one month before today.
			String url = CwsAO.validEventsUrl + "&with_details=1&order_by=event_id&after=" +
					after;
			
			String response = CwsAO.httpGet(url);

			JSONArray array = new JSONArray(response);
			
			SQLiteDatabase db = activity.dao.dbHelper.getWritableDatabase();
			// Rows are cleared only after the response parsed as a JSON array, so an unreachable
			// server or a non-200 reply never empties the table.
			db.delete("Events_Overview_All_Valid", null, null);

			activity.dao.insertEventsOverview(array);
		}
		catch (Exception e) {
			// do nothing, just return what is in the local db.
		}
		return activity.dao.queryEventsOverview(null, null, null);
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return queryEvents();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Cursor cursor = (Cursor)result;
		// Once Events data is loaded, now dismiss the progress dialog
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// If we get 0 rows back, show an error message instead 
		int rows = cursor.getCount();
		// With zero rows the adapter keeps its current cursor and only a toast is shown.
		if (rows == 0) { 
			cursor.close();
			Toast.makeText(activity.getApplicationContext(), ResourceIds.ra_no_results, Toast.LENGTH_LONG).show();
		}
		else {
			activity.resultAdapter.changeCursor(cursor);
		}
	}

	@Override
	protected final void onPreExecute() {
		// The dialog is created once and reused on later runs of the task.
		if (activity.progressDialog == null) {
			activity.progressDialog = activity.createProgressDialog();
		}
		activity.progressDialog.show();		
	}
}
