/*
 * Loads one Event from the local database, using the Integer ID passed as the first execute
 * argument. Then, on the UI thread, it cancels the activity's progress dialog if it is showing,
 * stores the event on the activity and refreshes its list.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;

final class ThankDonorLoadEventTask extends AsyncTask {

      private final ThankDonorActivity activity;

      ThankDonorLoadEventTask(ThankDonorActivity activity) {
            this.activity = activity;
      }

      protected final Object doInBackground(Object[] params) {
            
            // Element 0 is the event ID.
            Integer eventId = (Integer) params[0];
            
           return new DAO(activity.getApplicationContext()).getEvent(eventId);
      }

      protected final void onPostExecute(Object result) {
            
            Event event = (Event)result;
            
            // Both checks are needed because the dialog may never have been created, or may
            // already be closed.
            if (activity.progressDialog != null) {
               if (activity.progressDialog.isShowing()) {
                  activity.progressDialog.cancel();
               }
            }   
            
            activity.event = event;
            
            activity.refreshList();
      }
}
