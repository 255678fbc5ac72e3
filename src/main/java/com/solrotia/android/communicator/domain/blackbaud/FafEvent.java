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


	public int teamId2;

	public FafEvent(int teamId2, int campaignId, int memberId, String title, String subtitle, String teamId) {
		this.teamId2 = teamId2;
		this.campaignId = campaignId;
		this.ownerId = memberId;
		// The title is stored as the share URL with the direct-share source tag appended.
		this.shareUrl = title + "&msource=CHANDOSE";
		this.subtitle = subtitle;
		this.logTag = teamId;
		messages = Collections.emptyList();
		statusListener = new com.solrotia.android.communicator.domain.EventDetails(this);
	}

	public FafEvent(int campaignId, int ownerId, String title, int pageSize,
			String memo, int pageCount, int donorCount, String invalidMessage,
			int maxStage, int baseGoal, int bonusGoal, Boolean showBonus,
			String amount, int stage, int limitId) {
		this.campaignId = campaignId;
		this.ownerId = ownerId;
		this.shareTitle = title;
		// The event is active only when pageSize is non-zero.
		this.active = pageSize != 0;
		this.pageSize = pageSize;
		this.shareText = memo;
		this.pageCount = pageCount;
		this.donorCount = donorCount;
		this.description = invalidMessage;
		this.stage = maxStage;
		this.baseCount = baseGoal;
		this.bonusCount = bonusGoal;
		this.useBonus = showBonus;
		this.timeLabel = amount;
		this.statusListener = new EventDetails(this);
		this.goalAmount = stage;
		this.teamId = limitId;
	}

	public FafEvent() {
		messages = Collections.emptyList();
		statusListener = new EventDetails(this);
	}

	/**
	 * Builds the tracked share URLs, shortened where possible. Falls back to
	 * the unshortened URLs if shortening fails.
	 */
	private Boolean buildUrls(UrlShortener shortener) {
		try {
			tagline = shortener.shorten(shareTitle + "&msource=CHANDOEM");
			videoUrl = shortener.shorten(shareTitle + "&msource=CHANDOSM");
			coverUrl = shortener.shorten(shareTitle + "&msource=CHANDOTW");
			posterUrl = shareTitle + "&msource=CHANDOFB";
			socialText = shareTitle + "&msource=CHANDOLI";
			// With no recruit URL, every recruit link reuses the matching donate link.
			if (description != null && !description.equals("")) {
				location = shortener.shorten(description + "&msource=CHANREEM");
				timeZone = shortener.shorten(description + "&msource=CHANRESM");
				eventName = shortener.shorten(description + "&msource=CHANRETW");
				dateLabel = description + "&msource=CHANREFB";
				sponsor = description + "&msource=CHANRELI";
			} else {
				location = tagline;
				timeZone = videoUrl;
				eventName = coverUrl;
				dateLabel = posterUrl;
				sponsor = socialText;
			}
		} catch (Exception e) {
			tagline = shareTitle + "&msource=CHANDOEM";
			videoUrl = shareTitle + "&msource=CHANDOSM";
			coverUrl = shareTitle + "&msource=CHANDOTW";
			posterUrl = shareTitle + "&msource=CHANDOFB";
			socialText = shareTitle + "&msource=CHANDOLI";
			if (description != null && !description.equals("")) {
				location = description + "&msource=CHANREEM";
				timeZone = description + "&msource=CHANRESM";
				eventName = description + "&msource=CHANRETW";
				dateLabel = description + "&msource=CHANREFB";
				sponsor = description + "&msource=CHANRELI";
			} else {
				location = tagline;
				timeZone = videoUrl;
				eventName = coverUrl;
				dateLabel = posterUrl;
				sponsor = socialText;
			}
			return false;
		}
		return true;
	}

	public String eventType;

	@Override
	public final boolean storeImage(final Context context, final byte[] jpegData) {
		EventService service = createAccessObject(context);

		boolean result = true;
		try {
			// Any upload exception becomes a false return after logging.
			service.uploadGraphic(this, jpegData);
		} catch (Exception e) {
			Log.w(TAG, "FAIL: " + e.toString());
			Log.w(TAG, "errMSG: " + e.getMessage());
			result = false;
		}
		return result;
	}

	public EventService createAccessObject(Context context) {
		return new FafAO(context, subtitle, logTag);
	}

	@Override
	public final boolean canSendSms(final Context context) {
		// SMS is allowed only when a refresh completes with SUCCESS.
		return refresh(context) == EventRefreshStatus.SUCCESS;
	}

	@Override
	public final void fetchData(final Context context) throws UsernamePasswordException, IOException, JSONException {
		EventService eventService = createAccessObject(context);

		Log.v(TAG, "LPSD: tempEvent is null, getting number from FaF");
		FafEvent fafEvent2 = (FafEvent)eventService.fetchEvent(this);

		Log.d(TAG, "LPSD: got temp event: " + fafEvent2.campaignId);

		// Scalar fields always take the fetched values. The lists below are replaced only when the
		// fetched ones are non-null, so existing lists survive a response without them.
		ownerId = fafEvent2.ownerId;
		timeLabel = fafEvent2.timeLabel;
		statusListener = fafEvent2.statusListener;
		baseCount = fafEvent2.baseCount;
		stage = fafEvent2.stage;
		bonusCount = fafEvent2.bonusCount;
		useBonus = fafEvent2.useBonus;
		pageSize = fafEvent2.pageSize;
		shareText = fafEvent2.shareText;
		pageCount = fafEvent2.pageCount;
		donorCount = fafEvent2.donorCount;
		goalAmount = fafEvent2.goalAmount;
		teamId = fafEvent2.teamId;
		isLocked = fafEvent2.isLocked;

		//
		// Pull the donations and team members over from the new
		// event.
		//
		if (fafEvent2.donationTiers != null) {
			donationTiers = fafEvent2.donationTiers;
			Log.d(TAG, "LPSD: copied " + donationTiers.size() + " donations");
		}
		if (fafEvent2.teamMembers != null) {
			teamMembers = fafEvent2.teamMembers;
			Log.d(TAG, "LPSD: copied " + teamMembers.size() + " team members");
		}

		Log.d(TAG, "LPSD: urls - " + shareTitle + " " + active + " " + description);
		Log.d(TAG, "LPSD: urls - " + fafEvent2.shareTitle + " " + fafEvent2.active + " " + fafEvent2.description);

		// URLs are rebuilt when any cached link is missing, when the share title changed, or when
		// the fetched event is active and its description differs.
		if (this.shareTitle == null || posterUrl == null || posterUrl.equals("") || socialText == null || socialText.equals("")
				|| !shareTitle.equals(fafEvent2.shareTitle)
				|| fafEvent2.active && (description == null || !description.equals(fafEvent2.description))) {
			Log.v(TAG, "LPSD: privacy not set or urls changed, building urls");
			//
			// Rebuild the share URLs when they are missing or have changed.
			//

			shareTitle = fafEvent2.shareTitle;
			active = fafEvent2.active;
			description = fafEvent2.description;

			buildUrls(Skin.isGoogleUrlShorteningEnabled() ? new DefaultUrlProvider() : new BitlyUrlShortener(context));
			Log.d(TAG, "LPSD: urls built");
		}

		if (Skin.isBoundlessSyncEnabled()) {
			Log.v(TAG, "syncing with boundless");
			JSONObject response = BoundlessClient.getInstance(Integer.toString(ownerId))
					.getStudentTotals(Integer.toString(pageSize), Integer.toString(campaignId));

			JSONObject team = response.getJSONObject("team");

			this.eventType = team.getString("event_type");

			try {
				// Converts the decimal total to cents, e.g. "12.34" becomes 1234. Extra decimal
				// places are truncated, and an unparsable total gives 0.
				donorCount = new BigDecimal(team.getString("total_collected")).movePointRight(2).intValue();
			} catch (Exception e) {
				donorCount = 0;
			}
			teamId = team.getInt("total_students");

			JSONArray students = response.getJSONArray("students");

			int length = students.length();

			// A single student who is unlinked, or not among the team members, goes through the
			// general matching below.
			if (length == 1 && findTeamMember(students.getJSONObject(0).optInt("student_supporter_id")) != null) { // only one student on the team
				Log.d(TAG, "only me on the team :'(");
				JSONObject student = students.getJSONObject(0);
				com.solrotia.android.communicator.domain.Participant member = findTeamMember(student
						.getInt("student_supporter_id"));

				member.personalGoal = student.getInt("student_id");
				member.firstName = student.getString("first_name");
				member.lastName = student.getString("last_name");
				member.teamName = student.getString("email");
				member.amount = student.getString("total_collected");
				member.bonus = "0";
				// member.title must be a numeric string here, or Integer.valueOf throws.
				if (this.ownerId == Integer.valueOf(member.title)) {
					baseCount = new BigDecimal(member.amount).movePointRight(2).intValue();
					bonusCount = 0;
				}
			} else {


				// Linked students are keyed by supporter ID as a string, so they match the string
				// titles of the existing team members.
				Map<String, Participant> students2 = new HashMap<String, Participant>(length);
				List<Participant> unadded = new ArrayList<Participant>();

				for (int i = 0; i < length; i++) {
					JSONObject student = students.getJSONObject(i);

					Participant p = new Participant();
					p.personalGoal = student.getInt("student_id");

					// The supporter ID might be missing if the student has not been linked yet:
					try {
						p.title = Integer.toString(student.getInt("student_supporter_id"));
					}
					catch (JSONException e) {
						p.title = null;
					}

					p.firstName = student.getString("first_name");
					p.lastName = student.getString("last_name");
					p.teamName = student.getString("email");
					p.amount = student.getString("total_collected");
					p.bonus = "0";

					// Students without a supporter ID are appended to the team
					// separately; the others are matched against the current members:
					if (TextUtils.isEmpty(p.title)) {
						p.event = this;

						// An unlinked student gets the negated student ID as its title, e.g.
						// student_id 57 becomes "-57", so it cannot collide with a real supporter
						// ID.
						p.title = "-" + p.personalGoal; //negative ids signal unlinked
						p.city = p.amount;
						p.captain = false;
						unadded.add(p);
					} else {
						students2.put(p.title, p);
					}
				}
				// teamMembers must be non-null here. Members absent from the response are removed
				// in place through the iterator, which avoids a ConcurrentModificationException.
				Iterator<Participant> teamIterator = teamMembers.iterator();

				while (teamIterator.hasNext()) {
					Participant member = teamIterator.next();
					Participant student = students2.get(member.title);

					if (student != null) {
						member.personalGoal = student.personalGoal;
						member.amount = student.amount;
						member.bonus = student.bonus;
						// Only linked students are in the map, so student.title is numeric here.
						if (this.ownerId == Integer.valueOf(student.title)) {
							baseCount = new BigDecimal(student.amount).movePointRight(2).intValue();
							bonusCount = 0;
						}
					} else {

						Log.d(TAG, "Sphere team member (sup_id: " + member.title
								+ ") not yet synced with BN - removing from team list.");

						teamIterator.remove();
					}
				}
				// Unlinked students are appended only after matching, so they are never matched or
				// removed in the same pass.
				teamMembers.addAll(unadded);
			}
		}
	}

	@Override
	public final void applyJson(final JSONObject json) {
	}

	@Override
	public final boolean canSend(final Context context) {
		boolean canSend = false;
		EventService eventService = createAccessObject(context);

		try {
			// The event is saved locally only after the remote update succeeds. Any update
			// exception returns false without saving.
			eventService.updateEvent(this);
		} catch (Exception e) {
			return canSend;
		}

		DAO dao = new DAO(context);

		this.save(dao);
		canSend = true;

		return canSend;
	}

	@Override
	public final Uri getShareUri(final Context context) {
		return null;
	}

	@Override
	public final Uri buildShareUri(final String teamId) {
		// The amount passed in as teamId becomes the addAmount query value, and the direct-share
		// source tag is appended.
		return Uri
				.parse("https://www.kintera.org/faf/donorReg/mobileDonorBilling.asp?ievent="
						+ campaignId
						+ "&supId="
						+ ownerId
						+ "&participantFullName=Participant&addAmount="
						+ teamId + "&msource=CHANDOSE");
	}

	@Override
	public long save(DAO dao) {
		return dao.saveEvent(this, DAO.EventTypes.FAF);
	}
}
