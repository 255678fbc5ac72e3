/*
 * Records an offline cash and check donation for one student and returns the new collected total
 * to the calling screen. onPreExecute parses both amount fields on the UI thread into this task's
 * fields, and doInBackground then sends them through FundraisingClient. When both amounts are
 * zero, onPreExecute cancels the task, so onCancelled shows a validation toast instead of
 * onPostExecute running. onPostExecute closes the progress dialog and then either finishes the
 * activity with the total or shows a failure toast.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.fundraising.FundraisingClient;

import java.math.BigDecimal;

import org.json.JSONObject;

final class DonationTotalTask extends AsyncTask {

	private final BnAddOfflineDonationActivity activity;

	/**
	 * Written in onPreExecute on the UI thread and read by saveOfflineDonation on the background
	 * thread. Both branches of each parse assign a value, so neither is null once onPreExecute has
	 * run.
	 */
	private BigDecimal cashAmount;
	private BigDecimal checksAmount;
	
	DonationTotalTask(BnAddOfflineDonationActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] params) {
		return saveOfflineDonation();
	}

	/**
	 * Returns the total_collected string from the first entry of the response's students array. It
	 * returns null when the response lacks that path or any step throws, and onPostExecute treats
	 * null as a failed save.
	 */
	private final String saveOfflineDonation() {
		
		FundraisingClient client = FundraisingClient.getInstance();

		JSONObject json = client.addOfflineDonation(activity.studentId, 
				cashAmount, checksAmount);
		
		String result = null;

		try {
			result = json.getJSONArray("students").getJSONObject(0).getString("total_collected");
		}
		catch (Exception e) {
			
		}

		return result;
	}

	protected void onCancelled() {
		Toast.makeText(activity.getApplicationContext(), 
				ResourceIds.baod_input_validation_error, Toast.LENGTH_SHORT).show();
	}
	
	protected void onPreExecute() {
		
		try {
			// An empty or non-numeric field throws NumberFormatException and counts as zero, so ""
			// or "abc" becomes 0.
			cashAmount = new BigDecimal(activity.cashAmountField.getText().toString());
		} 
		catch (NumberFormatException nfe) {
			cashAmount = BigDecimal.ZERO;
		}
		
		try {
			checksAmount = new BigDecimal(activity.checksAmountField.getText().toString());
		} 
		catch (NumberFormatException nfe) {
			checksAmount = BigDecimal.ZERO;
		}		
		
		// The values are compared, not their scale, so "0" and "0.00" both cancel.
		if (cashAmount.compareTo(BigDecimal.ZERO) == 0 && 
				checksAmount.compareTo(BigDecimal.ZERO) == 0) {
			
			cancel(true);
		}
		else {
			InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.cashAmountField.getWindowToken(), 0);
			
			if(activity.progressDialog == null) {
				activity.progressDialog = BnAddOfflineDonationActivity.createProgressDialog(activity);
			}

			activity.progressDialog.show();
		}
	}

	protected final void onPostExecute(Object result) {
		
		String totalCollected = (String)result;
				
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.cancel();
		}
		
		if (TextUtils.isEmpty(totalCollected)) { // error
			
			Toast.makeText(activity.getApplicationContext(), 
					ResourceIds.baod_failed_to_save_donation, Toast.LENGTH_SHORT).show();			
		}
		else {
			Intent data = new Intent();
			
			data.putExtra(activity.totalCollectedKey, totalCollected);
			data.putExtra(activity.tcaPositionKey, activity.tcaPosition);

			// The caller receives the total under totalCollectedKey, along with the activity's
			// tcaPosition under tcaPositionKey.
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}
}
