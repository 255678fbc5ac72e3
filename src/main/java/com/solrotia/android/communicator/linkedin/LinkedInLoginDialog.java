package com.solrotia.android.communicator.linkedin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;

import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

import java.util.ArrayList;
import java.util.List;

/**
 * LinkedIn communications can be achieved by calling the static, initialized fields, e.g.
 * {@link #oAuthService}, etc.
 */
public final class LinkedInLoginDialog extends Dialog {


	/**
	 * {@link #oAuthService} and {@link #clientFactory} are initialized in {@link #onCreate(Bundle)},
	 * {@link #requestToken} via {@link RequestTokenTask#onPostExecute(LinkedInRequestToken)}.
	 */
	public static LinkedInOAuthService oAuthService = null;
	/**
	 * These statics are shared by every dialog instance, and each onCreate replaces them.
	 * requestToken stays null until a fetch succeeds.
	 */
	public static LinkedInRequestToken requestToken = null;
	public static LinkedInApiClientFactory clientFactory = null;


	String callbackUrl = null;

	ProgressDialog progressDialog = null;
	List<AuthCallback> listeners = new ArrayList<AuthCallback>();

	/**
	 * Context passed into this dialog.
	 */
	final Context context;


	/**
	 * Reads the OAuth callback URL into {@link #callbackUrl}.
	 */
	public LinkedInLoginDialog(final Context context, ProgressDialog spinner) {
		super(context);
		this.progressDialog = spinner;
		// The resources field initializer (null) runs right after super, before this line, so this
		// assignment is not overwritten.
		resources = context.getResources();
		callbackUrl = resources.getString(ResourceIds.LINKEDIN_OAUTH_CALLBACK_URL);
		this.context = context;
	}


	/**
	 * Add a LinkedIn OAuth callback listener.
	 */
	public final void addListener(AuthCallback callback) {
		listeners.add(callback);
	}


	/**
	 * Instantiate this dialog.
	 */
	@Override protected final void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The content must be in place before the task starts, because onPostExecute looks up the
		// web view by id inside it.
		setContentView(LayoutIds.dialog_linkedin_login);
		// Create required LinkedIn client instances.
		String linkedInKey = resources.getString(ResourceIds.LINKEDIN_CONSUMER_KEY);
		String linkedInSecret = resources.getString(ResourceIds.LINKEDIN_CONSUMER_SECRET);
		// Must be set before the task below starts, because its background fetch reads
		// oAuthService.
		oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
				linkedInKey, linkedInSecret);
		clientFactory = LinkedInApiClientFactory.newInstance(linkedInKey, linkedInSecret);
		// Go fetch the new request token.
		new RequestTokenTask(this).execute();
	}


	/**
	 * Resources - used to get AppKey and Secret.
	 */
	private Resources resources = null;
}
