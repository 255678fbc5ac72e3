/*
 * Queries the event list off the main thread and swaps the cursor into the list adapter. An empty
 * result sends the user to the login screen and finishes this activity.
 */
package com.solrotia.android.communicator.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

final class EventListLoadTask extends AsyncTask<Boolean, Integer, Cursor> {
    final EventListActivity activity;
    
    EventListLoadTask(final EventListActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected Cursor doInBackground(Boolean... updateServer) {
        // Server update defaults to on; only a call with exactly one argument can turn it off.
        Boolean shouldUpdateServer = true;
        if (updateServer.length == 1) {
            shouldUpdateServer = updateServer[0];
        }
        
        return activity.dao.queryEventsForList(shouldUpdateServer);
    }
    
    protected void onPostExecute(Cursor cursor) {
        // The cursor must not be null. Zero rows is treated as "not logged in".
        if (cursor.getCount() == 0) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }

        // Runs even after finish(), so the adapter still receives the empty cursor.
        activity.cursorAdapter.changeCursor(cursor);
    }
}
