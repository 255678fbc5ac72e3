/*
 * Sends one or more badge type strings for the dashboard's current event to the server in the
 * background. Failures are dropped silently and nothing is reported back to the activity.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;

import com.solrotia.android.communicator.domain.CwsAO;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

final class EarnBadgeTask extends AsyncTask<String, Void, Void> {
    final DashboardActivity activity;
    
    EarnBadgeTask(final DashboardActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected Void doInBackground(String... badgeTypeStrings) {
        try {
            CwsAO client = new CwsAO(activity.getApplicationContext());
            // activity.event is read on the worker thread, so it must already be set;
            // DashboardLoadTask assigns it before starting this task.
            client.earnBadges(activity.event, badgeTypeStrings);
        } catch (ClientProtocolException e) {
            // Ignore
        } catch (IOException e) {
            // Ignore
        } catch (JSONException je) {
            // Ignore
        }

        // There is no onPostExecute, so the null result goes unused.
        return null;
    }
}
