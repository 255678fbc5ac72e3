/*
 * Shows one badge, with its image, title and description, from values passed in the starting
 * intent. For a teammate's badge it adds a footer for reaching that teammate. onCreate reads every
 * value into fields once; onClick later uses the same fields (email, phone, message texts, isMia)
 * to build an email, SMS or call intent. The footer text and the analytics prefix both switch on
 * isMia: encouragement for an MIA, congratulation otherwise. Each contact action logs a screen
 * name and a Message event carrying the event and supporter ids, and any click closes the screen.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.AnalyticsHelper;

import java.util.HashMap;

public class BadgeInfoActivity extends Activity implements View.OnClickListener {
	
	Resources resources;
	
	//"Badge Info Activity" (bia)
	
	//Members
	Bitmap badgeBitmap;
	/**
	 * Filled from intent extras in onCreate; phone and email are also the targets of the footer
	 * actions.
	 */
	String description, title, firstName, phone, email, emailSubject, emailBody, smsBody;
	Boolean isSelf, isMia;
	/**
	 * Shared by all three actions. onCreate puts eventId and supporterId, and each click adds or
	 * overwrites prefix and suffix before logging.
	 */
	HashMap <String, String> analyticsParams;
	//IDs
	private String titleKey, descriptionKey, isSelfKey, firstNameKey, phoneKey, emailKey, isMiaKey, emailSubjectKey, emailBodyKey, smsBodyKey, eventIdKey, supporterIdKey, badgeBitmapKey;
	//Views
	private TextView teamText, emailButton, textButton, phoneButton;
	private View footerLine, footerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.screen_badgeinfo);
	
		//Gets reference to xml strings
		resources = getResources();
		
		//Gets reference to the intent
		Intent intent = getIntent();

		//Sets IDs
		titleKey = resources.getString(ResourceIds._EXTRA_BADGE_TITLE);
		descriptionKey = resources.getString(ResourceIds._EXTRA_BADGE_DESCRIPTION);
		badgeBitmapKey = resources.getString(ResourceIds._EXTRA_BADGE_BITMAP);
		isSelfKey = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_IS_SELF);
		firstNameKey = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_FIRST_NAME);
		phoneKey = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_PHONE);
		emailKey = resources.getString(ResourceIds._EXTRA_TEAMMEMBER_EMAIL);
		isMiaKey = resources.getString(ResourceIds._EXTRA_BADGE_MIA_P);
		emailSubjectKey = resources.getString(ResourceIds._EXTRA_BADGE_MSG_EMAIL_SUBJECT);
		emailBodyKey = resources.getString(ResourceIds._EXTRA_BADGE_MSG_EMAIL_BODY);
		smsBodyKey = resources.getString(ResourceIds._EXTRA_BADGE_MSG_SMS);
		eventIdKey = resources.getString(ResourceIds._EXTRA_BADGE_EVENT_ID);
		supporterIdKey = resources.getString(ResourceIds._EXTRA_BADGE_EVENT_SUPPORTER_ID);
		
		analyticsParams = new HashMap<String, String>();
		
        Bundle extras = intent.getExtras();
        if (extras != null) {
            title = extras.getString(titleKey);
            description = extras.getString(descriptionKey);
            // The bitmap travels as a Parcelable extra; if it is absent it is null and the image
            // view shows nothing.
            badgeBitmap = extras.getParcelable(badgeBitmapKey);
            isSelf = extras.getBoolean(isSelfKey);
            isMia = extras.getBoolean(isMiaKey);
            firstName = extras.getString(firstNameKey);
            phone = extras.getString(phoneKey);
            email = extras.getString(emailKey);
            emailSubject = extras.getString(emailSubjectKey);
            emailBody = extras.getString(emailBodyKey);
            smsBody = extras.getString(smsBodyKey);

            //Analytics 
            analyticsParams.put("eventId", String.valueOf(extras.getInt(eventIdKey)));
            // getInt gives 0 for a missing key, so in that case the params record "0".
            analyticsParams.put("supporterId", String.valueOf(extras.getInt(supporterIdKey)));
        }

		//Sets title, description and bitmap of all badges whether or not to self
		ImageView badgeImage = (ImageView) findViewById(IdResources.bia_badge_image);
        badgeImage.setImageBitmap(badgeBitmap);
        ((TextView) findViewById(IdResources.bia_title)).setText(title);
        ((TextView) findViewById(IdResources.bia_description)).setText(description);
        
        //Sets footer if badge does not belong to self
        if (isSelf == false)
        {
	        // Footer views are looked up only for a teammate's badge. For the user's own badge
	        // these fields stay null, and no click listener is set, so onClick is never reached.
	        teamText = (TextView) findViewById(IdResources.bia_additional_team_text);
	        footerLine = findViewById(IdResources.bia_footer_line);
	        footerLayout = findViewById(IdResources.bia_footer_ll);
	        emailButton = (TextView) findViewById(IdResources.bia_footer_email_btn);
	        textButton = (TextView) findViewById(IdResources.bia_footer_text_btn);
	        phoneButton = (TextView) findViewById(IdResources.bia_footer_phone_btn);
	        
	        //Changes teammember text depending on if the badge belongs to an MIA or not
	        if (isMia == true){
	        	// The resource string is used as a format pattern, with firstName as its only
	        	// argument.
	        	teamText.setText(String.format((resources.getString(ResourceIds.bia_mia_encourage_install)), firstName));
	        } else {
	        	teamText.setText(String.format((resources.getString(ResourceIds.bia_congratulate)), firstName));
	        }
	        
	        //Only makes buttons visible if user infomation is available
	        
	        if (email.equals("")) {
	        	// GONE rather than INVISIBLE, so the button takes no space; without an email it
	        	// also gets no click listener.
	        	emailButton.setVisibility(View.GONE);
	        } else {
	        	emailButton.setOnClickListener(this);
	        }
	        
	        // Texting and calling both need the phone number, so both buttons are hidden or
	        // enabled together.
	        if (phone.equals("")) {
	        	textButton.setVisibility(View.GONE);
	        	phoneButton.setVisibility(View.GONE);
	        } else {
	        	textButton.setOnClickListener(this);
	        	phoneButton.setOnClickListener(this);
	        }

	        // The footer parts are only made visible here. With neither email nor phone they keep
	        // the visibility set in the layout.
	        if (email.equals("") == false || phone.equals("") == false) {
	        	teamText.setVisibility(View.VISIBLE);
	        	footerLine.setVisibility(View.VISIBLE);
	        	footerLayout.setVisibility(View.VISIBLE);
	        }
	        
        }
	}

	//Handles the button clicks
	@Override
	public void onClick(View v) {
		if (v.getId() == IdResources.bia_footer_email_btn)
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("message/rfc822");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		    // The body is parsed as HTML, so the extra holds styled text rather than the raw
		    // markup.
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
		    try 
		    {
		    	// Analytics are logged only after the chooser starts; if no app can take it, only
		    	// the toast is shown.
		    	startActivity(Intent.createChooser(emailIntent,  getString(ResourceIds.da_email_chooser_header)));
		    	
		    	//Analytics event
            	AnalyticsHelper.logScreen("email");
            	
            	// For example, emailing about an MIA badge logs prefix "encourage" and suffix
            	// "email" alongside the eventId and supporterId set in onCreate.
            	analyticsParams.put("prefix", (isMia)? "encourage" : "congratulate");
            	analyticsParams.put("suffix", "email");
            	AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.Message, null, analyticsParams);
		    }
		    catch (android.content.ActivityNotFoundException ex) 
		    {
		    	Toast.makeText(this, getString(ResourceIds.da_no_email_error), Toast.LENGTH_SHORT).show();
            }
		} 
		else if (v.getId() == IdResources.bia_footer_text_btn)
		{
			// With ACTION_SENDTO, the smsto: URI addresses the message to this number, and
			// sms_body pre-fills its text.
			String phoneUri = "smsto:" + phone;
		    Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(phoneUri));
		    smsIntent.putExtra("compose_mode", true);
		    smsIntent.putExtra("sms_body", smsBody);
		    try 
		    {
		    	startActivity(smsIntent);
		    	
		    	//Analytics event
	        	AnalyticsHelper.logScreen("text");
	        	
	        	analyticsParams.put("prefix", (isMia)? "encourage" : "congratulate");
            	analyticsParams.put("suffix", "text");
            	AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.Message, null, analyticsParams);
		    }
		    catch (Exception ex) 
		    {
		    	// Any exception here, not only a missing app, leads to the toast with no analytics
		    	// logged.
		    	Toast.makeText(this, getString(ResourceIds.da_no_sms_error), Toast.LENGTH_SHORT).show();
            }
		}
		else if (v.getId() == IdResources.bia_footer_phone_btn)
		{
			// ACTION_CALL places the call directly rather than opening the dialer with the number
			// filled in.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
			
			//Analytics event
        	AnalyticsHelper.logScreen("phone");
        	
        	analyticsParams.put("prefix", (isMia)? "encourage" : "congratulate");
        	analyticsParams.put("suffix", "phone");
        	AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.Message, null, analyticsParams);
		}
		// Runs after every click, including when email or SMS could not start and only a toast was
		// shown, so the screen always closes.
		finish();
	}	
}
