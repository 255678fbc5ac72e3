/*
 * Closes the PhoneChannelActivity when the dialog button it is set on is clicked, whichever button
 * index arrives.
 */
package com.solrotia.android.communicator.activity;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final PhoneChannelActivity activity;
		
	FinishOnClickListener(PhoneChannelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
