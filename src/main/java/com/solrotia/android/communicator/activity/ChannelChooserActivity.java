/*
 * Lets the user pick a message channel and returns it to the calling activity. onCreate chooses a
 * 3x2 layout with SMS and phone buttons when the device reports telephony, or a 2x2 layout without
 * them. It then shows the caller's purpose text as the prompt and registers this activity as the
 * click listener. onClick maps the clicked button id to a Channel and returns it with RESULT_OK;
 * any other id, such as cancel, returns RESULT_CANCELED.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.solrotia.android.communicator.R;
import com.solrotia.android.communicator.domain.Message.Channel;

public class ChannelChooserActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Key under which the chosen Channel is put into the result intent. It is read from resources,
	 * so the chooser and its caller share one string.
	 */
	private String channelExtraKey;
	private String purposeExtraKey;
	private String purpose;

	// Buttons.
	private View emailButton;
	private View facebookButton;
	private View twitterButton;
	private View linkedinButton;
	private View smsButton;
	private View phoneButton;
	private View cancelButton;

	@Override
	public void onClick(View v) {

		// Channel is an enum, so putExtra stores it as a Serializable extra.
		Intent channelIntent = new Intent();

		int resId = v.getId();
		if (resId == R.id.cc_email_btn) {
			channelIntent.putExtra(channelExtraKey, Channel.EMAIL);
		}
		else if (resId == R.id.cc_facebook_btn) {
			channelIntent.putExtra(channelExtraKey, Channel.FACEBOOK);
		}
		else if (resId == R.id.cc_twitter_btn) {
			channelIntent.putExtra(channelExtraKey, Channel.TWITTER);
		}
		else if (resId == R.id.cc_linkedin_btn) {
			channelIntent.putExtra(channelExtraKey, Channel.LINKEDIN);
		}
		else if (resId == R.id.cc_sms_btn) {
			channelIntent.putExtra(channelExtraKey, Channel.SMS);
		}
		else if (resId == R.id.cc_phone_btn) {
			channelIntent.putExtra(channelExtraKey, Channel.PHONE);
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		
		setResult(Activity.RESULT_OK, channelIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		
		// The calling activity passes a "purpose" text that is shown as the prompt.
		this.channelExtraKey = res.getString(R.string._EXTRA_CHANNEL_CHOOSE_CHANNEL);
		this.purposeExtraKey = res.getString(R.string._EXTRA_PURPOSE);
		// The launching intent must carry extras. If the purpose string is absent, setText(null)
		// leaves the prompt empty.
		this.purpose = this.getIntent().getExtras().getString(purposeExtraKey);
		
		Boolean enablePhoneChannel = getResources().getBoolean(R.bool.da_enable_phone_channel);
		
		PackageManager packageManager = this.getPackageManager();
		// Either check is enough: the system feature, or a TelephonyManager reporting a phone type
		// other than none.
		Boolean telephonyPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		if (telephonyPresent || (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
			setContentView(R.layout.screen_channelchooser_3x2);
			smsButton = this.findViewById(R.id.cc_sms_btn);
			smsButton.setOnClickListener(this);
			
			phoneButton = this.findViewById(R.id.cc_phone_btn);
			if (enablePhoneChannel) {
				phoneButton.setOnClickListener(this);
			}
			else {
				// INVISIBLE rather than GONE, so the hidden button still takes its cell and the
				// 3x2 grid keeps its shape.
				phoneButton.setVisibility(View.INVISIBLE);
			}
		}
		else { // no telephony
			// With this layout smsButton and phoneButton stay null, and no listener is set for
			// them.
			setContentView(R.layout.screen_channelchooser_2x2);
		}
		
		// Looked up after setContentView, whichever of the two layouts was chosen.
		TextView prompt = (TextView) this.findViewById(R.id.cc_purpose);
		prompt.setText(this.purpose);

		// Set listeners on buttons.
		emailButton = this.findViewById(R.id.cc_email_btn);
		emailButton.setOnClickListener(this);

		facebookButton = this.findViewById(R.id.cc_facebook_btn);
		facebookButton.setOnClickListener(this);

		twitterButton = this.findViewById(R.id.cc_twitter_btn);
		twitterButton.setOnClickListener(this);

		linkedinButton = this.findViewById(R.id.cc_linkedin_btn);
		linkedinButton.setOnClickListener(this);


		cancelButton = this.findViewById(R.id.cc_cancel_btn);
		cancelButton.setOnClickListener(this);

	}

}
