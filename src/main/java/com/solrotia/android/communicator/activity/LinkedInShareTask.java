/*
 * Posts a share to LinkedIn on a background thread through the activity's API client, visible to
 * connections only, and reports the outcome with a short toast. The link title, description, URL
 * and image come from activity fields, so they and apiClient must be set before the task runs.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.code.linkedinapi.schema.VisibilityType;

final class LinkedInShareTask extends AsyncTask<String, Void, Boolean> {
    final LinkedInActivity activity;

    LinkedInShareTask(final LinkedInActivity activity) {
        super();
        this.activity = activity;
    }

    protected Boolean doInBackground(String... shareData) {
        Boolean success = false;

        try {
            // Only the first argument is sent. apiClient is created by LinkedInTokenTask, and if
            // it is null the exception is caught below.
            activity.apiClient.postShare(shareData[0], activity.linkTitle,
                    activity.linkDescription, activity.linkUrl,
                    activity.linkImage, VisibilityType.CONNECTIONS_ONLY);

            success = true;
        } catch (Exception e) {
            // Every failure is logged with its message only and becomes false, which shows the
            // retry toast.
            Log.e("LinkedInActivity",
                    "Error posting LinkedIn share: " + e.getMessage());
        }

        return success;
    }

    protected void onPostExecute(Boolean success) {
        if (success) {
            Toast.makeText(activity, "Shared sucessfully",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity,
                    "LinkedIn share failed. Please try again.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
