/*
 * Robolectric tests that drive the dashboard through each ask flow and check the intents it
 * starts, the templates it fills, the badges it awards and what StandInServer receives. setUp
 * clears the server, runs background work inline, installs the Contacts provider, opens the
 * dashboard and dismisses its co-pilot offer, so every test begins on the dashboard for event 42.
 * Each flow is driven by hand: the test reads the intent an activity started, builds the next
 * activity from it, and feeds results back with receiveResult.
 */
package com.solrotia.android.communicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import com.facebook.widget.WebDialog;
import com.solrotia.android.communicator.activity.AfterCallActivity;
import com.solrotia.android.communicator.activity.ChannelChooserActivity;
import com.solrotia.android.communicator.activity.ContactPickerActivity;
import com.solrotia.android.communicator.activity.CopilotConfigActivity;
import com.solrotia.android.communicator.activity.DashboardActivity;
import com.solrotia.android.communicator.activity.LinkedInActivity;
import com.solrotia.android.communicator.activity.PhoneChannelActivity;
import com.solrotia.android.communicator.activity.PostToFacebookActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.linkedin.LinkedInLoginDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/** Asking from the dashboard by every channel (e-mail, SMS, Twitter, phone, Facebook, LinkedIn), and the Facebook co-pilot. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

	/**
	 * The Robolectric application, used for the DAO reads, the string resources and the
	 * shared-preference checks.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Saved when the test is constructed, so that restoreZone can undo the zone change made by the
	 * e-mail and SMS test.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private DashboardActivity dashboard;
	/**
	 * Read from the database once in setUp. Tests compare its links and templates with what the
	 * screens send, and one test edits and saves it.
	 */
	private Event event;

	/** The phone's address book: Grace has a mobile and two e-mail addresses. */
	public static final class Contacts extends ContentProvider {
		/**
		 * Each row is {id, name, number or address, type}, and query maps these onto whatever
		 * column names the app asks for.
		 */
		private static final Object[][] PHONES = {{7L, "Grace Hopper", "555-0201", Phone.TYPE_MOBILE}};
		private static final Object[][] EMAILS = {{8L, "Grace Hopper", "grace@example.org", Email.TYPE_HOME},
				{9L, "Grace Hopper", "g.hopper@navy.example", Email.TYPE_WORK}};

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone URIs, including those with an id appended, read the phone rows, and every
			// other URI reads the e-mail rows.
			boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
			MatrixCursor rows = new MatrixCursor(projection);
			for (Object[] row : phones ? PHONES : EMAILS) {
				Map<String, Object> r = new HashMap<>();
				r.put(Phone._ID, row[0]);
				r.put(Phone.DISPLAY_NAME, row[1]);
				r.put(phones ? Phone.NUMBER : Email.DATA, row[2]);
				r.put(Phone.TYPE, row[3]);
				// The column name is the part of the selection before the first =, so "_id = ?"
				// gives "_id". A row is kept only if its value for that column, as a string,
				// equals the first argument, so row id 7 matches {"7"}. A null selection would
				// throw here.
				String key = selection.replaceFirst("\\s*=.*", "");
				if (!String.valueOf(r.get(key)).equals(args[0])) continue;
				Object[] values = new Object[projection.length];
				// Columns that the app projects but the row lacks come back as null.
				for (int i = 0; i < projection.length; i++) values[i] = r.get(projection[i]);
				rows.addRow(values);
			}
			return rows;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// Background work runs on the calling thread, so tests only need to idle the main looper
		// to see a task's result.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Registers Contacts under the contacts authority so that the phone and contact pickers
		// query these rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Event 42 is read only after the dashboard has opened, from the same database the
		// dashboard uses.
		dashboard = DashboardTest.openDashboard().get();
		event = new DAO(context).getEvent(42);
		// the co-pilot offer the dashboard opens with: "Skip"
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@After
	public void restoreZone() {
		// Only the default zone is restored here. StandInServer is cleared at the start of each
		// test instead.
		TimeZone.setDefault(zone);
	}

	/** Taps a purpose on the dashboard and a channel on the chooser it opens; returns what the dashboard starts. */
	private Intent ask(int purposeButton, int channelButton) {
		dashboard.findViewById(purposeButton).performClick();
		// The dashboard opens the chooser for a result, and that intent is used to build the
		// chooser activity.
		Intent chooserIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(ChannelChooserActivity.class, chooserIntent).setup().get();
		chooser.findViewById(channelButton).performClick();
		// One tap must end the chooser. Its result code and intent are then handed back to the
		// dashboard by hand.
		assertTrue(chooser.isFinishing());
		shadowOf(dashboard).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// Lets the work the dashboard posts to the main looper run before its started activity is
		// read.
		ShadowLooper.idleMainLooper();
		return shadowOf(dashboard).getNextStartedActivity();
	}

	private String body(Message.Purpose purpose, Message.Channel channel) {
		return event.findMessage(channel, purpose, Message.Trigger.NONE).body;
	}

	private static String earned() throws Exception {
		return DashboardTest.earned();
	}

	@Test
	public void requestByEmailAndSmsCarriesTheFilledTemplatesAndEarnsChannelAndTimeBadges() throws Exception {
		// the device clock at noon, on whatever day it is
		int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// For example, at 09:00 UTC the offset is 3, which gives GMT+03:00 and a local time of
		// 12:00. At 23:00 UTC the offset is -11, which gives GMT-11:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset)));
		// Read after the zone change, so it is the local day at noon, which decides the weekend
		// badge.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		Intent mail = ask(R.id.da_request_donations_btn, R.id.cc_email_btn);
		// E-mail goes out as a chooser that wraps an ACTION_SEND of type message/rfc822.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("Help me reach my goal", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(event.personalPageEmailUrl, event.personalPageEmailUrl.startsWith("http://bit.ly/"));
		assertEquals("I am walking in Heart Walk 2027. Please give here: " + event.personalPageEmailUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		// Badge 12 needs both e-mail and text, so it is absent after e-mail alone. The commas stop
		// ",12," from matching a longer id such as 120.
		assertFalse(earned().contains(",12,"));

		Intent sms = ask(R.id.da_request_donations_btn, R.id.cc_sms_btn);
		assertEquals("sms:", sms.getDataString());
		assertEquals("Please support my walk: " + event.personalPageSmsUrl, sms.getStringExtra("sms_body"));

		// Each channel used is recorded as a true flag in the TcUserActions preferences.
		assertTrue(context.getSharedPreferences("TcUserActions-4001", 0).getBoolean("Email", false));
		assertTrue(context.getSharedPreferences("TcUserActions-4001", 0).getBoolean("Text", false));
		// SHOWMAN (12): e-mail and text, the skin's rule; at noon WEEKENDWARRIOR (9) on Sunday/Saturday, else PUNCHTHECLOCK (10)
		String earned = earned();
		assertTrue(earned, earned.contains(",12,"));
		boolean weekend = day == Calendar.SUNDAY || day == Calendar.SATURDAY;
		assertTrue(earned, earned.contains(weekend ? ",9," : ",10,") && !earned.contains(weekend ? ",10," : ",9,"));
	}

	@Test
	public void recruitByTwitterGoesToTheTwitterAppOrItsStorePage() {
		Intent store = ask(R.id.da_recruit_btn, R.id.cc_twitter_btn);
		// With no app resolving a plain-text ACTION_SEND, the flow sends the user to the store
		// page and shows a toast.
		assertEquals("market://details?id=com.twitter.android", store.getDataString());
		assertEquals("Please install a Twitter client", ShadowToast.getTextOfLatestToast());

		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		twitter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
		// Registers a Twitter composer for text/plain sends, so the second ask resolves to it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		Intent tweet = ask(R.id.da_recruit_btn, R.id.cc_twitter_btn);
		assertEquals("com.twitter.android.composer.ComposerActivity", tweet.getComponent().getClassName());
		assertEquals(body(Message.Purpose.RECRUIT, Message.Channel.TWITTER), tweet.getStringExtra(Intent.EXTRA_TEXT));
		// The recruit tweet carries the team-page Twitter link rather than the personal one.
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT), tweet.getStringExtra(Intent.EXTRA_TEXT).contains(event.teamPageTwitterUrl));
	}

	@Test
	public void phoneCallThenFollowUpByEmailAndTextToTheContactsPicked() throws Exception {
		Intent phone = ask(R.id.da_request_donations_btn, R.id.cc_phone_btn);
		assertEquals(PhoneChannelActivity.class.getName(), phone.getComponent().getClassName());
		PhoneChannelActivity caller = Robolectric.buildActivity(PhoneChannelActivity.class, phone).setup().get();
		// The phone screen opens a contact pick at once. The result hands back row 7, the only
		// phone contact.
		Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
		ShadowLooper.idleMainLooper();
		// Cleared so that the activities read next are only those started by confirming the call.
		shadowOf(caller).clearNextStartedActivities();
		// Confirms the call in the dialog shown after the pick.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// the after-call screen first, beneath the call (Robolectric hands back the latest first)
		Intent call = shadowOf(caller).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		Intent afterCall = shadowOf(caller).getNextStartedActivity();
		assertEquals(AfterCallActivity.class.getName(), afterCall.getComponent().getClassName());
		// The number comes from the picked contact row.
		assertEquals("tel:555-0201", call.getDataString());
		// The phone screen ends once both the call and the after-call screen have been started.
		assertTrue(caller.isFinishing());
		// the call was logged as a phone ask: OPERATOR (13)
		assertTrue(earned(), earned().contains(",13,"));

		// after the call: e-mail, Grace has two addresses, the second is picked
		AfterCallActivity after = Robolectric.buildActivity(AfterCallActivity.class, afterCall).setup().get();
		// The after-call screen takes the contact's name from the intent the phone screen built.
		assertEquals("Follow up your call with Grace Hopper by text or e-mail.", DashboardTest.text(after, R.id.aca_instruct));
		after.emailButtonPressed(null);
		Intent pickMail = shadowOf(after).getNextStartedActivityForResult().intent;
		ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pickMail).setup().get();
		ListView list = picker.getListView();
		// Lays out the list rows so that the count and the item click work.
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// Position 1 is the second e-mail row, the work address.
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		shadowOf(after).receiveResult(pickMail, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The follow-up again goes out as a chooser wrapping the send intent.
		Intent send = shadowOf(after).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"g.hopper@navy.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The follow-up reuses the request e-mail template and its personal-page e-mail link.
		assertEquals("I am walking in Heart Walk 2027. Please give here: " + event.personalPageEmailUrl, send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(after.isFinishing());

		// or by text: one mobile number, taken at once
		after = Robolectric.buildActivity(AfterCallActivity.class, afterCall).setup().get();
		after.textButtonPressed(null);
		Intent pickPhone = shadowOf(after).getNextStartedActivityForResult().intent;
		picker = Robolectric.buildActivity(ContactPickerActivity.class, pickPhone).setup().get();
		// With a single mobile number, the picker returns it and finishes during setup without
		// showing a list.
		assertTrue(picker.isFinishing());
		shadowOf(after).receiveResult(pickPhone, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent text = shadowOf(after).getNextStartedActivity();
		assertEquals("555-0201", text.getStringExtra("address"));
		assertEquals("Please support my walk: " + event.personalPageSmsUrl, text.getStringExtra("sms_body"));
	}

	/** The event holds no request e-mail: the follow-up still goes to the address picked, with no text. */
	@Test
	public void followUpWithoutAMessageForTheChannelOpensAnEmptyEmail() {
		// Built directly with the three extras the phone screen passes, which skips the call.
		AfterCallActivity after = Robolectric.buildActivity(AfterCallActivity.class, new Intent(context, AfterCallActivity.class)
				.putExtra(context.getString(R.string._EXTRA_PHONE_NAME), "Grace Hopper")
				.putExtra(context.getString(R.string._EXTRA_PHONE_EVENT_ID), 42)
				.putExtra(context.getString(R.string._EXTRA_PHONE_MESSAGE_TYPE), "REQUEST_DONATIONS")).setup().get();
		// The template is removed after the screen opens and still affects the e-mail, so the
		// template is read when the e-mail is built.
		event.messages.removeIf(m -> m.purpose == Message.Purpose.REQUEST_DONATIONS && m.channel == Message.Channel.EMAIL);
		event.save(new DAO(context));
		after.emailButtonPressed(null);
		// The contact picker is skipped, and its result extra is supplied directly.
		shadowOf(after).receiveResult(shadowOf(after).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(context.getString(R.string._EXTRA_CONTACT_PICKER_RESULT), "grace@example.org"));
		Intent send = shadowOf(after).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"grace@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// With no template there is no body extra at all, not even an empty string.
		assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The screen is recreated (say, turned) while the contact picker is open: the text still goes out. */
	@Test
	public void followUpByTextSurvivesTheScreenBeingRecreated() {
		ActivityController<AfterCallActivity> after = Robolectric.buildActivity(AfterCallActivity.class, new Intent(context, AfterCallActivity.class)
				.putExtra(context.getString(R.string._EXTRA_PHONE_NAME), "Grace Hopper")
				.putExtra(context.getString(R.string._EXTRA_PHONE_EVENT_ID), 42)
				.putExtra(context.getString(R.string._EXTRA_PHONE_MESSAGE_TYPE), "REQUEST_DONATIONS")).setup();
		after.get().textButtonPressed(null);
		Intent pick = shadowOf(after.get()).getNextStartedActivityForResult().intent;
		// Destroys and rebuilds the activity while the pick is pending. The result then goes to
		// the new instance, which must still know the event and purpose.
		after.recreate();
		shadowOf(after.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(context.getString(R.string._EXTRA_CONTACT_PICKER_RESULT), "555-0201"));
		Intent text = shadowOf(after.get()).getNextStartedActivity();
		assertEquals("555-0201", text.getStringExtra("address"));
		// The body is the request SMS template, which shows that the event and purpose survived
		// the rebuild.
		assertEquals("Please support my walk: " + event.personalPageSmsUrl, text.getStringExtra("sms_body"));
	}

	@Test
	public void facebookPostShowsTheFeedDialogWithTheEventsLinkAndReportsThePost() {
		Intent post = ask(R.id.da_request_donations_btn, R.id.cc_facebook_btn);
		PostToFacebookActivity fb = Robolectric.buildActivity(PostToFacebookActivity.class, post).setup().get();
		// The feed dialog opens when the screen starts, without any button tap.
		WebDialog feed = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(feed.isShowing());
		// The link is the personal page with the Facebook channel code appended as msource. It
		// uses & because the page URL already has a query.
		assertEquals(event.personalPageUrl + "&msource=CHANDOFB", feed.getParameters().getString("link"));
		assertEquals(body(Message.Purpose.REQUEST_DONATIONS, Message.Channel.FACEBOOK), feed.getParameters().getString("description"));
		assertEquals(event.findMessage(Message.Channel.FACEBOOK, Message.Purpose.REQUEST_DONATIONS, Message.Trigger.NONE).subject,
				feed.getParameters().getString("name"));
		// the event's own Facebook image (v1 graphics)
		assertEquals("https://api.service.example/graphics/4001_fb.png", feed.getParameters().getString("picture"));
		// Acts as the user posting from the dialog, after which the screen shows a toast and
		// finishes.
		feed.share();
		assertEquals("Message Posted!", ShadowToast.getTextOfLatestToast());
		assertTrue(fb.isFinishing());
		assertTrue(context.getSharedPreferences("TcUserActions-4001", 0).getBoolean("Facebook", false));
	}

	@Test
	public void facebookPostWithoutExtrasEndsTheScreen() {
		// Clears the dialogs left by setUp, so a null latest dialog shows that none was opened
		// here.
		ShadowDialog.reset();
		// Started without any intent or extras.
		PostToFacebookActivity fb = Robolectric.buildActivity(PostToFacebookActivity.class).setup().get();
		assertTrue(fb.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void linkedInSignInThroughTheDialogThenShareThePostsTheLink() throws Exception {
		Intent share = ask(R.id.da_request_donations_btn, R.id.cc_linkedin_btn);
		LinkedInActivity li = Robolectric.buildActivity(LinkedInActivity.class, share).setup().get();
		// Lets the sign-in dialog, which is shown through the main looper, appear.
		ShadowLooper.idleMainLooper();
		Dialog login = null;
		// Keeps the last LinkedIn sign-in dialog, because the shown list also holds other dialogs
		// such as the co-pilot offer.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LinkedInLoginDialog) login = d;
		WebView page = (WebView) login.findViewById(R.id.linkedin_webView);
		String authorize = shadowOf(page).getLastLoadedUrl();
		assertTrue(authorize, authorize.startsWith("https://www.linkedin.com/uas/oauth/authorize?oauth_token="));

		// the user signs in on LinkedIn's page; it sends the browser to the callback URL
		HttpURLConnection form = (HttpURLConnection) new URL(authorize + "&session_key=alice&session_password=walk4hearts").openConnection();
		form.setInstanceFollowRedirects(false);
		String callback = form.getHeaderField("Location");
		assertTrue(callback, callback.startsWith(context.getString(R.string.LINKEDIN_OAUTH_CALLBACK_URL)));
		// The dialog's WebViewClient must intercept the callback URL (return true), which
		// completes the sign-in and closes the dialog.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		ShadowLooper.idleMainLooper();
		assertFalse(login.isShowing());

		((EditText) li.findViewById(R.id.lia_status_update)).setText("Please help me reach my goal");
		li.findViewById(R.id.lia_post_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(li.isFinishing());
		// StandInServer.dump lists what the server received, and exactly one share was posted.
		JSONArray shares = new JSONObject(StandInServer.dump()).getJSONArray("shares");
		assertEquals(1, shares.length());
		String xml = shares.getJSONObject(0).getString("share");
		// The share is XML, so the & in the link appears as &amp;, and the LinkedIn channel code
		// is appended as msource.
		assertTrue(xml, xml.contains("Please help me reach my goal") && xml.contains(event.personalPageUrl.replace("&", "&amp;") + "&amp;msource=CHANDOLI"));
	}

	@Test
	public void copilotListsTheScheduledPostsAndSavesTheChoiceToTheServiceAndLocally() throws Exception {
		dashboard.findViewById(R.id.da_fbcopilot_btn).performClick();
		// The co-pilot screen is built from the intent the dashboard started.
		CopilotConfigActivity copilot = Robolectric.buildActivity(CopilotConfigActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		// Lets the screen finish loading before the list is read.
		ShadowLooper.idleMainLooper();
		ListView list = copilot.getListView();
		// the event's Facebook co-pilot posts, by the day they go out; all on as the service sent them
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			Message m = (Message) list.getItemAtPosition(i);
			// Rows are ordered by trigger: TM60, then TM30, then TM5.
			assertEquals(new Message.Trigger[] {Message.Trigger.TM60, Message.Trigger.TM30, Message.Trigger.TM5}[i], m.trigger);
			assertTrue(m.enabled);
		}
		View saveBar = copilot.findViewById(R.id.actionbarsavecancel);
		// The save bar stays hidden until something changes.
		assertEquals(View.GONE, saveBar.getVisibility());

		// None, then cancel: the stored choice comes back
		copilot.findViewById(R.id.cp_none_button).performClick();
		assertFalse(((Message) list.getItemAtPosition(0)).enabled);
		assertEquals(View.VISIBLE, saveBar.getVisibility());
		// Cancel hides the bar and restores each row's enabled flag from the stored event.
		copilot.findViewById(R.id.cp_actionbar_cancel_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, saveBar.getVisibility());
		assertTrue(((Message) list.getItemAtPosition(0)).enabled);

		// None, then the 30-days row's own button back on, and save
		copilot.findViewById(R.id.cp_none_button).performClick();
		// Lays out the rows so that row 1's own button can be tapped.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.cp_list_item_select_btn).performClick();
		assertTrue(((Message) list.getItemAtPosition(1)).enabled);
		// Save runs CopilotSaveTask, which hides the bar only when both the server save and the
		// local save succeed.
		copilot.findViewById(R.id.cp_actionbar_save_btn).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(View.GONE, saveBar.getVisibility());
		JSONArray saved = new JSONObject(StandInServer.dump()).getJSONArray("copilot");
		assertEquals(1, saved.length());
		JSONObject fbcopilot = saved.getJSONObject(0).getJSONObject("fbcopilot");
		// The server receives en 1 and only the trigger left on, written in lower case.
		assertEquals(1, fbcopilot.getInt("en"));
		assertEquals("[\"tm30\"]", fbcopilot.getJSONArray("triggers").toString());
		assertEquals("stand-in-access-token", fbcopilot.getString("token"));
		Event stored = new DAO(context).getEvent(42);
		// The local copy marks the co-pilot as active, with TM60 off and TM30 on.
		assertTrue(stored.copilotActive);
		assertFalse(stored.findMessage(Message.Channel.FACEBOOK, Message.Purpose.COPILOT, Message.Trigger.TM60).enabled);
		assertTrue(stored.findMessage(Message.Channel.FACEBOOK, Message.Purpose.COPILOT, Message.Trigger.TM30).enabled);
	}
}
