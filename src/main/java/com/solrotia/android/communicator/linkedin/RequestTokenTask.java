package com.solrotia.android.communicator.linkedin;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solrotia.android.communicator.IdResources;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

/**
 * Used to store the request token. Executed in background. @see {@link #onPostExecute(LinkedInRequestToken)}.
 */
final class RequestTokenTask extends AsyncTask<Void, Void, LinkedInRequestToken> {


	final LinkedInLoginDialog owner;


	RequestTokenTask(LinkedInLoginDialog owner) {
		this.owner = owner;
	}


	/**
	 * @return A new request token. <code>NULL</code> if failed.
	 */
	private LinkedInRequestToken fetchRequestToken() {

		LinkedInRequestToken requestToken = null;
		// Any failure, including a null oAuthService, is logged and yields null, which
		// onPostExecute treats as a failed login.
		try {
			requestToken = owner.oAuthService.getOAuthRequestToken(owner.callbackUrl);
		} catch (Exception e) {
			Log.e("LinkedInDialog", "Error launching LinkedIn Authentication: " + e.getMessage());
		}

		return requestToken;

	}


	/**
	 * Called as required by the {@link AsyncTask} interface, to do the work on a separate thread.
	 */
	@Override protected final LinkedInRequestToken doInBackground(Void... nothing) {
		return fetchRequestToken();
	}


	/**
	 * Run by the caller after request token has been requested.
	 */
	@Override protected final void onPostExecute(final LinkedInRequestToken requestToken) {

		// Runs on the UI thread. On failure the spinner and dialog close, a toast is shown, and
		// every listener receives null.
		if (requestToken == null) {

			if (owner.progressDialog.isShowing()) owner.progressDialog.dismiss();
			owner.dismiss();
			Toast.makeText(owner.context, "LinkedIn login failed. Please try again.",
					Toast.LENGTH_SHORT).show();
			for (AuthCallback callback : owner.listeners) callback.onAuthResult(null);

		}

		else {

			// Writes the shared static, replacing any token from an earlier dialog.
			owner.requestToken = requestToken;

			// Set up the web view to load the auth URL.
			WebView webview = (WebView) owner.findViewById(IdResources.linkedin_webView);
			try {
				webview.loadUrl(requestToken.getAuthorizationUrl());
			} catch (Exception e) {
				Log.e("LinkedInDialog", "Error getting LinkedIn authUrl: " + e.getMessage());
			}
			webview.setWebViewClient(new WebViewClient() {

				@Override public void onPageFinished(WebView view, String url) {
					// Hide the progress circle.
					if (owner.progressDialog.isShowing()) owner.progressDialog.dismiss();
				};

				@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// This is a substring match, so any URL containing the callback URL ends the
					// flow. The verifier is null if the URL has no oauth_verifier, and listeners
					// hear it before the dialog closes.
					if (url.contains(owner.callbackUrl)) {
						Uri uri = Uri.parse(url);
						// call back to the activity which provides access token verification code.
						final String verifier = uri.getQueryParameter("oauth_verifier");
						for (AuthCallback callback : owner.listeners) callback.onAuthResult(verifier);
						owner.dismiss();
					}

					else {
						view.loadUrl(url);
					}

					// Always true, so the WebView never navigates on its own. Other URLs are
					// loaded explicitly in this same view.
					return true;

				}
			});

		}

	}
}
