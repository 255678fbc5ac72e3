package com.solrotia.android.communicator.domain.blackbaud;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.solrotia.android.communicator.BoolRes;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventDetails;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.UsernamePasswordException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an EventService over the remote FriendsAskingFriends JSON API. Session state lives in
 * fields that every login overwrites, so one instance works for one account at a time, and
 * concurrent calls would share these fields.
 */
public final class FafAO implements EventService {
	private String sessionId = null;
	private String customDomain;
	private int accountId = 0;
	private int loginId = 0;
	private int contactId = 0;
	private String username;
	private String password;
	private String providerName;
	private String identifierField;
	private Boolean deductRegistrationFee;

	/**
	 * Selects which credentials login posts, which Event subclass is built and what usesPasswordLogin
	 * returns.
	 */
	private AuthMethod authMethod;
	public static enum AuthMethod {
		U_P,
		JR_SSO
	}

	public FafAO(Context context, String username, String password) {
		Resources resources = context.getResources();
		customDomain = resources.getString(ResourceIds._BLACKBAUD_CUSTOM_DOMAIN);
		deductRegistrationFee = resources.getBoolean(BoolRes.da_deduct_registration_fee_from_personal_raised);

		this.authMethod = AuthMethod.U_P;
		this.username = username;
		this.password = password;
	}

	/**
	 * The token is kept in the username field and password stays null. getUsername and
	 * getHashedUsername therefore work on the token.
	 */
	public FafAO(Context context, String token, String providerName, String identifierField) {
		Resources resources = context.getResources();
		customDomain = resources.getString(ResourceIds._BLACKBAUD_CUSTOM_DOMAIN);
		deductRegistrationFee = resources.getBoolean(BoolRes.da_deduct_registration_fee_from_personal_raised);

		this.authMethod = AuthMethod.JR_SSO;
		this.username = token;
		this.providerName = providerName;
		this.identifierField = identifierField;
	}
	
	/**
	 * A missing key, JSON null or non-numeric value all yield defaultValue. loadGroupTeams relies
	 * on this by passing the team's own id as the default parent, so a group without a parent is
	 * its own root.
	 */
	private static int getIntOrDefault(String key, JSONObject obj, int defaultValue) {
		int value = defaultValue;
		try{
			value = obj.getInt(key);
		}catch(Exception e) {}
		return value;
	}

	/**
	 * Sums the group that owns the event's team (event.teamId) together with its direct child
	 * groups. Grandchildren are not counted. Whole-unit values are scaled by 100, so
	 * TotalRaisedForGroup 250 becomes 25000. The goal goes to teamGoal, the raised sum to
	 * teamAmountRaised and the member count to teamPeopleCount.
	 */
	private FafEvent loadGroupTeams(FafEvent event) throws UsernamePasswordException, IOException, JSONException { 
		String fetchTeamsJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/Group.ashx?json=1&sessionid=" + sessionId  + "&eventid=" + event.campaignId;
		String json = sendRequest(fetchTeamsJsonUrl, false);
		JSONObject teamsJsonObject = new JSONObject(json);
		checkError(teamsJsonObject);

		JSONArray teams = teamsJsonObject.getJSONArray("GroupTeams");

		// If the event's team is absent from the list, fafId stays 0, and only entries whose id or
		// parent reads as 0 contribute to the totals.
		int parentGroupId = 0;
		
		// find the parent group of this event's team
		for (int i = 0; i<teams.length(); i++) {
			JSONObject team = teams.getJSONObject(i);
			int groupId = getIntOrDefault("GroupTeamID",team,0);
			if(groupId == event.teamId) {
				parentGroupId = getIntOrDefault("ParentGroupTeamID", team, groupId);
				break;
			}
		}
		
		int amountRaised = 0, memberCount = 0;
		for (int i = 0; i<teams.length(); i++) {
			JSONObject group = teams.getJSONObject(i);
			int groupId = getIntOrDefault("GroupTeamID", group, 0);
			if(groupId == parentGroupId) {
				// This is assigned, not added, so if several entries match fafId the last one's
				// goal wins.
				event.teamGoal = 100*getIntOrDefault( "GroupTeamGoal", group, 0);
				amountRaised += 100*getIntOrDefault( "TotalRaisedForGroup", group, 0);
				memberCount += getIntOrDefault( "NumberMembersRegistered", group, 0);
			}
			else if(!group.isNull("ParentGroupTeamID") && group.getInt("ParentGroupTeamID") == parentGroupId) {
				amountRaised += 100*getIntOrDefault( "TotalRaisedForGroup", group, 0);
				memberCount += getIntOrDefault( "NumberMembersRegistered", group, 0);
			}
		}
		event.teamAmountRaised = amountRaised;
		event.teamPeopleCount = memberCount;

		// Everything in this block is best effort. Any exception, including one from a page with
		// fewer than 100 characters after the label, leaves teamPeopleGoal as it was.
		try{
			//parse string
			String url = "http://teamevent.example/faf/teams/groupTeamList.asp?ievent="+event.campaignId+"&lis=1&tlteams="+parentGroupId;
			URL url2load = new URL(url);
			BufferedReader in = new BufferedReader( new InputStreamReader(url2load.openStream()));
			String html;
			StringBuffer data = new StringBuffer(); // string that contains all data in the html
			while ((html = in.readLine()) != null) {
				data.append(html); // save each line in the string
			}
			html = data.toString();
			String toFind = "Recruitment Goal:";
			int indexOfTeamGoal = html.indexOf(toFind);
			int len = toFind.length();
			if(indexOfTeamGoal >= 0) {
				int start = indexOfTeamGoal + len;
				int valLen = 100;
				int end = start + valLen;
				String val = html.substring(start,end ).replace("\n", "").replace("\r","").replace("\t","");
				String parsedString = "";
				// The state is 0 outside a tag, 1 inside a tag and 2 once text has been taken. The
				// first run of text outside tags is kept and ends at the next '<'. For example,
				// "<b>25</b>" yields "25". Only newlines, carriage returns and tabs are stripped,
				// so spaces are kept.
				int state = 0;
				int i =0;
				while(true) {
					if(val.charAt(i) == '<') {
						if (state == 2){//already got val
							break;
						}
						else{
							state = 1;
						}
					}
					else if (val.charAt(i) == '>') {
						state = 0;
					}
					else if (state !=1){
						parsedString += val.charAt(i);
						state=2;
					}
					i++;
					if(i>=valLen) {
						break;
					}
				}
				// i is below valLen only when the loop stopped on a '<' after text. If all 100
				// characters were used up, the goal is left unchanged.
				if(i<valLen)
					event.teamPeopleGoal = Integer.valueOf(parsedString);
			}
		}catch(Exception e) {
			
		}
		return event;
	}

	/**
	 * With requiresLogin, credentials go in the form body. Otherwise an empty POST is sent and the
	 * session id travels in the URL. Any other authMethod also sends no credentials.
	 */
	private String sendRequest(String urlString, boolean requiresLogin) throws IOException {	
		if(requiresLogin)
		{
			if(authMethod == AuthMethod.U_P)
			{
				return postForm(urlString, 
						new BasicNameValuePair("username", username), 
						new BasicNameValuePair("password", password));	        
			}
			else if(authMethod == AuthMethod.JR_SSO)
			{
				return postForm(urlString, 
						new BasicNameValuePair("providerName", providerName), 
						new BasicNameValuePair("identifierfield", identifierField));	        
			}
		}
		return postForm(urlString);
	}

	/**
	 * A new client is created per call and uses HTTP/1.1. A UTF-8 form body is attached only when
	 * params are given. A non-200 status or missing entity throws IOException, so the result is
	 * never null. Response lines are joined without separators.
	 */
	private static String postForm(String urlString, BasicNameValuePair... params) throws IOException {
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlString);
		if(params.length > 0)
		{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			for(BasicNameValuePair param : params)
			{
				nameValuePairs.add(param);
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		}

		HttpResponse httpResponse = httpClient.execute(httpPost);

		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("non 200 response from call to " + urlString);
		}

		HttpEntity httpEntity = httpResponse.getEntity();	    	

		if (httpEntity != null) {
			InputStream inputStream = httpEntity.getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			StringBuffer data = new StringBuffer();	    	        
			while ((line = in.readLine()) != null) {
				data.append(line);
			}	    	

			return data.toString();
		} else {
			throw new IOException("remote fail: " + urlString + " returned empty entity");
		}
	}

	/**
	 * Every field is read with getString, so one member missing a key aborts the whole list with
	 * JSONException. teamName holds the group name, which keeps members from merged teams
	 * distinguishable.
	 */
	private List<Participant> fetchTeamMembers(int teamId, Event event) throws UsernamePasswordException, IOException, JSONException {
		String teamMembersJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/TeamMembers.ashx?json=1&sessionid=" + sessionId  + "&teamid=" + teamId;
		String teamMembersJson = sendRequest(teamMembersJsonUrl, false);
		JSONObject teamMembersJsonObject = new JSONObject(teamMembersJson);
		checkError(teamMembersJsonObject);

		String groupName = teamMembersJsonObject.getString("GroupName");
		JSONArray teamMembers = teamMembersJsonObject.getJSONArray("TeamMembers");

		int numTeamMembers = teamMembers.length();

		List<Participant> participants = new ArrayList<Participant>(numTeamMembers);
		for (int i = 0; i < numTeamMembers; i++) {
			JSONObject teamMemberJson = teamMembers.getJSONObject(i);            

			Participant newParticipant = new Participant();
			newParticipant.event = event;
			newParticipant.teamName = groupName;

			newParticipant.supporterId = teamMemberJson.getString("SupporterID");
			newParticipant.firstName = teamMemberJson.getString("ParticipantFirstName");
			newParticipant.lastName = teamMemberJson.getString("ParticipantLastName");
			newParticipant.phone = teamMemberJson.getString("ParticipantPhone");
			newParticipant.email = teamMemberJson.getString("ParticipantEmail");
			newParticipant.personalGoal = teamMemberJson.getString("PersonalGoal");
			newParticipant.amount = teamMemberJson.getString("PersonalRaised");
			newParticipant.pendingDonationAmount = teamMemberJson.getString("PendingDonationAmount");
			String isCaptain = teamMemberJson.getString("IsTeamCaptain");
			// Only the exact, case-sensitive "Yes" marks a captain.
			newParticipant.captain = isCaptain.equals("Yes");

			participants.add(newParticipant);
		}
		return participants;
	}
		
	/**
	 * On a missing field, sessionId and accountId are reset so the next listEvents re-queries
	 * accounts. loginId and contactId keep their old values.
	 */
	private void login(int atAccountId) throws UsernamePasswordException, IOException, JSONException {
		String loginJsonUrl = "https://www.kintera.org/api/Authentication/Login.ashx?json=1&accountid=" + atAccountId;
		String loginJson = sendRequest(loginJsonUrl, true);
	
		if (loginJson == null) {
			throw new IOException("Faf.Login: empty JSON");
		}

		JSONObject loginJsonObject = new JSONObject(loginJson);
		checkError(loginJsonObject);
		
		try {
			sessionId = loginJsonObject.getString("SessionId");
			accountId = loginJsonObject.getInt("AccountId");
			loginId = loginJsonObject.getInt("LoginId");
			contactId = loginJsonObject.getInt("ContactId");
		} catch (JSONException exception) {
			sessionId = null;
			accountId = 0;
			throw exception;
		}
	}

	/**
	 * The API reports success as an ErrorMessage equal to the text "null", and any other text is
	 * an error. Only a username/password login turns "unsuccessful login attempt" into
	 * UsernamePasswordException, while under JR_SSO it surfaces as IOException. A missing
	 * ErrorMessage key throws JSONException.
	 */
	private void checkError(JSONObject jsonObject) throws UsernamePasswordException,
	IOException, JSONException {
		String errorMessage = jsonObject.getString("ErrorMessage");
		if (errorMessage.equals("unsuccessful login attempt") &&  authMethod == AuthMethod.U_P) { 
			throw new UsernamePasswordException(errorMessage);
		} else if (!"null".equals(errorMessage)) {
			throw new IOException(errorMessage);
		}
	}
	
	/**
	 * Only entries with Amount above 0 are kept, and Amount is read as an int.
	 */
	private List<Donation> fetchDonations(int campaignId) throws UsernamePasswordException, IOException, JSONException {
		String donationsJsonUrl = "https://www.kintera.org/api/friendsaskingfriends/DonationsSourceCode.ashx?json=1&sessionid=" + sessionId  + "&eventid=" + campaignId;
		String donationsJson = sendRequest(donationsJsonUrl, false);
		JSONObject donationsJsonObject = new JSONObject(donationsJson);
		checkError(donationsJsonObject);
	
		JSONArray donations = donationsJsonObject.getJSONArray("DonationList");
	
		int numDonations = donations.length();
	
		List<Donation> donationList = new ArrayList<Donation>(numDonations);
		for (int i = 0; i < numDonations; i++) {
			JSONObject donationJson = donations.getJSONObject(i);
	
			if (donationJson.getInt("Amount") > 0) {
				Donation newDonation = new Donation();
				newDonation.paymentId = donationJson.getInt("PaymentId");
				newDonation.donorName = donationJson.getString("DonorName");
				newDonation.donorCompany = donationJson.getString("DonorCompany");
				newDonation.donorCity = donationJson.getString("DonorCity");
				newDonation.donorState = donationJson.getString("DonorState");
				newDonation.donorZip = donationJson.getString("DonorZip");
				newDonation.donorCountry = donationJson.getString("DonorCountry");
				newDonation.donorEmail = donationJson.getString("DonorEmail");
				newDonation.donorPhone = donationJson.getString("DonorPhone");
				newDonation.amount = donationJson.getInt("Amount");
				// PaymentDate must match "MM/dd/yyyy hh:mm a" in US format. An unparseable date
				// falls back to the current time instead of failing the list.
				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
				try{
					Date date = format.parse(donationJson.getString("PaymentDate"));
					newDonation.paymentDate = date.getTime();
				}catch (Exception e) {
					newDonation.paymentDate = new GregorianCalendar().getTimeInMillis();
				}
				newDonation.sourceCode = donationJson.getString("SourceCode");
				newDonation.sourceCodeId = donationJson.getInt("SourceCodeId");
				newDonation.teamName = donationJson.getString("TeamName");
	
				donationList.add(newDonation);
			}
		}
		return donationList;
	}

	/**
	 * Retrieves the IDs of all groups of the event whose level is "Team".
	 */
	private List<Integer> fetchTeamIds(int eventId) throws UsernamePasswordException, IOException, JSONException { 
		String fetchTeamsJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/Group.ashx?json=1&sessionid=" + sessionId  + "&eventid=" + eventId;
		String json = sendRequest(fetchTeamsJsonUrl, false);
		JSONObject teamsJsonObject = new JSONObject(json);
		checkError(teamsJsonObject);

		JSONArray teams = teamsJsonObject.getJSONArray("GroupTeams");
		List<Integer> teamIds = new ArrayList<Integer>(teams.length());
		for (int i = 0; i<teams.length(); i++) {
			JSONObject group = teams.getJSONObject(i);
			if(TextUtils.equals(group.getString("LevelName"), "Team")) {
				int teamId = group.getInt("GroupTeamID");
				teamIds.add(teamId);
			}
		}
		
		return teamIds;
	}
	
	/**
	 * This needs a prior login for sessionId and contactId. Events whose Disabled is the text
	 * "true" are skipped, and each event carries the contactId of the current login.
	 */
	private List<Event> fetchEvents() throws UsernamePasswordException, IOException, JSONException {
		String eventsJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/EventsAllAccounts.ashx?json=1&sessionid=" + sessionId ;
		String eventsJson = sendRequest(eventsJsonUrl, false);
		JSONObject eventsJsonObject = new JSONObject(eventsJson);
		checkError(eventsJsonObject); // Just in Case

		List<Event> events = new ArrayList<Event>();
	
		JSONArray evtArray = eventsJsonObject.getJSONArray("EventByAccountList");
		int numEvts = evtArray.length();
		for (int i = 0; i < numEvts; i++) {
			JSONObject eventJsonObject = evtArray.getJSONObject(i);
			if (eventJsonObject.getString("Disabled").equals("true")) {
				continue;
			}
			if (authMethod == AuthMethod.U_P) {
				events.add(new FafEvent(
						eventJsonObject.getInt("AccountId"), // account ID
						eventJsonObject.getInt("EventId"), // event ID (campaignID)
						contactId, // contact ID (owner ID)
						eventJsonObject.getString("EventUrl"), // event URL (infoUrl)
						username, // user name
						password //password
						));
			} else if (authMethod == AuthMethod.JR_SSO){
				events.add(new JanrainFafEvent(
						eventJsonObject.getInt("AccountId"), // account ID
						eventJsonObject.getInt("EventId"), // event ID (campaignID)
						contactId, // contact ID (owner ID)
						eventJsonObject.getString("EventUrl"), // event URL (infoUrl)
						username, // user token
						providerName,  // provider name
						identifierField // identifier field
						));
			}
		}
	
		return events;
	}
	
	/**
	 * The cast fails for any Event that is not a FafEvent. It logs in to the event's account
	 * first, which overwrites sessionId and the account fields for the later calls.
	 */
	@Override
	public final Event fetchEvent(Event incompleteEvent) throws UsernamePasswordException, IOException, JSONException {
		accountId = ((FafEvent)incompleteEvent).accountId;
		
		//login to this account
		login(accountId);
		
		int eventId = incompleteEvent.campaignId;
		
		String infoJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/Info.ashx?json=1&sessionid=" + sessionId + "&eventid=" + eventId;
		String infoJson = sendRequest(infoJsonUrl, false);
		JSONObject evtJsonObject = new JSONObject(infoJson);
		checkError(evtJsonObject); // Just in case
	
		// Money strings become hundredths, truncated by intValue. For example, "25.5" gives 2550
		// and "12.345" gives 1234. With deduction on, PersonalRaised "100.00" minus
		// RegistrationFee "25.00" gives 7500, and the result can be negative.
		FafEvent returnValue;
		if (authMethod == AuthMethod.JR_SSO){
				returnValue = new JanrainFafEvent(
				eventId, // campaign ID
				evtJsonObject.getInt("ContactId"), // owner ID (user ID)
				evtJsonObject.getString("PersonalPageUrl"), // personal page URL
				evtJsonObject.getInt("TeamId"), // team ID
				evtJsonObject.getString("TeamName"), // team name
				(new BigDecimal(evtJsonObject.getString("TeamGoal"))).movePointRight(2).intValue(), // team goal
				(new BigDecimal(evtJsonObject.getString("TeamRaised"))).movePointRight(2).intValue(), // team amount raised
				evtJsonObject.getString("TeamPageUrl"), // team page URL
				(new BigDecimal(evtJsonObject.getString("PersonalGoal"))).movePointRight(2).intValue(), // personal goal
				deductRegistrationFee ? (new BigDecimal(evtJsonObject.getString("PersonalRaised")) 
						.subtract(new BigDecimal(evtJsonObject.getString("RegistrationFee")) ))
						.movePointRight(2).intValue() 
						: (new BigDecimal(evtJsonObject.getString("PersonalRaised"))).movePointRight(2).intValue(), // personal raised, counting registration fee if required
				(new BigDecimal(evtJsonObject.getString("PendingDonationAmount"))).movePointRight(2).intValue(), // total amount of pending donations
				evtJsonObject.getBoolean("IncludePendingDonationsInDisplayTotal"), // whether or not to include pending donations in the total that is displayed
				evtJsonObject.getString("ParticipantName"), // participant name (display name)
				evtJsonObject.getInt("TeamNumberOfPeopleGoal"), 
				evtJsonObject.getInt("TeamNumberOfPeopleActual"));
		}else{
			returnValue = new FafEvent(
					eventId, // campaign ID
					evtJsonObject.getInt("ContactId"), // owner ID (user ID)
					evtJsonObject.getString("PersonalPageUrl"), // personal page URL
					evtJsonObject.getInt("TeamId"), // team ID
					evtJsonObject.getString("TeamName"), // team name
					(new BigDecimal(evtJsonObject.getString("TeamGoal"))).movePointRight(2).intValue(), // team goal
					(new BigDecimal(evtJsonObject.getString("TeamRaised"))).movePointRight(2).intValue(), // team amount raised
					evtJsonObject.getString("TeamPageUrl"), // team page URL
					(new BigDecimal(evtJsonObject.getString("PersonalGoal"))).movePointRight(2).intValue(), // personal goal
					deductRegistrationFee ? (new BigDecimal(evtJsonObject.getString("PersonalRaised")) 
							.subtract(new BigDecimal(evtJsonObject.getString("RegistrationFee")) ))
							.movePointRight(2).intValue() 
							: (new BigDecimal(evtJsonObject.getString("PersonalRaised"))).movePointRight(2).intValue(), // personal raised, counting registration fee if required
					(new BigDecimal(evtJsonObject.getString("PendingDonationAmount"))).movePointRight(2).intValue(), // total amount of pending donations
					evtJsonObject.getBoolean("IncludePendingDonationsInDisplayTotal"), // whether or not to include pending donations in the total that is displayed
					evtJsonObject.getString("ParticipantName"), // participant name (display name)
					evtJsonObject.getInt("TeamNumberOfPeopleGoal"), 
					evtJsonObject.getInt("TeamNumberOfPeopleActual"));
		}
	
		// An empty configured domain disables the swap. Only the first occurrence of the http
		// prefix is replaced, and the team page URL is touched only for team members.
		if (!customDomain.equals("")) {
			returnValue.personalPageUrl = returnValue.personalPageUrl.replaceFirst("http://www.kintera.org", customDomain);
			if (returnValue.isTeamMember) {
				returnValue.teamPageUrl = returnValue.teamPageUrl.replaceFirst("http://www.kintera.org", customDomain);
			}
		}
	
		// This is appended after the domain swap and starts with '&', so personalPageUrl must already
		// carry a query string.
		returnValue.personalPageUrl += "&supid=" + returnValue.ownerId;

		String pageJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/PersonalPage.ashx?json=1&sessionid=" + sessionId + "&eventid=" + eventId;
		String pageJson = sendRequest(pageJsonUrl, false);
		JSONObject pageJsonObject = new JSONObject(pageJson);

	    // A fresh personalPage is built here. On the not-a-participant path, returnValue still
	    // receives that new object rather than keeping an earlier one.
	    EventDetails personalPage = new EventDetails(returnValue);
		String errorMessage = pageJsonObject.getString("ErrorMessage");
		// This exact message must be checked before checkError, which would otherwise throw
		// IOException for it.
		if (errorMessage.equals("supporter is not a participant in this event")) {
			// no personal page - don't crash
		} else {
			checkError(pageJsonObject); // otherwise, something real went wrong
	        personalPage.header = pageJsonObject.getString("HeaderLine1");
	        personalPage.subheader = pageJsonObject.getString("HeaderLine2");
	        // ImageUrl is a relative path, so the host prefix is prepended.
	        personalPage.imageUrl = "http://www.kintera.org" + pageJsonObject.getString("ImageUrl"); // note: this is relative path
	        personalPage.mediaCaption = pageJsonObject.getString("MediaCaption");
	        personalPage.story = pageJsonObject.getString("Story");
		}
        returnValue.personalPage = personalPage;

		// This is the team roll-up. When all teams are enabled and this user is a captain and a
		// level-1 leader, members of every other Team-level group are merged in. teamId becomes
		// the head count, teamAmountRaised becomes the summed totals times 100, and both goals are
		// zeroed.
		if (returnValue.isTeamMember) {
			returnValue.teamMembers = fetchTeamMembers(returnValue.teamId, returnValue);        
	
			if(Skin.isAllTeamsEnabled()) {
				if(returnValue.findSelf().captain) {
					returnValue.isLevel1TeamLeader = FafParticipantApi.isLevel1TeamLeader(returnValue.ownerId);
	
					if(returnValue.isLevel1TeamLeader) {
					    List<Integer> teamIds = fetchTeamIds(returnValue.campaignId);
						for (Integer teamId : teamIds) {
							// This skips the user's own team, whose members were already loaded
							// above.
							if(teamId != returnValue.teamId)
								returnValue.teamMembers.addAll(fetchTeamMembers(teamId, returnValue));
						}
						returnValue.teamPeopleCount = returnValue.teamMembers.size();

						//Set the donor count
						int teamTotal = 0;
						for (Participant participant : returnValue.teamMembers) {
							teamTotal += participant.getTotal().intValue();
						}
						returnValue.teamAmountRaised = teamTotal*100;
						//set goal amounts to 0
						returnValue.teamPeopleGoal = 0;
						returnValue.teamGoal = 0; 
					}
				}
				else {
					//unlock, probably already unlocked but just in case
					returnValue.isLevel1TeamLeader = false;
				}
			}
		}
	
		// This runs after the roll-up, so for this partner code loadGroupTeams overwrites
		// teamAmountRaised, teamPeopleCount and teamGoal for captains.
		if (Skin.getPartnerCode().equals("AHA_JUMP")) {
			if (returnValue.isTeamMember) {
				if(returnValue.findSelf().captain) {
					returnValue = loadGroupTeams(returnValue);
				}
			}
		}
	
		// Donations are fetched last, after all other fields are filled.
		returnValue.donations = fetchDonations(returnValue.campaignId);

		return returnValue;
	}

	@Override
	public final List<Event> listEvents() throws UsernamePasswordException, IOException, JSONException {
		// accountId is 0 before the first login and after a failed one, so the account list is
		// fetched again then. The first account is always used, and an empty list throws
		// IndexOutOfBoundsException.
		if (accountId == 0) {
		    String accountsJsonUrl = "https://www.kintera.org/api/Authentication/Accounts.ashx?json=1";
		    String accountsJson = sendRequest(accountsJsonUrl, true);
	
			if (accountsJson == null) {
				throw new IOException("Faf.Accounts: empty JSON");
			}
	
			List<Integer> accountIds = new ArrayList<Integer>();
	    	JSONObject json = new JSONObject(accountsJson);
			checkError(json);
	    	
	    	JSONArray accounts = json.getJSONArray("AccountList");
	    	int numAccounts = accounts.length();
	    	for (int i = 0; i < numAccounts; i++) {
	    		JSONObject accountJson = accounts.getJSONObject(i); 
	    		// This local shadows the field, which is why the field is assigned only after the
	    		// loop.
	    		int accountId = accountJson.getInt("AccountId");
	    		accountIds.add(accountId);
	    	}
	    	accountId = accountIds.get(0);
		}
		login(accountId);
		return fetchEvents();
	}
	
	/**
	 * This logs in to the event's account, then posts the JPEG as multipart part "source" named
	 * image.jpg. The JSON reply still goes through checkError even on HTTP 200.
	 */
	@Override
	public final void uploadPhoto(Event event, byte[] jpegImage) throws UsernamePasswordException, IOException, JSONException {
		FafEvent fafEvent = (FafEvent) event;

		//login to this account
		accountId = fafEvent.accountId;
		login(accountId);

		int eventId = fafEvent.campaignId;
		
		String updateJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/Update/Photo.ashx?json=1&sessionid=" + sessionId + "&eventid=" + eventId;
	    ByteArrayBody byteArrayBody = new ByteArrayBody(jpegImage, ContentType.create("image/jpeg"), "image.jpg");
	    
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost httpPost = new HttpPost(updateJsonUrl);

		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entityBuilder.addPart("source", byteArrayBody);
		httpPost.setEntity(entityBuilder.build());

		HttpResponse httpResponse = httpClient.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("non 200 response from call to " + updateJsonUrl);
		}

		HttpEntity httpEntity = httpResponse.getEntity();
		if (httpEntity != null) {
			JSONObject eventUpdateJsonObject = new JSONObject(EntityUtils.toString(httpEntity));
			checkError(eventUpdateJsonObject);
		} else {
			throw new IOException("remote fail: " + updateJsonUrl +" returned empty entity");
		}
	}

	@Override
	public final String getUsername() {
		return username;
	}

	/**
	 * The form fields mirror the ones fetchEvent reads into personalPage (story, mediacaption,
	 * headerline1, headerline2), so fetched values round-trip unchanged.
	 */
	@Override
	public final void updatePersonalPage(Event event) throws UsernamePasswordException, IOException, JSONException {
		FafEvent fafEvent = (FafEvent) event;

		//login to this account
		accountId = fafEvent.accountId;
		login(accountId);

		int eventId = fafEvent.campaignId;
		EventDetails personalPage = fafEvent.personalPage;
		
		String updateJsonUrl = "https://www.kintera.org/api/FriendsAskingFriends/Update/PersonalPage.ashx?json=1&sessionid=" + sessionId + "&eventid=" + eventId;
	    String updateJson = postForm(updateJsonUrl, 
        		new BasicNameValuePair("story", personalPage.story), 
        		new BasicNameValuePair("mediacaption", personalPage.mediaCaption),
        		new BasicNameValuePair("headerline1", personalPage.header),
        		new BasicNameValuePair("headerline2", personalPage.subheader));
	    
		JSONObject eventUpdateJsonObject = new JSONObject(updateJson);
		checkError(eventUpdateJsonObject);
	}

	/**
	 * This returns a SHA-256 hex digest of the username or token, not the API sessionId. It is
	 * therefore stable across logins.
	 */
	@Override
	public final String getHashedUsername() {
		return AnalyticsHelper.sha256Hex(this.username);
	}

	/**
	 * This reflects only the auth method, not whether any login has succeeded.
	 */
	@Override
	public final Boolean usesPasswordLogin() {
		return authMethod == AuthMethod.U_P;
	}

}
