/*
 * Saves the personal page's four text fields. onPreExecute copies the edit fields into
 * event.personalPage on the main thread, and the worker thread then calls updatePersonalPage. A
 * successful save logs analytics, awards the AUTHOR badge, binds the preview text and leaves edit
 * mode; a failed one shows a toast. The progress dialog is cancelled on both outcomes.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.AnalyticsHelper;

final class StorySaveTask extends AsyncTask<Void, Void, Boolean> {
    Event event;
    final PersonalPageActivity activity;
    
    StorySaveTask(final PersonalPageActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected void onPreExecute() {
        // event is the same object as activity.event, so the edits below go into the activity's
        // event before the server call and remain there even if saving fails.
        event = activity.event;

        // The views are read here because onPreExecute runs on the main thread, before
        // doInBackground.
        event.personalPage.header = activity.headerEdit.getText().toString();
        event.personalPage.subheader = activity.subheaderEdit.getText().toString();
        event.personalPage.mediaCaption = activity.mediaCaptionEdit.getText().toString();
        event.personalPage.story = activity.storyEdit.getText().toString();
        
        PersonalPageActivity.setProgressMessage(activity,
                activity.getString(ResourceIds.ppa_progress_dialog_save));
        activity.progressDialog.show();
    }
    
    protected Boolean doInBackground(Void... voids) {
        Boolean success = false;
        
        // Success depends on updatePersonalPage alone. Badge errors are swallowed and don't change it.
        if (event.updatePersonalPage(activity.getApplicationContext())) {
            success = true;
            
            AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.PersonalPageStory, activity.event);
            try {
                (new CwsAO(activity.getApplicationContext())).awardBadge(
                        activity.event,
                        CwsAO.TcBadgeType.AUTHOR.toString());
            } catch (Exception e) {
                // Swallow
            }
        }
        
        return success;
    }

    protected void onPostExecute(Boolean success) {
        if (success) {
            // This normally sets back the same object captured in onPreExecute, unless
            // activity.event was replaced in the meantime.
            activity.event = event;
            activity.bindPreviewText();
            activity.exitTextEdit();
        } else {
            Toast.makeText(
                    activity,
                    ResourceIds.ppa_unable_to_save_text,
                    Toast.LENGTH_LONG).show();
        }
        
        // Closes the dialog opened in onPreExecute whether or not the save worked.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
        }
    }
}
