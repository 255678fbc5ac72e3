/*
 * Validates the add-participant form, creates the student through FundraisingClient, and
 * optionally makes a follow-up updateInstantPrizes call for them. onPreExecute reads each form
 * field in order into this task's fields. At the first invalid field it stores a message in
 * errorMessage and cancels, so onCancelled shows that message instead of the save running.
 * saveParticipant returns null or an empty string on success and an error message otherwise.
 * onPostExecute then finishes the activity with RESULT_OK or shows the message in a toast.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.fundraising.FundraisingClient;

import java.math.BigDecimal;
import java.util.Collections;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

final class SaveParticipantTask extends AsyncTask {

	private final BnAddOfflineParticipantActivity activity;

	/**
	 * Set only just before a cancel in onPreExecute, and shown by onCancelled.
	 */
	private String errorMessage;
	
	private String firstName;
	private String lastName;
	private String teacher;
	private String grade;
	
	private int eventType;
	private boolean coupon;
	private boolean pup;
	
	private BigDecimal cashAmount;
	private BigDecimal checksAmount;
	
	SaveParticipantTask(BnAddOfflineParticipantActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] params) {
		return saveParticipant();
	}

	/**
	 * A response code other than 201 Created yields the server's message. A missing code or
	 * missing message yields the generic error string.
	 */
	private final String saveParticipant() {
		
		String result = null;

		FundraisingClient client = FundraisingClient.getInstance();

		JSONObject json = client.addOfflineStudent(activity.teamId, activity.eventId, firstName, lastName, grade, 
				eventType, teacher, cashAmount, checksAmount, coupon);
		
		try {
			if (json.getInt("code") != HttpStatus.SC_CREATED) {
				result = json.getString("message");
			}
		}
		catch (JSONException e) {
			result = activity.getString(ResourceIds.baop_generic_error);
		}
		
		// The update runs only after a successful save with pup chosen. A failure to read
		// student_id skips it silently, and the save is still reported as a success.
		if (TextUtils.isEmpty(result) && pup) {
			try {
				int studentId = json.getJSONArray("students").getJSONObject(0).getInt("student_id");
				
				// Sends a one-element list holding the fixed value 143 for the new student.
				client.updateInstantPrizes(studentId, Collections.singletonList(Integer.valueOf(143)));
			}
			catch (JSONException e) {
			}
		}
		
		return result;
	}

	protected void onCancelled() {
		Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
	}
	
	protected void onPreExecute() {

		firstName = activity.firstNameField.getText().toString();
		
		// Each check below returns right after cancel, so the fields after the first invalid one
		// are left unset.
		if (TextUtils.isEmpty(firstName)) {
			
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_first_name);
			
			cancel(true);
			return;
		}
		
		lastName = activity.lastNameField.getText().toString();
				
		if (TextUtils.isEmpty(lastName)) {
			
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_last_name);
			
			cancel(true);
			return;
		}
		
		teacher = activity.teacherField.getText().toString();
		
		if (TextUtils.isEmpty(teacher)) {
			
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_teacher);
			
			cancel(true);
			return;
		}
		
		int gradePosition = activity.gradeSpinner.getSelectedItemPosition();
		
		// Position 0 is rejected. Any other position indexes gradeValues directly, so that array
		// must line up with the spinner items.
		if (gradePosition == 0) {
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_grade);
			
			cancel(true);
			return;
		}
		else {
			grade = activity.gradeValues[gradePosition];
		}
		
		// Hoops maps to event type 1 and jump maps to 2. With neither button checked, the form is
		// rejected.
		if (activity.typeSegment.getCheckedRadioButtonId() ==
				IdResources.baop_type_seg_hoops) {
			eventType = 1;
		}
		else if (activity.typeSegment.getCheckedRadioButtonId() ==
				IdResources.baop_type_seg_jump) {
			eventType = 2;
		}
		else {
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_event_type);
			
			cancel(true);
			return;
		}
		
		if (activity.couponSegment.getCheckedRadioButtonId() ==
				IdResources.baop_coupon_seg_yes) {
			coupon = true;
		}
		else {
			coupon = false;
		}
		
		if (activity.pupSegment.getCheckedRadioButtonId() ==
				IdResources.baop_pup_seg_yes) {
			pup = true;
		}
		else {
			pup = false;
		}
		
		try {
			// Empty or non-numeric amounts count as zero, which feeds the check below that rejects
			// a form with both amounts at zero.
			cashAmount = new BigDecimal(activity.offlineCashField.getText().toString());
		} 
		catch (NumberFormatException nfe) {
			cashAmount = BigDecimal.ZERO;
		}
		
		try {
			checksAmount = new BigDecimal(activity.offlineChecksField.getText().toString());
		} 
		catch (NumberFormatException nfe) {
			checksAmount = BigDecimal.ZERO;
		}		
		
		// The values are compared, not their scale, so "0" and "0.00" both match here.
		if (cashAmount.compareTo(BigDecimal.ZERO) == 0 && checksAmount.compareTo(BigDecimal.ZERO) == 0) {
			
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_donation_amount);
			
			cancel(true);
			return;
		}
		
		// intValue drops the fraction. With pup chosen and no coupon, a total of 4.99 gives 4 and
		// is rejected, while 5.00 gives 5 and passes.
		if (pup && !coupon && 
				(cashAmount.add(checksAmount)).intValue() < 5) {
			
			errorMessage = 
				activity.getString(ResourceIds.baop_validation_super_pup);
			
			cancel(true);
			return;			
		}
		
		InputMethodManager imm = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.cancelButton.getWindowToken(), 0);
		
		if(activity.progressDialog == null) {
			activity.progressDialog = BnAddOfflineParticipantActivity.createProgressDialog(activity);
		}

		activity.progressDialog.show();
	}

	protected final void onPostExecute(Object result) {
		
		String message = (String)result;
		
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
		}
		
		// Both null and "" from saveParticipant count as success.
		if (TextUtils.isEmpty(message)) { // success
			
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
		else {
			Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}
}
