/*
 * Reads the event for the activity's eventId from the local database in the background and hands
 * it to the activity. A donation-page redirect that was requested before the event arrived is
 * carried out once it is loaded.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;

final class GiveNowLoadTask extends AsyncTask<Void, Void, Void> {
    Event event;
    final GiveNowActivity activity;
    
    GiveNowLoadTask(final GiveNowActivity activity) {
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
        // Assigned before openDonationPage runs, so the redirect happens with the loaded event
        // already in place.
        activity.event = event;
        
        if (activity.redirectPending) {
            activity.openDonationPage();
        }
    }
}
