/*
 * Lets the user pick a phone contact, shows a dialog with the text to read, and places the call.
 * onCreate reads the extra keys and the request code from resources, takes the event id, purpose
 * and message body from the launching intent, picks the intro text by purpose, and then launches
 * the contact picker. onActivityResult looks up the picked row's name and number and shows dialog
 * 1000, whose HTML joins the intro (with <NAME> replaced by the contact name) and the body.
 * Choosing to call starts AfterCallActivity with the name, event id and purpose, then the call
 * intent; the call, cancel and dismiss paths of the dialog all finish this screen.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import com.solrotia.android.communicator.IntegerResources;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.StyleIds;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.util.AnalyticsHelper;

public class PhoneChannelActivity extends Activity {
    int eventId;
    String contactName;
    String contactPhone;
    Resources resources;

    // message body from the intent, intro text from resources
    private String messageBody;
    private String introText;

    /**
     * Set in onCreate from the purpose extra; its name() is passed on to AfterCallActivity, where
     * valueOf can rebuild the same constant.
     */
    Message.Purpose purpose;

    // extra keys and request code, read from resources in onCreate
    private static int contactPickerRequestCode;
    /**
     * These keys are static, so all instances share them, and each onCreate rewrites them from
     * resources; they hold values only after an onCreate has run.
     */
    static String eventIdExtraKey;
    static String nameExtraKey;
    private static String bodyExtraKey;
    static String messageTypeExtraKey;

    // intent for the screen shown after the call
    Intent createAfterCallIntent() {
        // Depends on contactName and purpose, so it is valid only after onCreate and after a
        // contact has been picked.
        Intent intent = new Intent(this, AfterCallActivity.class);
        intent.putExtra(nameExtraKey, contactName);
        intent.putExtra(eventIdExtraKey, eventId);
        intent.putExtra(messageTypeExtraKey, purpose.name());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is checked before the request code, so a cancel from any request ends
        // the screen, since nothing can be shown without a contact.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == RESULT_OK) {
            if (requestCode == contactPickerRequestCode) {
                try {
                    // row id of the picked phone entry
                    String phoneRowId = intent.getData().getLastPathSegment();

                    // The picker returns a content URI whose last segment is the Phone row _ID;
                    // querying Phone.CONTENT_URI with that id as the only selection argument gives
                    // the contact's display name and number.
                    String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
                    String where = Phone._ID + "=?";
                    Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, projection, where, new String[] { phoneRowId },
                            null);

                    int nameIdx = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                    int numberIdx = cursor.getColumnIndex(Phone.NUMBER);
                    // If no row matches, no dialog is shown.
                    if (cursor.moveToFirst()) {
                        contactName = cursor.getString(nameIdx);
                        contactPhone = cursor.getString(numberIdx);
                        showDialog(1000);
                    }
                    cursor.close();
                } catch (Exception e) {
                    // Any exception during the lookup is only logged; no dialog is shown and the
                    // screen is not finished here.
                    Log.e("PhoneChannelActivity", e.getMessage());
                }
            } else {
                Log.e("PhoneChannelActivity", "Unknown requestCode: "+requestCode);
            }
        } else {
            Log.e("PhoneChannelActivity", "Unknown resultCode: "+resultCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.logScreen("phone");

        resources = getResources();

        // RETRIEVE INTENT AND EXTRAS
        Intent intent = getIntent();

        bodyExtraKey = resources.getString(ResourceIds._EXTRA_PHONE_BODY);
        nameExtraKey = resources.getString(ResourceIds._EXTRA_PHONE_NAME);
        eventIdExtraKey = resources.getString(ResourceIds._EXTRA_PHONE_EVENT_ID);
        messageTypeExtraKey = resources.getString(ResourceIds._EXTRA_PHONE_MESSAGE_TYPE);

        contactPickerRequestCode = resources.getInteger(IntegerResources._CONTACT_PICKER_REQUEST_CODE);

        eventId = intent.getIntExtra(eventIdExtraKey, 0);

        // valueOf throws if the extra is missing or does not name a Purpose constant, so callers
        // must pass a Purpose name.
        purpose = Message.Purpose.valueOf(intent.getStringExtra(messageTypeExtraKey));
        messageBody = intent.getStringExtra(bodyExtraKey);
        // Each handled purpose maps to its own intro string, which is later searched for the
        // <NAME> placeholder.
        switch (purpose) {
            case RECRUIT:
                introText = resources.getString(ResourceIds.pca_intro_recruit);
                break;
            case REQUEST_DONATIONS:
                introText = resources.getString(ResourceIds.pca_intro_request);
                break;
            case SEND_REMINDERS:
                introText = resources.getString(ResourceIds.pca_intro_remind);
                break;
        }

        // The picker is launched from onCreate, so choosing a contact is the first visible step;
        // its result arrives in onActivityResult under contactPickerRequestCode.
        startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), contactPickerRequestCode);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1000:
                WebView bodyView = new WebView(getApplicationContext());

                // For example, the intro "Hi <NAME>" and the contact "Ann" give <p>Hi Ann</p>,
                // followed by the message body, which is inserted as raw HTML.
                String bodyHTML = "<html><body>" +
                        "<p>" + introText.replace("<NAME>", contactName) + "</p>" +
                        messageBody +
                        "</body></html>";

                bodyView.loadData(bodyHTML, "text/html", null);

                // The dialog is built and shown right here, and each of its three listeners ends
                // by finishing the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.Theme_Dialog));
                builder.setTitle(ResourceIds.pca_title).setView(bodyView)
                        .setPositiveButton(ResourceIds.pca_callnow, new CallNowListener())
                        .setNegativeButton(ResourceIds.pca_cancel, new FinishOnClickListener())
                        .setOnCancelListener(new CancelFinishListener()).show();
                break;
        }
        return super.onCreateDialog(id);
    }

    // dialog click listeners
    private class CallNowListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The after-call screen is started before the call intent, so the call activity is
            // stacked above it and it remains once this activity finishes.
            startActivity(createAfterCallIntent());
            // ACTION_CALL dials at once rather than opening the dialer; the stored number is
            // appended to tel: as it is.
            Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactPhone));
            startActivityForResult(i, 1);
            dialog.dismiss();
            finish();
        }
    }

    private class FinishOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    private class CancelFinishListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }
}
