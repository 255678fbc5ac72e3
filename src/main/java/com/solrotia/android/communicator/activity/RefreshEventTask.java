package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.Event;

/**
 * Refreshes the dashboard event from the server while the refresh button spins. Rejected
 * credentials log the user out, and other failures only show a message.
 */
final class RefreshEventTask extends AsyncTask<Void, Void, Event.EventRefreshStatus> {
    final DashboardActivity activity;
    
    RefreshEventTask(final DashboardActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected void onPreExecute() {
        activity.startRefreshAnimation();
    }
    
    protected Event.EventRefreshStatus doInBackground(Void... voids) {
        return activity.event.refresh(activity.getApplicationContext());
    }

    protected void onPostExecute(Event.EventRefreshStatus status) {
        activity.stopRefreshAnimation();
        
        if (status == Event.EventRefreshStatus.SUCCESS) {
            activity.showEventProgress();
        } else if (status == Event.EventRefreshStatus.BAD_UP_CREDENTIALS) {
            // Stored credentials were rejected, so end the session
            activity.logOut();
        } else {
            // Any other status, including an incomplete refresh, keeps the current preview text.
            Toast.makeText(activity.getApplicationContext(),
                    ResourceIds.da_incomplete_refresh,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
