/*
 * Collects two search criteria and passes them as string extras to the results screen, then closes
 * itself when that screen reports that a team was chosen. onCreate must run first, because it
 * binds the two fields that onClick reads and registers this activity as the search button's
 * listener.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;

/**
 * AHA Jump school search form: a school name (empty for any) and a state ("Any" for all states).
 * Searching opens AhaJumpEventSearchResultsActivity with both; once a team is chosen there, this
 * form closes too.
 */
public class AhaJumpEventSearchActivity extends Activity implements View.OnClickListener {

	/**
	 * The spinner shows these in this order, and a Spinner starts at position 0, so a state left
	 * untouched is sent as "Any".
	 */
	static final String[] STATES = { "Any", "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL",
			"GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO",
			"MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD",
			"TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY" };

	private EditText schoolNameField;
	private Spinner stateSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.screen_ahajumpeventsearch);

		schoolNameField = (EditText) findViewById(IdResources.ajesa_school_name);
		stateSpinner = (Spinner) findViewById(IdResources.ajesa_state);
		stateSpinner.setAdapter(new ArrayAdapter<String>(this, LayoutIds.ajesa_spinner_state_item, STATES));
		findViewById(IdResources.ajesa_search_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Resources res = getResources();
		Intent intent = new Intent(this, AhaJumpEventSearchResultsActivity.class);
		// The extra keys come from string resources, so the results screen must read them the same
		// way. An empty field is sent as "", not null.
		intent.putExtra(res.getString(ResourceIds._EXTRA_SCHOOL_NAME), schoolNameField.getText().toString());
		intent.putExtra(res.getString(ResourceIds._EXTRA_STATE), (String) stateSpinner.getSelectedItem());
		// onActivityResult ignores the request code, so any RESULT_OK closes this form. Backing
		// out of the results screen gives RESULT_CANCELED and leaves the form open.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The results screen returns RESULT_OK after opening the chosen team's page.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
