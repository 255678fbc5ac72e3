package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.IntegerResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Message.Channel;
import com.solrotia.android.communicator.domain.Message.Purpose;

/**
 * Screen shown after a call that lets the user send the event's message about the contact by text
 * or email, after picking the contact's number or address.
 */
public class AfterCallActivity extends Activity {
    
    private String contactName;
    private int eventId;
    private Purpose purpose;
    private Channel channel;
    
    /**
     * These keys are static but are only assigned in onCreate, so startContactPicker and
     * onActivityResult depend on onCreate having run first.
     */
    private static String phoneNameKey;
    private static String contactResultKey;
    private static String channelKey;
    private static int contactPickerRequestCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        Resources res = getResources();
        Intent intent = getIntent();
        
        phoneNameKey = res.getString(ResourceIds._EXTRA_PHONE_NAME);
        contactName = intent.getStringExtra(phoneNameKey);
        // Defaults to 0 when the caller sends no event id.
        eventId = intent.getIntExtra(res.getString(ResourceIds._EXTRA_PHONE_EVENT_ID), 0);
        // Enum valueOf throws when the extra is missing or is not an exact Purpose constant name.
        purpose =  Purpose.valueOf(intent.getStringExtra(res.getString(ResourceIds._EXTRA_PHONE_MESSAGE_TYPE)));
        channelKey = res.getString(ResourceIds._EXTRA_PHONE_MESSAGE_CHANNEL);
        contactResultKey = res.getString(ResourceIds._EXTRA_CONTACT_PICKER_RESULT);
        contactPickerRequestCode = res.getInteger(IntegerResources._CONTACT_PICKER_REQUEST_CODE);
        // The channel chosen before the screen was recreated, e.g. turned while the picker was open
        if (savedInstanceState != null) {
            channel = (Channel) savedInstanceState.getSerializable(channelKey);
        }
        
        setContentView(LayoutIds.screen_aftercall);
        
        TextView instructions = (TextView)findViewById(IdResources.aca_instruct);
        instructions.setText(instructions.getText().toString().replace("<NAME>", contactName));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(channelKey, channel);
    }
    
    public void cancelButtonPressed(View v) {
        finish();
    }
    
    public void textButtonPressed(View v) {
        // onActivityResult reads this field to decide how to send, so it must be set before the
        // picker starts; onSaveInstanceState keeps it if the screen is recreated meanwhile.
        channel=Channel.SMS;
        startContactPicker(channel);
    }
    
    public void emailButtonPressed(View v) {
        channel=Channel.EMAIL;
        startContactPicker(channel);
    }
    
    private void startContactPicker(Channel thisChannel) {
        Intent pickerIntent = new Intent(this, ContactPickerActivity.class);
        pickerIntent.putExtra(phoneNameKey, contactName);
        pickerIntent.putExtra(channelKey, thisChannel.name());
        startActivityForResult(pickerIntent, contactPickerRequestCode);
    }
    
    /* 
     * This method receives the result from the ContactPickerActivity
     * - the user pressed Cancel (RESULT_CANCELED)
     * - the user selected a phone number to text (RESULT_OK, CHANNEL=SMS)
     * - the user selected an email to send message (RESULT_OK, CHANNEL=EMAIL)
     * 
     * It takes the appropriate action - either nothing, or popping up the SMS app
     * or sending the Android userflow to the email app
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; requestCode is not compared with
        // contactPickerRequestCode.
        switch (resultCode) {
        case Activity.RESULT_CANCELED:
            break;
        case Activity.RESULT_OK:
            
            // A blank message (no subject or body) when the event has none for this purpose and channel
            Message theMessage = new Message(channel, purpose, Message.Trigger.NONE);
    
            DAO dao = new DAO(getApplicationContext());
            
            // The first message matching both the purpose and the chosen channel wins, and any
            // later duplicates are ignored.
            for (Message candidate:dao.getEvent(eventId).messages) {
                if (candidate.purpose == purpose && candidate.channel == channel) {
                    theMessage = candidate;
                    break;
                }
            }
            
            switch (channel) {
            case EMAIL:
                Bundle b = data.getExtras();
                String sendTo = b.getString(contactResultKey);
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendTo});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, theMessage.subject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, theMessage.body);
                emailIntent.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(emailIntent,  getString(ResourceIds.aca_email_chooser_header)));
                }   catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, getString(ResourceIds.aca_no_email_error), Toast.LENGTH_SHORT).show();
                    }
                // This runs whether or not an email app was found, so the screen closes even after
                // the error toast.
                finish();
                break;
            case SMS:
                Bundle bundle = data.getExtras();
                String phoneNumber = bundle.getString(contactResultKey);
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.putExtra("sms_body", theMessage.body);
                smsIntent.putExtra("address", phoneNumber);
                smsIntent.setType("vnd.android-dir/mms-sms");
                startActivity(smsIntent);
                finish();
            }
            break;
        default:
            // Result codes other than OK and CANCELED leave the screen open.
            Log.e("AfterCallActivity", "Unknown resultCode: " + resultCode);
        }
    }
}
