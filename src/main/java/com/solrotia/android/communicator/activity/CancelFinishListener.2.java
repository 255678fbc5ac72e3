package com.solrotia.android.communicator.activity;

import android.content.DialogInterface;

/**
 * Closes the activity whenever the dialog it is attached to is cancelled.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final PhoneChannelActivity activity;
    
    CancelFinishListener(final PhoneChannelActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
