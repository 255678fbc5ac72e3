package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.solrotia.android.communicator.activity.DashboardActivity;
import com.solrotia.android.communicator.activity.EventListActivity;
import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.activity.UserLoginActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.util.Skin;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.server.StandInServer;

/** The launcher's own work (run counts, app info, push registration) and the list of stored events it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void noJanrainUser() {
		// authInfo is static, so a Janrain profile set by one test would otherwise still be there
		// for the next test's sign-in button.
		com.janrain.android.engage.JREngage.authInfo = null;
	}

	@Before
	public void setUp() {
		StandInServer.start();
		// The server outlives a single test, so reset clears whatever an earlier test wrote to it.
		StandInServer.reset();
		// Inline execution runs each task in turn on the calling thread, and its results are
		// posted to the main looper, which the tests idle explicitly.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/**
	 * Builds and fully starts a new launcher, then idles the main looper so its posted work
	 * (routing and push registration) finishes. It returns the intent the launcher started, or
	 * null if it started none.
	 */
	private static Intent launch() {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static JSONArray pushRegistrations() throws Exception {
		// Reads the server's state dump and returns its "push" array, which holds one entry per
		// device registration the server received.
		return new JSONObject(StandInServer.dump()).getJSONArray("push");
	}

	/**
	 * The first launch stores the app info Skin reads and registers for push (no event yet, nothing sent);
	 * a later launch counts a run; after an update the count starts again and the device registers anew,
	 * sending the stored events.
	 */
	@Test
	public void launchCountsRunsStoresTheAppInfoAndRegistersForPush() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
		String runs = context.getString(R.string._PREFS_TRACK_INSTALL_RUNS), regIdKey = context.getString(R.string._REG_ID_KEY);

		// Signing in launches first, so this is the first run, and it writes the install marker as
		// the current version code.
		SignInTest.signIn("alice", "walk4hearts");
		assertEquals(1, prefs.getInt(runs, 0));
		assertEquals(String.valueOf(Skin.getVersionCode()), prefs.getString(context.getString(R.string._PREFS_TRACK_INSTALLS), null));
		assertTrue(Skin.isPushEnabled());
		assertEquals("Awards", Skin.getAwardButtonTitle());
		String regId = prefs.getString(regIdKey, "");
		assertEquals("standin-com.solrotia.android.communicator-" + context.getString(R.string._PUSH_SENDER_ID), regId);
		assertEquals(regId, Skin.getRegId());
		assertEquals(0, pushRegistrations().length());

		// With the two events from the sign-in stored, the launcher opens the list. The counter
		// goes to 2, and nothing is sent because the marker still matches the version code.
		assertEquals(EventListActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(2, prefs.getInt(runs, 0));
		assertEquals(0, pushRegistrations().length());

		// participant names in any script reach the service as they are
		DAO dao = new DAO(context);
		// A non-Latin participant name is written into every stored event, so the registration
		// payload can be checked for it unchanged.
		for (Event e : dao.getAllEvents()) {
			e.participantName = "Алиса Смит";
			e.save(dao);
		}
		// A marker that differs from the version code makes the next launch behave as after an
		// update. The run count restarts at 1 and a registration carrying the stored events is
		// sent.
		prefs.edit().putString(context.getString(R.string._PREFS_TRACK_INSTALLS), "0").commit();
		launch();
		assertEquals(1, prefs.getInt(runs, 0));
		JSONArray sent = pushRegistrations();
		assertEquals(1, sent.length());
		JSONObject device = sent.getJSONObject(0);
		assertEquals(regId, device.getString("regid"));
		assertEquals("DEMO", device.getString("partner_code"));
		JSONArray events = device.getJSONArray("event_list");
		// Both stored events are sent, with event_id 4002 first and 4001 second. Supporter id and
		// participant name are checked on the second entry.
		assertEquals(2, events.length());
		assertEquals(4002, events.getJSONObject(0).getInt("event_id"));
		assertEquals(4001, events.getJSONObject(1).getInt("event_id"));
		assertEquals(1001, events.getJSONObject(1).getInt("supporter_id"));
		assertEquals("Алиса Смит", events.getJSONObject(1).getString("participant_name"));
		// The device name begins with the last word of the participant name, followed by a hyphen.
		assertTrue(device.getString("name").startsWith("Смит-"));
	}

	private static View header(ListView list, int position) {
		// This is the separator view that carries a group's header text. It is hidden on rows that
		// continue the previous row's group.
		return SignInTest.row(list, position).findViewById(R.id.ela_list_item_separator);
	}

	/** Picks an item of the row's long-press menu. */
	private static void longPress(ListView list, int position, int item) {
		// Under Robolectric the context menu appears as an AlertDialog whose list adapter holds
		// MenuItems. The loop clicks the entry whose id matches, by its position.
		list.showContextMenuForChild(SignInTest.row(list, position));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) items.performItemClick(null, i, i);
		// Idling lets the menu action's posted work (deletion, list refresh or a started activity)
		// complete before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Alice's events, stored once by name and password and once more by Janrain sign-in added from the
	 * list: grouped by user; open one, view and delete by long press; with none left, the login screen.
	 */
	@Test
	public void eventListGroupsOpensDeletesAndAdds() throws Exception {
		SignInTest.signIn("alice", "walk4hearts");
		Context context = RuntimeEnvironment.getApplication();
		String eventIdKey = context.getString(R.string._EXTRA_EVENT_ID);
		EventListActivity first = Robolectric.buildActivity(EventListActivity.class, launch()).setup().get();
		ShadowLooper.idleMainLooper();
		// These are the two events from the name-and-password sign-in.
		assertEquals(2, first.getListView().getAdapter().getCount());
		// The add button opens the login screen. A Janrain profile is put in place before its
		// sign-in button is tapped, so that screen signs in with that profile.
		first.findViewById(R.id.ela_eventAdd).performClick();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		SignInTest.janrainUser("Google", "https://www.google.com/profiles/alice");
		login.findViewById(R.id.ula_sso_btn).performClick();
		ShadowLooper.idleMainLooper();

		EventListActivity screen = Robolectric.buildActivity(EventListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = screen.getListView();
		// There are four rows, two from each sign-in. Rows 0 and 1 share the Janrain user, so row
		// 1 hides its header, and row 2 starts the name-and-password group.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Google: Alice Walker", ((TextView) header(list, 0)).getText().toString());
		assertEquals(View.GONE, header(list, 1).getVisibility());
		assertEquals("alice", ((TextView) header(list, 2)).getText().toString());

		SignInTest.click(list, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
		// The item id at a list position is the stored event's row id. The list passes it on as
		// the event id extra.
		assertEquals(list.getItemIdAtPosition(1), open.getIntExtra(eventIdKey, -1));

		longPress(list, 2, R.id.ela_context_view);
		assertEquals(list.getItemIdAtPosition(2), shadowOf(screen).getNextStartedActivity().getIntExtra(eventIdKey, -1));

		// Deleting row 0 removes one of the Janrain user's events. storedEvents then shows the
		// three left, in list order.
		longPress(list, 0, R.id.ela_context_delete);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(List.of("Google: Alice Walker/Heart Walk 2027", "alice/Spring Jump 2027", "alice/Heart Walk 2027"), SignInTest.storedEvents());

		// Deleting the top row three more times empties the store. The list then opens the login
		// screen and finishes itself.
		for (int left = 3; left > 0; left--) longPress(list, 0, R.id.ela_context_delete);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
