package com.solrotia.android.communicator.domain;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.prizes.PrizeClient;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.UsernamePasswordException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for events. It holds the event's messages, badges and team members and merges server data
 * into them. Subclasses supply saving, sending rules, the network fetch and their own JSON fields.
 */
public abstract class Event {
	public int teamPeopleCount;
	public String teamPageTwitterUrl;
	public int rowId = -1;
	public String personalPageSmsUrl;
	public String username;
	public String personalPageFacebookUrl;
	public String personalPageTwitterUrl;
	public int teamId;
	public String personalPageUrl;
	public String personalPageEmailUrl;
	public String teamName;
	public int teamPeopleGoal;
	public int teamAmountRaised;
	public int teamGoal;
	public int personalGoal;
	public String personalPageLinkedinUrl;
	public String teamPageLinkedinUrl;
	public int campaignId;
	public int ownerId;
	public String infoUrl;
	public String teamPageUrl;
	public String teamPageEmailUrl;
	public String participantName;
	public String teamPageFacebookUrl;
	public boolean isTeamMember;
	public int personalAmountRaised;
	public int pendingDonationAmount;
	public String teamPageSmsUrl;
	public boolean includePendingInDisplay;
	public List<Donation> donations;
	
	static String logTag = "Event obj";
	
	public int eventId;
	public Date startDate;
	public String customDateText;
	public String platform;
	
	public boolean isDisabled;
	public Boolean copilotEnabled;
	public Boolean copilotActive;
	
	public List<EventAttribute> badges;
	
	/**
	 * URL for the Facebook post image.
	 */
	public String facebookPostImage;
	
	/**
	 * URL for the LinkedIn post image.
	 */
	public String linkedinPostImage;
	
	public String hdpiIconUrl;
	
	public Date copilotLastAskDate;
	public int copilotId;
	public Date datesRefreshedAt;
	public Date graphicsRefreshedAt;
	public Date messagesRefreshedAt;
	
	public List<Message> messages;
	public List<Participant> teamMembers;

	public Boolean isLevel1TeamLeader = false;
	public EventDetails personalPage = new EventDetails(this);
	public Boolean datesStale;
	public Boolean graphicsStale;
	public Boolean messagesStale;
	public Boolean copilotStopAsking;
	public String copilotToken;
	public Date giveByDate;
	public String eventName;
	
	/**
	 * Saves the event to the database.
	 * 
	 * @param dao
	 * @return -1 on failure.
	 */
	public abstract long save(DAO dao);
	
	/**
	 * Sends the personal page text to the platform, then saves the event.
	 * 
	 * @param context
	 * @return True if the page was updated and saved, false otherwise.
	 */
	public abstract boolean updatePersonalPage(Context context);
	
	/**
	 * Refreshes the event from the network.
	 * 
	 * @param context
	 * @return True if the refresh succeeded, false otherwise.
	 */
	public abstract boolean tryRefresh(Context context);
	
	/**
	 * Updates the event with data freshly downloaded from the network.
	 * 
	 * @param context
	 * @throws UsernamePasswordException If the user's username/password are invalid.
	 * @throws IOException If a network failure occurred.
	 * @throws JSONException If the response data can't be processed.
	 */
	public abstract void fetchData(Context context) throws UsernamePasswordException, IOException, JSONException;
	
	/**
	 * Saves a given image and associates it with the event.
	 * 
	 * @param context
	 * @param image Image data to store and associate.
	 * @return True on success, false otherwise.
	 */
	public abstract boolean storeImage(Context context, byte[] image);
	
	/**
	 * Updates the details of this event from a given event on the server.
	 * 
	 * @param json Event data.
	 * @throws JSONException If the event data can't be processed.
	 */
	public final void updateFromJson(JSONObject json) throws JSONException {
		// The common fields are read before applyJson, so subclasses can rely on them. Any missing
		// required key throws before the stale flags change.
		eventId = json.getInt("id");
		platform = json.getString("platform");
		eventName = json.getString("name");
		startDate = CwsAOv1.parseDateOnly(json);
		customDateText = CwsAOv1.getDateString(json);
		// Only 1 enables it; any other integer gives false.
		copilotEnabled = json.getInt("fbcopilot_en") == 1;
		applyJson(json);
		
		// The stale flags are computed from the old refresh times before the embedded sections
		// below reset those times. A section that arrives inline is still marked stale, so
		// refresh() downloads it again.
		messagesStale = needsRefresh(json.getString("messages_updated_at"),
				messagesRefreshedAt);
		datesStale = needsRefresh(json.getString("dates_updated_at"),
				datesRefreshedAt);
		graphicsStale = needsRefresh(json.getString("graphics_updated_at"),
				graphicsRefreshedAt);
		
		if(json.has("messages")) {
			loadMessages(json.getJSONArray("messages"));
		}
		if(json.has("dates")) {
			loadDates(json.getJSONObject("dates"));
		}
		if(json.has("graphics")) {
			loadGraphics(json.getJSONObject("graphics"));
		}
	}
	
	/**
	 * Applies subclass-specific data from the event JSON to the event instance.
	 * 
	 * @param json JSON data describing the event.
	 * @throws JSONException If any data fails to parse.
	 */
	public abstract void applyJson(JSONObject json) throws JSONException;
	
	/**
	 * Returns the Uri of the page where donations to this event are made, or null when the
	 * amount is picked in the app first (see buildDonationUri).
	 * 
	 * @param context
	 * @return
	 */
	public abstract Uri getDonationUri(Context context);
	
	/**
	 * Builds the donation Uri for a given amount.
	 * 
	 * @param amount
	 * @return
	 */
	public abstract Uri buildDonationUri(String amount);
	
	/**
	 * Merges message data from the API into this event's {@link Message} objects, adds defaults for
	 * messages that can't be found and drops messages that are neither in the data nor defaults.
	 * 
	 * @param messageData The message data from the API.
	 * @throws JSONException If the message JSON can't be parsed.
	 */
	private void loadMessages(JSONArray messageData) throws JSONException {
		// Snapshot taken before any message is added. Whatever is still in it after the API data
		// and the defaults are matched is dropped, so this copy must not include the new messages.
		List<Message> extraneousDbMessages = new ArrayList<Message>(messages);
		Message.Channel channel;
		Message.Purpose purpose;
		Message.Trigger trigger;
		Message messageObj;
		JSONObject messageJson;
		
		for(int i = 0; i < messageData.length(); i++) {
			messageJson = messageData.getJSONObject(i);
			channel = Message.Channel.fromString(messageJson.getString("channel"));
			purpose = Message.Purpose.fromString(messageJson.getString("purpose"));
			
			if(messageJson.has("trigger")) {
				trigger = Message.Trigger.fromString(messageJson.getString("trigger"));
			} else {
				trigger = Message.Trigger.NONE;
			}
			// Entries whose channel, purpose or trigger doesn't resolve are skipped. A stored
			// message matched only by such an entry is not kept by it and will be removed unless a
			// default matches it.
			if(purpose == null || trigger == null || channel == null) {
				continue;
			}
			
			messageObj = findMessage(channel, purpose, trigger);
			if(messageObj == null) {
				messageObj = new Message(channel, purpose, trigger);
				messages.add(messageObj);
			} else {
				extraneousDbMessages.remove(messageObj);
			}
			// Only messages present in the API data are enabled here. Defaults added below keep
			// their own initial state.
			messageObj.enabled = true;
			messageObj.order = messageJson.getInt("order");
			messageObj.subject = messageJson.getString("subject");
			messageObj.template = messageJson.getString("body");
			messageObj.fillTemplate(this);
		}
		
		// Defaults are applied after the API messages so they only fill gaps. Every default has
		// Trigger.NONE and none has purpose COPILOT, so stored CoPilot messages survive only if
		// the API data lists them.
		List<Message> defaultMessages = new ArrayList<Message>();
		addDefaultMessage(defaultMessages, Message.Purpose.RECRUIT, Message.Channel.EMAIL, ResourceIds.dfm_recruit_email_subject, ResourceIds.dfm_recruit_email_body);
		addDefaultMessage(defaultMessages, Message.Purpose.RECRUIT, Message.Channel.FACEBOOK, ResourceIds.dfm_recruit_facebook_subject, ResourceIds.dfm_recruit_facebook_body);
		addDefaultMessage(defaultMessages, Message.Purpose.RECRUIT, Message.Channel.LINKEDIN, ResourceIds.dfm_recruit_linkedin_subject, ResourceIds.dfm_recruit_linkedin_body);
		addDefaultMessage(defaultMessages, Message.Purpose.RECRUIT, Message.Channel.TWITTER, ResourceIds.isnull, ResourceIds.dfm_recruit_twitter_body);
		addDefaultMessage(defaultMessages, Message.Purpose.RECRUIT, Message.Channel.SMS, ResourceIds.isnull, ResourceIds.dfm_recruit_sms_body);
		addDefaultMessage(defaultMessages, Message.Purpose.RECRUIT, Message.Channel.PHONE, ResourceIds.isnull, ResourceIds.dfm_recruit_phone_body);
		addDefaultMessage(defaultMessages, Message.Purpose.REQUEST_DONATIONS, Message.Channel.EMAIL, ResourceIds.dfm_request_email_subject, ResourceIds.dfm_request_email_body);
		addDefaultMessage(defaultMessages, Message.Purpose.REQUEST_DONATIONS, Message.Channel.FACEBOOK, ResourceIds.dfm_request_facebook_subject, ResourceIds.dfm_request_facebook_body);
		addDefaultMessage(defaultMessages, Message.Purpose.REQUEST_DONATIONS, Message.Channel.LINKEDIN, ResourceIds.dfm_request_linkedin_subject, ResourceIds.dfm_request_linkedin_body);
		addDefaultMessage(defaultMessages, Message.Purpose.REQUEST_DONATIONS, Message.Channel.TWITTER, ResourceIds.isnull, ResourceIds.dfm_request_twitter_body);
		addDefaultMessage(defaultMessages, Message.Purpose.REQUEST_DONATIONS, Message.Channel.SMS, ResourceIds.isnull, ResourceIds.dfm_request_sms_body);
		addDefaultMessage(defaultMessages, Message.Purpose.REQUEST_DONATIONS, Message.Channel.PHONE, ResourceIds.isnull, ResourceIds.dfm_request_phone_body);
		addDefaultMessage(defaultMessages, Message.Purpose.SEND_REMINDERS, Message.Channel.EMAIL, ResourceIds.dfm_remind_email_subject, ResourceIds.dfm_remind_email_body);
		addDefaultMessage(defaultMessages, Message.Purpose.SEND_REMINDERS, Message.Channel.FACEBOOK, ResourceIds.dfm_remind_facebook_subject, ResourceIds.dfm_remind_facebook_body);
		addDefaultMessage(defaultMessages, Message.Purpose.SEND_REMINDERS, Message.Channel.LINKEDIN, ResourceIds.dfm_remind_linkedin_subject, ResourceIds.dfm_remind_linkedin_body);
		addDefaultMessage(defaultMessages, Message.Purpose.SEND_REMINDERS, Message.Channel.TWITTER, ResourceIds.isnull, ResourceIds.dfm_remind_twitter_body);
		addDefaultMessage(defaultMessages, Message.Purpose.SEND_REMINDERS, Message.Channel.SMS, ResourceIds.isnull, ResourceIds.dfm_remind_sms_body);
		addDefaultMessage(defaultMessages, Message.Purpose.SEND_REMINDERS, Message.Channel.PHONE, ResourceIds.isnull, ResourceIds.dfm_remind_phone_body);
		addDefaultMessage(defaultMessages, Message.Purpose.THANK, Message.Channel.EMAIL, ResourceIds.dfm_thank_email_subject, ResourceIds.dfm_thank_email_body);
		addDefaultMessage(defaultMessages, Message.Purpose.CONGRATULATE, Message.Channel.EMAIL, ResourceIds.dfm_congratulate_email_subject, ResourceIds.dfm_congratulate_email_body);
		addDefaultMessage(defaultMessages, Message.Purpose.CONGRATULATE, Message.Channel.SMS, ResourceIds.isnull, ResourceIds.dfm_congratulate_sms_body);
		addDefaultMessage(defaultMessages, Message.Purpose.ENCOURAGE, Message.Channel.EMAIL, ResourceIds.dfm_encourage_email_subject, ResourceIds.dfm_encourage_email_body);
		addDefaultMessage(defaultMessages, Message.Purpose.ENCOURAGE, Message.Channel.SMS, ResourceIds.isnull, ResourceIds.dfm_encourage_sms_body);
		
		Message match;
		for(Message m : defaultMessages) {
			match = findMessage(m.channel, m.purpose, m.trigger);
			if(match == null) {
				messages.add(m);
			} else {
				extraneousDbMessages.remove(match);
			}
		}
		for(Message m : extraneousDbMessages) {
			messages.remove(m);
		}
		// Set only after the whole merge succeeds. A JSONException above leaves the previous
		// refresh time.
		messagesRefreshedAt = new Date();
	}
	
	private void addDefaultMessage(List<Message> defaultMessages, Message.Purpose purpose, Message.Channel channel, int defaultSubject, int defaultBody) {
		Resources resources = Skin.getContext().getResources();
		Message message = new Message(channel, purpose, Message.Trigger.NONE);
		// ResourceIds.isnull marks a channel without a subject (Twitter, SMS, phone), so the
		// subject is left at the Message default.
		if(defaultSubject != ResourceIds.isnull) {
			message.subject = resources.getString(defaultSubject);
		}
		if(defaultBody != ResourceIds.isnull) {
			message.template = resources.getString(defaultBody);
		}
		message.fillTemplate(this);
		defaultMessages.add(message);
	}
	
	/**
	 * Stores CoPilot comments for the given channel.
	 * 
	 * @param commentData
	 * @param channel
	 */
	private void setComments(JSONObject commentData, Message.Channel channel) {
		if(commentData == null) {
			return;
		}
		for(Message m : messages) {
			if(m.purpose == Message.Purpose.COPILOT && m.channel == channel) {
				try {
					// optString returns "" for a missing trigger key, so the comment is replaced
					// with an empty string rather than kept. The catch is only reached if
					// toString() fails.
					m.comment = commentData.optString(m.trigger.toString());
				} catch (Exception e) {
					// Leave this message's comment unchanged.
				}
			}
		}
	}
	
	private void setFireDates(JSONObject fireDateData, Message.Channel channel) {
		if(fireDateData == null) {
			return;
		}
		for(Message m : messages) {
			if(m.purpose == Message.Purpose.COPILOT && m.channel == channel) {
				try {
					// A missing key yields "", which parseDate turns into null, clearing the fire
					// date.
					m.fireDate = parseDate(fireDateData.optString(m.trigger.toString()));
				} catch (Exception e) {
					// Leave this message's fire date unchanged.
				}
			}
		}
	}
	
	private static Date parseDate(String date) {
		try {
			// A new formatter per call, since SimpleDateFormat holds parse state. Locale.US keeps
			// parsing independent of the device language. ZZZ expects a numeric offset such as
			// +0000.
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US).parse(date);
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Determines if an object is "stale", that is, if it needs to be refreshed
	 * from the network.  An object is stale when it was never refreshed, when it
	 * was last refreshed more than seven days ago, or when the updatedAt time is
	 * later than the last refresh.
	 * 
	 * @param updatedAt
	 * @param refreshedAt
	 * @return
	 */
	private static Boolean needsRefresh(String updatedAt, Date refreshedAt) {
		try {
			// 604800000 ms is seven days (7 × 24 × 60 × 60 × 1000). A section refreshed more than
			// seven days ago is stale whatever the server reports.
			final long REQUIRED_PERIOD = 604800000;
			if(refreshedAt == null || refreshedAt.getTime() + REQUIRED_PERIOD < new Date().getTime()) {
				return true;
			}
			// Any failure, including an unparsable updatedAt (parseDate returns null), falls to
			// the catch and counts as stale.
			return parseDate(updatedAt).getTime() > refreshedAt.getTime();
		} catch(Exception e) {
			return true;
		}
	}
	
	/**
	 * Finds a message matching given event attributes.
	 * 
	 * @param channel The message's mechanism for distribution.
	 * @param purpose Defines the role the message serves in an event.
	 * @param trigger If applicable, the trigger that launches a message.
	 * @return The message, or null if no matching message was found.
	 */
	public final Message findMessage(Message.Channel channel, Message.Purpose purpose, Message.Trigger trigger) {
		for(Message m : messages) {
			if(m.purpose != purpose) {
				continue;
			}
			if(m.channel != channel) {
				continue;
			}
			if(m.trigger == trigger) {
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Finds a badge with a given ID.
	 * 
	 * @param id
	 * @return The badge, or null if the ID wasn't found.
	 */
	public final EventAttribute findBadge(int id) {
		for(EventAttribute badge : badges) {
			if(badge.badgeId == id) {
				return badge;
			}
		}
		return null;
	}
	
	/**
	 * Finds a participant with a given ID.
	 * 
	 * @param id
	 * @return The team member, or null if the ID wasn't found.
	 */
	public final Participant findTeamMember(int id) {
		try {
			for(Participant item : teamMembers) {
				// Team member titles hold the supporter ID as a decimal string. The first title
				// that doesn't parse ends the search with null, even if a later member would
				// match.
				if(Integer.valueOf(item.supporterId) == id) {
					return item;
				}
			}
		} catch(Exception e) {
			// Treat unreadable supporter IDs as not found.
		}
		return null;
	}
	
	/**
	 * Stores the event's graphic URLs.
	 * 
	 * @param data  The graphics data from the API
	 */
	private void loadGraphics(JSONObject data) {
		facebookPostImage = CwsAOv1.getGraphic(
				CwsAOv1.GraphicKey.FACEBOOK_POST, data);
		linkedinPostImage = CwsAOv1.getGraphic(
				CwsAOv1.GraphicKey.LINKEDIN_POST, data);
		hdpiIconUrl = CwsAOv1.getGraphic(
				CwsAOv1.GraphicKey.HDPI_EVENT_ICON, data);
		graphicsRefreshedAt = new Date();
	}
	
	public static String resolveIconUrl(String url, Context c) {
		// Anything without "http" counts as no URL. The stored default may also be absent, so the
		// result can still be null.
		if(url == null || !url.contains("http")) {
			url = c.getSharedPreferences("AppInfo", 0).getString(
					"hdpi_default_event_icon", null);
		}
		
		return url;
	}
	
	/**
	 * Creates an {@link EventAttribute} representing the Ninja Star badge (ID 142).
	 * 
	 * @param status The badge's flag.
	 * @return
	 */
	private static EventAttribute createNinjaStarBadge(int status) {
		EventAttribute ninjaStar = new EventAttribute();
		String baseUrl = "https://api.fundraiser.example/uploads/app_graphics/";
		// Built locally to match the server badge shape. Type "128" is the type uploadBadges
		// treats as a prize badge.
		ninjaStar.badgeId = 142;
		ninjaStar.name = "Ninja Star";
		ninjaStar.description = "Super! You just received your first online donation!";
		ninjaStar.altDescription = "I achieved my first donation badge!";
		ninjaStar.iconUrl = baseUrl + "MoyzsxuLrThlFm6rFfAnLWpcsYfo435j.png";
		ninjaStar.type = "128";
		ninjaStar.flag = status;
		return ninjaStar;
	}
	
	/**
	 * Creates an {@link EventAttribute} representing the Super Pup badge (ID 143).
	 *
	 * @param status The badge's flag.
	 * @return
	 */
	private static EventAttribute createSuperPupBadge(int status) {
		EventAttribute superPup = new EventAttribute();
		String baseUrl = "https://api.fundraiser.example/uploads/app_graphics/";
		superPup.badgeId = 143;
		superPup.name = "Super Pup";
		superPup.description = "You just received your first donation!";
		superPup.altDescription = "I reached the first fundraising level!";
		superPup.iconUrl = baseUrl + "3vDG8n6mbdojIgFWpHTrPDV5z05p6umx.png";
		superPup.type = "128";
		superPup.flag = status;
		return superPup;
	}
	
	/**
	 * Creates an {@link EventAttribute} representing the Martia Mutley badge (ID 144),
	 * with its flag cleared.
	 * 
	 * @return
	 */
	private static EventAttribute createMartiaBadge() {
		EventAttribute superPup5 = new EventAttribute();
		String baseUrl = "https://api.fundraiser.example/uploads/app_graphics/";
		superPup5.badgeId = 144;
		superPup5.name = "Martia N. Mutley";
		superPup5.description = "Wow, YOU rock! You raised $85 online!";
		superPup5.altDescription = "I reached $85 online!";
		superPup5.iconUrl = baseUrl + "pbXUjHY7QW70QCNuyjTfbAmgGSanAg0w.png";
		superPup5.type = "128";
		// This badge always starts with its flag cleared, whatever the earned point value.
		superPup5.flag = 0;
		return superPup5;
	}
	
	/**
	 * Retrieves supporter and badge data for an event whose user is a team member.
	 * 
	 * @param context  The application context
	 * @throws IOException  Typically a connection error or an error reported by the server
	 * @throws JSONException  Occurs if the response data doesn't map to {@link EventAttribute} or {@link Participant} objects
	 */
	public final void loadSupporterData(Context context) throws IOException, JSONException {
		// Exit immediately on inactive events.
		if(!isTeamMember || teamMembers == null || teamMembers.size() <= 0) {
			return;
		}
		
		// Download all available badges.
		JSONObject response;
		CwsAO cwsApiClient = new CwsAO(context);
		response = new JSONObject(cwsApiClient.httpGet(CwsAO.badgeInfoUrl));
		
		if(!response.isNull("errorMessage")) {
			throw new IOException(response.getString("errorMessage"));
		}
		// The badge list is replaced only after the badge download reports no error.
		badges = new ArrayList<EventAttribute>();
		
		JSONArray badgeListArray = response.getJSONArray("badgeList");
		JSONObject iconUrlsObject;
		JSONObject eventBadgeDataObject;
		EventAttribute eventAttribute;
		int size = badgeListArray.length();
		
		// Iterate through the badge list in the response.
		for(int i = 0; i < size; i++) {
			
			eventBadgeDataObject = badgeListArray.optJSONObject(i);
			eventAttribute = new EventAttribute();
			// set simple attributes
			eventAttribute.badgeId = eventBadgeDataObject.optInt("badge_id");
			eventAttribute.name = eventBadgeDataObject.getString("name");
			eventAttribute.description = eventBadgeDataObject.getString("description");
		    eventAttribute.altDescription = eventBadgeDataObject.getString("alternate_description");
			// use the 2x icon
			iconUrlsObject = eventBadgeDataObject.getJSONObject("iconURLs");
			eventAttribute.iconUrl = iconUrlsObject.getString("2x");
			
			eventAttribute.type = eventBadgeDataObject.getString("type");
			badges.add(eventAttribute);
		}
		
		// Download all active badge IDs for each team member associated with this Event.
		// Supporters are requested in batches of 100.
		HashMap<Integer, List<Integer>> badgeIds = new HashMap<Integer, List<Integer>>(teamMembers.size());
		JSONObject supporterJson;
		JSONArray supporterBadges;
		StringBuilder supporterIds;
		String supporterIdList;
		int badgeCount, supporterCount;
		List<Integer> supporterBadgeIds;

		int teamMemberIndex = 0;
		while(teamMemberIndex < teamMembers.size()) {
			// make the ID argument
			supporterIds = new StringBuilder();
			// Members are sent in batches of at most 100. For example, 250 members give three
			// requests with 100, 100 and 50 IDs.
			for(int i = 0; i < 100 && teamMemberIndex < teamMembers.size(); i++, teamMemberIndex++) {
				supporterIds.append(teamMembers.get(teamMemberIndex).supporterId);
				supporterIds.append(",");
			}
			// Drops the trailing comma. The while condition guarantees at least one ID was
			// appended.
			supporterIdList = supporterIds.substring(0, supporterIds.length() - 1);
			int campaignId = this.campaignId;
			final String url = CwsAO.badgesForUsersUrl + "&event_id=" + campaignId + "&supporter_id_list=" + supporterIdList;
			response = new JSONObject(cwsApiClient.httpGet(url));
			if(!response.isNull("errorMessage")) {
				throw new IOException(response.getString("errorMessage"));
			}
			
			// Pull out the badge IDs we need to add to each team member.
			supporterBadges = response.getJSONArray("supporterList");
			supporterCount = supporterBadges.length();
			for(int i = 0; i < supporterCount; i++) {
				supporterJson = supporterBadges.getJSONObject(i);
				Integer id = Integer.parseInt(supporterJson.getString("supporter_id"));
				
				JSONArray badges = supporterJson.getJSONArray("badgeList");
				badgeCount = badges.length();
				supporterBadgeIds = new ArrayList<Integer>(badgeCount);
				for(int j = 0; j < badgeCount; j++) {
					supporterBadgeIds.add(Integer.parseInt(badges.getJSONObject(j).getString("badge_id")));
				}
				badgeIds.put(id, supporterBadgeIds);
			}
		}
		
		// Apply the supporters' IDs to the team member objects.
		List<Integer> ids;
		for(Participant member : teamMembers) {
			// Needs a list for every member, and every ID in it must be in badges, because
			// pruneBadgeIds dereferences findBadge's result. The owner is recognised by comparing
			// the title with ownerId as a string.
			ids = pruneBadgeIds(badgeIds.get(Integer.parseInt(member.supporterId)),
					member.supporterId.equals(String.valueOf(ownerId)));
			member.badgeIds = ids;
			
			// Attach the badge data to each team member.
			List<EventAttribute> attributes = new ArrayList<EventAttribute>(ids.size());
			EventAttribute regularAttribute;
			for(Integer item : ids) {
				// IDs unknown to the downloaded badge list are left out of the member's
				// attributes.
				if((regularAttribute = findBadge(item)) != null) {
					// Each member gets a separate EventAttribute, so setting one member's flag
					// doesn't touch the shared badge definition or other members.
					eventAttribute = new EventAttribute(regularAttribute);
					// Start with the flag cleared.
					eventAttribute.flag = 0;
					attributes.add(eventAttribute);
				}
			}
			member.badges = attributes;
		}
		
		// Without prize sync, the current badge set is uploaded without flags, and the flags in
		// the server's reply are applied to the members.
		if(!Skin.isPrizeSyncEnabled()) {
			cwsApiClient = new CwsAO(context);
			applySupporterBadges(cwsApiClient.sendSupporterList(campaignId, buildBadgeJson(false)));
		}
		
		// Load instant prizes.
		if(Skin.isPrizeSyncEnabled())
		{
			// Added to badges so findBadge resolves IDs 142–144. They are added after the member
			// badges are built, so they only reach members through loadPrizeBadges.
			EventAttribute ninjaStar = createNinjaStarBadge(0);
			badges.add(ninjaStar);
			EventAttribute superPup = createSuperPupBadge(0);
			badges.add(superPup);
			EventAttribute martia = createMartiaBadge();
			badges.add(martia);
			loadPrizeBadges();
		}
	}
	
	/**
	 * Prunes the supporter's badge IDs. Badges of type "0" are removed from the list, and the
	 * highest removed ID (at least 1 for the owner, at least 0 otherwise) is inserted at index 0
	 * to represent the team member's "empty" badge.
	 * 
	 * @param list A list of supporter badge IDs as returned by the server.
	 * @param isFullAccess True if the supporter is the event's owner.
	 * @return The modified list.
	 */
	private List<Integer> pruneBadgeIds(List<Integer> list, boolean isFullAccess) {
		// Example: non-owner with [5, 12, 30], where 12 and 30 are type "0". Both are removed and
		// the result is [30, 5]. An owner with no type "0" badges gets [1, …]. The list is changed
		// in place.
		Integer maxBadgeId = 0;
		Integer badgeIdToRemove = 0;
		if(isFullAccess) {
			maxBadgeId = 1;
		}
		boolean isHighLevelBadge = false;
		EventAttribute eventAttribute;
		Iterator<Integer> iterator = list.iterator();
		while(iterator.hasNext()) {
			badgeIdToRemove = iterator.next();			
			eventAttribute = this.findBadge(badgeIdToRemove);
			// Every ID must be in badges, or this line throws.
			isHighLevelBadge = eventAttribute.type.equals("0") ? true : false;
			if(isHighLevelBadge) {
				if(badgeIdToRemove > maxBadgeId) {
					maxBadgeId = badgeIdToRemove;
				}
				iterator.remove();
			}
		}
		
		// Add the "empty" badge ID.
		list.add(0, maxBadgeId);
		return list;
	}
	
	/**
	 * Creates a JSON array describing each team member's badges.
	 * 
	 * @param uploadChangesOnly Include each badge's flag if true.
	 * @return A JSON array for use in an API request.
	 * @throws JSONException
	 */
	private JSONArray buildBadgeJson(boolean uploadChangesOnly) throws JSONException {
		JSONArray result = new JSONArray();
		
		for(Participant participant : teamMembers) {
			JSONArray badges = new JSONArray();
			
			for(EventAttribute attribute : participant.badges) {
				// Skip "empty" badges.
				if(Integer.valueOf(attribute.type) == 0) {
					continue;
				}
				
				JSONObject badge = new JSONObject();
				badge.put("badge_id", attribute.badgeId);
				if(uploadChangesOnly) {
					badge.put("flag", attribute.flag);
				}
				badges.put(badge);
			}
			
			// Members with no non-empty badges are left out of the request entirely.
			if(badges.length() > 0) {
				JSONObject supporter = new JSONObject();
				supporter.put("supporter_id", participant.supporterId);
				supporter.put("badge_list", badges);
				result.put(supporter);
			}
		}
		
		return result;
	}
	
	/**
	 * Applies the results of a CwsAO.sendSupporterList call to participants. Each badge listed for a
	 * known supporter gets the flag from the response.
	 * 
	 * @param response An API response, as returned by {@link CwsAO}.sendSupporterList().
	 */
	private void applySupporterBadges(JSONObject response) {
		if(response == null) {
			return;
		}
		
		JSONArray supporterList = response.optJSONArray("supporter_list");
		if(supporterList == null) {
			return;
		}
		
		JSONObject itemJson;
		Participant participant;
		JSONArray badgeList;
		JSONObject badgeJson;
		EventAttribute attribute;
		for(int i = 0; i < supporterList.length(); i++) {
			itemJson = supporterList.optJSONObject(i);
			if(itemJson == null) {
				continue;
			}
			// optInt gives 0 for a missing or non-numeric ID, which then matches no member unless
			// a title is "0".
			participant = findTeamMember(itemJson.optInt("supporter_id"));
			if(participant == null) {
				continue;
			}
			// This key is spelled as in the response, unlike "supporter_list" above.
			badgeList = itemJson.optJSONArray("badgeList");
			if(badgeList == null) {
				continue;
			}
			for(int j = 0; j < badgeList.length(); j++) {
				badgeJson = badgeList.optJSONObject(j);
				if(badgeJson == null) {
					continue;
				}
				attribute = participant.findBadge(badgeJson.optInt("badge_id"));
				if(attribute == null) {
					continue;
				}
				attribute.flag = badgeJson.optInt("flag");
			}
		}
	}
	
	/**
	 * @return True if the personal goal is 0.
	 */
	public boolean isPending() {
		return personalGoal == 0;
	}
	
	public final List<Participant> getTeamMembers() {
		return teamMembers;
	}
	
	/**
	 * Determines if the event has started.
	 * 
	 * @return True if the event's start date is before the current date.
	 */
	public final boolean hasStarted() {
		// startDate must be set. A date equal to the current instant counts as not started.
		return startDate.before(new Date());
	}
	
	/**
	 * Gets the participant whose ID matches the user's ID.
	 * 
	 * @return The participant with the ID, null if no supporter matches.
	 */
	public final Participant findSelf() {
		return findTeamMember(this.ownerId);
	}
	
	/**
	 * Determines if the user is a CoPilot.
	 *
	 * @return True if the user is a team member and its captain, false otherwise.
	 */
	public final boolean isTeamCaptain() {
		if(!isTeamMember) {
			return false;
		}
		Participant self = findSelf();
		return self == null ? false : self.captain;
	}
	
	/**
	 * Gets the personal amount raised, including pending donations if they are shown.
	 * 
	 * @return The amount.
	 */
	public final int getPersonalTotalRaised() {
		// Example: personalAmountRaised 40, pendingDonationAmount 10 gives 50 with
		// includePendingInDisplay, else 40.
		return includePendingInDisplay ? this.personalAmountRaised + this.pendingDonationAmount : this.personalAmountRaised;
	}
	
	/**
	 * Builds a list of enabled CoPilot triggers for a given message channel.
	 * 
	 * @param c
	 * @return A list of triggers, or an empty list if no triggers were found.
	 */
	public final JSONArray buildTriggerJson(Message.Channel c) {
		JSONArray result = new JSONArray();
		for(Message m : messages) {
			if(m.purpose == Message.Purpose.COPILOT && m.channel == c && m.enabled) {
				result.put(m.trigger);
			}
		}
		return result;
	}
	
	/**
	 * Builds a list of copilot comments for a given channel.
	 * 
	 * @param c
	 * @return  A JSONObject of comment Strings
	 * @throws JSONException
	 */
	public final JSONObject buildCommentJson(Message.Channel c) throws JSONException {
		JSONObject result = new JSONObject();
		for(Message m : this.messages) {
			if(m.purpose == Message.Purpose.COPILOT && m.channel == c) {
				// Null comments become "", so every CoPilot trigger on the channel gets a key.
				result.put(m.trigger.toString(), (m.comment == null ? "" : m.comment));
			}
		}
		return result;
	}
	
	/**
	 * Uploads badge data changes. If instant prize sync is enabled by the current Skin, the
	 * flagged type 128 badges of each participant with pending changes are sent to the prize
	 * service. Otherwise, the badge flags are uploaded via CwsAO.
	 * 
	 * @param context
	 * @throws IOException
	 * @throws JSONException
	 */
	public final void uploadBadges(Context context) throws IOException, JSONException {
		if(Skin.isPrizeSyncEnabled()) {
			PrizeClient prizeClient = PrizeClient.getInstance(Integer.toString(this.ownerId));
			for(Participant participant : this.teamMembers) {
				Boolean hasPendingBadge = false;
				// Sized for the three prize badges (142, 143, 144).
				List<Integer> badgeIds = new ArrayList<Integer>(3);
				
				for(EventAttribute attribute : participant.badges) {
					boolean isBadge = attribute.type.equals("128");
					// Flag 1 marks a badge as earned. Every earned prize badge is collected, not
					// only the changed ones.
					if(isBadge && attribute.flag == 1) {
						// Collect the flagged prize badges.
						badgeIds.add(attribute.badgeId);
					}
					if(attribute.selected) {
						hasPendingBadge = true;
					}
				}
				if(hasPendingBadge) {
					// The full list of earned prize badges is sent, keyed by the member's
					// personalGoal.
					prizeClient.updateInstantPrizes(participant.studentId, badgeIds);
					// Cleared only once the prize service took the change, so a failed call
					// leaves it pending.
					for(EventAttribute attribute : participant.badges) {
						attribute.selected = false;
					}
				}
			}
			
		} else {
			CwsAO cwsApiClient = new CwsAO(context);
			// Unlike loadSupporterData, this upload includes each badge's flag.
			applySupporterBadges(cwsApiClient.sendSupporterList(campaignId, buildBadgeJson(true)));
		}
	}
	
	/**
	 * Retrieves the post image for Facebook posts.
	 * 
	 * @param c
	 * @return The image URL.
	 */
	public final String facebookImageUrl(Context c) {
		String url = facebookPostImage;
		if(url == null || !url.contains("http")) {
			Resources resources = c.getResources();
			url = c.getSharedPreferences("AppInfo", 0).getString(
							"facebook_post_image",
							resources.getString(ResourceIds._FB_SHARE_IMAGE_URL));
		}
		return url;
	}
	
	/**
	 * Retrieves the post image for LinkedIn posts.
	 * 
	 * @param c
	 * @return The image URL.
	 */
	public final String linkedinImageUrl(Context c) {
		String url = linkedinPostImage;
		if(url == null || !url.contains("http")) {
			Resources resources = c.getResources();
			url = c.getSharedPreferences("AppInfo", Context.MODE_PRIVATE)
					.getString(
							"linkedin_post_image",
							resources.getString(ResourceIds._LINKEDIN_SHARE_IMAGE_URL));
		}
		return url;
	}
	
	/**
	 * Retrieves the URL of the event icon.
	 * 
	 * @param c
	 * @return The icon URL, or null if none is known.
	 */
	public final String getIconUrl(Context c) {
		return resolveIconUrl(this.hdpiIconUrl, c);
	}
	
	/**
	 * Gets the event date, from the date text if it's present, from the formatted event date otherwise.
	 * 
	 * @return The date.
	 */
	public final String getDateText() {
		// Locale.US keeps the month abbreviation in English whatever the device language.
		return customDateText != null ? customDateText : new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(startDate);
	}
	
	/**
	 * Attempts to refresh data for this event from the network.
	 * 
	 * @param context
	 * @return An {@link EventRefreshStatus} representing the operation's outcome.
	 */
	public final EventRefreshStatus refresh(Context context) {
		try {
			fetchData(context);
			CwsAOv1 api = new CwsAOv1();
			
			// Without an event ID, look the event up through its campaign ID.
			if(eventId == 0) {
				List<Integer> eventIds = new ArrayList<Integer>();
				eventIds.add(campaignId);
				JSONArray jsonArray = api.listEvents(eventIds);
				if(jsonArray.length() == 1) {
					updateFromJson(jsonArray.getJSONObject(0));
				}
			} else {
				updateFromJson(api.getEvent(this));
			}
			
			// Refresh stale messages, dates and graphics, then the CoPilot data.
			if(messagesStale) {
				loadMessages(api.getMessages(this));
			}
			if(datesStale) {
				loadDates(api.getDates(this));
			}
			if(graphicsStale) {
				loadGraphics(api.getGraphics(this));
			}
			loadCopilot(api.getParticipant(this));
			if(Skin.isPushEnabled()) {
				CwsAO cwsApiClient = new CwsAO(context);
				List<Event> events = new ArrayList<Event>();
				events.add(this);
				cwsApiClient.registerEvents(events);
			}
			
			// save() returns -1 on failure. In that case the in-memory changes above remain while
			// the refresh reports failure.
			if(save(new DAO(context))==-1){
				return EventRefreshStatus.GENERIC_FAILURE;
			}
		} catch(UsernamePasswordException e) {
			return EventRefreshStatus.BAD_UP_CREDENTIALS;
		} catch(Exception e) {
			return EventRefreshStatus.GENERIC_FAILURE;
		}

		return EventRefreshStatus.SUCCESS;
	}
	
	/**
	 * Stores the event's dates.
	 * 
	 * @param data The dates data from the API.
	 */
	private void loadDates(JSONObject data) {
		giveByDate = CwsAOv1.getDateField(CwsAOv1.DateKey.GIVEBY, data);
		datesRefreshedAt = new Date();
	}
	
	/**
	 * Applies fbcopilot data from the API to the event's messages list.
	 * 
	 * @param response
	 * @throws JSONException
	 */
	private void loadCopilot(JSONObject response) throws JSONException {
		if(response == null) {
			return;
		}
		
		copilotId = response.getInt("id");
		JSONObject copilotJson;
		// An event without "fbcopilot" keeps its CoPilot messages, comments and fire dates
		// unchanged; only copilotId is updated.
		if(!response.has("fbcopilot")) {
			return;
		}
		copilotJson = response.getJSONObject("fbcopilot");
		
		// Only 1 enables it; any other integer disables it.
		copilotActive = copilotJson.getInt("en") == 1;
		JSONArray triggerArray = copilotJson.optJSONArray("triggers");
		if (triggerArray != null) {
			for (Message m : this.messages) {
				if (m.purpose == Message.Purpose.COPILOT && m.channel == Message.Channel.FACEBOOK) {
					try {
						// Reset first so only triggers listed in the array end up enabled. An
						// empty array disables every Facebook CoPilot message, while a missing
						// array leaves them as they are.
						m.enabled = false;
						for (int i = 0; i < triggerArray.length(); i++) {
							if (m.trigger.toString().equals(
									triggerArray.getString(i))) {
								m.enabled = true;
								break;
							}
						}
					} catch (Exception e) {
						// Leave the remaining triggers as they are.
					}
				}
			}
		}
		
		// Load comments and firedates.
		setComments(copilotJson.optJSONObject("comments"), Message.Channel.FACEBOOK);
		setFireDates(copilotJson.optJSONObject("fired"), Message.Channel.FACEBOOK);
	}
	
	/**
	 * Loads instant prizes for each team member from the prize service and adds the
	 * matching badges (IDs 142, 143 and 144) to the member.
	 */
	private void loadPrizeBadges()
	{
		String earnedPointValue = "";
		
		// teamId and campaignId are passed as decimal strings.
		JSONObject response = PrizeClient.getInstance(Integer.toString(this.ownerId)).getInstantPrizes(Integer.toString(teamId), Integer.toString(campaignId));
		
		try
		{
			JSONObject full_prize_list = response.getJSONObject("prizes");
			
			for(Participant participant : this.teamMembers)
			{
				// Keys combine personalGoal and badge ID. For example, personalGoal 77 gives
				// "77_142". A missing key yields "", and "0" means not earned.
				earnedPointValue = full_prize_list.optString(Integer.toString(participant.studentId) + "_142");
		
						if(!TextUtils.isEmpty(earnedPointValue) && !earnedPointValue.equals("0"))
						{
							// badgeIds and badges were built by loadSupporterData before
							// this runs.
							participant.badgeIds.add(142);
							// The flag is the point value minus one: "2" gives flag 1 and "1"
							// gives flag 0. A non-numeric value throws NumberFormatException,
							// which the JSONException handler below doesn't catch.
							participant.badges.add(createNinjaStarBadge(Integer.valueOf(earnedPointValue)-1));
						}
				
				earnedPointValue = full_prize_list.optString(Integer.toString(participant.studentId) + "_143");
				
						if(!TextUtils.isEmpty(earnedPointValue) && !earnedPointValue.equals("0"))
						{
							participant.badgeIds.add(143);
							participant.badges.add(createSuperPupBadge(Integer.valueOf(earnedPointValue)-1));
						}
				
				earnedPointValue = full_prize_list.optString(Integer.toString(participant.studentId) + "_144");
						
						if(!TextUtils.isEmpty(earnedPointValue) && !earnedPointValue.equals("0"))
						{
							participant.badgeIds.add(144);
							// Fails on a malformed point value.
							Integer.valueOf(earnedPointValue);
							participant.badges.add(createMartiaBadge());
						}
			}
		}
		catch(JSONException je)
		{
			// A missing "prizes" object ends prize loading here. Members processed before the
			// failure keep the badges already added.
			Log.e(Event.logTag, "Something bad happened parsing BN prizes");
			je.printStackTrace();
		}

	}

	/**
	 * Represents an outcome of a call to {@link Event#refresh(Context)}.
	 */
	public enum EventRefreshStatus {
		SUCCESS,
		BAD_UP_CREDENTIALS,
		GENERIC_FAILURE
	}

}
