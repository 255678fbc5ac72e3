/*
 * Lets the user post a status update to LinkedIn while showing a link's title and description,
 * which arrive as intent extras. onCreate fills the screen and opens a LinkedInLoginDialog
 * together with a cancelable progress dialog. When the login dialog reports a verifier, the client
 * factory, OAuth service and request token held in LinkedInLoginDialog's static fields are copied
 * into this activity's fields, and a token task runs with that verifier. Cancelling the login
 * dialog, or getting a null verifier, finishes the activity. The Post button passes the typed text
 * to a share task and then closes the screen.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.linkedin.AuthCallback;
import com.solrotia.android.communicator.linkedin.LinkedInLoginDialog;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;

public class LinkedInActivity extends Activity {
	Resources resources;
	/**
	 * The extra keys are read from string resources, so the caller must put its extras under those
	 * same resource strings or the fields below stay null.
	 */
	private String descExtraKey, titleExtraKey, urlExtraKey, imageExtraKey;
	private Button postButton, cancelButton;
	private TextView titleView, descriptionView;
	
	String linkUrl, linkDescription, linkTitle, linkImage;
	EditText statusEditText;
	
	LinkedInApiClientFactory apiClientFactory;
	LinkedInOAuthService oauthService;
	LinkedInApiClient apiClient;
	LinkedInAccessToken accessToken = null;
	LinkedInRequestToken requestToken = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			AnalyticsHelper.logScreen("linkedin");
			
			resources = this.getResources();
			
			descExtraKey = resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_DESC);
			titleExtraKey = resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_TITLE);
			urlExtraKey = resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_URL);
			imageExtraKey = resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_IMAGE);
			
			Bundle extras = getIntent().getExtras();
			// Without extras, all four link fields stay null, and the title and description views
			// show empty text.
			if (extras != null) {
				linkUrl = extras.getString(urlExtraKey);
				linkDescription = extras.getString(descExtraKey);
				linkTitle = extras.getString(titleExtraKey);
				linkImage = extras.getString(imageExtraKey);
			}
			
			setContentView(LayoutIds.screen_linkedin_post);
			
			postButton = (Button)findViewById(IdResources.lia_post_btn);
			cancelButton = (Button)findViewById(IdResources.lia_cancel_btn);
			
			statusEditText = (EditText)findViewById(IdResources.lia_status_update);
		
			titleView = (TextView)findViewById(IdResources.lia_link_title);
			titleView.setText(linkTitle);
			descriptionView = (TextView)findViewById(IdResources.lia_link_description);
			descriptionView.setText(linkDescription);
			final ProgressDialog progressDialog = new ProgressDialog(this);
			
			// The login dialog receives the progress dialog and is shown before its listeners are
			// attached; backing out of it finishes this activity.
			LinkedInLoginDialog authDialog = new LinkedInLoginDialog(this, progressDialog);
			authDialog.show();
			authDialog.setOnCancelListener(new OnCancelListener() {
				
				public final void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			
			authDialog.addListener(new AuthCallback() {

				@Override
				public final void onAuthResult(String verifier) {
					// A null verifier means login gave no result, so the screen closes instead of
					// running the token task.
					if(verifier == null) {
						finish();
					} else {
						// These values are read from the dialog's static fields at the moment the
						// callback fires, just before the token task starts.
						apiClientFactory = LinkedInLoginDialog.clientFactory;
						oauthService = LinkedInLoginDialog.oAuthService;
						requestToken = LinkedInLoginDialog.requestToken;
						new LinkedInTokenTask(LinkedInActivity.this).execute(verifier);
					}
				}
			});
			
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(true);
			progressDialog.show();
		  } catch (Exception e) {
			Log.e("LinkedInActivity", "onCreate(): " + e.getMessage());
			Toast.makeText(LinkedInActivity.this, "Cannot post to LinkedIn. Please try again later.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
			
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
			postButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String statusText = statusEditText.getText().toString();
					// Empty text only shows a toast and keeps the screen open; otherwise the share
					// task starts and the activity finishes at once without waiting for the task.
					if (statusText == null || statusText.equals("")) {
						Toast.makeText(LinkedInActivity.this, "Please enter the text to share", Toast.LENGTH_SHORT).show();
					} else {
						new LinkedInShareTask(LinkedInActivity.this).execute(statusText);
						
						finish();
					}
				}
			});
	}
}
