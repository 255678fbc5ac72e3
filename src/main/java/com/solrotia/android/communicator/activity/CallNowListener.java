/*
 * Handles the dialog's call button by dialing the activity's contactPhone, registering a
 * CallEndListener so the after-call screen opens when the call ends, and finishing the activity.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallNowListener implements DialogInterface.OnClickListener {

	final PhoneChannelActivity activity;
	
	CallNowListener(PhoneChannelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + activity.contactPhone));
		activity.startActivity(i);
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener keeps its own activity reference and uses it after the finish() below.
		manager.listen(new CallEndListener(activity), PhoneStateListener.LISTEN_CALL_STATE);
		activity.finish();
	}
}
