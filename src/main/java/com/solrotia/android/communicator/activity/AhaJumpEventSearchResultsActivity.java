/*
 * Shows a list of jump teams from the local database, lets the user narrow it by typing, and opens
 * the chosen team's registration waiver in a browser. The adapter starts with no cursor. Each
 * change in the filter field goes to the adapter's filter, whose query provider asks the shared
 * DAO for matching teams, and the resulting cursor replaces the list contents. Tapping a row reads
 * the event and team ids from that row, logs an analytics event, starts a view intent for the
 * waiver page and finishes with RESULT_OK. A JumpTeamSearchTask is started with this activity once
 * the adapter is in place.
 */
package com.solrotia.android.communicator.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.util.AnalyticsHelper;

import java.util.HashMap;

public class AhaJumpEventSearchResultsActivity extends ListActivity 
{
    private String schoolNameKey;
    private String stateKey;

    private EditText filterField;

    //Searching members
    SimpleCursorAdapter m_adapter;
    DAO m_dao;
    ProgressDialog m_ProgressDialog = null;
    String schoolName;
    String state;
    String searchKey;

    // Builds a cancelable progress dialog; cancelling it closes the screen
    static ProgressDialog createProgressDialog(AhaJumpEventSearchResultsActivity activity)
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(ResourceIds.ajesra_progress_dialog));
        // Indeterminate because no progress amount is reported, so only a spinner is shown.
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new CancelFinishListener(activity));
        return dialog;
    }

    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

        // Get the information sent over from the calling activity
        Resources res = getResources();
        schoolNameKey = res.getString(ResourceIds._EXTRA_SCHOOL_NAME);
        stateKey = res.getString(ResourceIds._EXTRA_STATE);   
        searchKey = res.getString(ResourceIds.ajesra_search_key); 

        // With no extras at all, schoolName and state stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            schoolName = extras.getString(schoolNameKey);
            state = extras.getString(stateKey);
        }

        setContentView(LayoutIds.screen_ahajumpeventsearchresults);
        filterField = (EditText) findViewById(IdResources.ajesra_filter);
        filterField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Runs on every edit of the field. m_adapter is assigned further down in onCreate,
                // which finishes before any user edit can reach this line. The filter runs the
                // query below off the main thread and then swaps in the new cursor.
                m_adapter.getFilter().filter(s);
            }

        });



        // And item selection listener
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
            {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
                {
                    // For a cursor adapter the item is the shared cursor moved to this row, so its
                    // columns must be read here, before anything moves it again.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    int eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("eventId", Long.toString(eventId));                      
                    AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.RegisterSelect, null, params);
                    // The team id from the same row goes in as the jt parameter, and the event id
                    // as ievent.
                    Uri uri = Uri.parse("http://www.kintera.org/faf/home/waiver.asp?msource=CHANRESE&ievent=" 
                                        + eventId  
                                        + "&lis=0&jt=" 
                                        + cursor.getInt(cursor.getColumnIndex("teamId")));
                    
                    // Pass the result back and end the activity
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    
                    // The browser runs as its own activity, so finishing this screen does not
                    // close the waiver page.
                    setResult(RESULT_OK);
                    finish();
                }
            });


        //Set the data access oject
        m_dao = new DAO(getApplicationContext());
        int[] to = new int[] { IdResources.ajesra_list_item_line_1, IdResources.ajesra_list_item_line_2, IdResources.ajesra_list_item_line_3 };

        String[] from = new String[] {"schoolName", "cityStateZip", "teamLeader"};

        // Created with a null cursor, so the list is empty until a cursor is supplied.
        m_adapter = new SimpleCursorAdapter(this, LayoutIds.ajesra_list_item, null, from, to);
        m_adapter.setFilterQueryProvider(new FilterQueryProvider()
        {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // Gets the filter text as typed; an emptied field gives an empty string.
                return m_dao.queryTeamSearch(constraint.toString());
            }
        });

        setListAdapter(m_adapter);
        new JumpTeamSearchTask(this).execute();
    }    

    @Override
    public void onResume() 
    {
        super.onResume();
        // Logs a screen view each time the screen comes to the front, not only on first creation.
        AnalyticsHelper.logScreen("register");
    }
}
