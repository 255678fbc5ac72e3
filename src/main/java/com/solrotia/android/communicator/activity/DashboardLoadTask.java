/*
 * Loads the dashboard's event from the local database in the background and hands it to the
 * activity. A pending event is refreshed right here behind a progress dialog, and the false result
 * then stops onPostExecute from starting a second refresh; any other event gets a RefreshEventTask
 * after it is shown. Every finished load also queues the GOODSTART badge through EarnBadgeTask.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Event;

final class DashboardLoadTask extends AsyncTask<Void, Void, Boolean> {
    Event event;
    final DashboardActivity activity;
    
    DashboardLoadTask(final DashboardActivity activity) {
        super();

        this.activity = activity;
    }
    
    protected Boolean doInBackground(Void... voids) {
        Context context = activity.getApplicationContext();
        DAO dao = new DAO(context);
        // getEvent's result is used without a null check, so activity.eventId must name a stored
        // event.
        event = dao.getEvent(activity.eventId);
        
        // true means "refresh after showing"; only a pending event, already refreshed below, turns
        // it false.
        Boolean refreshEvent = true;
        if (event.isPending()) {
            refreshEvent = false;
            // publishProgress runs onProgressUpdate on the main thread, so the dialog shows while
            // tryRefresh keeps working in the background.
            publishProgress();
            event.tryRefresh(context);
        }
        
        return refreshEvent;
    }
    
    protected void onProgressUpdate(Void... voids) {
        // The dialog is created once and reused by later loads.
        if (activity.progressDialog == null) {
            activity.progressDialog = activity.createProgressDialog();
        }
        activity.progressDialog.show();
    }

    protected void onPostExecute(Boolean refreshEvent) {
        // Set first, because showEventProgress and the EarnBadgeTask and RefreshEventTask started
        // below read activity.event.
        activity.event = event;
        activity.showEventProgress();
        activity.showDashboardControls();
        
        // The dialog exists and is showing only when onProgressUpdate ran, that is, for a pending
        // event.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
        }

        // Award badge for being on the dashboard
        (new EarnBadgeTask(activity)).execute(CwsAO.TcBadgeType.GOODSTART.toString());

        // Refresh if necessary
        if (refreshEvent) {
            new RefreshEventTask(activity).execute();
        }
    }
}
