/*
 * Lets the user choose which COPILOT messages of one event are enabled on one channel, and add
 * comments to them, before saving. onCreate reads the event id and channel from the intent and
 * starts LoadEventTask; refreshMessages later fills the list. Row edits, and the All and None
 * buttons, show the save/cancel bar. Cancel reloads the event. Save obtains a Facebook session
 * with publish permission through sessionCallback, which stores the token and starts
 * CopilotSaveTask. The helper classes in this package read and write the package-private fields
 * event, adapter, progressDialog and sessionCallback directly.
 */
package com.solrotia.android.communicator.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrotia.android.communicator.R;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Message.Channel;
import com.solrotia.android.communicator.domain.Message.Purpose;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Collections;

public class CopilotConfigActivity extends ListActivity implements View.OnClickListener {
	
	
	private View allButton;
	private View noneButton;
	private TextView headerMessage;
	private View actionBarContainer;
	private View saveButton;
	private View cancelButton;
	private Animation fadeInAnimation;
	/**
	 * Created lazily by showProgress and reused for every later message.
	 */
	ProgressDialog progressDialog;


	
	/**
	 * This is the CopilotListAdapter built in onCreate; it holds only the filtered messages, while
	 * event.messages keeps all of them.
	 */
	ArrayAdapter<Message> adapter;
	/**
	 * One instance is kept so the same callback can be added to and removed from sessions,
	 * including by SessionStatusCallback itself.
	 */
	Session.StatusCallback sessionCallback;

	/**
	 * Read from the intent extras in onCreate; only messages on this channel are listed.
	 */
	private Channel channel;

	/**
	 * Null until an event has been loaded; refreshMessages does nothing while it is null.
	 */
	Event event;
	
	
	public CopilotConfigActivity(){
		this.sessionCallback = new SessionStatusCallback(this);
	}
	
    
    /**
     * Does nothing until an event is loaded. Otherwise it sorts by order and rebuilds the
     * adapter with only the COPILOT messages on this activity's channel.
     */
    final void refreshMessages() {
    	if ( this.event != null ){
    		
    		// The sort reorders event.messages in place, so the filtered list below comes out in
    		// ascending order of the order field.
    		Collections.sort(this.event.messages, new MessageTimeComparator(this));
    		
    		// The list is cleared first, because the All and None buttons and reloads call this
    		// again and would otherwise add duplicate rows.
    		this.adapter.clear();
    		for ( Message message : this.event.messages ){
    			if ( message.channel == this.channel  && message.purpose == Purpose.COPILOT ){
    				adapter.add(message);
        		}
    		}
    		
    		
    		adapter.notifyDataSetChanged();
    	}
    	
    	
    }
    
    
    void setSaveBarVisible( Boolean visible ){
    	
    	// The argument is unboxed here, so a null Boolean would throw.
    	if ( visible ){
    		// The fade plays only when the bar changes from GONE to shown, so repeated calls while
    		// the user types do not restart the animation.
    		if (actionBarContainer.getVisibility() == View.GONE){
    			actionBarContainer.startAnimation(fadeInAnimation);
    			actionBarContainer.setVisibility(View.VISIBLE);
    		}
    	} else {

    		// Hiding is immediate, with no animation.
    		actionBarContainer.setVisibility(View.GONE);	    		
    	}
    	
    }
    
    
    void showProgress(String message) {
		// The first call creates the dialog; later calls only change its text and show it again.
		if ( progressDialog == null ){
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setIndeterminate(false);
        	progressDialog.setCancelable(false);
        }
		
		progressDialog.setMessage(message);		
		progressDialog.show();
	}


    void hideProgress() {
		// Does nothing if no dialog exists yet or it is already hidden.
		if ( progressDialog != null && progressDialog.isShowing() ){
			progressDialog.cancel();
		}
	}


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    Session session = Session.getActiveSession();
	    // The result is passed to the active session so that login or permission screens opened by
	    // the session can finish and report to its callbacks; with no session the result is
	    // ignored.
	    if (session != null) {
	        session.onActivityResult(this, requestCode, resultCode, data);
	    } 
	}


	@Override
	public void onClick(View v) {
		
		if ( v.getId() == R.id.cp_all_button ){
			setSaveBarVisible(true);
			// Every message of the event is changed, including ones on other channels or purposes
			// that are not in the list.
			for ( Message message : this.event.messages ){
				message.enabled = true;
			}					
			refreshMessages();
		} else if ( v.getId() == R.id.cp_none_button ){
			setSaveBarVisible(true);
			for ( Message message : this.event.messages ){
				message.enabled = false;
			}
			refreshMessages();
		} else if ( v.getId() == R.id.cp_actionbar_cancel_btn ){
			
			AnalyticsHelper.logEvent(TrackActivity.FbcopilotCancel, this.event);
			
			setSaveBarVisible(false);
			// The event is reloaded by rowId, which replaces the in-memory edits with the loaded
			// data.
			new LoadEventTask(this).execute(this.event.rowId); // Gets over written data
		} else if ( v.getId() == R.id.cp_actionbar_save_btn ) {

			
			AnalyticsHelper.logEvent(TrackActivity.FbcopilotSave, this.event);
			
			
			
			// Hide the soft keyboard if it is showing
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
			// The window token comes from the currently focused view; the keyboard is hidden only
			// when the input method reports it is accepting text.
			if (imm.isAcceptingText()){
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			
			
			
		    Session session = Session.getActiveSession();
		    
		    if ( session != null ){
		    
			    if (session.isOpened()) {
			    	
			    	// The callback is attached before refreshPermissions, so SessionStatusCallback
			    	// can check for publish_actions when the session next reports.
			    	session.addCallback(this.sessionCallback);
			    		session.refreshPermissions();
			    	
			    } else {
					
					// A closed session, or one whose login failed, has its token cleared so the
					// call below starts a fresh login.
					if ( session.isClosed() || session.getState() == SessionState.CLOSED_LOGIN_FAILED ) {
						session.closeAndClearTokenInformation();
					}
					Session.openActiveSession(this, true, this.sessionCallback);
				}
	
		    } else {
		    	// With no active session, a new one is opened with the login UI allowed.
		    	Session.openActiveSession(this, true, this.sessionCallback);
		    }			
			
			
		}
		
	}


/* *****************************************************************************
* Activity Stuff
***************************************************************************** */


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_copilotconfig);
        
        this.headerMessage = (TextView) findViewById(R.id.cp_header_message);
        
        this.allButton = findViewById(R.id.cp_all_button);
        this.allButton.setOnClickListener(this);
        this.noneButton = findViewById(R.id.cp_none_button);
        this.noneButton.setOnClickListener(this);
        
        this.actionBarContainer = findViewById(R.id.actionbarsavecancel);
        
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        
        
        this.saveButton = findViewById(R.id.cp_actionbar_save_btn);
        this.saveButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.cp_actionbar_cancel_btn);
        this.cancelButton.setOnClickListener(this);
        
        
        
        
        
        
        // The loading dialog is shown before the event load starts.
        showProgress(getString(R.string.tl_progress_loading_dialog));
        
        // The activity is passed twice: once as owner, so the row listeners can reach it, and once
        // as the Context used for inflating rows.
        this.adapter = new CopilotListAdapter(this, this, R.layout.copilot_list_item); 
        
        setListAdapter(adapter);
        
        
        
        // The intent must carry extras whose keys are the string resources for event id and
        // channel; getExtras() would return null without them.
        final int eventId = getIntent().getExtras().getInt(getResources().getString(R.string._EXTRA_EVENT_ID));
        this.channel = Channel.fromString(getIntent().getExtras().getString(getResources().getString(R.string._EXTRA_CHANNEL)));
        
        // The load starts only after the adapter is attached, so refreshMessages has an adapter to
        // fill.
        new LoadEventTask(this).execute(eventId);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Only the Facebook channel logs a screen view and replaces the header text; other
	    // channels keep the layout's default header.
	    if ( this.channel == Channel.FACEBOOK ){
            AnalyticsHelper.logScreen("fbcopilot");
	    	this.headerMessage.setText(getResources().getString(R.string.cp_fb_header_text));
	    }
	    
	}

	
}
