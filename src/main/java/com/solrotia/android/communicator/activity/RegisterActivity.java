/*
 * Lists events from the local DAO, lets the user filter them by name and by start and end dates,
 * and sends a chosen event to an external registration page in the browser. onCreate reads the
 * platform and URL settings and wires the name field and both date buttons, so that every change
 * re-runs the adapter's filter. The filter's FilterQueryProvider calls dao.queryEventsOverview
 * with the typed name plus the current startDate and endDate. Those date strings are shared state:
 * the date listeners set them and every query reads them. A view binder shows a preformatted date
 * string and loads each icon from its URL. Tapping a row asks for confirmation before building the
 * platform-specific URL and finishing.
 */
package com.solrotia.android.communicator.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class RegisterActivity extends ListActivity implements View.OnClickListener {

    SimpleCursorAdapter resultAdapter;
    /**
     * Static and set from resources in each onCreate; it selects how the registration URL is
     * built.
     */
    static String eventPlatform;

    private Resources resources;

    DAO dao;
    EditText nameFilterField;
    /**
     * These hold yyyy-MM-dd strings set by the date listeners; they are null until a date is
     * picked and are passed to every queryEventsOverview call.
     */
    String startDate;
    String endDate;

    /**
     * Today's date, captured in onCreate, is the initial value of both date pickers.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;

    /**
     * Locale.US keeps the digits of the query dates fixed, while displayDateFormat uses the
     * device's default locale for the button text.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM d, yyyy");

    Button startDateButton;
    Button endDateButton;

    String blackbaudDomain;
    String convioRegUrlBase;

    ProgressDialog progressDialog;

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // GregorianCalendar takes the zero-based month just as the picker supplies it, so
            // month index 2 with day 5 is stored as -03-05 and shown as "Mar 5".
            Date start = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
            startDate = isoDateFormat.format(start);
            // The date is stored before re-filtering with the current name text, so the query
            // picks up the new startDate.
            resultAdapter.getFilter().filter(nameFilterField.getText().toString());
            startDateButton.setText(displayDateFormat.format(start));
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Works the same as the start listener, but for endDate and its button.
            Date end = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
            endDate = isoDateFormat.format(end);
            resultAdapter.getFilter().filter(nameFilterField.getText().toString());
            endDateButton.setText(displayDateFormat.format(end));
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dialog ids 0 and 1 map to the start and end pickers in onCreateDialog.
        if (id == IdResources.ra_startDate_btn) {
            showDialog(0);
        } else if (id == IdResources.ra_endDate_btn) {
            showDialog(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();

        eventPlatform = resources.getString(ResourceIds._EVENT_PLATFORM);
        blackbaudDomain = resources.getString(ResourceIds._BLACKBAUD_CUSTOM_DOMAIN);
        convioRegUrlBase = resources.getString(ResourceIds._CONVIO_EVENT_REG_URL_BASE);

        setContentView(LayoutIds.screen_register);

        nameFilterField = (EditText) findViewById(IdResources.ra_filter_by_name);
        nameFilterField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on each keystroke; the filter calls the FilterQueryProvider,
                // which also applies the stored dates.
                resultAdapter.getFilter().filter(s);
            }
        });

        Calendar cal = Calendar.getInstance();
        pickerYear = cal.get(Calendar.YEAR);
        pickerMonth = cal.get(Calendar.MONTH);
        pickerDay = cal.get(Calendar.DAY_OF_MONTH);

        startDateButton = (Button) findViewById(IdResources.ra_startDate_btn);
        endDateButton = (Button) findViewById(IdResources.ra_endDate_btn);
        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);

        // set the behavior for a click on a list item
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> params = new HashMap<String, String>();
                // The row id from the cursor is the event id used in both the analytics event and
                // the registration URL.
                params.put("eventId", Long.toString(id));
                AnalyticsHelper.logEvent(TrackActivity.RegisterSelect, null, params);

                // get user to confirm navigation to external web application
                new AlertDialog.Builder(RegisterActivity.this).setMessage(ResourceIds.ra_confirm_select_dialog_body)
                        .setPositiveButton(ResourceIds.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri registerUri = null;
                                // Each known platform value builds a different URL; any other
                                // value, rallybound included, leaves registerUri null.
                                if (eventPlatform.equals("blackbaud")) {
                                    // For example, event id 42 yields the domain followed by
                                    // /faf/home/waiver.asp?msource=CHANRESE&ievent=42.
                                    registerUri = Uri.parse(blackbaudDomain + "/faf/home/waiver.asp?msource=CHANRESE&ievent=" + id);
                                } else if (eventPlatform.equals("convio")) {
                                    // The $ in each pattern is escaped because it is a regex
                                    // anchor; a base B and id 42 give
                                    // B?fr_id=42&s_src=CHORUS&s_subsrc=CHANRESE.
                                    registerUri = Uri.parse("$CONVIO_EVENT_REG_URL_BASE?fr_id=$EVENT_ID"
                                            .replaceAll("\\$CONVIO_EVENT_REG_URL_BASE", convioRegUrlBase)
                                            .replaceAll("\\$EVENT_ID", Long.toString(id))
                                            .concat("&s_src=CHORUS&s_subsrc=CHANRESE"));
                                } else if (eventPlatform.equals("rallybound")) {
                                    // no registration link for this platform
                                }
                                // Without a link there is nothing to open, and the list stays.
                                if (registerUri == null) {
                                    return;
                                }

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, registerUri);
                                startActivity(browserIntent);
                                // The list screen closes once the browser has been launched.
                                RegisterActivity.this.finish();
                            }
                        }).show();
            }
        });


        dao = new DAO(getApplicationContext());
        int[] toIds = { IdResources.ela_list_item_event_name,
                                    IdResources.ela_list_item_event_date,
                                    IdResources.ela_list_item_icon };
        String[] fromColumns = { "eventName", "eventDate", "remoteIconUrl" };
        // The adapter starts with no cursor; rows arrive through changeCursor after the first load
        // and later through the filter query.
        resultAdapter = new SimpleCursorAdapter(this, LayoutIds.ela_list_item, null, fromColumns, toIds);
        resultAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence nameFilter) {
                // The name text is passed along with whichever dates are stored at that moment, so
                // name and date changes both produce the same kind of query.
                return dao.queryEventsOverview(nameFilter.toString(), startDate, endDate);
            }
        });
        resultAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false lets SimpleCursorAdapter bind the column itself, so the event
                // name, and the date when eventDateString is null, get the default text binding.
                boolean result = false;
                // The cursor must also hold an eventDateString column; its text is shown in place
                // of the raw eventDate.
                int eventDateColIdx = cursor.getColumnIndex("eventDate");
                int remoteIconColIdx = cursor.getColumnIndex("remoteIconUrl");
                if (columnIndex == eventDateColIdx) {
                    int eventDateStringColIdx = cursor.getColumnIndex("eventDateString");
                    if (!cursor.isNull(eventDateStringColIdx)) {
                        ((TextView) view).setText(cursor.getString(eventDateStringColIdx));
                        result = true;
                    }
                } else if (columnIndex == remoteIconColIdx) {
                    ImageView iconView = (ImageView) view.findViewById(IdResources.ela_list_item_icon);
                    String iconUrl = cursor.getString(remoteIconColIdx);
                    // A new RemoteImageLoader is started on every bind, including when a row view
                    // is reused for another event.
                    new RemoteImageLoader(iconView, getApplicationContext(), iconUrl).execute();
                    result = true;
                }
                return result;
            }
        });

        setListAdapter(resultAdapter);

        new com.solrotia.android.communicator.activity.QueryEventsTask(this).execute();
    }

    // cancelable progress dialog; cancelling closes the screen
    ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(ResourceIds.ra_progress_dialog));
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        return dialog;
    }

    private class QueryEventsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The dialog is kept in the activity field so that onPostExecute can dismiss it.
            progressDialog = createProgressDialog();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The query runs with no name filter and whatever dates are set; changeCursor closes
            // any previous cursor.
            Cursor overviewCursor = dao.queryEventsOverview(null, startDate, endDate);
            resultAdapter.changeCursor(overviewCursor);

            // let the user know we may not be loading anything
            if (overviewCursor.isAfterLast()) {
                new AlertDialog.Builder(RegisterActivity.this).setMessage("No events found. Please check that your network connection is functional.").show();
            }

            progressDialog.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 0 and 1 return null. Managed dialogs are created once per id, so each
        // picker reopens on the last date chosen in it.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new DatePickerDialog(this, startDateListener, pickerYear, pickerMonth, pickerDay);
                break;
            case 1:
                dialog = new DatePickerDialog(this, endDateListener, pickerYear, pickerMonth, pickerDay);
                break;
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is logged on every resume, not only when it is first created.
        AnalyticsHelper.logScreen("register");
    }
}
