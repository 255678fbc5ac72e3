/*
 * Drives the team captain's screens end to end under Robolectric against StandInServer. setUp
 * resets the server to its data file and runs AsyncTasks inline, so a click's background work has
 * finished when the click returns. It also runs the launcher, which stores the skin the screens
 * read. Helpers sign the captain in and refresh her event (returning its database row), change
 * skin settings, open screens on that row, and find rows and badges. Tests check views, the
 * Intents screens start, and the server's records read back through StandInServer.dump().
 */
package com.solrotia.android.communicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.solrotia.android.communicator.activity.BadgeInfoActivity;
import com.solrotia.android.communicator.activity.BnAddOfflineDonationActivity;
import com.solrotia.android.communicator.activity.BnAddOfflineParticipantActivity;
import com.solrotia.android.communicator.activity.EventListActivity;
import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.activity.TeamChallengeActivity;
import com.solrotia.android.communicator.activity.TeamLeaderActivity;
import com.solrotia.android.communicator.activity.ThankDonorActivity;
import com.solrotia.android.communicator.activity.WebViewActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventAttribute;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.domain.blackbaud.FafAO;
import com.solrotia.android.communicator.util.Skin;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/**
 * A team captain (alice, stubs/server-data.json) on her team's screens: the team challenge with its badges and
 * e-mails, the team leader's marks, thanking donors, and the offline donations and students of the
 * offline-donation service.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// start is followed by reset so records added with StandInServer.add in an earlier test do
		// not leak into this one.
		StandInServer.start();
		StandInServer.reset();
		// Paused-looper AsyncTasks would otherwise run on a background executor; inline,
		// doInBackground runs on the calling thread and only the posted result needs the main
		// looper idled.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// the program starts at the launcher, which downloads the app config (skin) the screens read
		Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	/** alice signs in (the login task lists and saves her events), then her dashboard reads the walk back and refreshes it. */
	static int signedIn(Context context) throws Exception {
		// Every listed event is saved, but only campaign 4001 is kept. If the login lists no such
		// event, walk stays null and the next line throws NullPointerException.
		DAO dao = new DAO(context);
		Event walk = null;
		for (Event e : new FafAO(context, "alice", "walk4hearts").listEvents()) {
			e.save(dao);
			if (e.campaignId == 4001) walk = e;
		}
		// Reloaded from the database by its row, so the refresh works on the stored copy as a
		// dashboard opening the event would.
		walk = dao.getEvent(walk.rowId);
		// The refresh fetches team and donations from the server; later screens depend on what it
		// stores, so anything but SUCCESS fails the test here.
		assertEquals(Event.EventRefreshStatus.SUCCESS, walk.refresh(context));
		return walk.rowId;
	}

	/** Sets one team-challenge setting of the downloaded skin, as the app config would carry it. */
	static void skin(Context context, String path, Object value) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("AppInfo", Context.MODE_PRIVATE);
		// Needs a stored skin with a team_challenge object, which the launcher in setUp provides;
		// otherwise JSONObject or getJSONObject throws.
		JSONObject skin = new JSONObject(prefs.getString("skin", null));
		JSONObject at = skin.getJSONObject("team_challenge");
		// A dotted path walks nested objects. For "team_leader.tc_visible_badge_types" it descends
		// into team_leader and puts tc_visible_badge_types there. Every object but the last key
		// must already exist, since getJSONObject throws on a missing one.
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) at = at.getJSONObject(keys[i]);
		at.put(keys[keys.length - 1], value);
		// The edited skin is committed before Skin.initialize, because Skin reads its values only
		// when initialized.
		prefs.edit().putString("skin", skin.toString()).commit();
		Skin.initialize(context);
	}

	static <T extends Activity> T open(Class<T> screen, int row) {
		Context context = RuntimeEnvironment.getApplication();
		// The event extra carries the database row, not the campaign id. setup() runs create,
		// start and resume, and idling the looper afterwards delivers whatever the screen posted
		// while loading.
		T activity = Robolectric.buildActivity(screen, new Intent(context, screen)
				.putExtra(context.getString(R.string._EXTRA_EVENT_ID), row)).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static View row(ListView list, int position) {
		// Lays the list's children out so getChildAt finds rows; without it the ListView has no
		// child views under Robolectric.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View parent, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// view is not in that parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Intent chosen(Activity activity) {
		// Takes the next started Intent and asserts it is a chooser, then returns the Intent
		// wrapped inside it. Taking it consumes it, so each share action can be read only once.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The badge a row shows with this label. */
	private static View badge(View row, int containerId, String label) {
		// Team challenge rows tag each badge view with tca_tag_badge_id and team leader rows with
		// tl_tag_badge_id, so both tags are tried. A child with neither tag gives a null and a
		// NullPointerException on the name check.
		ViewGroup badges = (ViewGroup) row.findViewById(containerId);
		for (int i = 0; i < badges.getChildCount(); i++) {
			EventAttribute a = (EventAttribute) badges.getChildAt(i).getTag(R.id.tca_tag_badge_id);
			if (a == null) a = (EventAttribute) badges.getChildAt(i).getTag(R.id.tl_tag_badge_id);
			if (a.name.equals(label)) return badges.getChildAt(i);
		}
		throw new AssertionError("no badge " + label);
	}

	@Test
	public void teamChallengeRanksTheTeamWithBadgesAndWritesToTeammates() throws Exception {
		int event = signedIn(context);
		TeamChallengeActivity tca = open(TeamChallengeActivity.class, event);
		assertEquals("Team Heart Movers", text(tca.getWindow().getDecorView(), R.id.tca_header_teamname));

		ListView list = tca.getListView();
		// The adapter holds one row per member, three on this team.
		assertEquals(3, list.getAdapter().getCount());
		View alice = row(list, 0), bob = row(list, 1), carol = row(list, 2);
		assertEquals("1", text(alice, R.id.tca_teammember_row_rank));
		assertEquals("$175", text(alice, R.id.tca_teammember_row_fundraise_total));
		assertEquals("2", text(bob, R.id.tca_teammember_row_rank));
		assertEquals("Bob Ng", text(bob, R.id.tca_teammember_row_name));
		assertEquals("$75", text(bob, R.id.tca_teammember_row_fundraise_total));
		assertEquals("Carol Diaz", text(carol, R.id.tca_teammember_row_name));
		// earned on the badge service: alice's highest level badge (Bronze) and Closer; Bob's empty badge and Closer
		assertEquals(2, ((ViewGroup) alice.findViewById(R.id.tca_teammember_row_badge_container)).getChildCount());
		assertNotNull(badge(alice, R.id.tca_teammember_row_badge_container, "Bronze"));

		// Bob's badge: congratulate him by e-mail, text or call
		badge(bob, R.id.tca_teammember_row_badge_container, "Closer").performClick();
		Intent info = shadowOf(tca).getNextStartedActivity();
		assertEquals(BadgeInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("Closer", info.getStringExtra(context.getString(R.string._EXTRA_BADGE_TITLE)));
		assertEquals(4001, info.getIntExtra(context.getString(R.string._EXTRA_BADGE_EVENT_ID), 0));
		// A new BadgeInfoActivity is built from the same Intent for each footer button, so each
		// check reads only the Intent that button started.
		BadgeInfoActivity bia = Robolectric.buildActivity(BadgeInfoActivity.class, info).setup().get();
		bia.findViewById(R.id.bia_footer_email_btn).performClick();
		assertArrayEquals(new String[] {"bob@example.org"}, chosen(bia).getStringArrayExtra(Intent.EXTRA_EMAIL));
		bia = Robolectric.buildActivity(BadgeInfoActivity.class, info).setup().get();
		bia.findViewById(R.id.bia_footer_text_btn).performClick();
		// The text and call buttons start plain smsto: and tel: Intents rather than a chooser, so
		// chosen is not used for them.
		assertEquals("smsto:555-0102", shadowOf(bia).getNextStartedActivity().getDataString());
		bia = Robolectric.buildActivity(BadgeInfoActivity.class, info).setup().get();
		bia.findViewById(R.id.bia_footer_phone_btn).performClick();
		assertEquals("tel:555-0102", shadowOf(bia).getNextStartedActivity().getDataString());

		// all badges page, with alice's badges
		tca.findViewById(R.id.tca_info_btn).performClick();
		Intent page = shadowOf(tca).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// Index 1 of the scripts array is the call that starts the badge list; the test pins its
		// exact text.
		assertEquals("Communicator.BadgeListView.start('DEMO',[30, 2]);",
				page.getStringArrayExtra(context.getString(R.string._EXTRA_WV_SCRIPTS))[1]);

		// e-mail the team (the skin: ask current or past, BCC): current members in Bcc, alice in To
		tca.findViewById(R.id.tca_email_team).performClick();
		// The skin asks whether to write to current or past members; item 0 picks current. Every
		// current member goes in Bcc, and the captain is also the To address.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(ask).clickOnItem(0);
		Intent mail = chosen(tca);
		assertArrayEquals(new String[] {"alice@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"alice@example.org", "bob@example.org", "carol@example.org"},
				mail.getStringArrayExtra(Intent.EXTRA_BCC));
		// past members, from the widgets service
		tca.findViewById(R.id.tca_email_team).performClick();
		// Item 1 picks past members, which are fetched from the widgets service. The looper is
		// idled so that result reaches the screen before the chooser is read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new String[] {"former.walker@example.org", "last.year@example.org"},
				chosen(tca).getStringArrayExtra(Intent.EXTRA_BCC));
	}

	/** The badges the dashboard awards are in the catalogue: the team shows ranked with them, and the badge page names them. */
	@Test
	public void awardedBadgesShowOnTheTeamAndOnTheBadgePage() throws Exception {
		// Earned records are added before signing in, so the refresh in signedIn loads them into
		// the captain's badges.
		StandInServer.add("earned", "{event: 4001, supporter: 1001, badge: 11, flag: 0}");
		StandInServer.add("earned", "{event: 4001, supporter: 1001, badge: 17, flag: 0}");
		TeamChallengeActivity tca = open(TeamChallengeActivity.class, signedIn(context));
		View alice = row(tca.getListView(), 0);
		assertEquals("1", text(alice, R.id.tca_teammember_row_rank));
		assertNotNull(badge(alice, R.id.tca_teammember_row_badge_container, "Jackpot"));
		assertNotNull(badge(alice, R.id.tca_teammember_row_badge_container, "Jet Setter"));

		tca.findViewById(R.id.tca_info_btn).performClick();
		// The info button's WebView scripts are run by badgePage, which returns the HTML the page
		// wrote.
		String page = badgePage(shadowOf(tca).getNextStartedActivity().getStringArrayExtra(context.getString(R.string._EXTRA_WV_SCRIPTS)));
		// A badge the captain has not earned is listed plainly, while earned ones carry class
		// "earned" and an "(earned)" suffix.
		assertTrue(page, page.contains("<li>Hat Trick: Gifts by e-mail, Facebook and Twitter</li>"));
		for (String earned : new String[] {"Closer: Received a donation", "Jackpot: Received a large gift", "Jet Setter: Gifts from three donors", "Bronze: Raised the first hundred"})
			assertTrue(page, page.contains("<li class=\"earned\">" + earned + " (earned)</li>"));
	}

	/**
	 * The page's scripts run as the badge page's WebView runs them (each asset read as one line), in Rhino with a
	 * plain XMLHttpRequest over the JVM's https; gives the page content's HTML.
	 */
	private String badgePage(String[] scripts) throws Exception {
		// Rhino binds the Context to the current thread; the exit in finally releases it even when
		// a script throws.
		org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
		try {
			org.mozilla.javascript.Scriptable scope = js.initStandardObjects();
			// A minimal browser for the scripts: window is the global scope, and getElementById
			// returns one shared content object whatever id is asked for. XMLHttpRequest.send
			// fetches the URL synchronously through java.net.URL, decodes it as UTF-8 and calls
			// onload, or calls onerror and returns if reading fails. Being synchronous, all
			// requests have completed by the time the scripts return.
			js.evaluateString(scope, "var window = this, content = {}, document = {getElementById: function () { return content; }};"
					+ "function XMLHttpRequest() {} XMLHttpRequest.prototype.open = function (method, url) { this.url = url; };"
					+ "XMLHttpRequest.prototype.send = function () { try { this.responseText = String(new java.lang.String("
					+ "new java.net.URL(this.url).openStream().readAllBytes(), 'UTF-8')); } catch (e) { this.onerror(); return; } this.onload(); };", "page", 1, null);
			for (String script : scripts) {
				String code = script;
				// Entries starting with "js/" are asset paths, read whole and joined into one
				// line; any other entry is inline code evaluated as is. Assets must stay valid
				// once their lines are joined.
				if (script.startsWith("js/")) try (java.io.InputStream in = context.getAssets().open(script)) {
					code = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replace("\n", "");
				}
				js.evaluateString(scope, code, script, 1, null);
			}
			// Read only after every script has run, so the result is whatever the last write to
			// innerHTML left.
			return org.mozilla.javascript.Context.toString(js.evaluateString(scope, "content.innerHTML", "page", 1, null));
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}

	@Test
	public void teamLeaderMarksABadgeDeliveredAndSeesItAgainAfterARefresh() throws Exception {
		int event = signedIn(context);
		TeamChallengeActivity tca = open(TeamChallengeActivity.class, event);
		// The award button opens TeamLeaderActivity; the same Intent is reused below to reopen it.
		tca.findViewById(R.id.tca_award_button).performClick();
		Intent award = shadowOf(tca).getNextStartedActivity();
		assertEquals(TeamLeaderActivity.class.getName(), award.getComponent().getClassName());

		TeamLeaderActivity tla = Robolectric.buildActivity(TeamLeaderActivity.class, award).setup().get();
		ShadowLooper.idleMainLooper();
		// The segment labels carry counts: one badge still earned, one already delivered.
		assertEquals("Earned (1)", text(tla.getWindow().getDecorView(), R.id.tl_seg_0));
		assertEquals("Delivered (1)", text(tla.getWindow().getDecorView(), R.id.tl_seg_1));
		// Bob's Closer badge, earned: select it and mark it delivered
		View bob = row(tla.getListView(), 0);
		assertEquals("Bob Ng", text(bob, R.id.tl_row_name));
		// A badge click only selects it; the mark button then moves the selection to delivered, so
		// delivered goes from 1 to 2.
		badge(bob, R.id.tl_row_badge_container, "Closer").performClick();
		tla.findViewById(R.id.tl_mark_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Delivered (2)", text(tla.getWindow().getDecorView(), R.id.tl_seg_1));
		// sent to the badge service
		JSONArray earned = new JSONObject(StandInServer.dump()).getJSONArray("earned");
		for (int i = 0; i < earned.length(); i++) {
			JSONObject e = earned.getJSONObject(i);
			if (e.getInt("supporter") == 1002 && e.getInt("badge") == 2) assertEquals(1, e.getInt("flag"));
		}
		// kept: the team leader screen opened again, and again after the team challenge reloads from the server
		tla = Robolectric.buildActivity(TeamLeaderActivity.class, award).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Earned (0)", text(tla.getWindow().getDecorView(), R.id.tl_seg_0));
		assertEquals("Delivered (2)", text(tla.getWindow().getDecorView(), R.id.tl_seg_1));
		// Opening the team challenge reloads the team from the server; the team leader screen
		// opened after it must still count 2 delivered.
		open(TeamChallengeActivity.class, event);
		tla = Robolectric.buildActivity(TeamLeaderActivity.class, award).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Delivered (2)", text(tla.getWindow().getDecorView(), R.id.tl_seg_1));
	}

	/** Scrolling: a row rebound to another member before its badge images arrive counts down only that member's badges. */
	@Test
	public void aReusedRowCountsDownOnlyItsOwnBadges() throws Exception {
		// A second earned badge for the captain, so more than one badge image is loading when rows
		// are bound.
		StandInServer.add("earned", "{event: 4001, supporter: 1001, badge: 11, flag: 0}"); // alice's Jackpot: two earned on the team leader's list
		int event = signedIn(context);
		ListView team = open(TeamChallengeActivity.class, event).getListView();
		ListView leader = open(TeamLeaderActivity.class, event).getListView();
		// Both lists must end with no badges still loading on the reused row. A count left above 0
		// would mean the row still waited on the earlier member's badges.
		assertEquals(0, rebound(team, R.id.tca_teammember_row_badge_container));
		assertEquals(0, rebound(leader, R.id.tl_row_badge_container));
	}

	/** Binds a row to the second member, then, the badge images not yet downloaded, to the first; gives its count of badges still loading. */
	private Object rebound(ListView list, int containerId) {
		// Deleting the cached .png files makes every badge image download again, so loads are
		// still pending when the row is rebound.
		for (File f : context.getFilesDir().listFiles()) if (f.getName().endsWith(".png")) f.delete();
		// Position 1 gets a fresh row, and the same view is then passed as convertView for
		// position 0, as a scrolling list reuses rows.
		View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, row, list);
		ShadowLooper.idleMainLooper();
		// The container's tca_tag_badge_id tag is read for both lists; it holds the row's count of
		// badges still loading, and is null if the container was never tagged.
		return row.findViewById(containerId).getTag(R.id.tca_tag_badge_id);
	}

	/** Where the skin syncs instant prizes (with the offline-donation service), the team leader marks prize badges there, both ways. */
	@Test
	public void withPrizeSyncTheMarksGoToThePrizeService() throws Exception {
		// Prize badges are marked on the prize service only with both syncs on, and the team
		// leader list shows only badge type 128.
		skin(context, "boundless_sync", true);
		skin(context, "prize_sync", true);
		skin(context, "team_leader.tc_visible_badge_types", new JSONArray().put("128"));
		// Prize records give points "1" for earned; the counts below show the captain's two earned
		// and the second member's one delivered, recorded as points 2.
		StandInServer.add("prizes", "{\"student\": 3, \"badge\": 143, \"points\": \"1\"}"); // alice's Super Pup, earned
		StandInServer.add("prizes", "{\"student\": 3, \"badge\": 142, \"points\": \"1\"}"); // and her Ninja Star
		int event = signedIn(context);
		open(TeamChallengeActivity.class, event);
		Intent award = new Intent(context, TeamLeaderActivity.class).putExtra(context.getString(R.string._EXTRA_EVENT_ID), event);
		TeamLeaderActivity tla = Robolectric.buildActivity(TeamLeaderActivity.class, award).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Earned (2)", text(tla.getWindow().getDecorView(), R.id.tl_seg_0));
		assertEquals("Delivered (1)", text(tla.getWindow().getDecorView(), R.id.tl_seg_1)); // Bob's Ninja Star

		badge(row(tla.getListView(), 0), R.id.tl_row_badge_container, "Super Pup").performClick();
		tla.findViewById(R.id.tl_mark_button).performClick();
		ShadowLooper.idleMainLooper();
		// Marking Super Pup delivered moves record 3_143 from points 1 to 2, while 3_142 and 1_142
		// are unchanged.
		assertEquals("[1_142=2, 3_142=1, 3_143=2]", prizes());

		// Reopening the team challenge reloads from the server, and the team leader screen then
		// counts 1 earned and 2 delivered.
		open(TeamChallengeActivity.class, event);
		tla = Robolectric.buildActivity(TeamLeaderActivity.class, award).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Earned (1)", text(tla.getWindow().getDecorView(), R.id.tl_seg_0));
		assertEquals("Delivered (2)", text(tla.getWindow().getDecorView(), R.id.tl_seg_1));
		// back to Earned: her other prize and Bob's stay as they are
		tla.findViewById(R.id.tl_seg_1).performClick();
		badge(row(tla.getListView(), 0), R.id.tl_row_badge_container, "Super Pup").performClick();
		tla.findViewById(R.id.tl_mark_button).performClick();
		// Moving a badge back to earned waits on a confirmation dialog; the positive button
		// confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only 3_143 goes back to points 1; the other two records keep their points.
		assertEquals("[1_142=2, 3_142=1, 3_143=1]", prizes());
	}

	/** The stand-in's prizes, as student_badge=points. */
	private static String prizes() throws Exception {
		// Records become strings like "3_143=2" and are sorted, so the result does not depend on
		// the server's order.
		JSONArray prizes = new JSONObject(StandInServer.dump()).getJSONArray("prizes");
		List<String> kept = new ArrayList<>();
		for (int i = 0; i < prizes.length(); i++)
			kept.add(prizes.getJSONObject(i).getInt("student") + "_" + prizes.getJSONObject(i).getInt("badge") + "=" + prizes.getJSONObject(i).getString("points"));
		Collections.sort(kept);
		return kept.toString();
	}

	@Test
	public void thankDonorsSortsTheDonationsAndWritesTheThankYou() throws Exception {
		int event = signedIn(context);
		ThankDonorActivity tda = open(ThankDonorActivity.class, event);
		ListView list = tda.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// Donations start sorted newest first.
		assertEquals("Ada Lovelace", text(row(list, 0), R.id.don_list_item_name)); // newest first

		((Spinner) tda.findViewById(R.id.don_sort_key_spinner)).setSelection(1); // Amount
		// Idling lets the spinner's selection listener run and re-sort by amount, largest first.
		ShadowLooper.idleMainLooper();
		assertEquals("$100", text(row(list, 0), R.id.don_list_item_amount));
		// The direction button reverses the sort at once, so the smallest amount, $25, comes
		// first.
		tda.findViewById(R.id.don_sort_dir_btn).performClick();
		assertEquals("$25", text(row(list, 0), R.id.don_list_item_amount));

		// Position 2 in ascending order is the $100 donation. Its click opens a chooser for a
		// mailto: to that donor, with the event's thank-you subject and a body holding the donor's
		// first name and the event name.
		shadowOf(list).performItemClick(2); // Grace Hopper, $100
		Intent mail = chosen(tda);
		assertEquals("mailto:grace@example.org", mail.getDataString());
		assertEquals("Thank you", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Dear Grace, thank you for your gift to Heart Walk 2027!", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** An event without a thank-you e-mail: the donor still gets an e-mail to write. */
	@Test
	public void thankingWithoutAThankYouMessageOpensAnEmptyEmail() throws Exception {
		int event = signedIn(context);
		// Deleting the event's thank-you e-mail rows straight from the Messages table leaves the
		// screen with no template to fill.
		new DAO(context).dbHelper.getWritableDatabase().delete("Messages", "purpose=? AND channel=?",
				new String[] {Message.Purpose.THANK.toString(), Message.Channel.EMAIL.toString()});
		ThankDonorActivity tda = open(ThankDonorActivity.class, event);
		shadowOf(tda.getListView()).performItemClick(0);
		Intent mail = chosen(tda);
		assertEquals("mailto:ada@example.org", mail.getDataString());
		// With no template there is no subject, but the mailto: to the donor is still started.
		assertNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The event list's delete takes the event's donations along: the next stored event, in the freed row, shows only its own donors. */
	@Test
	public void aDeletedEventsDonorsAreNotInherited() throws Exception {
		// A donation to campaign 4002 for the captain, added before sign-in so that event's
		// refresh stores it.
		StandInServer.add("donations", "{id: 90200, event: 4002, user: 1001, first: 'Kurt', last: 'Godel', email: 'kurt@example.org',"
				+ " amount: 30, date: '2026-12-10T10:00:00+0000', source: '', source_id: 0}");
		signedIn(context);
		DAO dao = new DAO(context);
		Event jump = null;
		for (Event e : dao.getAllEvents()) if (e.campaignId == 4002) jump = e;
		assertEquals(Event.EventRefreshStatus.SUCCESS, jump.refresh(context));
		// The row is kept because the next event saved is expected to reuse it once this one is
		// deleted.
		int row = jump.rowId;
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class).setup().get();
		// The context-menu delete reads the row from the menu info's id; AdapterContextMenuInfo
		// takes target view, position and id, so id is the event's row.
		events.onContextItemSelected(new RoboMenuItem(R.id.ela_context_delete) { // the jump's row, long pressed
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() { return new AdapterView.AdapterContextMenuInfo(null, 0, row); }
		});

		// A second user signs in through the login screen, which saves that user's event.
		SignInTest.signIn(SignInTest.loginScreen("blackbaud"), "bob", "bob-pass-2");
		Event bobs = null;
		for (Event e : dao.getAllEvents()) if ("bob".equals(e.username)) bobs = e;
		// The test is only meaningful if the new event takes the freed row, so that is asserted
		// first.
		assertEquals(row, bobs.rowId);
		assertEquals(Event.EventRefreshStatus.SUCCESS, bobs.refresh(context));
		ThankDonorActivity tda = open(ThankDonorActivity.class, row);
		// Only the new event's own donation is listed, none left over from the deleted event.
		assertEquals(1, tda.getListView().getAdapter().getCount());
		assertEquals("Linus Pauling", text(row(tda.getListView(), 0), R.id.don_list_item_name));
	}

	@Test
	public void captainAddsAnOfflineDonationAndAnOfflineStudent() throws Exception {
		// With boundless_sync on, the team challenge shows its footer with the offline-donation
		// and add-student buttons.
		skin(context, "boundless_sync", true);
		int event = signedIn(context);
		TeamChallengeActivity tca = open(TeamChallengeActivity.class, event);
		ListView list = tca.getListView();
		assertEquals(View.VISIBLE, tca.findViewById(R.id.tca_footer).getVisibility());
		// the offline-donation service's team: alice and Bob linked, Tina not yet; Carol is not a student
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Bob Ng", text(row(list, 1), R.id.tca_teammember_row_name));

		// Bob's row: $10 cash and $5 in checks
		shadowOf(list).performItemClick(1);
		Intent add = shadowOf(tca).getNextStartedActivity();
		assertEquals(BnAddOfflineDonationActivity.class.getName(), add.getComponent().getClassName());
		BnAddOfflineDonationActivity baod = Robolectric.buildActivity(BnAddOfflineDonationActivity.class, add).setup().get();
		((EditText) baod.findViewById(R.id.baod_cash_amt)).setText("10");
		((EditText) baod.findViewById(R.id.baod_checks_amt)).setText("5.00");
		baod.findViewById(R.id.baod_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(baod.isFinishing());
		// The screen's result is handed to the team challenge by hand, since Robolectric does not
		// deliver it between the two activities.
		shadowOf(tca).receiveResult(add, Activity.RESULT_OK, shadowOf(baod).getResultIntent());
		// $75 raised before, plus $10 cash and $5 in checks, gives $90.00, now shown with cents.
		assertEquals("$90.00", text(row(list, 1), R.id.tca_teammember_row_fundraise_total));

		// a new student, added offline with $20 cash: the team reloads with them
		tca.findViewById(R.id.tca_add_offline_student).performClick();
		Intent student = shadowOf(tca).getNextStartedActivity();
		BnAddOfflineParticipantActivity baop = Robolectric.buildActivity(BnAddOfflineParticipantActivity.class, student).setup().get();
		((EditText) baop.findViewById(R.id.baop_first_name)).setText("Sam");
		((EditText) baop.findViewById(R.id.baop_last_name)).setText("Ortiz");
		((EditText) baop.findViewById(R.id.baop_teacher)).setText("Ms. Reed");
		((Spinner) baop.findViewById(R.id.baop_grade)).setSelection(3);
		((EditText) baop.findViewById(R.id.baop_offline_cash)).setText("20");
		baop.findViewById(R.id.baop_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(baop.isFinishing());
		// The add-student result carries no data; on RESULT_OK the team reloads, and idling lets
		// that reload reach the list.
		shadowOf(tca).receiveResult(student, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		List<String> names = new ArrayList<>();
		// Names are read from the adapter's Participant items, not views, so rows outside the
		// laid-out area are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Participant) list.getAdapter().getItem(i)).getFullName());
		assertTrue(names.toString(), names.contains("Sam Ortiz"));
	}

	/**
	 * Saving one event keeps the badges another event's team was given: alice, captain of a second team (added to the
	 * stand-in here), has that event's dashboard open since before her first team challenge; it refreshes afterwards.
	 */
	@Test
	public void anotherEventsSaveKeepsTheTeamsBadges() throws Exception {
		// The second team is added before sign-in, so the Fall Walk event is saved with the Heart
		// Walk.
		int walk = signedInToAFallWalk();
		DAO dao = new DAO(context);
		Event fall = fallWalk(dao);
		assertEquals(Event.EventRefreshStatus.SUCCESS, fall.refresh(context));
		// This copy was loaded before the team challenge runs and is refreshed afterwards, as an
		// open dashboard would be.
		fall = dao.getEvent(fall.rowId); // its dashboard opens

		// Opening the team challenge stores the Heart Walk team's badges.
		open(TeamChallengeActivity.class, walk);
		// Saving the older Fall Walk copy must not overwrite the other event's badges.
		assertEquals(Event.EventRefreshStatus.SUCCESS, fall.refresh(context));

		Event again = dao.getEvent(walk);
		List<String> labels = new ArrayList<>();
		// findSelf gives the signed-in member in the reloaded event; that member's badges must
		// still be Bronze and Closer.
		for (EventAttribute a : again.findSelf().badges) labels.add(a.name);
		Collections.sort(labels);
		assertEquals("[Bronze, Closer]", labels.toString());
	}

	/** alice signed in, also captain of a second team (added to the stand-in here) in a Fall Walk; returns the Heart Walk's row. */
	private int signedInToAFallWalk() throws Exception {
		// Event, team and registration are added as JSON records before signing in. The
		// registration makes user 1001 captain of team 7301 in event 4003, so listEvents returns
		// that event too.
		StandInServer.add("events", "{\"id\": 4003, \"v1\": 505, \"platform\": \"blackbaud\", \"name\": \"Fall Walk 2027\", \"date\": \"2027-10-02\","
				+ " \"date_string\": null, \"url\": \"http://www.kintera.org/faf/home/default.asp?ievent=4003\", \"fee\": \"0\", \"fbcopilot_en\": 0,"
				+ " \"updated_at\": \"2026-12-01T09:00:00+0000\", \"dates\": {}, \"graphics\": {}, \"messages\": []}");
		StandInServer.add("teams", "{\"id\": 7301, \"event\": 4003, \"name\": \"Fall Striders\", \"goal\": \"900.00\", \"people_goal\": 3}");
		StandInServer.add("registrations", "{\"event\": 4003, \"user\": 1001, \"team\": 7301, \"captain\": true, \"goal\": \"100.00\"}");
		return signedIn(context);
	}

	private static Event fallWalk(DAO dao) {
		// Returns null when no saved event has campaign 4003.
		for (Event e : dao.getAllEvents()) if (e.campaignId == 4003) return e;
		return null;
	}

	/** With the offline-donation service on, a team whose only student is not linked yet loads with that student. */
	@Test
	public void aTeamWhoseOnlyStudentIsUnlinkedLoadsThem() throws Exception {
		skin(context, "boundless_sync", true);
		// A student on the fall team 7301 with no linked user. Added before sign-in, it is the
		// only student the offline-donation service has for that team.
		StandInServer.add("students", "{\"id\": 9, \"team\": 7301, \"first_name\": \"Max\", \"last_name\": \"Doe\", \"email\": \"\", \"total_collected\": \"5.00\"}");
		signedInToAFallWalk();
		Event fall = fallWalk(new DAO(context));
		assertEquals(Event.EventRefreshStatus.SUCCESS, fall.refresh(context));
		// The unlinked student is expected as the last team member after the refresh.
		assertEquals("Max Doe", fall.teamMembers.get(fall.teamMembers.size() - 1).getFullName());
	}

	/** An empty or zero amount ("0.00" too) meets the screen's own check; one the service refuses leaves the screen open with its error. */
	@Test
	public void offlineAmountsThatAreEmptyOrRefusedAreNotSaved() throws Exception {
		skin(context, "boundless_sync", true);
		signedIn(context);
		// The Intent is built directly with a student id and list position, the extras a row click
		// would pass.
		Intent add = new Intent(context, BnAddOfflineDonationActivity.class)
				.putExtra(context.getString(R.string._EXTRA_BN_STUDENT_ID), 1)
				.putExtra(context.getString(R.string._EXTRA_TCA_POSITION), 1);
		BnAddOfflineDonationActivity baod = Robolectric.buildActivity(BnAddOfflineDonationActivity.class, add).setup().get();
		// Both amounts empty fail the screen's own check with a toast, before anything is sent.
		baod.findViewById(R.id.baod_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.baod_input_validation_error), ShadowToast.getTextOfLatestToast());
		((EditText) baod.findViewById(R.id.baod_cash_amt)).setText("0.00");
		((EditText) baod.findViewById(R.id.baod_checks_amt)).setText("0.00");
		baod.findViewById(R.id.baod_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.baod_input_validation_error), ShadowToast.getTextOfLatestToast());
		((EditText) baod.findViewById(R.id.baod_checks_amt)).setText("");
		((EditText) baod.findViewById(R.id.baod_cash_amt)).setText("-5");
		baod.findViewById(R.id.baod_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.baod_failed_to_save_donation), ShadowToast.getTextOfLatestToast());
		assertEquals(false, baod.isFinishing());

		// a new student needs an amount, and a Super Pup without a coupon at least 5
		Intent student = new Intent(context, BnAddOfflineParticipantActivity.class)
				.putExtra(context.getString(R.string._EXTRA_EVENT_ID), 4001)
				.putExtra(context.getString(R.string._EXTRA_TEAM_ID), 7001)
				.putExtra(context.getString(R.string._EXTRA_BN_TEAM_TYPE), "jrfh");
		BnAddOfflineParticipantActivity baop = Robolectric.buildActivity(BnAddOfflineParticipantActivity.class, student).setup().get();
		((EditText) baop.findViewById(R.id.baop_first_name)).setText("Sam");
		((EditText) baop.findViewById(R.id.baop_last_name)).setText("Ortiz");
		((EditText) baop.findViewById(R.id.baop_teacher)).setText("Ms. Reed");
		((Spinner) baop.findViewById(R.id.baop_grade)).setSelection(3);
		// No amount at all fails with the donation-amount toast.
		baop.findViewById(R.id.baop_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.baop_validation_donation_amount), ShadowToast.getTextOfLatestToast());
		((EditText) baop.findViewById(R.id.baop_offline_cash)).setText("0.00");
		baop.findViewById(R.id.baop_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.baop_validation_donation_amount), ShadowToast.getTextOfLatestToast());
		// The server still has three students, so neither failed save created one.
		assertEquals(3, new JSONObject(StandInServer.dump()).getJSONArray("students").length());
		((RadioGroup) baop.findViewById(R.id.baop_pup_seg)).check(R.id.baop_pup_seg_yes);
		((EditText) baop.findViewById(R.id.baop_offline_checks)).setText("4");
		baop.findViewById(R.id.baop_save_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context.getString(R.string.baop_validation_super_pup), ShadowToast.getTextOfLatestToast());
		assertEquals(false, baop.isFinishing());
	}
}
