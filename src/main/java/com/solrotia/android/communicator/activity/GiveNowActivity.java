/*
 * Lists the donation amounts configured in resources, plus an optional "other" row, and once the
 * user picks one and confirms a dialog, opens the event's donation page with a view intent and
 * finishes. AmountClickListener parses the picked amount into selectedAmount;
 * RedirectConfirmListener then opens the page if event is set, or otherwise only sets
 * redirectPending. The event id comes from the intent extras, and GiveNowLoadTask is started at
 * the end of onCreate.
 */
package com.solrotia.android.communicator.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solrotia.android.communicator.ArrayRes;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.StyleIds;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiveNowActivity extends ListActivity {
	
	private Resources resources;
	
	private SimpleAdapter adapter;
	
	private String eventIdKey;
	
	/**
	 * Null until set outside onCreate; the confirm listener checks it before redirecting.
	 */
	Event event;
	
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int eventId;
	
	/**
	 * Set when the dialog is confirmed while event is still null.
	 */
	Boolean redirectPending = false;
	
	/**
	 * Number string parsed from the chosen currency text, or empty when parsing failed, which
	 * includes the "other" row.
	 */
	String selectedAmount;
	
	// Tracks the donation and opens the event's give page for the selected amount
	void openDonationPage() {
		final HashMap<String,String> params = new HashMap<String, String>();
		// An empty amount is logged with the suffix "other".
		params.put("suffix", selectedAmount=="" ? "other" : selectedAmount);
		AnalyticsHelper.logEvent(TrackActivity.Give, event, params);
		
		// The amount string is handed to the event to build the page address.
		final Uri uri = event.buildDonationUri(selectedAmount);
		
		final String msg = "URI: " + uri.toString();
		
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		// Finishing means going back from the browser does not return to this screen.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		setContentView(LayoutIds.screen_givenow);
		
		resources = getResources();
		
		eventIdKey = resources.getString(ResourceIds._EXTRA_EVENT_ID);
		
		final Bundle extras = getIntent().getExtras();
		
		if ( extras != null ) {
			// getInt gives 0 when the key is missing.
			eventId = extras.getInt(eventIdKey);	
		}
		
		final ListView lv = getListView();
		lv.setOnItemClickListener(new AmountClickListener(this, lv));
		
		// create map for SimpleAdapter
		final String[] amountArray = resources.getStringArray(ArrayRes.gna_amounts);
		final String[] labelArray = resources.getStringArray(ArrayRes.gna_amount_labels);
		final String otherLabelStr = resources.getString(ResourceIds.gna_other_amount_label);

		final int amountCount = amountArray.length;
		final int labelCount = labelArray.length;

		final List<HashMap<String, String>> amountList = new ArrayList<HashMap<String,String>>();
		// Labels pair with amounts by index; amounts past the end of the label array get a row
		// with no label.
		for ( int idx = 0; idx < amountCount; idx++ ) {
			final HashMap<String,String> map = new HashMap<String, String>();
			map.put("amount", amountArray[idx]);
			if ( idx < labelCount ) {
				map.put("label", labelArray[idx]);
			}
			amountList.add(map);
		}
		
		// The "other" row is added only when its label resource is not empty, and its amount is an
		// empty string.
		if ( !otherLabelStr.equals("") ) {
			final HashMap<String,String> empty = new HashMap<String, String>();
			empty.put("amount", "");
			empty.put("label", otherLabelStr);
			
			amountList.add(empty);	// add 'other' amount
		}
		
		final String[] from = {"amount", "label"};
		final int[] to = {IdResources.gna_list_item_amount, IdResources.gna_list_item_label};

		this.adapter = new SimpleAdapter(this, amountList, LayoutIds.gna_list_item, from, to);
		
		setListAdapter(this.adapter);
		
		new GiveNowLoadTask(GiveNowActivity.this).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.logScreen("donate");
	}

	static final class AmountClickListener implements AdapterView.OnItemClickListener {
		final GiveNowActivity activity;

		final ListView listView;

		AmountClickListener(final GiveNowActivity activity, final ListView listView) {
			this.activity = activity;
			this.listView = listView;
		}

		@Override
		public final void onItemClick(final AdapterView<?> av, final View v, final int pos, final long id) {
			// Uses the currency format of the device locale, so the amount resource strings must
			// be written in that format to parse. Example: under a US-dollar locale "$25" parses
			// to 25 and selectedAmount becomes "25".
			final NumberFormat format = NumberFormat.getCurrencyInstance();

			try {
				final Number num = format.parse((String)((HashMap)listView.getItemAtPosition(pos)).get("amount"));
				activity.selectedAmount = num.toString();
			} catch (final ParseException pe) {
				// The empty "other" amount cannot be parsed, so it ends here as an empty
				// selection.
				activity.selectedAmount="";
			}

			// build the dialog
			new AlertDialog.Builder(new ContextThemeWrapper(activity, StyleIds.Theme_Dialog))
			.setMessage(ResourceIds.gna_redirect_text)
			.setPositiveButton(ResourceIds.OK, new RedirectConfirmListener(this)).show();
	    }
	}

	static final class RedirectConfirmListener implements DialogInterface.OnClickListener {
		final AmountClickListener outer;

		RedirectConfirmListener(final AmountClickListener outer) {
			this.outer = outer;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int id) {
			if ( outer.activity.event != null ) {
				outer.activity.openDonationPage();
			}
			else {
				// event not loaded yet; redirect once it is
				outer.activity.redirectPending = true;
			}
		}
	}
}
