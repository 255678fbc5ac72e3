package com.janrain.android.engage;

import android.app.Activity;

import com.janrain.android.engage.types.JRDictionary;

/**
 * Stand-in for the Janrain Engage library (its JREngage, under the short name the app calls).
 * It shows no provider dialog and makes no request: starting sign-in hands {@link #authInfo}
 * to the delegate as a successful sign-in, or reports sign-in as unavailable while it is null.
 */
public class a {

	/** Auth info handed over on the next sign-in, with a "profile" dictionary in it; null by default. */
	public static JRDictionary authInfo;

	private final c delegate;

	private a(c delegate) {
		this.delegate = delegate;
	}

	/** Initializes the library for an app id; the id is not used by the stand-in. */
	public static a a(Activity activity, String appId, c delegate) {
		return new a(delegate);
	}

	/** Starts sign-in. */
	public void a(Activity activity) {
		if (authInfo != null) {
			delegate.a(authInfo);
		} else {
			delegate.a();
		}
	}
}
