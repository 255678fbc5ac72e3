package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the owning activity (the team search results screen) when its dialog is cancelled.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final Activity activity;

    CancelFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
