/*
 * Shows a form for entering one offline participant: first and last name, teacher, grade, type,
 * coupon and pup choices, and offline check and cash amounts. onCreate reads the event id, team id
 * and team type from the launching intent's extras, binds every view into a field and registers
 * this activity as the click listener for both buttons. Save hands the activity to a new
 * SaveParticipantTask, and cancel returns RESULT_CANCELED. The form fields are package-visible, so
 * code in the same package can read them.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrotia.android.communicator.R;
import com.solrotia.android.communicator.util.SegmentedGroup;

public class BnAddOfflineParticipantActivity extends Activity implements View.OnClickListener {
	
	View cancelButton;
	private View saveButton;
	
	EditText firstNameField;
	EditText lastNameField;
	EditText teacherField;
	Spinner gradeSpinner;
	/**
	 * Values that run parallel to the spinner labels, so the value for a selection is
	 * gradeValues[spinner position].
	 */
	String[] gradeValues;
	
	/**
	 * Bundle.getInt yields 0 when a key is missing, so both ids stay 0 without the extras.
	 */
	int eventId;
	int teamId;
	/**
	 * Stays null when the intent has no extras; onCreate compares it with "jrfh" and "hoops" to
	 * lock the type segment.
	 */
	private String bnTeamType;
	
	private View eventTypeContainer;
	SegmentedGroup typeSegment;
	
	SegmentedGroup couponSegment;
	
	SegmentedGroup pupSegment;
	
	EditText offlineChecksField;
	EditText offlineCashField;

	ProgressDialog progressDialog;
	
	// Builds the non-cancelable progress dialog shown while saving.
	static ProgressDialog createProgressDialog(BnAddOfflineParticipantActivity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.baod_progress_dialog));
		dialog.setIndeterminate(false);
		// Not cancelable, so the back key cannot dismiss it; only code can dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.baop_save_btn) {
			// A new task is built on every tap because an AsyncTask instance can execute only
			// once.
			new SaveParticipantTask(this).execute();
		}
		else if (resId == R.id.baop_cancel_btn) {
			// Returns an empty intent, so the caller receives no participant data.
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_bn_addofflineparticipant);
		
		// A final alias lets the anonymous adapter below reach the activity's resources.
		final BnAddOfflineParticipantActivity activity = this;
		
		Resources res = getResources();
		Bundle extras = this.getIntent().getExtras(); 
		if (extras != null) {
			this.eventId = extras.getInt(res.getString(R.string._EXTRA_EVENT_ID));
			this.teamId = extras.getInt(res.getString(R.string._EXTRA_TEAM_ID));
			this.bnTeamType = extras.getString(res.getString(R.string._EXTRA_BN_TEAM_TYPE));
		}
		
		this.cancelButton = this.findViewById(R.id.baop_cancel_btn);
		cancelButton.setOnClickListener(this);
		saveButton = this.findViewById(R.id.baop_save_btn);
		saveButton.setOnClickListener(this);
		
		firstNameField = (EditText) this.findViewById(R.id.baop_first_name);
		lastNameField = (EditText) this.findViewById(R.id.baop_last_name);
		teacherField = (EditText) this.findViewById(R.id.baop_teacher);
		
		gradeSpinner = (Spinner) this.findViewById(R.id.baop_grade);
		// The spinner shows labels from the key array, while gradeValues is read from
		// a separate array. Any lookup by spinner position therefore depends on both arrays having
		// the same order.
		ArrayAdapter<CharSequence> gradeAdapter = new ArrayAdapter<CharSequence>(this, R.layout.baop_spinner_layout, getResources().getStringArray(R.array.baop_grades_key_array)) {

			@Override
			public final View getDropDownView(int position, View convertView, ViewGroup parent) {
			    final View v = super.getDropDownView(position, convertView, parent);
			    final TextView tv = (TextView) v;
			    tv.setGravity(Gravity.CENTER);
			    String val = tv.getText().toString();
			    // The entry whose text is exactly "grade" acts as the placeholder and gets the
			    // hint color. Both branches set a color because rows may be recycled through
			    // convertView, and a reused row would otherwise keep its old color.
			    if (val.equals("grade")) { 
			    	tv.setTextColor(activity.getResources().getColor(R.color.default_hint_color));
			    } else {
			    	tv.setTextColor(Color.BLACK);
			    }
			    return v;
			}

			@Override
			public final View getView(int position, View convertView, ViewGroup parent) {
			    final View v = super.getView(position, convertView, parent);
			    final TextView tv = (TextView) v;
			    // The closed spinner centers its text horizontally only, while drop-down rows
			    // center it both ways.
			    tv.setGravity(Gravity.CENTER_HORIZONTAL);
			    String val = tv.getText().toString();
			    if (val.equals("grade")) { 
			    	tv.setTextColor(activity.getResources().getColor(R.color.default_hint_color));
			    } else {
			    	tv.setTextColor(Color.BLACK);
			    }
			    return v;
			}
		};
		// Drop-down rows use the platform layout, while the closed spinner keeps
		// baop_spinner_layout from the constructor.
		gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradeSpinner.setAdapter(gradeAdapter);
		gradeValues = getResources().getStringArray(R.array.baop_grade_values_array);
		
		this.eventTypeContainer = this.findViewById(R.id.baop_event_type_container);
		
		this.typeSegment = (SegmentedGroup) this.findViewById(R.id.baop_type_seg);
		// For "jrfh" or "hoops" the type is fixed: the segment is checked, disabled and its
		// container hidden. Any other value leaves the segment enabled and visible for the user to
		// choose.
		if (bnTeamType.equals("jrfh")) {
			typeSegment.check(R.id.baop_type_seg_jump);
			typeSegment.setEnabled(false);
			eventTypeContainer.setVisibility(View.GONE);
		}
		else if (bnTeamType.equals("hoops")) {
			typeSegment.check(R.id.baop_type_seg_hoops);
			
			typeSegment.setEnabled(false);
			eventTypeContainer.setVisibility(View.GONE);
			
		}

		this.couponSegment = (SegmentedGroup) this.findViewById(R.id.baop_coupon_seg);
		this.pupSegment = (SegmentedGroup) this.findViewById(R.id.baop_pup_seg);

		this.offlineChecksField = (EditText) this.findViewById(R.id.baop_offline_checks);
		this.offlineCashField = (EditText) this.findViewById(R.id.baop_offline_cash);
		
	}

}
