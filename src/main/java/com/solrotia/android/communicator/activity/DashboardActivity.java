/*
 * Shows one stored fundraising event's progress and the actions a participant can take on it:
 * sharing prepared messages, opening related screens, refreshing and earning badges. onCreate
 * reads extra keys and feature flags from resources, binds the views, prepares either a WebView
 * chart page or a basic progress layout, hides or disables the controls and starts
 * DashboardLoadTask. Methods that read the event field, such as showEventProgress and
 * showDashboardControls, expect it to be set, and showDashboardControls is what turns the controls
 * back on. Channel chooser and info chooser results come back through onActivityResult, which
 * sends the message, logs analytics and awards badges through EarnBadgeTask.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrotia.android.communicator.ArrayRes;
import com.solrotia.android.communicator.AnimRes;
import com.solrotia.android.communicator.BoolRes;
import com.solrotia.android.communicator.DimenRes;
import com.solrotia.android.communicator.DrawableResources;
import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.IntegerResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.StyleIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.CwsAO;
import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Message.Channel;
import com.solrotia.android.communicator.domain.Message.Purpose;
import com.solrotia.android.communicator.domain.RemoteImageLoader;
import com.solrotia.android.communicator.domain.TaggedEvent;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.Skin.DashboardStyle;
import com.solrotia.android.communicator.util.Skin.DashboardTeamVisibility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every dashboard button click itself in onClick, which dispatches on the view id.
 */
public class DashboardActivity extends Activity implements View.OnClickListener {

	// Resources
	Resources resources;

	// Extra keys
	private String eventIdExtraKey;
	/**
	 * Each extra key is a string resource read in onCreate, so extras are named by resources
	 * rather than by literals here.
	 */
	private String channelExtraKey;
	private String teamChallengeAutoloadExtraKey;
	private String fbLinkDescExtraKey;
	private String fbLinkTitleExtraKey;
	private String fbLinkUrlExtraKey;
	private String fbImageUrlExtraKey;
	private String linkedinDescExtraKey;
	private String linkedinTitleExtraKey;
	private String linkedinUrlExtraKey;
	private String linkedinImageExtraKey;
	private String phoneBodyExtraKey;
	private String phoneEventIdExtraKey;
	private String phoneMessageTypeExtraKey;
	private String purposeExtraKey;

	// Resource booleans
	boolean recruitPurposeEnabled;
	/**
	 * When true, the date line comes from percentage-triggered templates in buildAlternateDateLine
	 * instead of the event date.
	 */
	boolean alternativeDateLineEnabled;
	private boolean infoButtonEnabled;

	/**
	 * The personal page button also needs event.personalPage.subheader to be non-null before
	 * showDashboardControls shows it.
	 */
	boolean personalPageButtonEnabled;
	/**
	 * Together with thankDonorsEnabled, this picks one of four bottom-button layouts in
	 * showDashboardControls.
	 */
	boolean giveNowButtonEnabled;
	boolean thankDonorsEnabled;

	// Resource arrays
	private String[] infoUrls;

	// State
	int eventId;
	/**
	 * Most methods read this without a null check; updateTeamMode is the only method here that
	 * allows it to still be null.
	 */
	Event event;

	// Views
	private View eventsButton;
	View infoButton;
	private View infoButtonSeparator;
	View personalPageButton;
	View personalPageButtonSeparator;
	View fbCopilotButton;
	View fbCopilotButtonSeparator;
	View refreshButton;
	View overviewHeader;
	View overviewShadow;
	ImageView eventIconView;
	TextView myTeamButton;
	TextView eventNameText;
	TextView eventDateText;
	TextView endGoalText;
	TextView raisedSoFarText;
	/**
	 * Its maximum is the personal goal in cents, and its progress is capped at that goal.
	 */
	ProgressBar fundraisingProgressBar;
	private RelativeLayout progressBasicLayout;
	TextView itemClosedText;
	View giveNowButton;
	View requestDonationsButton;
	View sendRemindersButton;
	View recruitButton;
	View thankDonorButtonWrap;
	View thankDonorButton;
	TextView donationCountText;
	/**
	 * Set only for the HORSESHOE dashboard style; while it is null, runJavascript does nothing.
	 */
	private WebView progressWebView;

	// Progress dialogs
	ProgressDialog progressDialog;

	// Event receivers
	private BroadcastReceiver eventPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's own content is not read; the text shown comes from the AppInfo
			// preferences.
			showPushMessage();
		}
	};

	/**
	 * Every button stamps copilotLastAskDate with the current time, which restarts the 24-hour wait
	 * before the next prompt. Only "Stop Asking" sets copilotStopAsking, which ends the prompts for good.
	 * The answer is saved with the stored event.
	 */
	DialogInterface.OnClickListener scheduleDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stamped before the branch, so the date is saved even when the user goes on to the
			// copilot screen.
			event.copilotLastAskDate = new Date();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				openCopilotConfig();
			} else {
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						// no-op
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						event.copilotStopAsking = true;
						break;
				}
				// showDashboardControls skips the team challenge button while this dialog is up,
				// so it is set up here for Skip and Stop Asking, but not when the user chose
				// Schedule.
				if (Skin.isTeamChallengeEnabled() && event.isTeamMember) setupTeamChallengeButton();
			}
			event.save(new DAO(DashboardActivity.this));
		}
	};

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel, so 100 dp at
	 * density 1.5 gives 150. The cast truncates toward zero, so -15 dp at density 2.0 gives -29.
	 */
	private int dpToPixels(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}

	/**
	 * Returns true when day equals an entry in the badge rule's "days" array. day is the numeric
	 * weekday string built in onActivityResult. A missing rule, a missing "days" key or any other
	 * exception gives false.
	 */
	private static Boolean matchesDayOfWeek(String day, String ruleKey) {
		try {
			JSONArray days = Skin.getBadgeRule(ruleKey).getJSONArray("days");
			for (int i = 0; i < days.length(); i++) {
				if (days.getString(i).equals(day)) {
					return true;
				}
			}
		} catch (Exception ex) {
			// Any error gives false.
		}
		return false;
	}

	/**
	 * Returns true only when every name in the rule's "channels" array is a key of channelAccess.
	 * An empty array gives true, and a missing rule or key gives false. The keys are the lowercase
	 * names set in onActivityResult, such as "text" for SMS.
	 */
	private static Boolean hasChannelAccess(JSONObject channelAccess, String ruleKey) {
		try {
			JSONArray channels = Skin.getBadgeRule(ruleKey).getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++) {
				if (!channelAccess.has(channels.getString(i))) {
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			// Any error gives false.
		}
		return false;
	}

	/**
	 * Substitutes both placeholders and leaves any other text as is. For example,
	 * "<EVENT_INFO_URL>?sid=<SUPPORTER_ID>" with ownerId 42 becomes the event's info URL followed
	 * by "?sid=42". The event must already be loaded.
	 */
	private String buildInfoUrl(String infoUrl) {
		return infoUrl.replaceAll("<EVENT_INFO_URL>", event.infoUrl)
				.replaceAll("<SUPPORTER_ID>", Integer.toString(event.ownerId));
	}

	/**
	 * The stored message is removed right after the dialog is shown, so each one appears only
	 * once. This runs from onResume and from the push broadcast.
	 */
	final void showPushMessage() {
		SharedPreferences appInfo = getSharedPreferences("AppInfo", MODE_PRIVATE);
		if (appInfo.contains("push-msg")) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.Theme_Dialog)).setTitle("Alert")
					.setMessage(appInfo.getString("push-msg", "")).show();
			appInfo.edit().remove("push-msg").commit();
		}
	}

	// dashboard javascript update methods

	final void updatePlot(int total, int goal, String plotId, String unit) {
		// total and goal are written as bare integers, and plotId and unit go inside single
		// quotes. For example, (150, 500, "personal", "$") gives
		// "updatePlot(plots['personal'],150,500,'$');".
		runJavascript("updatePlot(plots['" + plotId + "']," + total + "," + goal + ",'"  + unit + "');");
	}

	// custom widget methods

	private static void setButtonCornerRadii(View button, float[] radii) {
		// Expects the background to be a StateListDrawable whose non-null states are all
		// GradientDrawables; any other background fails the casts. mutate gives each state its own
		// copy, so changing the radii does not affect other views that share the same drawable
		// resource. The radii come in x/y pairs for the top-left, top-right, bottom-right and
		// bottom-left corners.
		StateListDrawable drawable = (StateListDrawable) button.getBackground();
		Drawable[] children = ((DrawableContainer.DrawableContainerState) drawable.getConstantState()).getChildren();
		for (Drawable d : children) {
			if (d != null) {
				d.mutate();
				((GradientDrawable) d).setCornerRadii(radii);
			}
		}
	}

	/**
	 * Uses the first message in event.messages whose purpose and channel both match. When none
	 * matches, only an error dialog is shown and nothing is sent.
	 */
	private void sendMessage(Message.Purpose purpose, Message.Channel channel) {
		Message matchingMessage = null;
		for (Message message : event.messages) {
			if (message.purpose == purpose && message.channel == channel) {
				matchingMessage = message;
				break;
			}
		}
		if (matchingMessage == null) {
			// If we don't have a message for this channel...
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ResourceIds.da_no_messages_error_title).setMessage(ResourceIds.da_no_messages_error_body)
					.setPositiveButton(ResourceIds.OK, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			switch (channel) {
				case FACEBOOK:
					String shareUrl = null;
					// Recruit messages share the team page link, and every other purpose shares
					// the personal page link. The LinkedIn case below follows the same rule.
					if (matchingMessage.purpose == Message.Purpose.RECRUIT) {
						shareUrl = event.teamPageFacebookUrl;
					} else {
						shareUrl = event.personalPageFacebookUrl;
					}
					Intent facebookIntent = new Intent(this, PostToFacebookActivity.class);
					facebookIntent.putExtra(fbLinkUrlExtraKey, shareUrl);
					facebookIntent.putExtra(fbLinkDescExtraKey, matchingMessage.body);
					facebookIntent.putExtra(fbLinkTitleExtraKey, matchingMessage.subject);
					facebookIntent.putExtra(fbImageUrlExtraKey, event.facebookImageUrl(this));
					startActivity(facebookIntent);
					break;
				case TWITTER:
					sendViaTwitter(matchingMessage);
					break;
				case EMAIL:
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, matchingMessage.subject);
					emailIntent.putExtra(Intent.EXTRA_TEXT, matchingMessage.body);
					// This second setType replaces text/plain, so the chooser lists apps that
					// handle message/rfc822.
					emailIntent.setType("message/rfc822");
					try {
						startActivity(Intent.createChooser(emailIntent, getString(ResourceIds.da_email_chooser_header)));
						AnalyticsHelper.logScreen("email");
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, getString(ResourceIds.da_no_email_error), Toast.LENGTH_SHORT).show();
					}
					break;
				case SMS:
					Intent sendSmsIntent = new Intent(Intent.ACTION_VIEW);
					// An "sms:" URI with no number opens a compose screen without a recipient. The
					// body goes under both the standard text extra and the "sms_body" key, which
					// many messaging apps read.
					sendSmsIntent.setData(Uri.parse("sms:"));
					sendSmsIntent.putExtra(Intent.EXTRA_TEXT, matchingMessage.body);
					sendSmsIntent.putExtra("sms_body", matchingMessage.body);
					try {
						startActivity(sendSmsIntent);
						AnalyticsHelper.logScreen("text");
					} catch (Exception e) {
						Toast.makeText(this, getString(ResourceIds.da_no_sms_error), Toast.LENGTH_SHORT).show();
					}
					break;
				case LINKEDIN:
					String linkedInShareUrl = null;
					if (matchingMessage.purpose == Message.Purpose.RECRUIT) {
						linkedInShareUrl = event.teamPageLinkedinUrl;
					} else {
						linkedInShareUrl = event.personalPageLinkedinUrl;
					}
					try {
						Intent linkedinIntent = new Intent(this, LinkedInActivity.class);
						linkedinIntent.putExtra(linkedinUrlExtraKey, linkedInShareUrl);
						linkedinIntent.putExtra(linkedinDescExtraKey, matchingMessage.body);
						linkedinIntent.putExtra(linkedinTitleExtraKey, matchingMessage.subject);
						linkedinIntent.putExtra(linkedinImageExtraKey, event.linkedinImageUrl(this));
						startActivity(linkedinIntent);
					} catch (Exception e) {
						// A LinkedIn launch failure is only logged; the user sees no message.
						android.util.Log.e("sendViaLinkedIn():", e.getMessage());
					}
					break;
			}
		}
	}

	/**
	 * Lists every activity that accepts a plain-text ACTION_SEND and launches the first one whose
	 * class name contains "com.twitter" or "SendTweet" through an explicit component, so no
	 * chooser appears. If none matches, a toast is shown and the store page is opened.
	 */
	private void sendViaTwitter(Message message) {
		boolean twitterInstalled = false;
		Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.putExtra(Intent.EXTRA_TEXT, message.body);
		twitterIntent.setType("text/plain");

		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> list = packageManager.queryIntentActivities(twitterIntent, 0);

		for (ResolveInfo resolveInfo : list) {
			if (resolveInfo.activityInfo.name.contains("com.twitter") || resolveInfo.activityInfo.name.contains("SendTweet")) {
				twitterInstalled = true;
				String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
				String cls = resolveInfo.activityInfo.name;
				ComponentName comp = new ComponentName(pkg, cls);

				Intent activityIntent = new Intent(Intent.ACTION_SEND);
				activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				activityIntent.setComponent(comp);
				activityIntent.putExtra(Intent.EXTRA_TEXT, message.body);

				// Fire twitter window
				startActivity(activityIntent);

				break;
			}
		}

		if (!twitterInstalled) {
			// Inform the user they need to install Twitter app
			Toast.makeText(this, "Please install a Twitter client", Toast.LENGTH_SHORT).show();
			try {
				// A market: URI needs a store app to handle it; without one, the exception is
				// caught and only logged.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
				startActivity(intent);
				AnalyticsHelper.logScreen("twitter");
			} catch (Exception ex) {
				android.util.Log.e("DashboardActivity.sendViaTwitter()", ex.getMessage());
			}
		}
	}

	/**
	 * autoload is true only when called from the end of the button animation for a team captain;
	 * taps on the button pass false.
	 */
	private void openTeamChallenge(boolean autoload) {
		Intent intent = new Intent(this, TeamChallengeActivity.class);
		intent.putExtra(eventIdExtraKey, eventId);
		intent.putExtra(teamChallengeAutoloadExtraKey, autoload);
		startActivity(intent);
	}

	/**
	 * Makes the team button visible, clickable and allowed to wrap, sets its label, then slides it
	 * in.
	 */
	final void setupTeamChallengeButton() {
		myTeamButton.setVisibility(View.VISIBLE);
		myTeamButton.setOnClickListener(this);
		myTeamButton.setMaxLines(Integer.MAX_VALUE);

		// The label reads "my team" for STANDARD mode, or for TEAM mode when the participant is
		// captain. A non-captain in TEAM mode and every other mode get "my badges".
		if (Skin.getBadgeDisplayMode() != Skin.TeamChallengeBadgeDisplayMode.STANDARD &&
			(Skin.getBadgeDisplayMode() != Skin.TeamChallengeBadgeDisplayMode.TEAM || !event.isTeamCaptain())) {
			myTeamButton.setText(resources.getString(ResourceIds.da_team_challenge_my_badges));
		} else {
			myTeamButton.setText(resources.getString(ResourceIds.da_team_challenge_my_team));
		}

		// The button slides 100 dp to the right over one second after a 200 ms delay. A
		// TranslateAnimation moves only the drawing, so the button's final place comes from the
		// margin set when the animation ends.
		TranslateAnimation myTeamAnimation = new TranslateAnimation(0, dpToPixels(100), 0, 0);
		myTeamAnimation.setDuration(1000);
		myTeamAnimation.setStartOffset(200);
		myTeamAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				myTeamButton.clearAnimation();

				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)myTeamButton.getLayoutParams();
				lp.leftMargin = dpToPixels(-15);

				myTeamButton.requestLayout();

				// Each time this runs for a captain, the team challenge screen opens automatically
				// after the slide.
				if (event.isTeamCaptain()) {
					openTeamChallenge(true);
				}
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		myTeamButton.startAnimation(myTeamAnimation);

	}

	// javascript update methods

	final void runJavascript(String javascript) {
		// Calls made before the WebView exists, or in the basic style, are dropped without error.
		if (progressWebView != null) {
			progressWebView.loadUrl("javascript: " + javascript);
		}
	}

	// other helper methods

	final void openCopilotConfig() {
		// The copilot screen is always opened for the Facebook channel.
		Intent copilotIntent = new Intent(this, CopilotConfigActivity.class);
		copilotIntent.putExtra(eventIdExtraKey, eventId);
		copilotIntent.putExtra(channelExtraKey, Message.Channel.FACEBOOK.toString());
		startActivity(copilotIntent);
	}

	final String buildAlternateDateLine() {
		// This is the percent of the personal goal reached, for example 7500 cents raised on a
		// 10000 goal gives 75. It is called after showEventProgress has replaced a zero goal.
		float percentToGoal = (float) event.getPersonalTotalRaised() / event.personalGoal * 100;
		String[] lines = this.resources.getStringArray(ArrayRes.da_event_date_alt_strings_array);
		String alternateDateLine = "";
		for (String line : lines) {
			// Each array entry is "<trigger>%<text>" and is split at the first %. The last entry
			// whose trigger is at or below the percent wins, so entries listed in ascending order
			// give the highest threshold reached. If none matches, the line is empty. An entry
			// without a leading integer throws NumberFormatException.
			String[] lineParts = line.split("%", 2);
			int triggerPercentage = Integer.parseInt(lineParts[0]);
			if (triggerPercentage <= percentToGoal) {
				alternateDateLine = lineParts[1];
			}
		}
		// The name is split on whitespace after trimming. A single-word name therefore fills both
		// the first-name and last-name placeholders with the same word.
		String[] nameParts = event.participantName.trim().split("\\s");
		// The dollar signs are escaped because a bare $ in a replaceAll replacement is read as a
		// group reference; names go in with the literal replace, so a $ or \ in them stays as is.
		// Goals are whole dollars by integer division, so 12345 cents shows as $123.
		return (alternateDateLine.replace("<EVENT_NAME>", event.eventName)
								.replaceAll("<EVENT_DATE>", event.getDateText())
								.replaceAll("<PERSONAL_GOAL>", "\\$" + event.personalGoal / 100)
								.replaceAll("<PERSONAL_RAISED>", "\\$" + event.getPersonalTotalRaised() / 100)
								.replace("<PARTICIPANT_FULL_NAME>", event.participantName)
								.replace("<PARTICIPANT_FIRST_NAME>", nameParts[0])
								.replace("<PARTICIPANT_LAST_NAME>", nameParts[nameParts.length - 1]));
	}

	/**
	 * Works out every badge the donations and totals qualify for and sends them in one
	 * EarnBadgeTask. Nothing here records earlier awards, so every call sends the full list again.
	 */
	final void awardBadges() {
		ArrayList<String> earnedBadges = new ArrayList<String>();
		int totalRaised = event.getPersonalTotalRaised();
		// GOAL needs the raised total to be at least the goal, and OVERACHIEVER at least twice the
		// goal. For example, a goal of 10000 with 20000 raised earns both.
		if (totalRaised >= event.personalGoal) {
			earnedBadges.add(CwsAO.TcBadgeType.GOAL.toString());
			if (totalRaised >= 2 * event.personalGoal) {
				earnedBadges.add(CwsAO.TcBadgeType.OVERACHIEVER.toString());
			}
		}
		boolean phoneDonation = false;
		boolean emailDonation = false;
		boolean smsDonation = false;
		boolean fbDonation = false;
		boolean twitterDonation = false;
		boolean selfDonation = false;
		boolean jackpot = false;
		boolean givebydate = false;
		HashMap<String, Boolean> uniqueDonors = new HashMap<String, Boolean>();
		for (Donation d : event.donations) {
			// Only donations with a positive amount count toward any badge.
			if (d.amount > 0) {
				// The first "IO" in the source code is replaced with "AN" before comparing, so two
				// codes that differ only there count the same. Each flag stays true once any
				// donation sets it.
				phoneDonation |= d.sourceCode.replaceFirst("IO", "AN").equals("CHANDOPH");
				emailDonation |= d.sourceCode.replaceFirst("IO", "AN").equals("CHANDOEM");
				smsDonation |= d.sourceCode.replaceFirst("IO", "AN").equals("CHANDOSM");
				fbDonation |= d.sourceCode.replaceFirst("IO", "AN").equals("CHANDOFB");
				twitterDonation |= d.sourceCode.replaceFirst("IO", "AN").equals("CHANDOTW");
				selfDonation |= d.donorName.equals(event.participantName);
				// A self-donation is found by an exact match of the donor name with the
				// participant name.
				if (d.donorName.equals(event.participantName)) {
					selfDonation = true;
					if (event.giveByDate != null) {
						// With the give-by date at time T, a self-donation paid at T plus 23 hours
						// qualifies and one paid at T plus 25 hours does not. A paymentDate of 0
						// never counts, and nothing is awarded until the current time is past T.
						if (d.paymentDate != 0 && d.paymentDate < event.giveByDate.getTime() + 24 * 60 * 60 * 1000 &&
							event.giveByDate.getTime() < new Date().getTime()) {
							givebydate = true;
						}
					}
				}
				// Donors are counted by email, so three or more distinct addresses earn JETSETTER.
				// All donations without an email share the single null key.
				uniqueDonors.put(d.donorEmail, true);
				// JACKPOT needs one donation strictly above the threshold; a donation exactly at
				// the threshold does not count.
				jackpot |= d.amount > Skin.getJackpotBadgeThreshold();
			}
		}
		// CLOSER needs a donation from any one of the five channel codes, while HATTRICK below
		// needs email, Facebook and Twitter donations together.
		if (phoneDonation || emailDonation || smsDonation || fbDonation || twitterDonation) {
			earnedBadges.add(CwsAO.TcBadgeType.CLOSER.toString());
		}
		if (emailDonation && fbDonation && twitterDonation) {
			earnedBadges.add(CwsAO.TcBadgeType.HATTRICK.toString());
		}
		if (selfDonation) {
			earnedBadges.add(CwsAO.TcBadgeType.FAIRESTOFTHEMALL.toString());
		}
		if (givebydate) {
			earnedBadges.add(CwsAO.TcBadgeType.GIVEBYDATE.toString());
		}
		if (uniqueDonors.size() >= 3) {
			earnedBadges.add(CwsAO.TcBadgeType.JETSETTER.toString());
		}
		if (jackpot) {
			earnedBadges.add(CwsAO.TcBadgeType.JACKPOT.toString());
		}
		if (!earnedBadges.isEmpty()) {
			new EarnBadgeTask(this).execute(earnedBadges.toArray(new String[earnedBadges.size()]));
		}
	}

	final void updateTeamMode() {
		// The event can still be null when the page-finished callback calls this before loading
		// completes. Team mode needs a team member and either ALL visibility or CAPTAIN
		// visibility with a team captain.
		if (Skin.getDashboardStyle() == DashboardStyle.HORSESHOE && event != null) {
			// && binds tighter than ||, so team mode is on for a team member when visibility is
			// ALL, or when it is CAPTAIN and the member is captain.
			Boolean teamMode = (event.isTeamMember && (Skin.getDashboardTeamVisibility() == DashboardTeamVisibility.ALL ||
					Skin.getDashboardTeamVisibility() == DashboardTeamVisibility.CAPTAIN && event.isTeamCaptain()));
			runJavascript("setTeamMode(" + (teamMode ? "true" : "false") + ");");
		}
	}

	// refresh button animation

	final void startRefreshAnimation() {
		// The button is disabled while it spins, so no second refresh can start. The rotation
		// repeats until stopRefreshAnimation clears it.
		refreshButton.setEnabled(false);
		Animation rotation = AnimationUtils.loadAnimation(this, AnimRes.clockwise_rotation);
		rotation.setRepeatCount(Animation.INFINITE);
		refreshButton.startAnimation(rotation);
	}

	final void stopRefreshAnimation() {
		if (refreshButton.getAnimation() != null) {
			refreshButton.clearAnimation();
		}
		refreshButton.setEnabled(true);
	}

	/**
	 * Fills the name, date line, donation count and progress from the loaded event, then awards
	 * badges. It must run after the event field is set.
	 */
	final void showEventProgress() {
		updateTeamMode();
		eventNameText.setText(event.eventName);
		// A zero goal is replaced by the resource default before the date line, the charts, the
		// progress bar maximum and the goal badges use it.
		if (event.personalGoal == 0) {
			event.personalGoal = getResources().getInteger(IntegerResources._DEFAULT_FUNDRAISING_GOAL);
		}
		if (alternativeDateLineEnabled) {
			eventDateText.setText(buildAlternateDateLine());
		} else if (event.customDateText != null) {
			eventDateText.setText(event.customDateText);
		} else {
			eventDateText.setText(new SimpleDateFormat("MMM dd, yyyy").format(event.startDate));
		}
		// This counts every donation, including those with zero amounts that awardBadges ignores.
		donationCountText.setText(Integer.valueOf(event.donations.size()).toString());
		int totalRaised = event.getPersonalTotalRaised();
		if (Skin.getDashboardStyle() == DashboardStyle.HORSESHOE) {
			// The heads plot shows a plain people count with no unit. The money plots divide cents
			// by 100 with integer division, so 12345 cents is drawn as 123.
			updatePlot(event.teamPeopleCount, event.teamPeopleGoal, "heads", "");
			updatePlot(totalRaised / 100, event.personalGoal / 100, "personal", "$");
			updatePlot(event.teamAmountRaised / 100, event.teamGoal / 100, "team", "$");
		} else {
			endGoalText.setText("$" + event.personalGoal / 100);
			// whole dollars without decimals, otherwise dollars and cents
			String amountFormat;
			Number amount;
			// 12300 cents shows as "$123" and 12345 as "$123.45". Locale.US keeps the decimal
			// point a dot on every device.
			if (totalRaised % 100 == 0) {
				amountFormat = "%d";
				amount = totalRaised / 100;
			} else {
				amountFormat = "%.2f";
				amount = totalRaised / 100.0;
			}
			raisedSoFarText.setText("$" + String.format(Locale.US, amountFormat, amount));
			fundraisingProgressBar.setMax(event.personalGoal);
			// Past the goal, the bar is held at full and the amount turns bold; otherwise the bar
			// shows the raw cents.
			if (totalRaised > event.personalGoal) {
				fundraisingProgressBar.setProgress(event.personalGoal);
				raisedSoFarText.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				fundraisingProgressBar.setProgress(totalRaised);
				raisedSoFarText.setTypeface(Typeface.DEFAULT);
			}
		}
		awardBadges();
	}

	/**
	 * Pre-fills the stored username and focuses the password field. OK puts both values on the
	 * in-memory event, with the cast assuming it is a TaggedEvent, and starts RefreshEventTask.
	 * Cancel only closes the dialog.
	 */
	final void promptForCredentials() {
		View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_username_password, null);
		final EditText usernameText = (EditText) dialogView.findViewById(IdResources.da_dialog_username);
		final EditText passwordText = (EditText) dialogView.findViewById(IdResources.da_dialog_password);
		usernameText.setText(event.username);
		passwordText.requestFocus();
		new AlertDialog.Builder(this).setTitle(ResourceIds.da_dialog_up_title)
				.setMessage(ResourceIds.da_dialog_up_message).setView(dialogView)
				.setPositiveButton(ResourceIds.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						event.username = usernameText.getText().toString();
						((TaggedEvent) event).password = passwordText.getText().toString();
						new RefreshEventTask(DashboardActivity.this).execute();
					}
				})
				.setNegativeButton(ResourceIds.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * The stored credentials were rejected: the event, its messages and its donations are removed,
	 * as the event list's delete does, and the login screen opens in place of the dashboard.
	 */
	final void logOut() {
		// The message and donation rows are deleted before the event row, all keyed by this
		// activity's eventId.
		SQLiteDatabase db = new DAO(this).dbHelper.getWritableDatabase();
		db.delete("Messages", "eventId = ?", new String[] { Integer.toString(eventId) });
		db.delete("Donations", "eventId = ?", new String[] { Integer.toString(eventId) });
		db.delete("Events", "_id=?", new String[] { Integer.toString(eventId) });
		db.close();
		Intent intent = new Intent(this, UserLoginActivity.class);
		// CLEAR_TOP reuses a login screen already in the back stack and removes the activities
		// above it; finish also removes the dashboard.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The dialog cannot be cancelled with the back key, so whoever shows it must also dismiss it.
	 */
	final ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(ResourceIds.da_progress_dialog));
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Reverses the disabled and invisible state that onCreate left the controls in. It also
	 * decides which optional buttons appear, may ask about scheduled Facebook posts and may start
	 * the team challenge button.
	 */
	final void showDashboardControls() {
		infoButton.setEnabled(true);
		personalPageButton.setEnabled(true);
		refreshButton.setEnabled(true);
		fbCopilotButton.setEnabled(true);
		if (event.personalPage.subheader != null && personalPageButtonEnabled) {
			personalPageButton.setOnClickListener(this);
			personalPageButton.setVisibility(View.VISIBLE);
			personalPageButtonSeparator.setVisibility(View.VISIBLE);
		}
		if (event.copilotEnabled) {
			fbCopilotButton.setOnClickListener(this);
			fbCopilotButton.setVisibility(View.VISIBLE);
			fbCopilotButtonSeparator.setVisibility(View.VISIBLE);
		}
		overviewHeader.setVisibility(View.VISIBLE);
		overviewShadow.setVisibility(View.VISIBLE);
		requestDonationsButton.setVisibility(View.VISIBLE);
		sendRemindersButton.setVisibility(View.VISIBLE);
		// The thank-donors button appears only when the feature is enabled and at least one
		// donation exists.
		boolean showThankDonors = thankDonorsEnabled && !event.donations.isEmpty();
		boolean showGiveNow = giveNowButtonEnabled;
		float corner = getResources().getDimension(DimenRes.da_table_button_corners);
		// round only the outer bottom corners of the visible bottom buttons
		if (showGiveNow && showThankDonors) {
			// With both buttons showing, thank-donors rounds its bottom-right pair (indexes 4 and
			// 5) and give-now its bottom-left pair (indexes 6 and 7). This places give-now on the
			// left.
			setButtonCornerRadii(thankDonorButton, new float[] {0, 0, 0, 0, corner, corner, 0, 0});
			setButtonCornerRadii(giveNowButton, new float[] {0, 0, 0, 0, 0, 0, corner, corner});
			thankDonorButtonWrap.setVisibility(View.VISIBLE);
			giveNowButton.setVisibility(View.VISIBLE);
		} else if (showThankDonors) {
			// A lone button is stretched to full width with its weight removed and given a right
			// margin, and both of its bottom corners are rounded.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thankDonorButtonWrap.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.weight = 0;
			lp.rightMargin = (int) getResources().getDimension(DimenRes.da_table_buttons_lr_margin);
			setButtonCornerRadii(thankDonorButton, new float[] {0, 0, 0, 0, corner, corner, corner, corner});
			thankDonorButtonWrap.setLayoutParams(lp);
			thankDonorButtonWrap.setVisibility(View.VISIBLE);
		} else if (showGiveNow) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) giveNowButton.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.weight = 0;
			lp.rightMargin = (int) getResources().getDimension(DimenRes.da_table_buttons_lr_margin);
			setButtonCornerRadii(giveNowButton, new float[] {0, 0, 0, 0, corner, corner, corner, corner});
			giveNowButton.setLayoutParams(lp);
			giveNowButton.setVisibility(View.VISIBLE);
		} else {
			// With neither bottom button showing, send-reminders takes the grouped bottom
			// background.
			sendRemindersButton.setBackgroundDrawable(getResources().getDrawable(DrawableResources.da_btn_grouped_bottom));
		}
		if (event.isTeamMember && recruitPurposeEnabled) {
			recruitButton.setVisibility(View.VISIBLE);
		} else {
			recruitButton.setVisibility(View.GONE);
			// Without the recruit button, request-donations becomes the top of the group. The 30
			// set below is in raw pixels, not dp.
			requestDonationsButton.setBackgroundDrawable(getResources().getDrawable(DrawableResources.da_btn_grouped_top));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) requestDonationsButton.getLayoutParams();
			lp.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);
			requestDonationsButton.setLayoutParams(lp);
		}
		// offer to schedule Facebook posts at most once a day until declined for good
		if (event.copilotEnabled && !event.copilotActive && !event.copilotStopAsking
				&& (event.copilotLastAskDate == null || new Date().getTime() - event.copilotLastAskDate.getTime() > DateUtils.DAY_IN_MILLIS)) {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Schedule Facebook Posts")
					.setMessage("Start making progress toward your fundraising goal by scheduling a few Facebook messages.")
					.setPositiveButton("Schedule", scheduleDialogListener)
					.setNegativeButton("Skip", scheduleDialogListener).create();
			// "Stop Asking" is offered only from the second prompt on, after copilotLastAskDate has been
			// set.
			if (event.copilotLastAskDate != null) {
				// The neutral button has to be added after create, because only the built dialog
				// is available by then.
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Stop Asking", scheduleDialogListener);
			}
			dialog.show();
		} else {
			// The team button is set up here only when no schedule dialog is shown; otherwise
			// scheduleDialogListener handles it.
			if (Skin.isTeamChallengeEnabled() && event.isTeamMember) {
				setupTeamChallengeButton();
			}
		}
		// The event icon loads asynchronously into eventIconView.
		new RemoteImageLoader(eventIconView, this, event.getIconUrl(this)).execute();
		// A closed event disables the four action buttons and greys their text; give-now is
		// disabled even when hidden. The thank-donors button is left as is.
		if (event.isDisabled) {
			itemClosedText.setText("CLOSED");
			itemClosedText.setVisibility(View.VISIBLE);
			recruitButton.setEnabled(false);
			sendRemindersButton.setEnabled(false);
			requestDonationsButton.setEnabled(false);
			giveNowButton.setEnabled(false);
			((Button) recruitButton).setTextColor(Color.rgb(128, 128, 128));
			((Button) sendRemindersButton).setTextColor(Color.rgb(128, 128, 128));
			((Button) requestDonationsButton).setTextColor(Color.rgb(128, 128, 128));
			((Button) giveNowButton).setTextColor(Color.rgb(128, 128, 128));
		}
	}

	// Activity request/response handling

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored. Request code 3 comes from the info chooser, and codes 0
		// to 2 come from the channel chooser with the purpose set by onClick.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == 3) {
				// The info chooser returns a URL template, which buildInfoUrl fills in before it
				// is opened in a browser.
				String infoUrl = intent.getExtras().getString(resources.getString(ResourceIds._EXTRA_INFO_URL));
				Intent infoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildInfoUrl(infoUrl)));
				startActivity(infoIntent);
			} else {
				Purpose purposeType;
				Channel channelType;
				Bundle extras = intent.getExtras();
				// Without extras, channelType stays null, and it then matches no message.
				if (extras != null) {
					channelType = (Channel) extras.getSerializable(resources
														.getString(ResourceIds._EXTRA_CHANNEL_CHOOSE_CHANNEL));
				} else {
					channelType = null;
				}
				switch (requestCode) {
					case 0:
						purposeType = Purpose.REQUEST_DONATIONS;
						break;
					case 1:
						purposeType = Purpose.SEND_REMINDERS;
						break;
					case 2:
						purposeType = Purpose.RECRUIT;
						break;
					default:
						purposeType = null;
						break;
				}
				// Handle the option selected here.
				if (channelType == Channel.PHONE) {
					Intent phoneIntent = new Intent(this, PhoneChannelActivity.class);
					String phoneBody = "";
					for (Message message : event.messages) {
						if (message.purpose == purposeType && message.channel == channelType) {
							phoneBody = message.body;
							break;
						}
					}
					phoneIntent.putExtra(phoneBodyExtraKey, phoneBody);
					phoneIntent.putExtra(phoneEventIdExtraKey, eventId);
					phoneIntent.putExtra(phoneMessageTypeExtraKey, purposeType.name());
					startActivity(phoneIntent);
				} else {
					sendMessage(purposeType, channelType);
				}

				// The analytics event pairs the purpose's short name with the lowercase channel
				// name, for example an "sms" suffix.
				HashMap<String, String> attributes = new HashMap<String, String>();
				attributes.put("prefix", purposeType.toShortString());
				attributes.put("suffix", channelType.toString().toLowerCase(Locale.US));
				AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.Message, event, attributes);

				ArrayList<String> earnedBadges = new ArrayList<String>();
				JSONObject channelAccess = new JSONObject();
				try {
					// Each campaign has its own preferences file recording every channel ever
					// used. The current channel is written first, so it is included when the flags
					// are read back; for example, an earlier Facebook use plus SMS now gives keys
					// "facebook" and "text".
					SharedPreferences prefs = getSharedPreferences("TcUserActions-" + event.campaignId, MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(channelType.toString(), true);
					editor.commit();
					if (prefs.getBoolean(Message.Channel.FACEBOOK.toString(), false)) {
						channelAccess.put("facebook", true);
					}
					if (prefs.getBoolean(Message.Channel.TWITTER.toString(), false)) {
						channelAccess.put("twitter", true);
					}
					if (prefs.getBoolean(Message.Channel.SMS.toString(), false)) {
						channelAccess.put("text", true);
					}
					if (prefs.getBoolean(Message.Channel.PHONE.toString(), false)) {
						channelAccess.put("phone", true);
					}
					if (prefs.getBoolean(Message.Channel.LINKEDIN.toString(), false)) {
						channelAccess.put("linkedin", true);
					}
					if (prefs.getBoolean(Message.Channel.EMAIL.toString(), false)) {
						channelAccess.put("email", true);
					}
				} catch (Exception ex) {
					// Channels recorded before the error are kept.
				}
				// Each of these three badges is earned once every channel its rule lists has been
				// used for this campaign.
				if (hasChannelAccess(channelAccess, CwsAO.TcBadgeType.SOCIALITE.toString())) {
					earnedBadges.add(CwsAO.TcBadgeType.SOCIALITE.toString());
				}
				if (hasChannelAccess(channelAccess, CwsAO.TcBadgeType.OPERATOR.toString())) {
					earnedBadges.add(CwsAO.TcBadgeType.OPERATOR.toString());
				}
				if (hasChannelAccess(channelAccess, CwsAO.TcBadgeType.SHOWMAN.toString())) {
					earnedBadges.add(CwsAO.TcBadgeType.SHOWMAN.toString());
				}

				// Formats the current local time as day and hour in US English, for example
				// "Sat/14", with the hour running from 0 to 23.
				String dayAndHour = new SimpleDateFormat("E/H", Locale.US).format(new GregorianCalendar().getTime());
				String dateParts[] = dayAndHour.split("/"); // [0]=Day, [1]=Hour

				HashMap<String, String> urlDays = new HashMap<String, String>();
				// Weekday names map to "1" for Sunday through "7" for Saturday, the form compared
				// against the rule's days.
				urlDays.put("Sun", "1"); urlDays.put("Mon", "2"); urlDays.put("Tue", "3"); urlDays.put("Wed", "4");
				urlDays.put("Thu", "5"); urlDays.put("Fri", "6"); urlDays.put("Sat", "7");
				String userDay = urlDays.get(dateParts[0]);
				int userTime = Integer.valueOf(dateParts[1]);
				// A day listed in the WEEKENDWARRIOR rule earns that badge. Otherwise
				// PUNCHTHECLOCK is earned for hours 8 through 18 inclusive, so 18:59 still counts;
				// the two badges never come from the same result.
				if (matchesDayOfWeek(userDay, CwsAO.TcBadgeType.WEEKENDWARRIOR.toString())) {
					earnedBadges.add(CwsAO.TcBadgeType.WEEKENDWARRIOR.toString());
				} else if (userTime >= 8 && userTime <= 18) {
					earnedBadges.add(CwsAO.TcBadgeType.PUNCHTHECLOCK.toString());
				}
				if (!earnedBadges.isEmpty()) {
					new EarnBadgeTask(this).execute(earnedBadges.toArray(new String[earnedBadges.size()]));
				}
			}
		}
	}

	// View.OnClickListener

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdResources.da_event_myteam) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardTeamChallenge, event);
			openTeamChallenge(false);
		}  else if (id == IdResources.da_events_btn) {
			// Returns to the event list, clearing the activities above it, and finishes the
			// dashboard.
			Intent intent = new Intent(this, EventListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (id == IdResources.da_person_btn) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardPersonalPage, event);
			Intent intent = new Intent(this, PersonalPageActivity.class);
			intent.putExtra(eventIdExtraKey, eventId);
			startActivity(intent);
		} else if (id == IdResources.da_info_btn) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardInfo, event);
			// A single configured info URL opens directly. Otherwise the chooser's answer comes
			// back to onActivityResult under request code 3.
			if (this.infoUrls.length == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildInfoUrl(infoUrls[0])));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, InfoChooserActivity.class);
				startActivityForResult(intent, 3);
			}
		} else if (id == IdResources.da_fbcopilot_btn) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardFbCopilot, event);
			openCopilotConfig();
		} else if (id == IdResources.da_refresh_btn) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardRefresh, event);
			new RefreshEventTask(this).execute();
		} else if (id == IdResources.da_request_donations_btn) {
			// Request codes 0, 1 and 2 line up with the purpose switch in onActivityResult.
			Intent intent = new Intent(this, ChannelChooserActivity.class);
			intent.putExtra(purposeExtraKey, resources.getString(ResourceIds.da_btn_request));
			startActivityForResult(intent, 0);
		} else if (id == IdResources.da_send_reminders_btn) {
			Intent intent = new Intent(this, ChannelChooserActivity.class);
			intent.putExtra(purposeExtraKey, resources.getString(ResourceIds.da_btn_remind));
			startActivityForResult(intent, 1);
		} else if (id == IdResources.da_recruit_btn) {
			Intent intent = new Intent(this, ChannelChooserActivity.class);
			intent.putExtra(purposeExtraKey, resources.getString(ResourceIds.da_btn_recruit));
			startActivityForResult(intent, 2);
		} else if (id == IdResources.da_give_now_btn) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardGive, event);
			// A donation URI from the event is opened in a browser. Without one, the in-app give
			// screen opens, passed event.rowId rather than the eventId field.
			Uri shareUri = event.getDonationUri(getApplicationContext());
			if (shareUri == null) {
				Intent intent = new Intent(this, GiveNowActivity.class);
				intent.putExtra(eventIdExtraKey, event.rowId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, shareUri);
				startActivity(intent);
			}
		} else if (id == IdResources.da_thank_donor_btn) {
			AnalyticsHelper.logEvent(AnalyticsHelper.TrackActivity.DashboardDonations, event);
			Intent intent = new Intent(this, ThankDonorActivity.class);
			intent.putExtra(eventIdExtraKey, eventId);
			startActivity(intent);
		}
	}

	// Activity lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached so the field initialisations below and later lookups share one Resources
		// instance.
		resources = getResources();

		// Extra keys
		eventIdExtraKey		= resources.getString(ResourceIds._EXTRA_EVENT_ID);
		channelExtraKey		= resources.getString(ResourceIds._EXTRA_CHANNEL);
		teamChallengeAutoloadExtraKey = resources.getString(ResourceIds._EXTRA_TC_AUTOLOAD);

		fbLinkDescExtraKey 	= resources.getString(ResourceIds._EXTRA_FB_LINK_DESC);
		fbLinkTitleExtraKey = resources.getString(ResourceIds._EXTRA_FB_LINK_TITLE);
		fbLinkUrlExtraKey 	= resources.getString(ResourceIds._EXTRA_FB_LINK_URL);
		fbImageUrlExtraKey 	= resources.getString(ResourceIds._EXTRA_FB_IMAGE_URL);

		linkedinDescExtraKey 	= resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_DESC);
		linkedinTitleExtraKey 	= resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_TITLE);
		linkedinUrlExtraKey 	= resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_URL);
		linkedinImageExtraKey 	= resources.getString(ResourceIds._EXTRA_LINKEDIN_LINK_IMAGE);

		phoneBodyExtraKey		= resources.getString(ResourceIds._EXTRA_PHONE_BODY);
		phoneEventIdExtraKey	= resources.getString(ResourceIds._EXTRA_PHONE_EVENT_ID);
		phoneMessageTypeExtraKey = resources.getString(ResourceIds._EXTRA_PHONE_MESSAGE_TYPE);

		purposeExtraKey			= resources.getString(ResourceIds._EXTRA_PURPOSE);

		// Resource booleans
		this.recruitPurposeEnabled = resources.getBoolean(BoolRes.da_enable_recruit_purpose);
		this.alternativeDateLineEnabled = resources.getBoolean(BoolRes.da_enable_alternative_date_line);
		this.infoButtonEnabled = resources.getBoolean(BoolRes.da_enable_info_button);
		this.personalPageButtonEnabled = resources.getBoolean(BoolRes.da_enable_personal_page_button);
		this.giveNowButtonEnabled = resources.getBoolean(BoolRes.da_enable_give_now_button);
		this.thankDonorsEnabled = resources.getBoolean(BoolRes.don_enable_thank_donors);

		// Resource arrays
		this.infoUrls = resources.getStringArray(ArrayRes.da_info_urls);

		// The layout must be set before any findViewById call below.
		setContentView(LayoutIds.screen_dashboard);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, eventId keeps its default of 0.
		if (extras != null) {
			eventId = extras.getInt(eventIdExtraKey);
		}

		// Resolve views
		eventsButton = findViewById(IdResources.da_events_btn);
		eventsButton.setOnClickListener(this);
		personalPageButton = findViewById(IdResources.da_person_btn);
		personalPageButtonSeparator = findViewById(IdResources.da_person_btn_separator);
		infoButton = findViewById(IdResources.da_info_btn);
		infoButtonSeparator = findViewById(IdResources.da_info_btn_separator);
		// A disabled info button is hidden together with its separator and never gets a click
		// listener.
		if (infoButtonEnabled) {
			infoButton.setOnClickListener(this);
		} else {
			infoButton.setVisibility(View.GONE);
			infoButtonSeparator.setVisibility(View.GONE);
		}
		fbCopilotButton = findViewById(IdResources.da_fbcopilot_btn);
		fbCopilotButtonSeparator = findViewById(IdResources.da_fbcopilot_btn_separator);
		refreshButton = findViewById(IdResources.da_refresh_btn);
		refreshButton.setOnClickListener(this);
		overviewHeader = findViewById(IdResources.da_overview_header);
		overviewShadow = findViewById(IdResources.da_overview_shadow);
		eventIconView = (ImageView) findViewById(IdResources.da_event_icon);
		myTeamButton = (TextView) findViewById(IdResources.da_event_myteam);
		eventNameText = (TextView) findViewById(IdResources.da_event_name);
		eventDateText = (TextView) findViewById(IdResources.da_event_date);
		endGoalText = (TextView) findViewById(IdResources.da_end_goal);
		raisedSoFarText = (TextView) findViewById(IdResources.da_raised_so_far_amount);
		fundraisingProgressBar = (ProgressBar) findViewById(IdResources.da_fundraising_progress_bar);
		fundraisingProgressBar.setIndeterminate(false);
		itemClosedText = (TextView) findViewById(IdResources.da_item_closed);
		requestDonationsButton = findViewById(IdResources.da_request_donations_btn);
		requestDonationsButton.setOnClickListener(this);
		sendRemindersButton = findViewById(IdResources.da_send_reminders_btn);
		sendRemindersButton.setOnClickListener(this);
		recruitButton = findViewById(IdResources.da_recruit_btn);
		recruitButton.setOnClickListener(this);
		giveNowButton = findViewById(IdResources.da_give_now_btn);
		giveNowButton.setOnClickListener(this);
		thankDonorButtonWrap = findViewById(IdResources.da_thank_donor_btn_wrap);
		thankDonorButton = findViewById(IdResources.da_thank_donor_btn);
		thankDonorButton.setOnClickListener(this);
		donationCountText = (TextView) findViewById(IdResources.da_donation_count);

		// The HORSESHOE style draws progress in a JavaScript-enabled WebView; other styles show
		// the basic progress layout instead.
		if (Skin.getDashboardStyle() == DashboardStyle.HORSESHOE) {
			progressWebView = (WebView)findViewById(IdResources.da_progress_webview);

			progressWebView.setVisibility(View.VISIBLE);
			progressWebView.setVerticalScrollBarEnabled(false);
			progressWebView.setHorizontalScrollBarEnabled(false);

			progressWebView.getSettings().setJavaScriptEnabled(true);
			progressWebView.setWebChromeClient(new WebChromeClient());
			progressWebView.setWebViewClient(new WebViewClient() {
				// Once the page has loaded, the plot titles are set from skin labels and team mode
				// is applied again, because the event may have loaded before the page did.
				public void onPageFinished(WebView view, String url) {
					runJavascript("setTitleForPlotType('" + Skin.getPersonalTotalLabel() + "','personal');");
					runJavascript("setTitleForPlotType('" + Skin.getTeamTotalLabel() + "','team');");
					runJavascript("setTitleForPlotType('" + Skin.getTeamMembersLabel() + "','heads');");
					updateTeamMode();
				}
			});

			// Loads the chart page bundled in the app's assets.
			progressWebView.loadUrl("file:///android_asset/dashboard.html");
		} else {
			this.progressBasicLayout = (RelativeLayout) findViewById(IdResources.da_progress_basic);
			this.progressBasicLayout.setVisibility(View.VISIBLE);
		}

		// Load data

		infoButton.setEnabled(false);
		// These controls stay disabled or invisible until showDashboardControls turns them on once
		// the event is available.
		personalPageButton.setEnabled(false);
		refreshButton.setEnabled(false);
		fbCopilotButton.setEnabled(false);
		overviewHeader.setVisibility(View.INVISIBLE);
		overviewShadow.setVisibility(View.INVISIBLE);
		requestDonationsButton.setVisibility(View.INVISIBLE);
		sendRemindersButton.setVisibility(View.INVISIBLE);
		recruitButton.setVisibility(View.INVISIBLE);
		giveNowButton.setVisibility(View.INVISIBLE);
		thankDonorButtonWrap.setVisibility(View.INVISIBLE);

		// Started last, after every view it may touch has been bound.
		new DashboardLoadTask(this).execute();
	}

	@Override
	protected void onPause() {
		// The receiver is registered only while the activity is in the foreground. A push that
		// arrives while it is paused is shown by showPushMessage on the next resume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventPushReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.logScreen("dash");
		LocalBroadcastManager.getInstance(this).registerReceiver(eventPushReceiver, new IntentFilter("event-push-received"));
		// Shows any push message stored while the dashboard was not listening.
		showPushMessage();
	}
}
