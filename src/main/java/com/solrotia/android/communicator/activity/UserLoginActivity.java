/*
 * Signs the user in by one of three routes: username and password, a Janrain social login, or a
 * separate authorization screen that returns a code. onCreate reads the platform name, help texts,
 * URLs and feature flags from resources, then wires the buttons and hides the widgets whose flags
 * are off. onClick dispatches on the clicked view's id. Each login route builds an EventService
 * for the configured platform and runs it in UserLoginLoadEventsTask. onActivityResult and the
 * Janrain delegate finish the two external flows the same way. The dialog helpers and the fields
 * they read hold the help and error UI, and onPause tears down the progress dialog.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrotia.android.communicator.BoolRes;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.domain.blackbaud.FafAO;
import com.solrotia.android.communicator.domain.convio.ConvioEventService;
import com.solrotia.android.communicator.domain.rallybound.RallyBoundClient;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.janrain.android.engage.JREngage;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.types.JRDictionary;

import java.util.HashMap;

public class UserLoginActivity extends Activity implements View.OnClickListener {

	String eventIdExtraKey;
	/**
	 * Extra key under which the authorization screen returns its code to onActivityResult.
	 */
	private String oauthAuthCodeKey;
	/**
	 * An empty value sends the register button to RegisterActivity; any other value is opened as a
	 * web page after a confirmation dialog.
	 */
	String directRegistrationUrl;
	private String janrainAppId;
	
	/**
	 * showLoginHelpDialog uses these three only when the address is non-empty; otherwise it falls
	 * back to helpUrl.
	 */
	String helpEmailAddress;
	String helpEmailSubject;
	String helpEmailBody;
	
	String helpUrl;
	boolean noHelp;
	String noHelpMessage;
	String noHelpMessageTitle;
	
	/**
	 * The same instance as this, set when the field is initialised; showNoHelpDialog builds its
	 * dialog from it.
	 */
	final Context context = this;
	Resources resources;

	private EditText usernameField;
	EditText passwordField;

	private View loginButton;
	private View ssoLabel;
	private View ssoButton;
	private View registerButton;
	private View recoverButton;

	private JREngage janrainEngage;
	private JREngageDelegate janrainCallback;

	/**
	 * Static, so every instance shares it and each onCreate overwrites it. onClick compares it
	 * with "blackbaud", "convio" and "rallybound", so it must be set before any click.
	 */
	private static String eventPlatform;

	Long loginStartTime;
	ProgressDialog progressDialog;
	/**
	 * Reported as the analytics "value" on each login and SSO tap.
	 */
	int loginAttempts;
	int retryCount;
	/**
	 * Set true in onCreate and cleared once showNoHelpDialog has shown its dialog.
	 */
	boolean dialogPending;
	AlertDialog noHelpDialog;
	View topView;

	/**
	 * Creates the progress dialog shown while logging in.
	 */
	ProgressDialog createProgressDialog() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(ResourceIds.ula_progress_dialog));
		dialog.setIndeterminate(false);
		// Not cancelable, so the back key cannot close it while a login runs; onPause cancels it
		// instead.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Shows the configured "no help" message.
	 */
	void showNoHelpDialog() {
		// The dialog is stored so dismissNoHelpDialog can close it later. Because it is not
		// cancelable, only the positive button closes it, and that button's empty listener relies
		// on AlertDialog closing itself on a button click.
		noHelpDialog = new AlertDialog.Builder(context).setTitle(noHelpMessageTitle).setMessage(noHelpMessage).setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int btn) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
		dialogPending = false;
	}

	/**
	 * Dismisses the "no help" message if it is still showing.
	 */
	void dismissNoHelpDialog() {
		// The null check covers the case where showNoHelpDialog has never run.
		if (noHelpDialog != null && noHelpDialog.isShowing()) {
			noHelpDialog.dismiss();
		}
	}

	/**
	 * Offers login help by email or web page.
	 */
	void showLoginHelpDialog() {
		new AlertDialog.Builder(this).setTitle(ResourceIds.ula_login_help_title)
				.setMessage(ResourceIds.ula_login_help_message).setCancelable(false)
				.setPositiveButton(ResourceIds.ula_login_help_positive_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int btn) {
					    // Email wins over the URL. If both are empty, the positive button only
					    // closes the dialog.
					    if (helpEmailAddress.length() != 0) {
					    	final Intent emailIntent = new Intent(Intent.ACTION_SEND);
					    	emailIntent.setType("text/plain");
					        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ helpEmailAddress });
					        emailIntent.putExtra(Intent.EXTRA_SUBJECT, helpEmailSubject);
					        emailIntent.putExtra(Intent.EXTRA_TEXT, helpEmailBody);
					        // This replaces the earlier text/plain type, so the chooser is built
					        // for message/rfc822 handlers.
					        emailIntent.setType("message/rfc822");
					        
					        try {
					        	startActivity(Intent.createChooser(emailIntent, getString(ResourceIds.da_email_chooser_header)));
					        } catch (ActivityNotFoundException ex) {
								// Reached when no app can take the email intent.
								Toast.makeText(UserLoginActivity.this, getString(ResourceIds.da_no_email_error), Toast.LENGTH_LONG).show();
					        }
					        
					    } else if (helpUrl.length() != 0) {
					    	final Uri uri = Uri.parse(helpUrl);
					    	final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					        startActivity(intent);
					    }
					}
				})
				.setNegativeButton(ResourceIds.ula_login_help_negative_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int btn) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Tells the user the credentials were wrong and shows the password in plain text.
	 */
	void showBadCredentialsDialog() {
		new AlertDialog.Builder(this)
				.setTitle(ResourceIds.ula_bad_up_credentials_show_password_title)
				.setMessage(ResourceIds.ula_bad_up_credentials_show_password).setCancelable(false)
				.setPositiveButton(ResourceIds.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int btn) {
						// Clears the rejected password and switches the field to a
						// visible-password type, so the user sees what they retype.
						passwordField.setText("");
						passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
				}).create().show();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled result is ignored.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch(requestCode) {
	        // Request code 0 matches the startActivityForResult call in onClick's SSO branch for
	        // rallybound.
	        case 0:
	            final String authCode = data.getExtras().getString(oauthAuthCodeKey);
	            new UserLoginLoadEventsTask(this).execute(new RallyBoundClient(authCode));
	            break;
	        }
		}
	}

	
	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		if (id == IdResources.ula_login_btn) {
			
			// Basic login analytics
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("value", Integer.toString(loginAttempts));
			AnalyticsHelper.logEvent(TrackActivity.LoginLoad, null, data);

			final String username = usernameField.getText().toString();
			final String password = passwordField.getText().toString();
			// An empty username or password ends the tap without a message, after the analytics
			// event has already been logged.
			if ((username.length() == 0) || (password.length() == 0)) {
				return;
			}
			
			
			// Get the platform type (blackbaud, convio, etc), & trigger the login based on this....
			EventService eventDataService = null;
			// For example, "convio" builds a ConvioEventService from the typed credentials. A
			// platform matching none of the three returns without logging in.
			if (eventPlatform.equals("blackbaud")) {
				eventDataService = new FafAO(getApplicationContext(), username, password);
			} else if (eventPlatform.equals("convio")) {
				eventDataService = new ConvioEventService(getApplicationContext(), username, password);
			} else if (eventPlatform.equals("rallybound")) {
				eventDataService = new RallyBoundClient(username, password);
			} else	// i.e. none pre-defined
				return;
			
			

			// Log in and load the events.
			new UserLoginLoadEventsTask(this).execute(eventDataService);

		} else if (id == IdResources.ula_sso_btn) {
			// Basic login analytics
			final HashMap<String, String> data = new HashMap<String, String>();
			data.put("label", "social");
			data.put("value", Integer.toString(loginAttempts));
			AnalyticsHelper.logEvent(TrackActivity.LoginLoad, null, data);

			// RallyBound signs in on its own authorization page; the code comes back in onActivityResult
			if (eventPlatform.equals("rallybound")) {
				// For rallybound, the code from the authorization screen comes back in
				// onActivityResult. The other branch uses janrainEngage, which onCreate sets only
				// when the SSO flag is on, and that is also the only case in which this button
				// gets its listener.
				startActivityForResult(new Intent(this, OauthAuthorizationActivity.class), 0);
			} else
			// Start the social login flow; the result arrives via janrainCallback
			janrainEngage.showAuthenticationDialog(this);
			
		} else if (id == IdResources.ula_register_btn) {
			
			// Basic login analytics
			AnalyticsHelper.logEvent(TrackActivity.LoginRegister);
			
			// if enabled, use the event search screen
			if (resources.getBoolean(BoolRes.ula_enable_AHA_JUMP_event_search)){
				// Checked first, so the event search screen takes precedence over both
				// registration routes.
				startActivity(new Intent(getApplicationContext(), AhaJumpEventSearchActivity.class));
			}
			else if (directRegistrationUrl.equals("")) {

				startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
			} else {
				new AlertDialog.Builder(this).setMessage(ResourceIds.ra_confirm_select_dialog_body)
						.setPositiveButton(ResourceIds.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {

								Uri uri = Uri.parse(directRegistrationUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}).show();
			}
			
		} else if (id == IdResources.ula_recover_btn) {
			AnalyticsHelper.logEvent(TrackActivity.LoginPasswordInfo);
		}
	}

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Cached here because onClick reads the registration flags from it later.
		resources = getResources();
		eventIdExtraKey = resources.getString(ResourceIds._EXTRA_EVENT_ID);
		oauthAuthCodeKey = resources.getString(ResourceIds._EXTRA_OAUTH_AUTH_CODE);
		eventPlatform = resources.getString(ResourceIds._EVENT_PLATFORM);
		directRegistrationUrl = resources.getString(ResourceIds._DIRECT_REGISTRATION_URL);
		janrainAppId = resources.getString(ResourceIds.ula_janrain_app_id);
		
		helpEmailAddress = resources.getString(ResourceIds._LOGIN_HELP_EMAIL_ADDRESS);
		helpEmailSubject = resources.getString(ResourceIds._LOGIN_HELP_EMAIL_SUBJECT);
		helpEmailBody = resources.getString(ResourceIds._LOGIN_HELP_EMAIL_BODY);
		helpUrl = resources.getString(ResourceIds._LOGIN_HELP_URL);
		noHelp = resources.getBoolean(BoolRes.ula_login_no_help);
		noHelpMessage = resources.getString(ResourceIds._LOGIN_NO_HELP_MESSAGE);
		noHelpMessageTitle = resources.getString(ResourceIds._LOGIN_NO_HELP_MESSAGE_TITLE);

		// Counters and the pending flag start from zero state on every creation.
		dialogPending = true;
		retryCount = 0;
		loginAttempts = 0;

		// The layout must be set before any findViewById call below, or those calls find no views.
		setContentView(LayoutIds.screen_userlogin);

		topView = findViewById(IdResources.ula_top_view);
		
		usernameField = (EditText) findViewById(IdResources.ula_username);
		passwordField = (EditText) findViewById(IdResources.ula_password);

		loginButton = findViewById(IdResources.ula_login_btn);
		loginButton.setOnClickListener(this);
		
		ssoLabel = findViewById(IdResources.ula_sso_label);
		ssoButton = findViewById(IdResources.ula_sso_btn);
		if (resources.getBoolean(BoolRes.ula_enable_janrain_sso)) {
			janrainCallback = new JREngageDelegate() {
		
				@Override
				public void jrEngageDialogDidFailToShowWithError() {
					Toast.makeText(getApplicationContext(), ResourceIds.ula_jr_sso_unavailble, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void jrAuthenticationDidSucceedForUser(final JRDictionary dictionary) {
	
					// Each lookup is null-guarded, so a missing dictionary or profile leaves
					// provider, identifier and displayName null.
					final JRDictionary profile = (dictionary == null ? null : dictionary.getAsDictionary("profile"));
					String provider = (profile == null ? null : profile.getAsString("providerName"));
					String identifier = (profile == null ? null : profile.getAsString("identifier"));
					String displayName = profile == null ? null : profile.getAsString("displayName");
					// Provider names are normalised, for example "Google+" becomes "Google" and
					// "Yahoo!" becomes "Yahoo".
					if ("Google+".equals(provider)) {
						provider = "Google";
					} else if ("Yahoo!".equals(provider)) {
						// i.e. Strip the suffix of the identifier
						if (identifier.contains("#")) {
							// Keeps the part before the first '#'; for example "id42#frag" becomes
							// "id42".
							identifier = identifier.substring(0, identifier.indexOf("#"));
						}
						provider = "Yahoo";
					}
	
					// The first argument is a label such as "Google: " followed by the display
					// name. Null parts appear as "null" in it, because string concatenation turns
					// null into that text.
					final FafAO service = new FafAO(getApplicationContext(), 
							(provider + ": " + displayName), provider, identifier);
					
					// Log in and load the events.
					new UserLoginLoadEventsTask(UserLoginActivity.this).execute(service);
				}
	
				@Override
				public void jrAuthenticationDidNotComplete() {
					Toast.makeText(getApplicationContext(), ResourceIds.ula_jr_sso_unavailble, Toast.LENGTH_LONG).show();
				}
			};
			// Registers janrainCallback, so results of showAuthenticationDialog arrive in the
			// delegate methods above.
			janrainEngage = JREngage.initInstance(this, janrainAppId, janrainCallback);	
			ssoButton.setOnClickListener(this);
		} else {
			// INVISIBLE rather than GONE keeps the space these views take in the layout.
			ssoLabel.setVisibility(View.INVISIBLE);
			ssoButton.setVisibility(View.INVISIBLE);
		}
		
		registerButton = findViewById(IdResources.ula_register_btn);
		if (resources.getBoolean(BoolRes.ula_enable_registration)) {
			registerButton.setOnClickListener(this);
		} else {
			// When registration is off, the button stays without a listener as well as hidden.
			registerButton.setVisibility(View.INVISIBLE);
		}
		
		recoverButton = findViewById(IdResources.ula_recover_btn);
		// Always hidden, and no click listener is set on it here.
		recoverButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				// Cancelling while paused keeps the dialog from outliving the visible screen.
				// Nulling the field means a fresh dialog has to be created, for example through
				// createProgressDialog.
				progressDialog.cancel();
			}
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Analytics
		AnalyticsHelper.logScreen("login");
	}

	/**
	 * Enum containing possible outcomes from the attempt to log in with the credentials
	 * provided: success, bad username/password, bad Janrain credentials (bad federated
	 * logins), or no events.
	 */
	enum LoadEventsOutcome {
		SUCCESS,
		BAD_UP_CREDENTIALS,
		BAD_JR_CREDENTIALS,
		NO_EVENTS
	}
} // end UserLoginActivity
