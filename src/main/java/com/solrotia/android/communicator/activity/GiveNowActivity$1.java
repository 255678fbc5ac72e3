package com.solrotia.android.communicator.activity;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.StyleIds;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

final class GiveNowActivity$1 implements AdapterView.OnItemClickListener {
	final GiveNowActivity activity;

	final ListView listView;

	GiveNowActivity$1(final GiveNowActivity activity2, final ListView listView2) {
		activity = activity2;
		listView = listView2;
	}

	@Override
	public final void onItemClick(final AdapterView<?> av, final View v, final int pos, final long id) {
		// Amounts are parsed as currency in the device locale. Text that does not parse, including
		// the blank 'other' row, leaves selectedAmount empty.
		final NumberFormat format = NumberFormat.getCurrencyInstance();

		try {
			final Number num = format.parse((String)((HashMap)listView.getItemAtPosition(pos)).get("amount"));
			// The parsed Number's string form. In a US locale "$25" gives "25" and "$25.50" gives
			// "25.5".
			activity.selectedAmount = num.toString();
		} catch (final ParseException pe) {
			activity.selectedAmount="";
		}

		// build the dialog
		new AlertDialog.Builder(new ContextThemeWrapper(activity, StyleIds.Theme_Dialog))
		.setMessage(ResourceIds.gna_redirect_text)
		.setPositiveButton(ResourceIds.OK, new GiveNowActivity$1$1(this)).show();
    }
}
