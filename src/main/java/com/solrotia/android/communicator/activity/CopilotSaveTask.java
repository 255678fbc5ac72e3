/*
 * Runs the co-pilot save off the main thread. onPreExecute shows a progress indicator on the
 * activity, doInBackground posts the event and then writes it to the local database, and
 * onPostExecute hides the indicator and then either hides the save bar or shows a toast. The task
 * reads the activity's event field directly rather than taking its own copy.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.CwsAOv1;

/**
 * Sends the activity's event to the server, then stores it locally; edit mode ends only if both
 * steps succeed.
 */
final class CopilotSaveTask extends AsyncTask<Void, Void, Boolean> {
    final CopilotConfigActivity activity;
    
    CopilotSaveTask(final CopilotConfigActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected void onPreExecute() {
        activity.showProgress("Saving...");
    }
    
    protected Boolean doInBackground(Void... voids) {
        Boolean success = false;
        
        try {
            CwsAOv1 apiClient = new CwsAOv1();
            // The server call comes first, so if it throws, the local save never runs and the
            // database keeps its earlier copy.
            apiClient.addParticipant(activity.event);
            
            // Save updated event info to DB
            long rowId = activity.event.save(new DAO(activity.getApplicationContext()));
            // The local save returns -1 when the write fails, so that counts as a failure.
            success = rowId != -1;
        } catch (Exception e) {
            // Any exception, from the server call or the save, also reports failure and leaves
            // edit mode on.
            success = false;
        }
        
        return success;
    }

    protected void onPostExecute(Boolean success) {
        // The indicator is hidden before either outcome is shown, on both paths.
        activity.hideProgress();
        
        if (success) {
            activity.setSaveBarVisible(false);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Failed to save changes, please try again later.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
