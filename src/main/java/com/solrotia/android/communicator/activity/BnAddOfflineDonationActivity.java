package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;

/**
 * Form for entering offline cash and check amounts for one student. Saving runs DonationTotalTask.
 */
public class BnAddOfflineDonationActivity extends Activity implements View.OnClickListener
{
    //Extras
    int studentId, tcaPosition;
    String tcaPositionKey, totalCollectedKey;    
    
    //Members
    ProgressDialog progressDialog;
    //Views
    private Button saveButton, cancelButton;
    EditText cashAmountField, checksAmountField;
    
    // Builds a progress dialog that cannot be cancelled by the user
    static ProgressDialog createProgressDialog(BnAddOfflineDonationActivity activity)
    {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(ResourceIds.baod_progress_dialog));
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        return dialog;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    
        setContentView(LayoutIds.screen_bn_addofflinedonation);
    
        //Get the student id and list position from the extras
        Resources res = getResources();
        tcaPositionKey = res.getString(ResourceIds._EXTRA_TCA_POSITION);
        totalCollectedKey = res.getString(ResourceIds._EXTRA_BN_TOTAL_COLLECTED);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
            // Both values stay 0 when the screen is opened without extras.
            studentId = extras.getInt(res.getString(ResourceIds._EXTRA_BN_STUDENT_ID));
            tcaPosition = extras.getInt(tcaPositionKey);
        }
        
        //Sets click listeners
        saveButton = (Button) findViewById(IdResources.baod_save_btn);
        saveButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(IdResources.baod_cancel_btn);
        cancelButton.setOnClickListener(this);
        
        //Gets references to EditText views
        cashAmountField = (EditText) findViewById(IdResources.baod_cash_amt);
        checksAmountField =  (EditText) findViewById(IdResources.baod_checks_amt);
    }
    
    @Override
    public void onClick(View v) 
    {
        //Figures out what button was pressed
        int id = v.getId();
        if (id == IdResources.baod_save_btn) 
        {
            //Starts up a task to save the donation amounts
            // Each press of Save starts a new task. Nothing here blocks a second press.
            new DonationTotalTask(this).execute();
        } else if (id == IdResources.baod_cancel_btn) 
        {
            //Finishes the activity with no data being passed back
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

    }
}
