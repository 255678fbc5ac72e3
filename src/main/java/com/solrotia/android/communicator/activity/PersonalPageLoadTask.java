/*
 * Reads the event for the activity's eventId from the local database in the background. On the
 * main thread it then gives the event to the activity, enables its controls and shows the loaded
 * page.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;

final class PersonalPageLoadTask extends AsyncTask<Void, Void, Void> {
    Event event;
    final PersonalPageActivity activity;
    
    PersonalPageLoadTask(final PersonalPageActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected Void doInBackground(Void... voids) {
        Context context = activity.getApplicationContext();
        DAO dao = new DAO(context);
        event = dao.getEvent(activity.eventId);
        return null;
    }

    protected void onPostExecute(Void voids) {
        // Assigned before the two static helpers run, so both see the loaded event.
        activity.event = event;
        PersonalPageActivity.enableControls(activity);
        PersonalPageActivity.showLoadedPage(activity);
    }
}
