package com.solrotia.android.communicator.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.android.communicator.DrawableResources;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.MenuIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Displays the donations of an event and lets the user thank a donor by email.
 */
public class ThankDonorActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Stays null until the load task started in onCreate supplies it; refreshList and the
	 * item-click handler do nothing while it is null.
	 */
	Event event;
	private ArrayAdapter<Donation> donorAdapter;
	ProgressDialog progressDialog;
	/**
	 * Must equal one of the spinner strings in onCreate, because the comparator matches "Name" and
	 * "Date" by exact text.
	 */
	String sortKey = "Date";	// 'Date' by default
	boolean sortDescending = false;

	/**
	 * (Re)-fills the donor list based on the current event's donation list and
	 * sorting parameters 'sortKey' & 'sortDescending' which are set by way of UI widgets.
	 */
	final void refreshList() {

		// A null event or an empty donation list leaves the adapter untouched, so the list keeps
		// whatever it last showed.
		if ((event != null) && ((event.donations != null) && (!event.donations.isEmpty()))) {
			
			List<Donation> donationList = event.donations;
			// Sorts event.donations in place. getView and the click handler index that same
			// list by position, so it must stay in the adapter's order.
			Collections.sort(donationList, new Comparator<Object>() {
				@Override
				public final int compare(final Object a, final Object b) {
					int returnValue = -1;
					Donation d1 = (Donation) a;
					Donation d2 = (Donation) b;
					
					if (ThankDonorActivity.this.sortKey.equals("Name")) {
						// When sortDescending is false the operands are swapped (d2 before d1), so
						// names run Z to A. Case is ignored.
						returnValue = (ThankDonorActivity.this.sortDescending ? d1.donorName : d2.donorName).compareToIgnoreCase(
								(ThankDonorActivity.this.sortDescending ? d2.donorName : d1.donorName));
					} else {
						// Any key other than "Date" or "Name" sorts by amount.
						final long d1ValueToCompare = (ThankDonorActivity.this.sortKey.equals("Date") ? d1.paymentDate
								: d1.amount);
						final long d2ValueToCompare = (ThankDonorActivity.this.sortKey.equals("Date") ? d2.paymentDate
								: d2.amount);
						// With sortDescending false, amounts 50 and 20 compare to -1, so 50 is
						// listed before 20. The larger or later value comes first.
						int greaterResult = ThankDonorActivity.this.sortDescending ? 1 : -1;
						int lesserResult = ThankDonorActivity.this.sortDescending ? -1 : 1;
						
						// Equal keys return 0. Collections.sort is stable, so ties keep the order
						// left by the previous sort.
						if (d1ValueToCompare == d2ValueToCompare) {
							returnValue = 0;
						} else
						
						if (d1ValueToCompare >= d2ValueToCompare) {
							returnValue = greaterResult;
						} else returnValue = lesserResult;
					}
					
					return returnValue;
				}
			});


			// Add each donation to the donor adapter so it can be displayed.
			donorAdapter.clear();
			for (Donation d : donationList) {
				donorAdapter.add(d);
			}
			donorAdapter.notifyDataSetChanged();
		} 
		
	}

	/**
	 * Handles clicks from UI-widgets. Currently only the selection of sorting using the
	 * 'sort' button is handled.
	 */
	@Override
	public void onClick(final View v) {
		// Toggles sortDescending; true shows the sort-down arrow.
		if (v.getId() == IdResources.don_sort_dir_btn) {	// i.e., reversing the sort order...
			
			// Reverse the sort.
			ThankDonorActivity.this.sortDescending = !(ThankDonorActivity.this.sortDescending);

			// Update the arrow of the sort-order button.
			int sortOrderResourceId = ThankDonorActivity.this.sortDescending ? DrawableResources.ic_action_sortdown : DrawableResources.ic_action_sortup;
			((ImageButton)v).setImageResource(sortOrderResourceId);
			
			// Refresh the list with the new order.
			refreshList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.screen_thank_donors);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(ResourceIds.don_progress_dialog));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();

		
		/* -----------------------------------------
		 * Prepare the main UI: i.e. the donor list!
		 * -----------------------------------------
		 */
		
		// Donation list adapter
		final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy", Locale.US);
		donorAdapter = new ArrayAdapter<Donation>(this, LayoutIds.thank_list_item) {
			@Override
			public final View getView(final int position, final View convertView, final ViewGroup parent) {
				View target = convertView;
				if (target == null) {
					// Inflated without a parent, so the root's layout params from the XML are
					// ignored.
					target = ((ListActivity) this.getContext()).getLayoutInflater().inflate(
									LayoutIds.thank_list_item, null);
				}
				TextView donorNameField = (TextView) target.findViewById(IdResources.don_list_item_name);
				TextView donationAmountField = (TextView) target.findViewById(IdResources.don_list_item_amount);
				TextView donationDateField = (TextView) target.findViewById(IdResources.don_list_item_date);
				TextView donorTeamNameField = (TextView) target.findViewById(IdResources.don_list_item_team);
				// Reads from event.donations, not from the adapter. This is only correct while
				// refreshList keeps the two in the same order.
				final Donation donation = event.donations.get(position);
				donationDateField.setText(dateFormat.format(new Date(donation.paymentDate)));
				donorNameField.setText(donation.donorName);
				// Whole-unit amount with no decimal formatting: 25 shows as "$25".
				donationAmountField.setText("$" + donation.amount);
				donorTeamNameField.setText(donation.teamName);

				return target;
			}
		};

		setListAdapter(donorAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(final AdapterView<?> parentView, final View childView, final int position, final long id) {
				if (event != null) {
					final Donation donation = event.donations.get(position);
					// Analytics
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("value", Integer.toString(donation.amount));
					AnalyticsHelper.logEvent(TrackActivity.DonationsDonor, event, params);
					
					Message thankDonorMessage = null;

					// Use the event's thank-you email message
					for (final Message message : event.messages) {
						// Uses the first message that is both THANK and EMAIL.
						if ((message.purpose == Message.Purpose.THANK) && (message.channel == Message.Channel.EMAIL)) {
							thankDonorMessage = message;
							break;
						}
					}
					final Intent mailIntent = new Intent(Intent.ACTION_VIEW);
					mailIntent.setData(Uri.parse("mailto:" + donation.donorEmail));
					// Without a thank-you message the e-mail opens with no subject or text.
					if (thankDonorMessage != null) {
						mailIntent.putExtra(Intent.EXTRA_SUBJECT, thankDonorMessage.subject);

						// Substitute the donor's first name into the message body
						final String text = thankDonorMessage.body;
						// The first name is the text before the first space. A name made only of
						// spaces splits into zero segments, so the whole name is used.
						final String[] nameSegments = donation.donorName.split(" ");
						mailIntent.putExtra(Intent.EXTRA_TEXT,
								text.replace("<DONOR_FIRST_NAME>", nameSegments.length > 0 ? nameSegments[0] : donation.donorName));
					}

					try {
						// The analytics below are logged only if a chooser actually started.
						startActivity(Intent.createChooser(mailIntent, getString(ResourceIds.da_email_chooser_header)));

						// Track email message
						AnalyticsHelper.logScreen("email");
						params = new HashMap<String, String>();
						params.put("prefix", "thank");
						params.put("suffix", "email");
						AnalyticsHelper.logEvent(TrackActivity.Message, event, params);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(ThankDonorActivity.this, getString(ResourceIds.da_no_email_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		findViewById(IdResources.don_sort_dir_btn).setOnClickListener(this);
		
		
		/*
		 * ---------------------------------------------------------
		 * Prepare interactive UI widgets, see: 'onClick(View v)'...
		 * ---------------------------------------------------------
		 */

		// Key to base the sorting on:
		Spinner sortKeyDropDown = (Spinner)findViewById(IdResources.don_sort_key_spinner);
		// These strings become sortKey verbatim, so renaming one changes how the comparator sorts.
		final String[] sortKeysList = {"Date", "Amount", "Name"};
		ArrayAdapter<String> sortKeyDropDownAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortKeysList);
		sortKeyDropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortKeyDropDown.setAdapter(sortKeyDropDownAdapter);
		sortKeyDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {
				ThankDonorActivity.this.sortKey = parentView.getItemAtPosition(position).toString();
				refreshList();
			}
			@Override public final void onNothingSelected(final AdapterView<?> parentView) {}
		});
		

		/*
		 * -----------------
		 * Start background task to load the event from the back-end.
		 * -----------------
		 */
		final int eventId = getIntent().getExtras().getInt(getResources().getString(ResourceIds._EXTRA_EVENT_ID));
		new ThankDonorLoadEventTask(this).execute(eventId);
	}

	
	/**
	 * Inflates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.thank_donor, menu);
		return true;
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Analytics
		AnalyticsHelper.logScreen("donations");
	}
}
