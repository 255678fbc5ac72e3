/*
 * Checks that Skin.initialize reads the skin and badges JSON text kept in the "AppInfo" shared
 * preferences and serves it back through static getters. Each test writes both strings with store,
 * which commits them and re-initializes Skin, and then reads getters or badge rules. Skin keeps
 * its values in static state, so every test stores its own input before asserting. The last test
 * also clears the private badgeRules field by reflection to reach the state where no badges were
 * ever stored.
 */
package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import com.solrotia.android.communicator.util.Skin;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Skin built from the skin and badges the launcher stores in the "AppInfo" preferences. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

	/**
	 * The Robolectric application; store and Skin.initialize both use it, so they read and write
	 * the same preferences file.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** What AppInfoTask does with the server's app info: every value stored as text, then Skin initialized. */
	private void store(String skin, String badges) {
		// commit() writes synchronously, so the values are in place before Skin.initialize reads
		// them on the next line. Passing null for badges removes the key, as
		// SharedPreferences.Editor does for a null string.
		context.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).edit()
				.putString("skin", skin).putString("badges", badges).commit();
		Skin.initialize(context);
	}

	@Test
	public void skinAndBadgesFromTheStoredAppInfo() throws Exception {
		// Lenient org.json syntax (unquoted keys, single quotes) is what JSONObject accepts here.
		// Style id 1 is expected to read as HORSESHOE, with t0 and t2 as the personal-total and
		// team-members labels.
		store("{push: {enabled: true}, convio: {group_id: 42},"
				+ " dashboard: {team_visibility: 'ALL', style: {id: 1, t0: 'Mine', t1: 'Ours', t2: 'Walkers'}},"
				+ " team_challenge: {enabled: true, prize_sync: true, badge_display_mode: 'TEAM',"
				+ "  jackpot_badge_threshold: 250, team_leader: {enabled: true, title: 'Prizes',"
				+ "  flag_labels: {flag_1: 'Handed out'}, tc_visible_badge_types: [1, 128]},"
				+ "  email_team: {visibility: 'ALL', recipients: 'PAST', mode: 'TO', title: 'Mail team'}}}",
				"[{badge_number: '5', name: 'Weekend', rule: {days: ['Saturday', 'Sunday']}},"
				+ " {badge_number: '6', name: 'Channels', rule: {channels: ['email']}}]");

		assertTrue(Skin.isPushEnabled());
		assertEquals(Integer.valueOf(42), Skin.getConvioGroupId());
		assertEquals(Skin.DashboardTeamVisibility.ALL, Skin.getDashboardTeamVisibility());
		assertEquals(Skin.DashboardStyle.HORSESHOE, Skin.getDashboardStyle());
		assertEquals("Mine", Skin.getPersonalTotalLabel());
		assertEquals("Walkers", Skin.getTeamMembersLabel());
		assertTrue(Skin.isTeamChallengeEnabled());
		assertTrue(Skin.isPrizeSyncEnabled());
		// boundless_sync is absent from team_challenge, so the default false is expected.
		assertFalse(Skin.isBoundlessSyncEnabled());
		assertEquals(Skin.TeamChallengeBadgeDisplayMode.TEAM, Skin.getBadgeDisplayMode());
		assertEquals(250, Skin.getJackpotBadgeThreshold());
		assertTrue(Skin.isAwardButtonEnabled());
		assertEquals("Prizes", Skin.getAwardButtonTitle());
		// flag_labels gives only flag_1, so flag 0 keeps its default label while flag 1 is
		// overridden.
		assertEquals("Earned", Skin.getFlagLabel(0));
		assertEquals("Handed out", Skin.getFlagLabel(1));
		// Badge types sent as JSON numbers come back as strings.
		assertEquals(Arrays.asList("1", "128"), Skin.getTeamLeaderVisibleBadgeTypes());
		assertEquals(Skin.EmailTeamMode.TO, Skin.getEmailTeamMode());
		assertEquals(Skin.EmailTeamRecipients.PAST, Skin.getEmailTeamRecipients());
		assertEquals("Mail team", Skin.getEmailTeamTitle());
		// Rules are looked up by the badge_number string, and the rule object is returned as sent;
		// index 1 of days is the second day listed.
		assertEquals("Sunday", Skin.getBadgeRule("5").getJSONArray("days").getString(1));
		assertEquals("email", Skin.getBadgeRule("6").getJSONArray("channels").getString(0));
		// The API user name comes from the partner-code resource plus a fixed suffix, not from the
		// skin.
		assertEquals(context.getString(ResourceIds._PARTNER_CODE) + "-api-user", Skin.getApiUserName());
		assertEquals(Integer.valueOf(1), Skin.getVersionCode());
	}

	/** A style without a valid id gives way to style_old; a rule sent as JSON text is read as an object. */
	@Test
	public void oldStyleAndRulesSentAsText() throws Exception {
		// Style id 2 is not a valid style, so Skin reads style_old instead (id 0, BASIC, label
		// "Old"). The rule for badge 5 is a string holding JSON, which getBadgeRule returns parsed
		// as an object.
		store("{dashboard: {style: {id: 2, t0: 'New'}, style_old: {id: 0, t0: 'Old'}}}",
				"[{badge_number: '5', rule: '{\"days\": [\"Friday\"]}'}]");

		assertEquals(Skin.DashboardStyle.BASIC, Skin.getDashboardStyle());
		assertEquals("Old", Skin.getPersonalTotalLabel());
		assertEquals("Friday", Skin.getBadgeRule("5").getJSONArray("days").getString(0));
	}

	/** An empty skin gives every default; unreadable badges leave no rules and don't stop start-up. */
	@Test
	public void emptySkinAndBrokenBadgesGiveDefaults() {
		// The only badge has no badge_number, so no rule is kept; the method declares no
		// exception, so Skin.initialize must not throw here.
		store("{}", "[{name: 'no number'}]");

		assertFalse(Skin.isPushEnabled());
		assertEquals(Integer.valueOf(0), Skin.getConvioGroupId());
		assertEquals(Skin.DashboardTeamVisibility.CAPTAIN, Skin.getDashboardTeamVisibility());
		assertEquals(Skin.DashboardStyle.BASIC, Skin.getDashboardStyle());
		assertEquals("Team Total", Skin.getTeamTotalLabel());
		assertFalse(Skin.isTeamChallengeEnabled());
		assertTrue(Skin.isRankBadgeEnabled());
		assertEquals(100, Skin.getJackpotBadgeThreshold());
		assertEquals("Delivered", Skin.getFlagLabel(1));
		assertEquals(Arrays.asList("1"), Skin.getTeamLeaderVisibleBadgeTypes());
		assertEquals(Skin.EmailTeamVisibility.CAPTAIN, Skin.getEmailTeamVisibility());
		assertEquals(Skin.EmailTeamMode.BCC, Skin.getEmailTeamMode());
		// An unknown badge number makes getBadgeRule throw JSONException rather than return null.
		try {
			Skin.getBadgeRule("5");
			fail("no badge rules were stored");
		} catch (JSONException expected) {
		}
	}

	/** Before any badges were ever stored, asking for a rule is the declared JSONException. */
	@Test
	public void noStoredBadgesGiveNoRules() throws Exception {
		// badgeRules is static and still holds rules from earlier tests in the run, so it is
		// cleared before storing. store then removes the badges key, leaving nothing for
		// initialize to read.
		Field rules = Skin.class.getDeclaredField("badgeRules");
		rules.setAccessible(true);
		rules.set(null, null);
		store("{}", null);
		try {
			Skin.getBadgeRule("5");
			fail("no badges were stored");
		} catch (JSONException expected) {
		}
	}
}
