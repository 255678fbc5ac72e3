/*
 * Sends usage analytics through one Google Analytics tracker that every static method here shares.
 * getTracker must run once with a Context before logEvent or logScreen; until then both only log
 * an error and drop the hit. logEvent takes its category from a TrackActivity constant, optionally
 * wrapped by a prefix and suffix from a map, and uses "eventId-supporterId" as the action. Event
 * and screen hits both carry the same three custom dimensions read from Skin. A salted SHA-256 hex
 * helper is also offered.
 */
package com.solrotia.android.communicator.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.solrotia.android.communicator.domain.Event;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public final class AnalyticsHelper {

	/**
	 * Null until getTracker first runs; logEvent and logScreen test it to decide whether a hit can
	 * be sent at all.
	 */
	private static Tracker tracker = null;

	public static Tracker getTracker(Context context) {

		// Built only once; later calls return the same tracker and ignore their context argument.
		if (tracker == null) {
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
			googleAnalytics.enableAutoActivityReports();
			// Debuggable builds run in dry-run mode, so hits are built but not dispatched.
			if (AnalyticsHelper.isDebuggable(context)) {
				googleAnalytics.setDryRun(true);
				googleAnalytics.getLogger().setLogLevel(0);
			}
			tracker = googleAnalytics.newTracker(Skin.getAnalyticsId());
			tracker.enableExceptionReporting();
			tracker.enableAutoActivityTracking();
		}
		return tracker;
	}

	public static void logEvent(TrackActivity trackActivity) {
		logEvent(trackActivity, null, null);
	}

	public static void logEvent(TrackActivity trackActivity, Event event) {
		logEvent(trackActivity, event, null);
	}

	/**
	 * Recognised map keys are prefix, suffix, eventId, supporterId, label and value; other keys
	 * are ignored.
	 */
	public static void logEvent(TrackActivity trackActivity, Event event,
			HashMap<String, String> customDims) {

		if (tracker == null) {
			Log.e("AnalyticsHelper", "***GAI:logEvent - no tracker initialized");
			return;
		}

		// A null map is treated as empty, so every lookup below returns null and the defaults
		// stand.
		if (customDims == null) {
			customDims = new HashMap<String, String>();
		}
		String category = trackActivity.getCategory(customDims.get("prefix"),
				customDims.get("suffix"));
		// Precedence is "0", then the event's fields, then map entries; e.g. eventId 12, ownerId 5
		// and map supporterId "9" give action "12-9".
		String eventId = "0";
		String supporterId = "0";
		if (event != null) {
			eventId = Integer.toString(event.eventId);
			supporterId = Integer.toString(event.ownerId);
		}

		if (customDims.containsKey("eventId")) {
			eventId = customDims.get("eventId");
		}
		if (customDims.containsKey("supporterId")) {
			supporterId = customDims.get("supporterId");
		}
		String label = eventId + "-" + supporterId;

		HitBuilders.EventBuilder mapBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(label);
		if (customDims.containsKey("label")) {
			mapBuilder.setLabel(customDims.get("label"));
		}
		if (customDims.containsKey("value")) {
			// A value that is not an integer string throws NumberFormatException out of logEvent
			// before anything is sent.
			mapBuilder.setValue(Integer.parseInt(customDims.get("value")));
		}
		// Dimension indexes 1 to 3 must match the custom dimensions configured for the analytics
		// property; the third value is turned into text with toString.
		tracker.send(mapBuilder.setCustomDimension(1, Skin.getFirstCustomDimension()).setCustomDimension(2, Skin.getSecondCustomDimension())
				.setCustomDimension(3, Skin.getThirdCustomDimension().toString()).build());
	}

	public static void logScreen(String screenName) {

		if (tracker == null) {
			Log.e("AnalyticsHelper", "***GAI:logScreen - no tracker initialized");
			return;
		}

		// The screen name is stored on the shared tracker, so later hits from it also carry this
		// name.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, Skin.getFirstCustomDimension())
				.setCustomDimension(2, Skin.getSecondCustomDimension()).setCustomDimension(3, Skin.getThirdCustomDimension().toString()).build());
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this app's own package info; any failure during the lookup counts
	 * as not debuggable.
	 */
	private static Boolean isDebuggable(Context context) {
		Boolean debuggable = false;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ApplicationInfo ainfo = pinfo.applicationInfo;
			debuggable = (ainfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			debuggable = false;
		}
		return debuggable;
	}

	/**
	 * Prepends a fixed salt, hashes the text's bytes in the platform default charset and returns
	 * upper-case hex. A 32-byte digest gives the format "%064X"; BigInteger with signum 1 reads
	 * the digest as positive, and the zero padding restores leading zero digits.
	 */
	public static String sha256Hex(String input) {
		String salt = "SALT_PLACEHOLDER";
		String text = salt + input;
		MessageDigest sha256 = null;
		try {
			sha256 = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		sha256.reset();
		byte[] digest = sha256.digest(text.getBytes());

		return String.format("%0" + (digest.length * 2) + "X", new BigInteger(
				1, digest));
	}

	/**
	 * Some categories, such as "-", "give-", "tc-" and "badge-", are incomplete on their own and
	 * get completed by the prefix or suffix passed to getCategory.
	 */
	public enum TrackActivity {

		AppInstall("app-install"), AppUpdate("app-update"), AppLaunch("app-launch"), AppError(
				"app-error"), AppRegFailed("app-regfail"), LoginLoad("login-load"), LoginError(
				"login-error"), LoginSuccess("login-success"), LoginReveal(
				"login-reveal"), LoginRegister("login-register"), LoginPasswordInfo(
				"login-pwinfo"), RegisterSelect("register-select"), PasswordSelect(
				"password-select"), EventsLoad("events-load"), EventsRefresh(
				"events-refresh"), EventsList("events-list"), EventsDashboard(
				"events-dash"), EventsLogin("events-login"), DashboardRefresh(
				"dash-refresh"), DashboardInfo("dash-info"), DashboardGive(
				"dash-give"), DashboardPersonalPage("dash-pp"), DashboardTeamChallenge(
				"dash-tc"), DashboardDonations("dash-donations"), DashboardFbCopilot(
				"dash-fbcopilot"), DonationsDonor("donations-donor"), Message("-"), ShortenerError("shortener-error"), Give(
				"give-"), PersonalPagePhoto("pp-photo"), PersonalPageStory(
				"pp-story"), FbcopilotExpand("fbc-expand"), FbcopilotSave(
				"fbc-save"), FbcopilotCancel("fbc-cancel"), TeamChallengeAllBadges(
				"tc-all"), TeamChallengeAnyBadge("tc-"), TeamChallengeMe("tc-me"), TeamChallengeEmail(
				"tc-email"), TeamChallengeRefresh("tc-refresh"), TeamChallengeAwards(
				"tc-awards"), AwardBadge("badge-"), TeamLeaderAll("tl-all"), TeamLeaderNone(
				"tl-none"), TeamLeaderSelect("tl-select"), TeamLeaderCancel(
				"tl-cancel"), TeamLeaderMark("tl-mark");

		private TrackActivity(String category) {
			this.category = category;
		}

		private String category;

		/**
		 * A null prefix or suffix leaves that side unchanged; e.g. Give with suffix "10" yields
		 * "give-10", and Message with prefix "a" and suffix "b" yields "a-b".
		 */
		public final String getCategory(String customPrefix, String customSuffix) {

			String outCategory = this.category;
			if (null != customPrefix) {
				outCategory = customPrefix + outCategory;
			}
			if (null != customSuffix) {
				outCategory = outCategory + customSuffix;
			}
			return outCategory;

		}
	}

}
