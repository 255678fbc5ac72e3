/*
 * Signs the user in by loading their events, enriching each with details from a second service,
 * saving them locally, and then opening the next screen. onPreExecute records the start time and
 * shows a progress dialog. On the background thread, loadEvents fills loadedCount and lastEventId
 * and returns a LoadEventsOutcome. onPostExecute reads those fields to open the event list or the
 * dashboard, or to show an error toast or help dialog. Both success and failure are logged to
 * analytics with the elapsed login time.
 */
package com.solrotia.android.communicator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.activity.UserLoginActivity.LoadEventsOutcome;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.CwsAOv1;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.solrotia.android.communicator.util.Skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserLoginLoadEventsTask extends AsyncTask {

	private final UserLoginActivity activity;

	/**
	 * Both are written only by loadEvents and read afterwards by onPostExecute. lastEventId keeps
	 * the row ID of the last event that saved.
	 */
	int loadedCount = 0;
	long lastEventId = 0;
	
	UserLoginLoadEventsTask(UserLoginActivity activity) {
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] params) {
		
		// The caller passes one EventService; only element 0 is used.
		return loadEvents((EventService)params[0]);
	}

	/**
	 * Event details are fetched in one batch call for all campaign IDs, and each event is then
	 * matched to the detail whose platform_id equals its campaignId. Events with no match are
	 * removed from the list and not saved. Any exception, including one partway through saving,
	 * logs a login error and returns a credentials outcome chosen by whether the service uses
	 * password login.
	 */
	private final LoadEventsOutcome loadEvents(EventService eventService) {
		List events = null;
		DAO dao = new DAO(this.activity.getApplicationContext());
		
		CwsAOv1 client;
		
		try {
			events = eventService.listEvents();

			client = new CwsAOv1();
			
			JSONArray eventsDetails;
			JSONObject detailsJson;
			
			List<Integer> eventIdsList = new ArrayList<Integer>();
			
			Iterator eventIterator = events.iterator();
			Event event;
			while (eventIterator.hasNext()) {
				event = (Event)eventIterator.next();
				eventIdsList.add(event.campaignId);
			}

			// fetch all event details
			eventsDetails = client.listEvents(eventIdsList);
			
			eventIterator = events.iterator();
			
			long rowId;
			
			while (eventIterator.hasNext()) {
				event = (Event)eventIterator.next();
				
				// find the JSON details
				detailsJson = null;
				
				// A linear scan that stops at the first match, so with duplicate platform_id
				// entries the earlier one wins.
				for (int i = 0; i < eventsDetails.length(); i++) {
					JSONObject candidate = eventsDetails.getJSONObject(i);
					
					if (candidate.getInt("platform_id") == event.campaignId) {
						detailsJson = candidate;
						break;
					}
				}
				
				if (detailsJson == null) {
					eventIterator.remove();
				}
				else {
					event.updateFromJson(detailsJson);
					
					rowId = event.save(dao);
					
					// Only a row ID other than -1 counts as loaded. For example, three events
					// saving as 4, -1 and 7 give loadedCount 2 and lastEventId 7.
					if (rowId != -1) {
						lastEventId = rowId;
						loadedCount++;

						AnalyticsHelper.logEvent(TrackActivity.EventsLoad, event);
					}
				}
			}
			
			HashMap<String, String> eventDetails = new HashMap<String, String>();
			eventDetails.put("supporterId", Skin.isUsernameObfuscated() ? 
					eventService.getHashedUsername() : eventService.getUsername());
			// activity.loginStartTime holds the start time set in onPreExecute, so this is elapsed login
			// time in ms. For example, a start at 10000 and now 12500 gives "2500".
			eventDetails.put("value", Long.toString(System.currentTimeMillis() - activity.loginStartTime));
			
			AnalyticsHelper.logEvent(TrackActivity.LoginSuccess, null, eventDetails);
		}
		catch (Exception ex) {
			
			HashMap<String, String> eventDetails = new HashMap<String, String>();
			
			eventDetails.put("supporterId", Skin.isUsernameObfuscated() ? 
					eventService.getHashedUsername() : eventService.getUsername());
			eventDetails.put("label", ex.getMessage());
			eventDetails.put("value", Long.toString(System.currentTimeMillis() - activity.loginStartTime));
			
			AnalyticsHelper.logEvent(TrackActivity.LoginError, null, eventDetails);

			return (eventService.usesPasswordLogin() ? 
					LoadEventsOutcome.BAD_UP_CREDENTIALS : 
						LoadEventsOutcome.BAD_JR_CREDENTIALS);
		}
		
		// When no event counted, even without any exception, the outcome is NO_EVENTS.
		return (this.loadedCount == 0 ?
				LoadEventsOutcome.NO_EVENTS :
					LoadEventsOutcome.SUCCESS);
	}

	protected void onPreExecute() {
		
		activity.loginStartTime = System.currentTimeMillis();
		
		InputMethodManager imm = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				activity.findViewById(IdResources.ula_password).getWindowToken(), 0);
		
		// The screen stays on for the whole load and is released in onPostExecute for every
		// outcome.
		activity.topView.setKeepScreenOn(true);

		if (activity.progressDialog == null) {
			activity.progressDialog = activity.createProgressDialog();
		}

		activity.progressDialog.show();
	}

	protected final void onPostExecute(Object result) {
		LoadEventsOutcome outcome = (LoadEventsOutcome)result;
		
		if (activity.progressDialog != null) {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.cancel();
			}
		}
		
		activity.topView.setKeepScreenOn(false);

		if (outcome == LoadEventsOutcome.SUCCESS) {
			// More than one loaded event opens the event list. Exactly one opens the dashboard for
			// lastEventId, cast to int.
			if (loadedCount > 1) {
				
				Intent intent = new Intent(activity.getApplicationContext(), EventListActivity.class)
					.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(intent);
			}
			else {
				
				Intent intent = new Intent(activity.getApplicationContext(), DashboardActivity.class)
					.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.putExtra(activity.eventIdExtraKey, (int)lastEventId);				
				
				activity.startActivity(intent);
			}

			activity.finish();
		}
		else {
			// From the third failed attempt on, help dialogs replace the toasts: with
			// loginAttempts at 2, this failure makes it 3, which is more than 2. When noHelp is
			// set and no dialog is pending, nothing is shown.
			activity.loginAttempts++;
			
			if (activity.loginAttempts > 2) {
				if (activity.noHelp && activity.dialogPending) {
					activity.showNoHelpDialog();
				}
				else if (!activity.noHelp) {
					activity.dismissNoHelpDialog();
					activity.showLoginHelpDialog();
				}
			}
			else if (outcome == LoadEventsOutcome.NO_EVENTS) {
				Toast.makeText(activity.getApplicationContext(), ResourceIds.ula_zero_events_loaded, Toast.LENGTH_LONG).show();
			}
			else if (outcome == LoadEventsOutcome.BAD_JR_CREDENTIALS) {
				Toast.makeText(activity.getApplicationContext(), ResourceIds.ula_bad_jr_credentials, Toast.LENGTH_LONG).show();
			}
			else if (outcome == LoadEventsOutcome.BAD_UP_CREDENTIALS) {

				activity.retryCount++;

				// The increment makes retryCount positive whenever it started at zero or above.
				// The choice between dialog and toast then rests on whether the password field has
				// the masked text input type.
				if (activity.retryCount > 0 && activity.passwordField.getInputType() == 
												(InputType.TYPE_CLASS_TEXT | 
												 InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					activity.showBadCredentialsDialog();
				}
				else {
					Toast.makeText(activity.getApplicationContext(), ResourceIds.ula_bad_up_credentials, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
