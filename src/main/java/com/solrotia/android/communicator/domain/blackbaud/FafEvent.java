/*
 * Represents one fundraising event for a participant: its personal and team totals, share links
 * and team members, refreshed from remote services. fetchData asks the EventService from
 * createAccessObject for a fresh copy and copies its totals over. When the page URLs are missing
 * or have changed, it rebuilds the tracked share URLs through buildUrls. When Skin enables
 * Boundless sync, it then overwrites the team totals and reconciles team members against the
 * Boundless student list. storeImage and updatePersonalPage use the same access object, and
 * subclasses change the credentials by overriding createAccessObject and the stored event type by
 * overriding save.
 */
package com.solrotia.android.communicator.domain.blackbaud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event.EventRefreshStatus;
import com.solrotia.android.communicator.domain.EventDetails;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.domain.TaggedEvent;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.domain.boundless.BoundlessClient;
import com.solrotia.android.communicator.util.BitlyUrlShortener;
import com.solrotia.android.communicator.util.DefaultUrlProvider;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.UrlShortener;
import com.solrotia.android.communicator.util.UsernamePasswordException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FafEvent extends TaggedEvent {
	private static String TAG = "FafEvent";


	/**
	 * Set only by the credential-based constructors; the other constructors leave it at 0.
	 */
	public int accountId;

	public FafEvent(int accountId, int campaignId, int memberId, String eventUrl, String username, String password) {
		this.accountId = accountId;
		this.campaignId = campaignId;
		this.ownerId = memberId;
		// The tag is appended with '&', so eventUrl must already carry a query string or the
		// result is not a valid query.
		this.infoUrl = eventUrl + "&msource=CHANDOSE";
		this.username = username;
		this.password = password;
		messages = Collections.emptyList();
		personalPage = new com.solrotia.android.communicator.domain.EventDetails(this);
	}

	/**
	 * Unlike the other two constructors, this one leaves messages untouched.
	 */
	public FafEvent(int campaignId, int ownerId, String personalPageUrl, int teamId,
			String teamName, int teamGoal, int teamAmountRaised, String teamPageUrl,
			int personalGoal, int personalAmountRaised, int pendingDonationAmount, Boolean includePendingInDisplay,
			String participantName, int teamPeopleGoal, int teamPeopleCount) {
		this.campaignId = campaignId;
		this.ownerId = ownerId;
		this.personalPageUrl = personalPageUrl;
		// The user is a team member only when teamId is non-zero.
		this.isTeamMember = teamId != 0;
		this.teamId = teamId;
		this.teamName = teamName;
		this.teamGoal = teamGoal;
		this.teamAmountRaised = teamAmountRaised;
		this.teamPageUrl = teamPageUrl;
		this.personalGoal = personalGoal;
		this.personalAmountRaised = personalAmountRaised;
		this.pendingDonationAmount = pendingDonationAmount;
		this.includePendingInDisplay = includePendingInDisplay;
		this.participantName = participantName;
		this.personalPage = new EventDetails(this);
		this.teamPeopleGoal = teamPeopleGoal;
		this.teamPeopleCount = teamPeopleCount;
	}

	public FafEvent() {
		messages = Collections.emptyList();
		personalPage = new EventDetails(this);
	}

	/**
	 * Builds the tracked share URLs, shortened where possible. Falls back to
	 * the unshortened URLs if shortening fails.
	 */
	private Boolean buildUrls(UrlShortener shortener) {
		try {
			personalPageEmailUrl = shortener.shorten(personalPageUrl + "&msource=CHANDOEM");
			personalPageSmsUrl = shortener.shorten(personalPageUrl + "&msource=CHANDOSM");
			personalPageTwitterUrl = shortener.shorten(personalPageUrl + "&msource=CHANDOTW");
			// Facebook and LinkedIn links are never passed to the shortener; only the email, SMS
			// and Twitter variants are shortened.
			personalPageFacebookUrl = personalPageUrl + "&msource=CHANDOFB";
			personalPageLinkedinUrl = personalPageUrl + "&msource=CHANDOLI";
			if (teamPageUrl != null && !teamPageUrl.equals("")) {
				teamPageEmailUrl = shortener.shorten(teamPageUrl + "&msource=CHANREEM");
				teamPageSmsUrl = shortener.shorten(teamPageUrl + "&msource=CHANRESM");
				teamPageTwitterUrl = shortener.shorten(teamPageUrl + "&msource=CHANRETW");
				teamPageFacebookUrl = teamPageUrl + "&msource=CHANREFB";
				teamPageLinkedinUrl = teamPageUrl + "&msource=CHANRELI";
			} else {
				// With no team page URL, every team link reuses the matching personal link, so the
				// team fields are filled on this path too.
				teamPageEmailUrl = personalPageEmailUrl;
				teamPageSmsUrl = personalPageSmsUrl;
				teamPageTwitterUrl = personalPageTwitterUrl;
				teamPageFacebookUrl = personalPageFacebookUrl;
				teamPageLinkedinUrl = personalPageLinkedinUrl;
			}
		} catch (Exception e) {
			// An exception from any shorten call lands here and all links are rebuilt unshortened,
			// so a partly shortened set is never kept; the caller sees false.
			personalPageEmailUrl = personalPageUrl + "&msource=CHANDOEM";
			personalPageSmsUrl = personalPageUrl + "&msource=CHANDOSM";
			personalPageTwitterUrl = personalPageUrl + "&msource=CHANDOTW";
			personalPageFacebookUrl = personalPageUrl + "&msource=CHANDOFB";
			personalPageLinkedinUrl = personalPageUrl + "&msource=CHANDOLI";
			if (teamPageUrl != null && !teamPageUrl.equals("")) {
				teamPageEmailUrl = teamPageUrl + "&msource=CHANREEM";
				teamPageSmsUrl = teamPageUrl + "&msource=CHANRESM";
				teamPageTwitterUrl = teamPageUrl + "&msource=CHANRETW";
				teamPageFacebookUrl = teamPageUrl + "&msource=CHANREFB";
				teamPageLinkedinUrl = teamPageUrl + "&msource=CHANRELI";
			} else {
				teamPageEmailUrl = personalPageEmailUrl;
				teamPageSmsUrl = personalPageSmsUrl;
				teamPageTwitterUrl = personalPageTwitterUrl;
				teamPageFacebookUrl = personalPageFacebookUrl;
				teamPageLinkedinUrl = personalPageLinkedinUrl;
			}
			return false;
		}
		return true;
	}

	/**
	 * Filled from the Boundless team's "event_type" during fetchData; it stays null when Boundless
	 * sync is off.
	 */
	public String boundlessTeamEventType;

	@Override
	public final boolean storeImage(final Context context, final byte[] jpegData) {
		// The access object comes from the overridable createAccessObject, so a subclass's
		// credentials are used here. Any exception from the upload is logged and reported as false
		// rather than thrown.
		EventService service = createAccessObject(context);

		boolean result = true;
		try {
			service.uploadPhoto(this, jpegData);
		} catch (Exception e) {
			Log.w(TAG, "FAIL: " + e.toString());
			Log.w(TAG, "errMSG: " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Called freshly by storeImage, fetchData and updatePersonalPage; this is the single point
	 * subclasses override to authenticate differently.
	 */
	public EventService createAccessObject(Context context) {
		return new FafAO(context, username, password);
	}

	@Override
	public final boolean tryRefresh(final Context context) {
		// Only the SUCCESS status counts; every other EventRefreshStatus returned by refresh
		// yields false.
		return refresh(context) == EventRefreshStatus.SUCCESS;
	}

	@Override
	public final void fetchData(final Context context) throws UsernamePasswordException, IOException, JSONException {
		EventService eventService = createAccessObject(context);

		Log.v(TAG, "LPSD: tempEvent is null, getting number from FaF");
		FafEvent fetched = (FafEvent)eventService.fetchEvent(this);

		Log.d(TAG, "LPSD: got temp event: " + fetched.campaignId);

		// These totals are always replaced from the fetched event, unlike the page URLs and
		// isTeamMember, which change only when the URL check below passes.
		ownerId = fetched.ownerId;
		participantName = fetched.participantName;
		personalPage = fetched.personalPage;
		personalAmountRaised = fetched.personalAmountRaised;
		personalGoal = fetched.personalGoal;
		pendingDonationAmount = fetched.pendingDonationAmount;
		includePendingInDisplay = fetched.includePendingInDisplay;
		teamId = fetched.teamId;
		teamName = fetched.teamName;
		teamGoal = fetched.teamGoal;
		teamAmountRaised = fetched.teamAmountRaised;
		teamPeopleGoal = fetched.teamPeopleGoal;
		teamPeopleCount = fetched.teamPeopleCount;
		isLevel1TeamLeader = fetched.isLevel1TeamLeader;

		//
		// Pull the donations and team members over from the new
		// event.
		//
		if (fetched.donations != null) {
			// A null list on the fetched event leaves the current list in place rather than
			// clearing it.
			donations = fetched.donations;
			Log.d(TAG, "LPSD: copied " + donations.size() + " donations");
		}
		if (fetched.teamMembers != null) {
			teamMembers = fetched.teamMembers;
			Log.d(TAG, "LPSD: copied " + teamMembers.size() + " team members");
		}

		Log.d(TAG, "LPSD: urls - " + personalPageUrl + " " + isTeamMember + " " + teamPageUrl);
		Log.d(TAG, "LPSD: urls - " + fetched.personalPageUrl + " " + fetched.isTeamMember + " " + fetched.teamPageUrl);

		// URLs are rebuilt when any cached link is missing, when the personal page URL changed, or when
		// the fetched event's user is a team member and its team page URL differs.
		if (this.personalPageUrl == null || personalPageFacebookUrl == null || personalPageFacebookUrl.equals("") || personalPageLinkedinUrl == null || personalPageLinkedinUrl.equals("")
				|| !personalPageUrl.equals(fetched.personalPageUrl)
				|| fetched.isTeamMember && (teamPageUrl == null || !teamPageUrl.equals(fetched.teamPageUrl))) {
			Log.v(TAG, "LPSD: privacy not set or urls changed, building urls");
			//
			// Rebuild the share URLs when they are missing or have changed.
			//

			personalPageUrl = fetched.personalPageUrl;
			// These copies must happen before buildUrls, which reads personalPageUrl and
			// teamPageUrl. Outside this branch the previous values stay.
			isTeamMember = fetched.isTeamMember;
			teamPageUrl = fetched.teamPageUrl;

			// Skin's flag picks the shortener. buildUrls' result is ignored because on failure it
			// still fills every link, unshortened.
			buildUrls(Skin.isGoogleUrlShorteningEnabled() ? new DefaultUrlProvider() : new BitlyUrlShortener(context));
			Log.d(TAG, "LPSD: urls built");
		}

		// Runs after the FAF copy, so the team totals, team member amounts and personal totals it
		// sets replace the values copied above. A missing "team", "event_type", "total_students"
		// or "students" key throws a JSONException out of fetchData.
		if (Skin.isBoundlessSyncEnabled()) {
			Log.v(TAG, "syncing with boundless");
			JSONObject response = BoundlessClient.getInstance(Integer.toString(ownerId))
					.getStudentTotals(Integer.toString(teamId), Integer.toString(campaignId));

			JSONObject team = response.getJSONObject("team");

			this.boundlessTeamEventType = team.getString("event_type");

			try {
				// total_collected is a decimal string converted to hundredths: "125.50" becomes
				// 12550. An unparsable or missing value gives 0 instead of failing the sync.
				teamAmountRaised = new BigDecimal(team.getString("total_collected")).movePointRight(2).intValue();
			} catch (Exception e) {
				teamAmountRaised = 0;
			}
			teamPeopleCount = team.getInt("total_students");

			JSONArray students = response.getJSONArray("students");

			int length = students.length();

			// A single student who is unlinked, or not among the team members, goes through the
			// general matching below.
			if (length == 1 && findTeamMember(students.getJSONObject(0).optInt("student_supporter_id")) != null) { // only one student on the team
				Log.d(TAG, "only me on the team :'(");
				JSONObject student = students.getJSONObject(0);
				com.solrotia.android.communicator.domain.Participant member = findTeamMember(student
						.getInt("student_supporter_id"));

				member.studentId = student.getInt("student_id");
				member.firstName = student.getString("first_name");
				member.lastName = student.getString("last_name");
				member.email = student.getString("email");
				member.amount = student.getString("total_collected");
				member.pendingDonationAmount = "0";
				// The supporter ID string is parsed and compared with ownerId. On a match the
				// personal total is taken from Boundless, for example "40.00" gives 4000, and
				// pending is reset to 0.
				if (this.ownerId == Integer.valueOf(member.supporterId)) {
					personalAmountRaised = new BigDecimal(member.amount).movePointRight(2).intValue();
					pendingDonationAmount = 0;
				}
			} else {


				// Linked students are keyed by supporter ID as a string, so they match the string
				// supporter IDs of the existing team members.
				Map<String, Participant> linkedStudents = new HashMap<String, Participant>(length);
				List<Participant> unadded = new ArrayList<Participant>();

				for (int i = 0; i < length; i++) {
					JSONObject student = students.getJSONObject(i);

					Participant p = new Participant();
					p.studentId = student.getInt("student_id");

					// The supporter ID might be missing if the student has not been linked yet:
					try {
						p.supporterId = Integer.toString(student.getInt("student_supporter_id"));
					}
					catch (JSONException e) {
						// An absent or non-integer supporter ID becomes null, which routes the
						// student to the unlinked branch.
						p.supporterId = null;
					}

					p.firstName = student.getString("first_name");
					p.lastName = student.getString("last_name");
					p.email = student.getString("email");
					p.amount = student.getString("total_collected");
					p.pendingDonationAmount = "0";

					// Students without a supporter ID are appended to the team
					// separately; the others are matched against the current members:
					if (TextUtils.isEmpty(p.supporterId)) {
						p.event = this;

						// Unlinked students get a synthetic negative ID from their student ID, for
						// example 57 gives "-57". This cannot collide with the positive supporter
						// ID keys.
						p.supporterId = "-" + p.studentId; //negative ids signal unlinked
						p.personalGoal = p.amount;
						p.captain = false;
						unadded.add(p);
					} else {
						linkedStudents.put(p.supporterId, p);
					}
				}
				// Members with no matching linked student are removed through the iterator, which
				// avoids a ConcurrentModificationException while looping.
				Iterator<Participant> teamIterator = teamMembers.iterator();

				while (teamIterator.hasNext()) {
					Participant member = teamIterator.next();
					Participant student = linkedStudents.get(member.supporterId);

					if (student != null) {
						member.studentId = student.studentId;
						member.amount = student.amount;
						member.pendingDonationAmount = student.pendingDonationAmount;
						if (this.ownerId == Integer.valueOf(student.supporterId)) {
							personalAmountRaised = new BigDecimal(student.amount).movePointRight(2).intValue();
							pendingDonationAmount = 0;
						}
					} else {

						Log.d(TAG, "Sphere team member (sup_id: " + member.supporterId
								+ ") not yet synced with BN - removing from team list.");

						teamIterator.remove();
					}
				}
				// Appending only after the loop keeps the unlinked students, whose "-" IDs never
				// match a key, from being removed by it.
				teamMembers.addAll(unadded);
			}
		}
	}

	@Override
	public final void applyJson(final JSONObject json) {
	}

	@Override
	public final boolean updatePersonalPage(final Context context) {
		boolean updated = false;
		// The event is saved locally only after the remote update returns without an exception. A
		// failure returns false and changes nothing in the database.
		EventService eventService = createAccessObject(context);

		try {
			eventService.updatePersonalPage(this);
		} catch (Exception e) {
			return updated;
		}

		DAO dao = new DAO(context);

		this.save(dao);
		updated = true;

		return updated;
	}

	@Override
	public final Uri getDonationUri(final Context context) {
		return null;
	}

	@Override
	public final Uri buildDonationUri(final String amount) {
		// The campaign ID, owner ID and amount go into the query string as given; the amount is
		// not encoded here.
		return Uri
				.parse("https://www.kintera.org/faf/donorReg/mobileDonorBilling.asp?ievent="
						+ campaignId
						+ "&supId="
						+ ownerId
						+ "&participantFullName=Participant&addAmount="
						+ amount + "&msource=CHANDOSE");
	}

	@Override
	public long save(DAO dao) {
		// Saves with the FAF event type; JanrainFafEvent overrides this to store a different type.
		return dao.saveEvent(this, DAO.EventTypes.FAF);
	}
}
