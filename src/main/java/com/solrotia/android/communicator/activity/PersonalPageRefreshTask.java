/*
 * Refreshes the activity's current event in the background, passing the activity as the context.
 * It has no result and makes no UI change.
 */
package com.solrotia.android.communicator.activity;

import android.os.AsyncTask;

final class PersonalPageRefreshTask extends AsyncTask<Void, Void, Void> {
    final PersonalPageActivity activity;
    
    PersonalPageRefreshTask(final PersonalPageActivity activity) {
        super();
        this.activity = activity;
    }
    
    protected Void doInBackground(Void... voids) {
        // activity.event must be non-null here. The value returned by refresh is discarded.
        activity.event.refresh(activity);
        return null;
    }
}
