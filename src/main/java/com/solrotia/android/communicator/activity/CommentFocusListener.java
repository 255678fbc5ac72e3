/*
 * Tracks which list row's comment field has focus. The adapter's single shared comment watcher is
 * attached to a field only while it holds focus, so typing edits only the message at the recorded
 * position.
 */
package com.solrotia.android.communicator.activity;

import android.view.View;
import android.widget.EditText;

final class CommentFocusListener implements View.OnFocusChangeListener {
	final CopilotListAdapter listAdapter;
	final int position;
	

	
	public CommentFocusListener(CopilotListAdapter copilotListAdapter, int position) {
		this.listAdapter = copilotListAdapter;
		this.position = position;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			
			// The position is stored before the watcher is attached, so the watcher's first text
			// change already looks up the right message.
			this.listAdapter.focusedPosition = this.position;
			((EditText) v).addTextChangedListener(this.listAdapter.commentWatcher);
		} else {
			((EditText) v).removeTextChangedListener(this.listAdapter.commentWatcher);
			
		}
	}
}
