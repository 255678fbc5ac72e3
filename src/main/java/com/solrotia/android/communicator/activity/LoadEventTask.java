/*
 * Loads one event by the id given as the first argument from the local database in the background.
 * Then it hides the activity's progress indicator, stores the event and refreshes its messages.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;

final class LoadEventTask extends AsyncTask<Integer, Integer, Event> {
    final CopilotConfigActivity activity;
    
    LoadEventTask(final CopilotConfigActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected Event doInBackground(Integer... eventIds) {
        DAO dao = new DAO(activity.getApplicationContext());
        // Only the first id is used. A null result is passed on to the activity without a check.
        return dao.getEvent(eventIds[0]);
    }

    protected void onPostExecute(Event event) {
        // Progress is hidden first, whatever the result.
        activity.hideProgress();
        
        activity.event = event;
        activity.refreshMessages();
    }
}
