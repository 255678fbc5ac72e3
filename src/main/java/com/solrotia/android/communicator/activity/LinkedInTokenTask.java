/*
 * Exchanges the activity's OAuth request token and the verifier passed in for an access token on a
 * background thread. On success it stores the token and builds the activity's apiClient from it.
 * On failure it shows a toast and finishes the activity.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

final class LinkedInTokenTask extends
        AsyncTask<String, Void, LinkedInAccessToken> {
    final LinkedInActivity activity;

    LinkedInTokenTask(final LinkedInActivity activity) {
        super();
        this.activity = activity;
    }

    protected LinkedInAccessToken doInBackground(String... verifiers) {
        LinkedInAccessToken accessToken = null;

        try {
            String verifier = verifiers[0];
            // requestToken must already be set on the activity; only the first verifier is used.
            accessToken = activity.oauthService.getOAuthAccessToken(
                    activity.requestToken, verifier);
        } catch (Exception e) {
            // Any exception is logged and leaves accessToken null, which onPostExecute treats as a
            // failed login.
            Log.e("LinkedInActivity",
                    "Error retrieving LinkedIn access token: " + e.getMessage());
        }

        return accessToken;
    }

    protected void onPostExecute(LinkedInAccessToken returnedAccessToken) {
        if (returnedAccessToken == null) {
            Toast.makeText(activity, "LinkedIn login failed. Please try again.",
                    Toast.LENGTH_SHORT).show();

            activity.finish();
        } else {
            activity.accessToken = returnedAccessToken;

            // This apiClient is the one LinkedInShareTask posts through.
            activity.apiClient = activity.apiClientFactory
                    .createLinkedInApiClient(activity.accessToken);
        }
    }
}
