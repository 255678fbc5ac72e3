/*
 * Resolves one contact display name into a single phone number or email address for a message
 * channel. onCreate reads the name and channel name from the intent. It queries phone numbers for
 * SMS and email addresses for any other channel, then returns at once when there are zero or one
 * distinct results. Otherwise it lists rows of type label and value and returns the tapped value.
 * Every result path uses RESULT_OK with the value under resultExtraKey, which onCreate sets before
 * any of them run.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.solrotia.android.communicator.R;
import com.solrotia.android.communicator.domain.Message.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactPickerActivity extends ListActivity {

	private String contactName;
	private Channel channel;
	
	/**
	 * Matches rows whose display name equals contactName exactly. Each map holds a "type" label
	 * and the raw "value" number. Deduplication compares digits only, so "+1 555-0100" and
	 * "15550100" both strip to "15550100", and only the first one read is kept.
	 */
	private ArrayList<HashMap<String, String>> queryPhoneNumbers(String contactName) {

		ArrayList<HashMap<String, String>> phoneNumbers = new ArrayList<HashMap<String, String>>();
		HashSet<String> numberSet = new HashSet<String>();
		
		String[] projection = new String[] {
				Phone.TYPE,
	            Phone.NUMBER
		};
	
		// Issue the phone query. This is a blocking call, so
		// maybe it should be invoked in an async thread.
		Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, 
				projection, 
				Phone.DISPLAY_NAME+"=?", 
				new String[]{contactName}, 
				null);
		int typeColumn = phoneCursor.getColumnIndex(Phone.TYPE);
		int numberColumn = phoneCursor.getColumnIndex(Phone.NUMBER);
		
		while (phoneCursor.moveToNext()) {
		    String number = phoneCursor.getString(numberColumn);
		    String strippedNumber = number.replaceAll("[^0-9]", "");
		    if (numberSet.add(strippedNumber)) {
		    	// Do not have duplicate numbers
			    HashMap<String, String> map = new HashMap<String, String>();
			    // getTypeLabel returns a CharSequence, hence the cast. Passing "" as the custom
			    // label gives custom-typed numbers an empty label.
			    map.put("type", (String) Phone.getTypeLabel(this.getResources(), phoneCursor.getInt(typeColumn), ""));
			    map.put("value",  number);
			    phoneNumbers.add(map);
		    }
		}
		phoneCursor.close();
		
		return phoneNumbers;
	}
	
	private ArrayList<HashMap<String, String>> queryEmailAddresses(String contactName) {
		
		ArrayList<HashMap<String, String>> emailAddresses = new ArrayList<HashMap<String, String>>();
		HashSet<String> emailSet = new HashSet<String>();
		
		String[] projection = new String[] {
		    Email.TYPE,
		    Email.DATA
		};
	
		// Issue the email query. This is a blocking call, so
		// maybe it should be invoked in an async thread.
		Cursor emailCursor = getContentResolver().query(Email.CONTENT_URI, 
				projection, 
				Phone.DISPLAY_NAME+"=?", 
				new String[]{contactName}, 
				null);
		int typeColumn = emailCursor.getColumnIndex(Email.TYPE);
		int dataColumn = emailCursor.getColumnIndex(Email.DATA);
		
		while (emailCursor.moveToNext()) {
		    String data = emailCursor.getString(dataColumn);
		    if (emailSet.add(data)) {
		    	// Do not have duplicate addresses
			    HashMap<String, String> map = new HashMap<String, String>();
			    map.put("type", (String) Email.getTypeLabel(this.getResources(), emailCursor.getInt(typeColumn), ""));
			    map.put("value",  data);
			    emailAddresses.add(map);
		    }
		}
		emailCursor.close();
		
		return emailAddresses;
	}

	/**
	 * Static so the anonymous click listener and onCreate share it through the class name; it is
	 * reassigned on every onCreate.
	 */
	static String resultExtraKey;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Resources res = getResources(); 
        
    	ArrayList<HashMap<String, String>> addresses;
        
        Intent intent = getIntent();
        
        this.contactName = intent.getStringExtra(res.getString(R.string._EXTRA_PHONE_NAME));
        // Channel.valueOf needs the exact name of a constant. It throws IllegalArgumentException
        // for other text and NullPointerException when the extra is missing.
        this.channel = Channel.valueOf(intent.getStringExtra(res.getString(R.string._EXTRA_PHONE_MESSAGE_CHANNEL)));
        resultExtraKey = res.getString(R.string._EXTRA_CONTACT_PICKER_RESULT);
        
        setContentView(R.layout.screen_contactpicker);

        // The display name goes at the top as a prompt.
        TextView prompt = (TextView) this.findViewById(R.id.cpa_title);
        // Appends the contact name to whatever title text the layout already holds.
        prompt.setText(prompt.getText() +" "+this.contactName);
        
        ListView listView = getListView();

		// Only SMS looks up phone numbers; every other channel value looks up email addresses.
		if (this.channel == Channel.SMS) {
            addresses = queryPhoneNumbers(this.contactName);
		}
		else {
            addresses = queryEmailAddresses(this.contactName);
		}
        
        // A single match is returned without ever showing the list.
        if (addresses.size() == 1) {
        	// Only have one entry, this is our contact
        	Intent contactIntent = new Intent();
        	contactIntent.putExtra(ContactPickerActivity.resultExtraKey, addresses.get(0).get("value"));
        	setResult(Activity.RESULT_OK, contactIntent); 
            finish();
        }
        else if (addresses.size() == 0) {
        	// Nothing found, return empty string as the value
        	Intent contactIntent = new Intent();
        	// With no match the result is still RESULT_OK, carrying "" as the value, so the caller
        	// sees success with an empty string rather than a cancel.
        	contactIntent.putExtra(ContactPickerActivity.resultExtraKey, "");
        	setResult(Activity.RESULT_OK, contactIntent); 
            finish();
        }
        else {
	        // The keys map in order to text1 and text2 of the two-line row: the type label on top
	        // and the value below.
	        String[] colTitles = {"type", "value"};
	        SimpleAdapter adapter = new SimpleAdapter(this, 
	                 addresses, 
	                 android.R.layout.simple_list_item_2,
	                 colTitles, 
	                 new int[] { android.R.id.text1, android.R.id.text2 });
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	              // When clicked, return value, and tell the activity we've finished.
	              TwoLineListItem row = (TwoLineListItem) view;
	              // The value is read back from the row's second line. The cast relies on
	              // simple_list_item_2 inflating a TwoLineListItem.
	              String item = (String) row.getText2().getText();
	              Intent contactIntent = new Intent();
	              contactIntent.putExtra(ContactPickerActivity.resultExtraKey, item);
	              setResult(Activity.RESULT_OK, contactIntent);
	              finish();
	            }
	        });
        }
    }

}
