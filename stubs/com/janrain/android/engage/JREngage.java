package com.janrain.android.engage;

import android.app.Activity;

import com.janrain.android.engage.types.JRDictionary;

/**
 * Stand-in for the Janrain Engage library's JREngage. It shows no provider dialog and makes no
 * request: starting sign-in hands {@link #authInfo} to the delegate as a successful sign-in, or
 * reports sign-in as unavailable while it is null.
 */
public class JREngage {

	/** Auth info handed over on the next sign-in, with a "profile" dictionary in it; null by default. */
	public static JRDictionary authInfo;

	private final JREngageDelegate delegate;

	private JREngage(JREngageDelegate delegate) {
		this.delegate = delegate;
	}

	/** Initializes the library for an app id; the id is not used by the stand-in. */
	public static JREngage initInstance(Activity activity, String appId, JREngageDelegate delegate) {
		return new JREngage(delegate);
	}

	/** Starts sign-in. */
	public void showAuthenticationDialog(Activity activity) {
		if (authInfo != null) {
			// Calls the delegate at once on the caller's thread, with no dialog or network
			// sign-in.
			delegate.jrAuthenticationDidSucceedForUser(authInfo);
		} else {
			delegate.jrEngageDialogDidFailToShowWithError();
		}
	}
}
