package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.solrotia.android.communicator.activity.DashboardActivity;
import com.solrotia.android.communicator.activity.GiveNowActivity;
import com.solrotia.android.communicator.activity.InfoChooserActivity;
import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.activity.UserLoginActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import com.solrotia.android.communicator.util.GcmIntentService;
import com.solrotia.android.communicator.util.Skin;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.server.StandInServer;

/** The dashboard of alice's Heart Walk (stubs/server-data.json): progress, refresh, push alerts, info and give now. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * The Robolectric application: the screens write to the same database and shared preferences,
	 * so the tests can read those values back through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// the screens' tasks run in turn: each result is bound before the next step
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** Signed in (the event stored as the login task stores it), launched, the dashboard opened and loaded from the stand-ins. */
	static ActivityController<DashboardActivity> openDashboard() {
		// Row id 42 for event 4001; later tests read the stored event back with DAO.getEvent(42).
		LauncherRoutingTest.storeEvent(42, 4001);
		// The launch is shared with tests that reopen the dashboard without storing the event
		// again.
		return launch();
	}

	private static ActivityController<DashboardActivity> launch() {
		// The launcher is built only to capture the intent it starts. That intent carries the
		// extras the dashboard reads, so the dashboard opens exactly as the launcher would open
		// it.
		Intent next = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
		ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup();
		// Runs the work the load tasks posted to the main thread (view binding, dialogs), so
		// callers get a fully loaded screen.
		ShadowLooper.idleMainLooper();
		return dashboard;
	}

	static String text(Activity a, int id) {
		// Fails with a ClassCastException if the id is not a TextView, and with a
		// NullPointerException if the id is not in the current layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The badges the stand-in holds for alice on the Heart Walk. */
	static String earned() throws Exception {
		JSONArray rows = new JSONObject(StandInServer.dump()).getJSONArray("earned");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.getInt("event") == 4001 && r.getInt("supporter") == 1001) out.append(",").append(r.getInt("badge"));
		}
		// The ids are wrapped in commas on both sides, for example ",1,2,30,17,". A test can then
		// look for ",7," without also matching 17.
		return out.append(",").toString();
	}

	@Test
	public void dashboardShowsTheEventProgressStepsBadgesAndTheCopilotOffer() throws Exception {
		DashboardActivity da = openDashboard().get();

		assertEquals("Heart Walk 2027", text(da, R.id.da_event_name));
		// the skin's alternative date line: donations 100 + 50 + 25 of a 500 goal
		assertEquals("Apr 18, 2027: $175 raised of $500", text(da, R.id.da_event_date));
		assertEquals("3", text(da, R.id.da_donation_count));
		// The resource entry name is the assertion message, so a failure names the button that is
		// hidden.
		for (int id : new int[] {R.id.da_request_donations_btn, R.id.da_send_reminders_btn, R.id.da_recruit_btn,
				R.id.da_give_now_btn, R.id.da_thank_donor_btn_wrap, R.id.da_fbcopilot_btn, R.id.da_person_btn})
			assertEquals(da.getResources().getResourceEntryName(id), View.VISIBLE, da.findViewById(id).getVisibility());
		// three different donors: JETSETTER (17) awarded on the app's service; GOODSTART and CLOSER were held already
		assertEquals(",1,2,30,17,", earned());
		// the co-pilot is on for this event and nothing is scheduled yet
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The co-pilot offer is the latest dialog the dashboard showed while it loaded.
		assertEquals("Schedule Facebook Posts", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click handler starts the next activity through posted work, so the looper is idled
		// before the started intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals("com.solrotia.android.communicator.activity.CopilotConfigActivity",
				shadowOf(da).getNextStartedActivity().getComponent().getClassName());
	}

	/** "Stop Asking" on the co-pilot offer is kept with the event: the dashboard opened again from the launcher offers nothing. */
	@Test
	public void stopAskingEndsTheCopilotOffer() {
		openDashboard();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button is the offer's "Stop Asking" choice.
		offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		// Forgets the first dashboard's dialog, so the null check below sees only dialogs shown by
		// the second dashboard.
		ShadowAlertDialog.reset();
		// Reuses the event already stored, together with the choice just saved for it.
		launch();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refreshShowsTheStandInsNewFiguresSavedWithShortLinks() throws Exception {
		DashboardActivity da = openDashboard().get();
		// A 400 gift raises the total from 175 to 575, past the 500 goal. Its source is a third
		// channel next to the existing ones, and it is over 100.
		StandInServer.add("donations", "{id: 90100, event: 4001, user: 1001, first: 'Rita', last: 'Levi', email: 'rita@example.org',"
				+ " amount: 400, date: '2026-12-14T10:00:00+0000', source: 'CHANDOTW', source_id: 13}");

		da.findViewById(R.id.da_refresh_btn).performClick();
		// Idling lets the refresh task's result reach the views before they are read.
		ShadowLooper.idleMainLooper();

		assertEquals("Apr 18, 2027: goal reached, $575 raised!", text(da, R.id.da_event_date));
		assertEquals("4", text(da, R.id.da_donation_count));
		// over the goal (GOAL 6, OVERACHIEVER 7 at twice the goal not yet), e-mail + Facebook + Twitter gifts: HATTRICK 8, a gift over 100: JACKPOT 11
		String earned = earned();
		assertTrue(earned, earned.contains(",6,") && earned.contains(",8,") && earned.contains(",11,") && !earned.contains(",7,"));
		Event saved = new DAO(context).getEvent(42);
		// Money is stored in cents: $575 is saved as 57500.
		assertEquals(57500, saved.getPersonalTotalRaised());
		// share links made by the bit.ly stand-in, and the messages filled with them
		assertTrue(saved.personalPageEmailUrl, saved.personalPageEmailUrl.startsWith("http://bit.ly/"));
		// The message body is the template text with the new short link appended. This shows the
		// links were made before the messages were filled.
		assertEquals("I am walking in Heart Walk 2027. Please give here: " + saved.personalPageEmailUrl,
				saved.findMessage(com.solrotia.android.communicator.domain.Message.Channel.EMAIL,
						com.solrotia.android.communicator.domain.Message.Purpose.REQUEST_DONATIONS,
						com.solrotia.android.communicator.domain.Message.Trigger.NONE).body);
	}

	/** With the skin's Google shortening on, the refresh takes its share links from Google's shortener. */
	@Test
	public void withGoogleShorteningTheShareLinksComeFromGoogle() throws Exception {
		LauncherRoutingTest.storeEvent(42, 4001);
		Intent next = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
		// A private static field of Skin, set through reflection. It is set after the launcher has
		// run and before the dashboard is built, so the dashboard's load runs with Google
		// shortening on.
		Field google = Skin.class.getDeclaredField("useGoogleUrlShortening");
		google.setAccessible(true);
		google.set(null, true);
		Robolectric.buildActivity(DashboardActivity.class, next).setup();
		ShadowLooper.idleMainLooper();

		Event saved = new DAO(context).getEvent(42);
		assertTrue(saved.personalPageEmailUrl, saved.personalPageEmailUrl.startsWith("http://goo.gl/"));
		HttpURLConnection link = (HttpURLConnection) new URL(saved.personalPageEmailUrl).openConnection();
		link.setInstanceFollowRedirects(false);
		assertEquals("http://www.kintera.org/faf/home/personal.asp?ievent=4001&lis=1&supid=1001&msource=CHANDOEM", link.getHeaderField("Location"));
	}

	@Test
	public void zeroGoalTakesTheDefaultGoalBeforeTheDateLineUsesIt() {
		// bob's Spring Jump page has no goal set
		StandInServer.add("registrations", "{event: 4002, user: 1002, goal: '0.00', pending: '0', header1: 'Bob jumps',"
				+ " header2: '', caption: '', story: '', image: ''}");
		// Given row id 43 before saving, so the intent below can name it. The event's goal comes
		// only from the registration row added above.
		FafEvent bobs = new FafEvent(3002, 4002, 1002, "http://www.kintera.org/faf/home/default.asp?ievent=4002", "bob", "bob-pass-2");
		bobs.rowId = 43;
		new DAO(context).saveEvent(bobs, DAO.EventTypes.FAF);
		// Opens the dashboard directly by row id under the _EXTRA_EVENT_ID key, without using the
		// launcher's routing.
		Intent open = new Intent(context, DashboardActivity.class).putExtra(context.getString(R.string._EXTRA_EVENT_ID), 43);
		// The launcher is only set up; the intent it starts is not used here.
		Robolectric.buildActivity(LauncherActivity.class).setup();
		DashboardActivity da = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals("Spring Jump 2027", text(da, R.id.da_event_name));
		// the event's own date text, and the default goal of $100
		assertEquals("Saturday, March 7: $0 raised of $100", text(da, R.id.da_event_date));
	}

	@Test
	public void rejectedCredentialsLogOutToTheLoginScreen() {
		// The first open loads normally with the stored password. The screen is then finished, so
		// only the relaunch below reacts to the changed one.
		openDashboard().get().finish();
		// the password changed on the platform since she signed in: the stored one is refused at the next refresh
		DAO dao = new DAO(context);
		FafEvent stored = (FafEvent) dao.getEvent(42);
		// Saved through the event's own save, so the next launch reads the refused password from
		// the database.
		stored.password = "her-old-password";
		stored.save(dao);

		// This launch runs the refresh with the refused password.
		DashboardActivity da = launch().get();

		Intent next = shadowOf(da).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		// The dashboard finishes itself, so Back cannot return to it after the login screen opens.
		assertTrue(da.isFinishing());
		// the refused event is dropped, as the event list's delete drops one
		android.database.Cursor events = new DAO(context).queryEventsForList(false);
		assertEquals(0, events.getCount());
		// The cursor is closed here because nothing else would close it.
		events.close();
	}

	@Test
	public void pushAlertNotifiesIsKeptAndShowsOnTheOpenDashboard() {
		ActivityController<DashboardActivity> dashboard = openDashboard();
		// Pausing puts the dashboard in the background, where an alert must be stored and shown as
		// a notification rather than as a dialog.
		dashboard.pause();
		push("Walk starts at 9 tomorrow");
		// kept for the dashboard while it is in the background
		assertEquals("Walk starts at 9 tomorrow", context.getSharedPreferences("AppInfo", 0).getString("push-msg", null));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1; the alert text is in the notification's standard text extra.
		assertEquals("Walk starts at 9 tomorrow", shadowOf(nm).getNotification(1).extras.getString("android.text"));
		dashboard.resume();
		// On resume the stored alert is shown as a dialog.
		assertEquals("Walk starts at 9 tomorrow", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissed so the next alert's dialog is the only one open.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the open dashboard hears the next one at once
		push("Team photo at the gate");
		assertEquals("Team photo at the gate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An alert heard while the dashboard is open is never left in the preferences: none is
		// stored, or the one read on resume has been removed.
		assertFalse(context.getSharedPreferences("AppInfo", 0).contains("push-msg"));
	}

	/** As the push service delivers one: the receiver's broadcast, then the wakeful service it starts. */
	private void push(String alert) {
		// An ordered broadcast with the push RECEIVE action, limited to this app's package,
		// carrying the alert text in the "alert" extra.
		context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("alert", alert), null);
		ShadowLooper.idleMainLooper();
		// Robolectric records services that are started but does not run them, so the test takes
		// the recorded start and runs the service itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work at once on this thread. The idle that follows
		// delivers whatever it posted to the dashboard.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void infoLinkChosenOpensWithItsPlaceholdersFilled() {
		DashboardActivity da = openDashboard().get();
		da.findViewById(R.id.da_info_btn).performClick();
		// The info button starts the chooser for a result; the same intent is passed back with the
		// result below.
		Intent chooserIntent = shadowOf(da).getNextStartedActivityForResult().intent;

		InfoChooserActivity chooser = Robolectric.buildActivity(InfoChooserActivity.class, chooserIntent).setup().get();
		chooser.findViewById(R.id.ic_btn2).performClick();
		assertTrue(chooser.isFinishing());
		// Hands the chooser's result code and intent back to the dashboard, as the framework would
		// when the chooser finishes.
		shadowOf(da).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		Intent view = shadowOf(da).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The link's supporter placeholder is replaced with the signed-in supporter's id, 1001.
		assertEquals("https://api.service.example/help?supporter_id=1001", view.getDataString());
	}

	@Test
	public void giveNowConfirmsTheAmountAndOpensTheDonationPage() {
		DashboardActivity da = openDashboard().get();
		da.findViewById(R.id.da_give_now_btn).performClick();
		Intent giveNow = shadowOf(da).getNextStartedActivity();

		GiveNowActivity screen = Robolectric.buildActivity(GiveNowActivity.class, giveNow).setup().get();
		ShadowLooper.idleMainLooper();
		// Item 1 is the second amount in the list, which shows up as addAmount=50 in the page
		// address.
		shadowOf(screen.getListView()).performItemClick(1);
		// The choice is confirmed in a dialog; the page opens only after the positive button is
		// clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals("https://www.kintera.org/faf/donorReg/mobileDonorBilling.asp?ievent=4001&supId=1001"
				+ "&participantFullName=Participant&addAmount=50&msource=CHANDOSE", page.getDataString());
		// The give-now screen finishes itself after handing off to the donation page.
		assertTrue(screen.isFinishing());
	}

	/** Pictures are cached by their whole address: another address ending in the same file name doesn't get the first one's picture. */
	@Test
	public void picturesAreCachedByTheirWholeAddress() {
		ImageView first = new ImageView(context), second = new ImageView(context);
		new RemoteImageLoader(first, context, "https://api.cws-backend.example/icons/a/logo.png").execute();
		ShadowLooper.idleMainLooper();
		new RemoteImageLoader(second, context, "https://unknown.example/b/logo.png").execute();
		ShadowLooper.idleMainLooper();
		assertTrue(first.getDrawable() != null);
		assertEquals(null, second.getDrawable());
	}
}
