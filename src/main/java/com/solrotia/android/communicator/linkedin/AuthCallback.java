package com.solrotia.android.communicator.linkedin;

/**
 * A callback interface called upon success or failure of LinkedIn authentication.
 * This needs to be implemented by the caller.
 */
public interface AuthCallback {
	/**
	 * The verifier is null when the token fetch failed or when oauth_verifier is absent from the
	 * callback URL.
	 */
	public void onAuthResult(String verifier);
}
