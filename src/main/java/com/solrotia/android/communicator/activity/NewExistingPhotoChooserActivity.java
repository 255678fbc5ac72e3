/*
 * Offers a choice between taking a new photo and choosing an existing one, and returns that choice
 * to the caller as a string extra. The extra key and both possible values come from string
 * resources, so the caller must compare against the same resources. Any other click, such as
 * Cancel, returns RESULT_CANCELED with no data.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;

public class NewExistingPhotoChooserActivity extends Activity implements OnClickListener {

	private View newButton, existingButton, cancelButton;
	private String resultKey, takePhotoValue, chooseExistingValue;
	
	@Override
	public void onClick(View clicked) {
		Intent returnIntent = new Intent();
		int clickedId = clicked.getId();
		
		if (clickedId == IdResources.nepca_existing_btn) {
			returnIntent.putExtra(resultKey, chooseExistingValue);
		} else if (clickedId == IdResources.nepca_new_btn) {
			returnIntent.putExtra(resultKey, takePhotoValue);
		} else { // cancel or default
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		// Reached only for the two choice buttons, so a RESULT_OK result always carries the result
		// extra.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = this.getResources();
		resultKey = resources.getString(ResourceIds._EXTRA_NEPCA_RESULT);
		takePhotoValue = resources.getString(ResourceIds.nepca_take_photo);
		chooseExistingValue = resources.getString(ResourceIds.nepca_choose_existing);
		
		setContentView(LayoutIds.screen_newexistingphotochooser);
		
		newButton = findViewById(IdResources.nepca_new_btn);
		existingButton = findViewById(IdResources.nepca_existing_btn);
		cancelButton = findViewById(IdResources.nepca_cancel_btn);
		
		newButton.setOnClickListener(this);
		existingButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

}
