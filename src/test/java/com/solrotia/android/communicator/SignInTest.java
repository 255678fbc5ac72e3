package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.janrain.android.engage.types.JRDictionary;
import com.solrotia.android.communicator.activity.AhaJumpEventSearchActivity;
import com.solrotia.android.communicator.activity.AhaJumpEventSearchResultsActivity;
import com.solrotia.android.communicator.activity.DashboardActivity;
import com.solrotia.android.communicator.activity.EventListActivity;
import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.activity.OauthAuthorizationActivity;
import com.solrotia.android.communicator.activity.RegisterActivity;
import com.solrotia.android.communicator.activity.UserLoginActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.util.Skin;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * Sign-in on the login screen against the stand-in servers (stubs/server-data.json): by name and password
 * on each platform, by Janrain, by RallyBound's authorization page; and the register and school-search
 * screens the login screen leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// The server outlives a single test, so reset clears whatever an earlier test wrote to it.
		StandInServer.reset();
		// the screens' tasks run in turn, their results posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void noJanrainUser() {
		// authInfo is static, and clearing it keeps a profile set in one test from reaching the
		// next.
		com.janrain.android.engage.JREngage.authInfo = null;
	}

	/** The login screen the launcher opens (no event stored), built for the given platform (the build's is blackbaud). */
	static UserLoginActivity loginScreen(String platform) throws Exception {
		// With no event stored, the launcher starts the login screen, and that intent is used to
		// build it.
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		// eventPlatform is static, so it is set with null as the target. It is set after setup, so
		// setup itself ran with the build's platform.
		Field f = UserLoginActivity.class.getDeclaredField("eventPlatform");
		f.setAccessible(true);
		f.set(null, platform);
		return login;
	}

	/** Types the name and password and taps sign in; returns the screen. */
	static UserLoginActivity signIn(UserLoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.ula_username)).setText(user);
		((EditText) login.findViewById(R.id.ula_password)).setText(password);
		// The tap starts the sign-in task. Idling delivers its posted result, which either stores
		// events and starts the next screen or shows an error.
		login.findViewById(R.id.ula_login_btn).performClick();
		ShadowLooper.idleMainLooper();
		return login;
	}

	static UserLoginActivity signIn(String user, String password) throws Exception {
		// Signs in on a fresh login screen for the blackbaud platform.
		return signIn(loginScreen("blackbaud"), user, password);
	}

	/** Names of the stored events, in the event list's order. */
	static List<String> storedEvents() {
		// Each entry is the platformUsername column, a slash and the name column. A null user name
		// appears as the text "null", which the authorization-code test relies on.
		List<String> names = new ArrayList<>();
		Cursor c = new DAO(RuntimeEnvironment.getApplication()).queryEventsForList(false);
		while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("platformUsername")) + "/" + c.getString(c.getColumnIndex("name")));
		c.close();
		return names;
	}

	/** A list laid out as on the screen, so its rows exist and are bound. */
	static View row(ListView list, int position) {
		// A ListView has no children until it is measured and laid out. 480 x 2000 is tall enough
		// for the few rows these tests use, and since the list is not scrolled, getChildAt indexes
		// match adapter positions.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	static void click(ListView list, int position) {
		// The row view, its position and its id are passed. The id is the stored event's row id,
		// which the screens pass on as the event id extra.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for a list filter, which runs on its own thread. */
	static void awaitCount(ListView list, int count) throws InterruptedException {
		// Polls up to 200 times, 10 ms apart (about two seconds in all), idling between polls so
		// the filter's published results reach the adapter. The final assertEquals reports the
		// last count if it never matched.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void signInLoadsTheEventsSavesThemAndOpensTheList() throws Exception {
		UserLoginActivity login = signIn("alice", "walk4hearts");
		// Two stored events lead to the list, and the login screen finishes behind it.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// both of alice's FAF events, named by the v1 service, by date
		assertEquals(List.of("alice/Spring Jump 2027", "alice/Heart Walk 2027"), storedEvents());
	}

	/**
	 * An empty field does nothing; a wrong password asks to retype it shown in clear, the next gives the
	 * message, the third offers help by e-mail.
	 */
	@Test
	public void wrongPasswordThenHelpOnTheThirdFailure() throws Exception {
		// An empty password sends nothing, so neither a dialog nor a toast appears.
		UserLoginActivity login = signIn("alice", "");
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getLatestToast());

		// On the first wrong password, a dialog asks the user to retype. Confirming clears the
		// field and switches it to visible text.
		signIn(login, "alice", "wrong");
		AlertDialog challenge = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.ula_bad_up_credentials_show_password), shadowOf(challenge).getMessage());
		challenge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		EditText password = login.findViewById(R.id.ula_password);
		assertEquals("", password.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

		signIn(login, "alice", "wrong-again");
		// The second wrong password only shows a toast.
		assertEquals(login.getString(R.string.ula_bad_up_credentials), ShadowToast.getTextOfLatestToast());

		// The third wrong password offers help. Its positive button starts a chooser whose inner
		// mail intent is addressed to the help address resource.
		signIn(login, "alice", "still-wrong");
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.ula_login_help_message), shadowOf(help).getMessage());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(login).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(login.getString(R.string._LOGIN_HELP_EMAIL_ADDRESS), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The login screen stays open and nothing has been stored.
		assertFalse(login.isFinishing());
		assertTrue(storedEvents().isEmpty());
	}

	static void janrainUser(String provider, String identifier) {
		// A Janrain result is a dictionary with a profile dictionary holding provider, identifier
		// and display name. It is placed in the static authInfo, where the sign-in button reads
		// it.
		JRDictionary profile = new JRDictionary();
		profile.put("providerName", provider);
		profile.put("identifier", identifier);
		profile.put("displayName", "Alice Walker");
		JRDictionary info = new JRDictionary();
		info.put("profile", profile);
		com.janrain.android.engage.JREngage.authInfo = info;
	}

	/** Janrain hands back alice's Google profile: FAF signs her in by provider and identifier. */
	@Test
	public void janrainSignInLoadsTheEventsOfTheLinkedAccount() throws Exception {
		UserLoginActivity login = loginScreen("blackbaud");
		// The stored user name is a provider label, a colon and the display name. The label stored
		// differs from the provider text given here.
		janrainUser("Google+", "https://www.google.com/profiles/alice");
		login.findViewById(R.id.ula_sso_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(EventListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of("Google: Alice Walker/Spring Jump 2027", "Google: Alice Walker/Heart Walk 2027"), storedEvents());
	}

	@Test
	public void janrainProfileWithoutAnAccountIsTurnedDown() throws Exception {
		UserLoginActivity login = loginScreen("blackbaud");
		// With authInfo null, the button only shows the unavailable toast and starts no task.
		login.findViewById(R.id.ula_sso_btn).performClick();
		assertEquals(login.getString(R.string.ula_jr_sso_unavailble), ShadowToast.getTextOfLatestToast());
		// A profile that the server links to no account gets the bad-credentials toast, and
		// nothing is stored.
		janrainUser("Yahoo!", "https://me.yahoo.com/nobody#a1b2");
		login.findViewById(R.id.ula_sso_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.ula_bad_jr_credentials), ShadowToast.getTextOfLatestToast());
		assertTrue(storedEvents().isEmpty());
	}

	/** A Janrain answer without a profile is turned down too. */
	@Test
	public void janrainAnswerWithoutAProfileIsTurnedDown() throws Exception {
		UserLoginActivity login = loginScreen("blackbaud");
		// An empty dictionary, with no profile key at all.
		com.janrain.android.engage.JREngage.authInfo = new JRDictionary();
		login.findViewById(R.id.ula_sso_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(login.getString(R.string.ula_bad_jr_credentials), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Convio and RallyBound sign-in: each platform's events, with the v1 details, saved; a Convio user is added
	 * to the skin's group by the skin's admin account; a wrong password is told.
	 */
	@Test
	public void convioAndRallyBoundSignInLoadTheirEvents() throws Exception {
		UserLoginActivity login = loginScreen("convio");
		// The skin JSON kept in AppInfo gets a group id under "convio", and Skin is reinitialized
		// so the sign-in reads it. The server's first user then lists the id as a group, as a
		// string.
		SharedPreferences appInfo = login.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
		JSONObject skin = new JSONObject(appInfo.getString("skin", null));
		skin.getJSONObject("convio").put("group_id", 88);
		appInfo.edit().putString("skin", skin.toString()).commit();
		Skin.initialize(login);
		signIn(login, "alice", "walk4hearts");
		assertEquals("[\"88\"]", new JSONObject(StandInServer.dump()).getJSONArray("users").getJSONObject(0).getJSONArray("groups").toString());
		// one event: its dashboard
		Intent next = shadowOf(login).getNextStartedActivity();
		// A sign-in that yields one event opens that event's dashboard.
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(List.of("alice/City Run 2027"), storedEvents());
		Cursor c = new DAO(login).queryEventsForList(false);
		c.moveToFirst();
		// Column 0 of the list query is the row id, which the dashboard intent carries as the
		// event id extra.
		assertEquals(c.getInt(0), next.getIntExtra(login.getString(R.string._EXTRA_EVENT_ID), -1));
		c.close();

		// The second platform's sign-in adds its event to the store instead of replacing it, and
		// opens that event's dashboard.
		login = signIn(loginScreen("rallybound"), "alice", "walk4hearts");
		assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(List.of("alice/City Run 2027", "alice/Lake Ride 2027"), storedEvents());

		for (String platform : new String[] {"convio", "rallybound"}) {
			login = signIn(loginScreen(platform), "alice", "wrong");
			// On each platform a wrong password gives the retype dialog. The platform is passed as
			// the assertion message, so a failure names it.
			assertEquals(platform, login.getString(R.string.ula_bad_up_credentials_show_password), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		}
	}

	/** A second Convio and a second RallyBound event of alice's, each with her own gift over its goal. */
	static void secondEvents() {
		// Each row gives event id, v1 id, platform, name and date. It adds the event, a
		// registration with goal 100.00 on team 7501, and a 120 gift by user 1001, so the gift is
		// over the goal.
		for (String[] e : new String[][] {{"5002", "505", "convio", "Bay Swim 2027", "2027-07-10"}, {"6002", "506", "rallybound", "Hill Climb 2027", "2027-08-14"}}) {
			StandInServer.add("events", "{id: " + e[0] + ", v1: " + e[1] + ", platform: '" + e[2] + "', name: '" + e[3] + "', date: '" + e[4]
					+ "', date_string: null, url: 'http://convio.example/site/TR?fr_id=" + e[0] + "', fbcopilot_en: 0,"
					+ " updated_at: '2026-12-01T09:00:00+0000', dates: {}, graphics: {}, messages: []}");
			StandInServer.add("registrations", "{event: " + e[0] + ", user: 1001, team: 7501, goal: '100.00', header1: '', story: '', image: ''}");
			StandInServer.add("donations", "{id: 9" + e[0] + ", event: " + e[0] + ", user: 1001, first: 'Alice', last: 'Walker',"
					+ " email: 'alice@example.org', amount: 120, date: '2026-12-09T10:00:00+0000'}");
		}
	}

	/** Convio and RallyBound gifts carry no source code: every dashboard draws, refreshed, and again when reopened. */
	@Test
	public void convioAndRallyBoundDashboardsShowTheirDonations() throws Exception {
		secondEvents();
		// Signing in on both platforms stores all four events.
		signIn(loginScreen("convio"), "alice", "walk4hearts");
		UserLoginActivity login = signIn(loginScreen("rallybound"), "alice", "walk4hearts");
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = events.getListView();
		assertEquals(4, list.getAdapter().getCount());
		// The expected date line and donation count for each row. The last two show the goal
		// reached because 120 is over the 100 goal.
		String[] shown = {"May 16, 2027: $95 raised of $400 / 2", "Jun 05, 2027: $100 raised of $600 / 2",
				"Jul 10, 2027: goal reached, $120 raised! / 1", "Aug 14, 2027: goal reached, $120 raised! / 1"};
		// Eight passes, with i / 2 choosing the row, open each dashboard twice. The first open
		// follows a refresh and the second is a reopen, and both must show the same text.
		for (int i = 0; i < 8; i++) {
			click(list, i / 2);
			DashboardActivity da = Robolectric.buildActivity(DashboardActivity.class, shadowOf(events).getNextStartedActivity()).setup().get();
			ShadowLooper.idleMainLooper();
			assertEquals(shown[i / 2], DashboardTest.text(da, R.id.da_event_date) + " / " + DashboardTest.text(da, R.id.da_donation_count));
		}
		// Convio's team member: GOODSTART (1) on the dashboard, her own gift over the goal: GOAL (6), JACKPOT (11) and FAIRESTOFTHEMALL (15),
		// no channel badge; RallyBound loads no team, so its events award none
		JSONArray rows = new JSONObject(StandInServer.dump()).getJSONArray("earned");
		List<String> earned = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getInt("event") > 5000) earned.add(rows.getJSONObject(i).getInt("event") + ":" + rows.getJSONObject(i).getInt("badge"));
		Collections.sort(earned);
		assertEquals("[5001:1, 5002:1, 5002:11, 5002:15, 5002:6]", earned.toString());
	}

	/** RallyBound's own sign-in page gives a code; the login screen signs in with it. */
	@Test
	public void rallyBoundAuthorizationPageSignsIn() throws Exception {
		secondEvents();
		UserLoginActivity login = loginScreen("rallybound");
		login.findViewById(R.id.ula_sso_btn).performClick();
		// On this platform the sign-in button starts the authorization activity for a result.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(OauthAuthorizationActivity.class.getName(), asked.intent.getComponent().getClassName());

		OauthAuthorizationActivity page = Robolectric.buildActivity(OauthAuthorizationActivity.class, asked.intent).setup().get();
		WebView web = page.findViewById(R.id.oaa_webview);
		// the user signs in on the page: its form posts name and password back to the page's address
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) { out.write("username=alice&password=walk4hearts".getBytes(StandardCharsets.UTF_8)); }
		assertEquals(302, c.getResponseCode());
		// The redirect location is handed to the page's WebViewClient, which must take it over,
		// finish the page and set RESULT_OK.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// The page's result goes back to the login screen as onActivityResult would, and idling
		// runs the code sign-in.
		shadowOf(login).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
		// signed in by code, the events keep no user name; the list groups them under one empty header
		assertEquals(List.of("null/Lake Ride 2027", "null/Hill Climb 2027"), storedEvents());
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		// Both rows have a null user name, so they form one group: the first row shows its header
		// and the second hides it.
		assertEquals(View.VISIBLE, row(events.getListView(), 0).findViewById(R.id.ela_list_item_separator).getVisibility());
		assertEquals(View.GONE, row(events.getListView(), 1).findViewById(R.id.ela_list_item_separator).getVisibility());
	}

	/** Register: the platform's valid events, filtered by name and by start date; the one picked opens its sign-up page. */
	@Test
	public void registerListsFiltersAndOpensTheRegistrationPage() throws Exception {
		UserLoginActivity login = loginScreen("blackbaud");
		login.findViewById(R.id.ula_register_btn).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = register.getListView();
		// The list's first filter runs on its own thread, so the test waits for both events to
		// arrive.
		awaitCount(list, 2);

		((EditText) register.findViewById(R.id.ra_filter_by_name)).setText("jump");
		// The name filter "jump" matches one event, and clearing the filter brings both back.
		awaitCount(list, 1);
		assertEquals("Spring Jump 2027", ((TextView) row(list, 0).findViewById(R.id.ela_list_item_event_name)).getText().toString());
		((EditText) register.findViewById(R.id.ra_filter_by_name)).setText("");
		awaitCount(list, 2);

		register.findViewById(R.id.ra_startDate_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 3 is the fourth month. Only events starting on or after the
		// chosen day stay in the list.
		picker.updateDate(2027, 3, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		awaitCount(list, 1);
		assertEquals("Heart Walk 2027", ((TextView) row(list, 0).findViewById(R.id.ela_list_item_event_name)).getText().toString());

		// Tapping a row asks for confirmation. The positive button opens the event's registration
		// page with ACTION_VIEW and finishes the register screen.
		click(list, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent page = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.kintera.org/faf/home/waiver.asp?msource=CHANRESE&ievent=4001", page.getDataString());
		assertTrue(register.isFinishing());
	}

	/** RallyBound has no registration page: the confirmed pick opens nothing and the list stays. */
	@Test
	public void registerOnRallyBoundOpensNoPage() throws Exception {
		// The screen is built on its own, without the login screen, and its static platform is
		// then set by reflection.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Field f = RegisterActivity.class.getDeclaredField("eventPlatform");
		f.setAccessible(true);
		f.set(null, "rallybound");
		awaitCount(register.getListView(), 2);
		click(register.getListView(), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Nothing is started after confirming, and the screen stays open.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertFalse(register.isFinishing());
	}

	/** AHA Jump: a school by name and state, its team's waiver page; the search closes behind it. */
	@Test
	public void schoolSearchOpensTheTeamsWaiverPage() throws Exception {
		AhaJumpEventSearchActivity search = Robolectric.buildActivity(AhaJumpEventSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.ajesa_school_name)).setText("lincoln");
		Spinner state = search.findViewById(R.id.ajesa_state);
		// The spinner item equal to "IL" is found by scanning the adapter and then selected.
		for (int i = 0; i < state.getCount(); i++) if (state.getItemAtPosition(i).equals("IL")) state.setSelection(i);
		search.findViewById(R.id.ajesa_search_btn).performClick();
		// The search starts its results screen for a result.
		ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();

		AhaJumpEventSearchResultsActivity results = Robolectric.buildActivity(AhaJumpEventSearchResultsActivity.class, asked.intent).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = results.getListView();
		assertEquals(1, list.getAdapter().getCount());
		View school = row(list, 0);
		assertEquals("Lincoln Elementary", ((TextView) school.findViewById(R.id.ajesra_list_item_line_1)).getText().toString());
		assertEquals("Team Leader: Pat Moore", ((TextView) school.findViewById(R.id.ajesra_list_item_line_3)).getText().toString());

		// Tapping the school opens its team's waiver page and finishes the results screen.
		click(list, 0);
		assertEquals("http://www.kintera.org/faf/home/waiver.asp?msource=CHANRESE&ievent=4002&lis=0&jt=7801",
				shadowOf(results).getNextStartedActivity().getDataString());
		assertTrue(results.isFinishing());
		// Passing the results' result code back to the search screen makes it finish too, closing
		// the search behind the page.
		shadowOf(search).receiveResult(asked.intent, shadowOf(results).getResultCode(), null);
		assertTrue(search.isFinishing());
	}
}
