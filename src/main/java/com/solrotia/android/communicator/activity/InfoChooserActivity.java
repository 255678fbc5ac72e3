/*
 * Shows up to four link buttons labelled from a string array and returns the matching URL from a
 * parallel array to the calling activity, or a cancelled result. onCreate reads both arrays,
 * labels the buttons and hides the third and fourth when there are too few URLs; onClick maps the
 * pressed button's id to an index and finishes.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solrotia.android.communicator.ArrayRes;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;

public class InfoChooserActivity extends Activity implements View.OnClickListener {
	
	private View firstButton;
	private View secondButton;
	private View thirdButton;
	private View fourthButton;
	private View cancelButton;
	
	/**
	 * Extra key under which the chosen URL is returned in the result intent.
	 */
	private String urlExtraKey;
	
	private Resources resources;
	private String[] infoUrls;
	private String[] infoLabels;
	
	@Override
	public void onClick(View v) {
		Intent result = new Intent();
		int viewId = v.getId();
		// Button n returns infoUrls[n-1], and onCreate labels it from infoLabels[n-1], so the two
		// arrays must stay in the same order.
		if ( viewId == IdResources.ic_btn1 ) 
			result.putExtra(urlExtraKey, infoUrls[0]);
		else if ( viewId == IdResources.ic_btn2 )
			result.putExtra(urlExtraKey, infoUrls[1]);
		else if ( viewId == IdResources.ic_btn3 )
			result.putExtra(urlExtraKey, infoUrls[2]);
		else if ( viewId == IdResources.ic_btn4 )
			result.putExtra(urlExtraKey, infoUrls[3]);
		else {
			// cancel pressed
			setResult(RESULT_CANCELED);
			// Any id other than the four link buttons ends here with no data.
			finish();
			return;
		}

		// A link was chosen.
		setResult(RESULT_OK, result);
		
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    resources = getResources();
	    urlExtraKey = resources.getString(ResourceIds._EXTRA_INFO_URL);
	    infoUrls = resources.getStringArray(ArrayRes.da_info_urls);
	    infoLabels = resources.getStringArray(ArrayRes.da_info_labels); 
	    
	    setContentView(LayoutIds.screen_infochooser);
	    
	    // set implicit number of buttons from url list
	    int urlCount = infoUrls.length;
	    
	    // The first two buttons are labelled whatever the count, so both arrays need at least two
	    // entries.
	    this.firstButton = findViewById(IdResources.ic_btn1);
	    ((Button)firstButton).setText(infoLabels[0]);
		firstButton.setOnClickListener(this);
		
		this.secondButton = findViewById(IdResources.ic_btn2);
		((Button)secondButton).setText(infoLabels[1]);
		secondButton.setOnClickListener(this);
		
		this.thirdButton = findViewById(IdResources.ic_btn3);
		this.fourthButton = findViewById(IdResources.ic_btn4);
		
		// Example: three URLs label the third button and hide the fourth; two or fewer hide both.
		if ( urlCount > 2 ) {			
			((Button)thirdButton).setText(infoLabels[2]);
			thirdButton.setOnClickListener(this);
		} else {
			thirdButton.setVisibility(View.GONE);
			fourthButton.setVisibility(View.GONE);
		}
		
		// Four or more URLs label the fourth button; URLs past the fourth are never offered.
		if ( urlCount > 3 ) {
			((Button)fourthButton).setText(infoLabels[3]);
			fourthButton.setOnClickListener(this);
		} else {
			fourthButton.setVisibility(View.GONE);
		}

		cancelButton = findViewById(IdResources.ic_cancel_btn);
		cancelButton.setOnClickListener(this);
	}

}
