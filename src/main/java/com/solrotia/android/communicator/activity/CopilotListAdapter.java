/*
 * Binds each Message to a recycled list row: the subject and body, a comment field, a title
 * coloured by whether the message is enabled, an expandable detail area with a remote image, and a
 * select button. The select button is locked, hidden or active depending on whether the message
 * was sent and whether its trigger time has passed. The listener classes share three fields with
 * it: expandedPosition and lastExpandedView are set by ItemExpandClickListener, and
 * focusedPosition by CommentFocusListener, for the single commentWatcher.
 */
package com.solrotia.android.communicator.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotia.android.communicator.R;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.RemoteImageLoader;

import java.util.Date;

final class CopilotListAdapter extends ArrayAdapter<Message> {
	final CopilotConfigActivity activityHolder;
	
	/**
	 * The row view that is currently expanded, so the next expand can collapse it or a second
	 * click can toggle it closed.
	 */
	View lastExpandedView;
	/**
	 * Null means no row is expanded; it is kept as a position because row views are recycled.
	 */
	Integer expandedPosition;
	/**
	 * The row whose comment field last gained focus; it is read by CommentTextWatcher.
	 */
	int focusedPosition;
	/**
	 * A single watcher shared by all rows; CommentFocusListener attaches it only to the focused
	 * field.
	 */
	TextWatcher commentWatcher = new CommentTextWatcher(this);

	public CopilotListAdapter(CopilotConfigActivity copilotConfigActivity,
			Context context, int resource) {
		super(context, resource);
		this.activityHolder = copilotConfigActivity;
	}
	

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// Recycled views keep state from their earlier row, so every visibility and enabled flag
		// below is set on each bind.
		if (convertView == null) {
			convertView = ((ListActivity) this.getContext())
					.getLayoutInflater().inflate(
							R.layout.copilot_list_item, null);
		}

		// activityHolder.adapter is this same adapter, so this is the item at this position.
		Message message = activityHolder.adapter
				.getItem(position);

		TextView subjectTextView = (TextView) convertView
				.findViewById(R.id.cp_list_item_subject);
		subjectTextView.setText(message.subject);

		TextView bodyTextView = (TextView) convertView
				.findViewById(R.id.cp_list_item_body);
		bodyTextView.setText(message.body);

		EditText commentEdit = (EditText) convertView
				.findViewById(R.id.cp_list_item_comment);
		// The comment field shows and edits message.comment.
		commentEdit.setText(message.comment);
		
		if ( message.enabled ){
			commentEdit.setVisibility(View.VISIBLE);
		} else {
			commentEdit.setVisibility(View.GONE);
		}
		
		
		
		// A new listener is made on each bind, because a recycled view may now stand for a
		// different position.
		commentEdit.setOnFocusChangeListener(new CommentFocusListener(this, position));
		
		// After a rebind, focus returns to the comment of the last focused row, but only while
		// some row is expanded and the message is enabled.
		if (this.expandedPosition != null && message.enabled && this.focusedPosition == position){
			commentEdit.requestFocus();
		}
		
		
		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.cp_list_item_title);
		
		
		
		titleTextView.setText(message.subject);
		titleTextView.setTextColor(message.enabled ? Color.BLACK : Color.rgb(128, 128, 128));
		
		
		
		if ( this.expandedPosition != null && this.expandedPosition.intValue() == position ){
			this.lastExpandedView = convertView;
			
			convertView.findViewById(R.id.cp_list_item_detail)
					.setVisibility(View.VISIBLE);
			
			ImageView image = (ImageView) convertView
					.findViewById(R.id.cp_list_item_post_image);
			
			// The image loader starts only while the image is GONE, so an already visible image is
			// not fetched again.
			if (image.getVisibility() == View.GONE ){
				new RemoteImageLoader(image, this.getContext(), activityHolder.event.facebookImageUrl(this.getContext())).execute();
			}
			
		} else {
			convertView.findViewById(R.id.cp_list_item_detail)
					.setVisibility(View.GONE);
		}
		



		ImageButton checkBoxButton = (ImageButton) convertView.findViewById(R.id.cp_list_item_select_btn);
		
		// If the message was sent already don't allow it to be un-selected;
		// a sent weekly message is only locked once the event has started
		boolean alreadySent = message.fireDate != null && message.fireDate.getTime() > 0;
		
		// The row is locked for any message that was sent, except a weekly one before the event
		// starts. For example, a sent weekly message whose event has not started falls through to
		// the time check below.
		if ( alreadySent && (message.trigger != Message.Trigger.WEEKLY || this.activityHolder.event.hasStarted()) ){
			
			checkBoxButton.setVisibility(View.VISIBLE);
			checkBoxButton.setEnabled(false);
			checkBoxButton.setSelected(false);

			commentEdit.setVisibility(View.VISIBLE);
			commentEdit.setEnabled(false);
			
		} else {
			// If the time for the message to fire has passed, prevent it from being sent.
			Date dueDate = this.activityHolder.event.startDate; 
			int daysOffset = 0; 
			// The trigger's string form gives a day count after its first two characters; for
			// example, "tm3" gives -3 and "tp2" gives +2. Any other trigger gives 0, which means
			// the event start itself.
			if (message.trigger.toString().startsWith("tm")) {
				daysOffset = -Integer.parseInt(message.trigger.toString().substring(2)); 
			} else if (message.trigger.toString().startsWith("tp")) {
				daysOffset = Integer.parseInt(message.trigger.toString().substring(2)); 
			}
			// DAY_IN_MILLIS is a long, so the product stays in long. A day is a fixed 24-hour
			// span, with no daylight-saving adjustment.
			long offset = daysOffset * DateUtils.DAY_IN_MILLIS;
			// For example, a start time of noon with an offset of -3 gives a trigger time of noon
			// three days earlier.
			Date trigger = new Date(dueDate.getTime() + offset);
			Date now = new Date();
			if (trigger.before(now)) {
				// INVISIBLE keeps the button's space in the row, so rows stay aligned while the
				// message can no longer be chosen.
				checkBoxButton.setVisibility(View.INVISIBLE);
				checkBoxButton.setEnabled(false);
				checkBoxButton.setSelected(false);
				
				commentEdit.setVisibility(View.GONE);
				commentEdit.setEnabled(false);
			} else {
				checkBoxButton.setVisibility(View.VISIBLE);
				checkBoxButton.setEnabled(true);
				checkBoxButton.setSelected(message.enabled);
				
				commentEdit.setEnabled(true);				
				
				// A click listener is attached only in this branch; in the other two branches the
				// button is disabled.
				checkBoxButton.setOnClickListener(new SelectButtonClickListener(this, message, titleTextView, commentEdit));
			}
		}		

		
        // The position is stored on the view so ItemExpandClickListener can record which row was
        // expanded.
        convertView.setTag(position);
        convertView.setOnClickListener(new ItemExpandClickListener(this));
		


		
		
		return convertView;
	}
}
