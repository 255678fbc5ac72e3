package com.janrain.android.engage;

import com.janrain.android.engage.types.JRDictionary;

/**
 * Stand-in for the Janrain Engage library's JREngageDelegate: the callbacks the app implements.
 */
public interface JREngageDelegate {

	/** Sign-in could not be offered. */
	void jrEngageDialogDidFailToShowWithError();

	/** Sign-in succeeded; the auth info holds the user's "profile". */
	void jrAuthenticationDidSucceedForUser(JRDictionary authInfo);

	/** Sign-in did not complete. */
	void jrAuthenticationDidNotComplete();
}
