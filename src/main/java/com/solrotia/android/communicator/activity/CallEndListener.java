/*
 * Waits for a call placed by PhoneChannelActivity to end: an off-hook state with an empty number
 * followed by idle stops the listener and starts the activity's after-call intent.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallEndListener extends PhoneStateListener {

	final PhoneChannelActivity activity;
	
	private boolean sawOffHook = false;
	
	CallEndListener(PhoneChannelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
        switch(state){
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	// Idle states reported before this off-hook are ignored, so only the end of a call
        	// starts anything.
        	if (incomingNumber.length() == 0) 
        		sawOffHook = true;
            break;
        case TelephonyManager.CALL_STATE_IDLE:
        	if (sawOffHook) {
        		// call has ended
        		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        		// Unregistering first means a later idle cannot open the after-call screen again.
        		manager.listen(this, PhoneStateListener.LISTEN_NONE);
        		
        		Intent i = activity.createAfterCallIntent();
    			activity.startActivity(i);
        	}
            break;
        }
	}
}
