package com.solrotia.android.communicator.activity;

import android.content.DialogInterface;

/**
 * Closes the owning search screen when its progress dialog is cancelled.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final AhaJumpEventSearchResultsActivity activity;

    CancelFinishListener(AhaJumpEventSearchResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
