/*
 * Copies each edit of the focused comment field straight into that message's comment and shows the
 * save bar. The message is looked up through the adapter's focusedPosition, which
 * CommentFocusListener sets.
 */
package com.solrotia.android.communicator.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrotia.android.communicator.domain.Message;

final class CommentTextWatcher implements TextWatcher {
	
	final CopilotListAdapter adapterHolder;

	public CommentTextWatcher(CopilotListAdapter adapterHolder) {
		this.adapterHolder = adapterHolder;
	}
	

	@Override
	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
		// The row is found from focusedPosition, not from the field, because one watcher instance
		// is shared by every row.
		final Message msg = this.adapterHolder.activityHolder.adapter.getItem(adapterHolder.focusedPosition);
		msg.comment = s.toString();
		this.adapterHolder.activityHolder.setSaveBarVisible(true);
	}
}
