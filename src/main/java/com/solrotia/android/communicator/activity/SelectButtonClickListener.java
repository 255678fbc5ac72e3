/*
 * Toggles a message's enabled flag when its select button is clicked, and updates the row's
 * button, title colour and comment field to match without rebuilding the list. It is only attached
 * to rows whose button is active.
 */
package com.solrotia.android.communicator.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotia.android.communicator.domain.Message;

final class SelectButtonClickListener implements View.OnClickListener {
	final CopilotListAdapter listAdapter;
	final Message item;
	final TextView titleView;
	final EditText commentField;
	
	

	SelectButtonClickListener(CopilotListAdapter adapter, Message message, TextView titleView, EditText commentField) {
		this.listAdapter = adapter;
		this.item = message;
		this.titleView = titleView;
		this.commentField = commentField;
	}

	@Override
	public final void onClick(View v) {
		
		// Any toggle counts as an unsaved change, so the save bar is shown.
		listAdapter.activityHolder.setSaveBarVisible(true);
		
		// The new value comes from the button's current selected state, not from the message, so
		// the two stay in step after each click.
		this.item.enabled = !v.isSelected();
		v.setSelected(this.item.enabled);
		this.titleView.setTextColor(this.item.enabled ? Color.BLACK : Color.rgb(128, 128, 128));
		this.commentField.setVisibility(this.item.enabled ? View.VISIBLE : View.GONE);
	}
}
