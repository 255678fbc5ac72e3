package com.janrain.android.engage;

import com.janrain.android.engage.types.JRDictionary;

/**
 * Stand-in for the Janrain Engage library's delegate (JREngageDelegate, under the short name the
 * app calls): the callbacks the app implements.
 */
public interface c {

	/** Sign-in could not be offered. */
	void a();

	/** Sign-in succeeded; the auth info holds the user's "profile". */
	void a(JRDictionary authInfo);

	/** Sign-in did not complete. */
	void b();
}
