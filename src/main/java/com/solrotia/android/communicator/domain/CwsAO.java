/*
 * Client for the app's remote JSON service, used for configuration, events, badges and push
 * registration. Creating an instance fills the static URL and code fields from resource values, so
 * one must exist before the static methods have addresses, and each new instance overwrites them
 * for all callers. Requests go through three blocking GET, JSON POST and form POST helpers. Each
 * helper throws IOException on a non-200 status or a missing body and returns the body as one
 * string.
 */
package com.solrotia.android.communicator.domain;

import android.content.Context;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.AnalyticsHelper.TrackActivity;
import com.solrotia.android.communicator.util.Skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CwsAO {
	
	/**
	 * Every URL and code field here is static and stays null until the constructor runs; this one
	 * is read directly by other classes to build event queries.
	 */
	public static String validEventsUrl;
	static String badgeInfoUrl;
	static String badgesForUsersUrl;
	private static String systemCode;
	private static String partnerCode;
	private static String appsUrl;
	private static String badgesForSolutionUrl;
	private static String messagesUrl;
	private static String userTookActionUrl;
	private static String userEarnedBadgeUrl;
	private static String loginUrl;
	private static String userBadgePropertiesUrl;
	private static String pushRegisterUrl;
	
	private Context context;
	
	public CwsAO(Context context) {
		this.context = context;
		
		String base = "https://api.cws-backend.example/";
		
		systemCode = context.getResources().getString(ResourceIds._EVENT_PLATFORM);
		partnerCode = context.getResources().getString(ResourceIds._PARTNER_CODE);
		appsUrl = base + "apps/" + partnerCode;
		badgesForSolutionUrl = base + "badges/badgesForSolution?coalesce=1&partner_code=" + partnerCode;
		messagesUrl = base + "messages/event_messages?system_code=" + systemCode + "&partner_code=" + partnerCode;
		validEventsUrl = base + "events/valid_events?partner_code=" + partnerCode + "&system_code=" + systemCode;
		badgeInfoUrl = base + "badges/badgeInfo?partner_code=" + partnerCode + "&system_code=" + systemCode;
		badgesForUsersUrl = base + "badges/badgesForUsers?partner_code=" + partnerCode + "&system_code=" + systemCode;
		userTookActionUrl = base + "badges/userTookAction";
		userEarnedBadgeUrl = base + "badges/userEarnedBadge";
		loginUrl = base + "login";
		userBadgePropertiesUrl = base + "badges/userBadgeProperties";
		pushRegisterUrl = base + "push/register";
	}
	
	/**
	 * Runs a blocking GET with a new HTTP/1.1 client and returns the body with its line breaks
	 * dropped, since readLine strips terminators and lines are appended back to back: a body of
	 * "[1,\n2]" comes back as "[1,2]".
	 */
	public static String httpGet(String url) throws IOException {
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);

		// Every status other than 200, including other 2xx codes such as 204, becomes an
		// IOException carrying the URL.
		if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			throw new IOException("REMOTE FAIL, non 200 response code attempting: " + url);
		}

		HttpEntity entity = response.getEntity();
		if(entity == null) {
			throw new IOException("CWS get, empty JSON response for: " + url);
		}		
		
		InputStream is = entity.getContent();

		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		
		StringBuffer sb = new StringBuffer();
        String line = "";
		while ((line = in.readLine()) != null) {
			sb.append(line);
        }
		
		return sb.toString();
	}
	
	/**
	 * Sends jsonBody as a UTF-8 body with JSON Accept and Content-type headers, then applies the
	 * same status and empty-body checks and line joining as httpGet.
	 */
	private static String httpPost(String url, JSONObject jsonBody) throws IOException {
		HttpParams params = new BasicHttpParams();
		
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		post.setEntity(new StringEntity(jsonBody.toString(), HTTP.UTF_8));
		
		HttpResponse response = client.execute(post);

		if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			throw new IOException("non 200 response from call to " + url);
		}

		HttpEntity entity = response.getEntity();
		if(entity == null) {
			throw new IOException("remote fail: " + url + " returned empty entity");
		}			

		InputStream is = entity.getContent();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		
		StringBuffer sb = new StringBuffer();
        String line = "";
		while ((line = in.readLine()) != null) {
			sb.append(line);
        }
		in.close();
		
		return sb.toString();
	}
	
	/**
	 * Posts the pairs as a UTF-8 URL-encoded form, for example username=a&password=b, and reads
	 * the reply as httpGet does; with no pairs the POST carries no body.
	 */
	private static String httpPostForm(String url, BasicNameValuePair... params) throws IOException {
		HttpParams httpParams = new BasicHttpParams();
		
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(url);
		if (params.length > 0) {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			for (BasicNameValuePair x : params) {
				paramList.add(x);
			}
		    post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
		}
		
		HttpResponse response = client.execute(post);

		if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			throw new IOException("non 200 response from call to " + url);
		}

		HttpEntity entity = response.getEntity();
		if(entity == null) {
			throw new IOException("remote fail: " + url + " returned empty entity");
		}	
		
		InputStream is = entity.getContent();
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		
		StringBuffer sb = new StringBuffer();
        String line = "";
		while ((line = in.readLine()) != null) {
			sb.append(line);
        }
		
		return sb.toString();
	}
	
	/** Reads a value from the event_graphics object of an event.
	 * 
	 * @param event
	 * @param name
	 * @return String the value of the json element contained in event.event_graphics.name;
	 * 			returns null if event.event_graphics.name does not exist. 
	 */
	public static String getEventGraphic(JSONObject event, String name) {
		String ret = null; 
		try {
			// A missing event_graphics object or name key makes the getter throw, and the empty
			// catch turns that into the null return.
			JSONObject graphics = event.getJSONObject("event_graphics");
			ret = graphics.getString(name);
		} catch (Exception jsone) {
		}
		return ret;
	}
	
	/**
	 * Logs in, then posts the supporter list with the partner and system codes and the event id as
	 * a string to the badge properties endpoint. Returns the parsed reply on success and null when
	 * errorMessage reports an error.
	 */
	public static JSONObject sendSupporterList(int eventId, JSONArray supporterList) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("supporter_list", supporterList);
		params.put("partner_code", partnerCode);
		params.put("system_code", systemCode);
		params.put("event_id", String.valueOf(eventId));
		
		String results = CwsAO.httpPost(
				CwsAO.userBadgePropertiesUrl + "?session_id=" + getSessionId(), 
				params);
		JSONObject retval = new JSONObject(results);
		// Android's getString throws JSONException if errorMessage is absent and reads a JSON null
		// as the text "null", which is why that text counts as success here and in the other
		// calls.
		String errMessage = retval.getString("errorMessage");
		if (errMessage == null || errMessage.equals("") || errMessage.equals("null")) {
			return retval;
		}
		return null;
	}
	
	/**
	 * Registers the device for push messages under a session. It posts the registration id, the
	 * device name and one entry per event, and builds a name from the participant name and
	 * registration id. Returns the parsed reply on success, null otherwise.
	 */
	public static JSONObject registerEvents(List<Event> events) throws IOException, JSONException {
		JSONObject params = new JSONObject();
		params.put("partner_code", partnerCode);
		params.put("system_code", systemCode);
		params.put("platform", "android");
		params.put("regid", Skin.getRegId());
		params.put("type", Skin.getDeviceName());
		String name = "Anonymous";
		JSONArray eventsJSON = new JSONArray();
		for (Event event : events) {
			// The name ends as the last event's participantName, or "Anonymous" for an empty list.
			name = event.participantName;
			JSONObject eventEntry = new JSONObject();
			eventEntry.put("event_id", event.campaignId);			
			eventEntry.put("supporter_id", event.ownerId);			
			eventEntry.put("participant_name", event.participantName);			
			eventEntry.put("team_name", event.teamName);			
			eventEntry.put("team_id", event.teamId);			
			eventEntry.put("is_team_captain", event.isTeamCaptain()?1:0);			
			eventsJSON.put(eventEntry);
		}
		params.put("event_list", eventsJSON);
		
		// The registration name is the last word of the participant name
		// followed by the last 8 characters of the registration id.
		try {	String[] words = name.split("\\s+");
			// For "first middle last" this keeps "last"; a null name makes split throw, the catch
			// leaves it null, and the concatenation below writes it as "null".
			name = words[words.length - 1];
		} catch (Exception e) {}

		String last8 = "00000000";
		// The start index is clamped at 0, so an id of 20 characters yields its last 8 (from index
		// 12) and one of 5 characters is used whole; if getRegId throws, the default above stays.
		try {	last8 = Skin.getRegId().substring(Math.max(Skin.getRegId().length() - 8, 0));
		} catch (Exception e) {}
		
		name = name + "-" + last8;
		params.put("name", name);
		
		String results = CwsAO.httpPost(
				CwsAO.pushRegisterUrl + "?session_id=" + getSessionId(), 
				params);
		JSONObject retval = new JSONObject(results);
		String errMessage = retval.getString("errorMessage");
		if (errMessage == null || errMessage.equals("") || errMessage.equals("null")) {
			return retval;
		}
		return null;
	}
	
	/**
	 * Single-badge form of earnBadges, with the same filtering, login and result.
	 */
	public static boolean awardBadge(Event event, String badgeId) throws IOException, JSONException {
		return earnBadges(event, new String[] {badgeId});
	}
	
	/*
	 * Reports only the badges the user does not already have.
	 */
	public static boolean earnBadges(Event event, String[] badgeIds) throws IOException, JSONException {
		String newBadgeIds = "";
		
		HashMap<String, String> logParams = new HashMap<String, String>();
		for (String id : badgeIds) {
			// A badge counts as new only when the event and the entry findSelf returns both exist
			// and that entry lacks it. A non-numeric id makes Integer.valueOf throw out of this
			// method.
			if (event != null && event.findSelf() != null && !event.findSelf().hasBadge(Integer.valueOf(id))) {
				// Ids collect with a trailing comma that is cut off below, so new ids "3" and "5"
				// are sent as "3,5".
				newBadgeIds = newBadgeIds + id + ",";
				logParams.put("suffix", id);
				AnalyticsHelper.logEvent(TrackActivity.AwardBadge, event, logParams);
			}
		}
		// Starts true so that no new badges, or a null event, report success without any network
		// call.
		boolean success = true;
		// This compares references: the initial literal fails it, while any appended id produces a
		// new string object, so the branch runs exactly when at least one badge was new.
		if (newBadgeIds != "") {
			int supporterId = event.ownerId;
			int eventId = event.campaignId;
			newBadgeIds = newBadgeIds.substring(0, newBadgeIds.length() - 1);
			String sessionId = getSessionId();
			String response = CwsAO.httpPostForm(CwsAO.userEarnedBadgeUrl,
						new BasicNameValuePair("partner_code", partnerCode),
						new BasicNameValuePair("system_code", systemCode),
						new BasicNameValuePair("supporter_id", String.valueOf(supporterId)),
						new BasicNameValuePair("event_id", String.valueOf(eventId)),
						new BasicNameValuePair("badge_id_list", newBadgeIds),
						new BasicNameValuePair("session_id", sessionId));			  
			String errMessage = new JSONObject(response).getString("errorMessage");
			// An empty errorMessage or the text "null" counts as success, as in the other calls.
			if (errMessage == null || errMessage.equals("") || errMessage.equals("null")) {
				success = true;
			}
			else {
				success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Logs in by form POST with the API user name and key from Skin and returns session_id, or
	 * null when errorMessage reports an error; a missing errorMessage field throws JSONException.
	 */
	private static String getSessionId() throws IOException, JSONException {
		String userName = Skin.getApiUserName();
		String password = Skin.getApiKey();
		String response = CwsAO.httpPostForm(CwsAO.loginUrl,
				new BasicNameValuePair("username", userName),
				new BasicNameValuePair("password", password));
		JSONObject json = new JSONObject(response);
		String errMessage = json.getString("errorMessage");
		String sessionId = null;
		if (errMessage.equals("null") || errMessage.equals("")) {
			sessionId = json.getString("session_id");
		}
		return sessionId;
	}
	
	/**
	 * Builds a string map of configuration from two GETs. The apps reply supplies
	 * android_live_version, three default graphics and the skin, and the badges reply supplies the
	 * badges array as JSON text. An error message in either reply returns what was gathered so
	 * far, so the map may be empty or lack badges.
	 */
	public final HashMap<String, String> getAppInfo() throws IOException, JSONException {
		String response = httpGet(appsUrl);
		HashMap<String, String> conf = new HashMap<String, String>();

		JSONObject result = new JSONObject(response);
		String errMessage = result.getString("errorMessage");
		if (!errMessage.equals("null") && 
				!(errMessage.equals(""))) {
			return conf;
		}
		
		// get content from the result
		putStringIfPresent(result, conf, "android_live_version");
		
		// A missing default_graphics object throws inside this try, so only those three keys are
		// skipped and the rest of the method still runs.
		try {
			JSONObject defGraphics = result.getJSONObject("default_graphics");
			putStringIfPresent(defGraphics, conf, "facebook_post_image");
			putStringIfPresent(defGraphics, conf, "linkedin_post_image");
			putStringIfPresent(defGraphics, conf, "hdpi_default_event_icon");
		}
		catch (Exception e) {
			// malformed default graphics are skipped
		}
		JSONObject skinJson = result.optJSONObject("skin");
		if (skinJson != null)
			conf.put("skin", skinJson.toString());
		
		
		result = new JSONObject(httpGet(badgesForSolutionUrl));
		errMessage = result.getString("errorMessage");
		if (!errMessage.equals("null") && 
				!(errMessage.equals(""))) {
			return conf;
		}
		// get badges from the result
		JSONArray badges = result.getJSONArray("badges");
		if (badges != null) {
			conf.put("badges", badges.toString());
		}
		
		return conf;
	}

	
	/**
	 * A missing key throws and is swallowed, so absent values leave the map unchanged instead of
	 * adding a null entry or aborting the caller.
	 */
	private static void putStringIfPresent(JSONObject json, HashMap<String, String> map,
			String name) {
		try {
			map.put(name, json.getString(name));
		}
		catch (Exception e) {
		}
		
	}

	/**
	 * Each badge carries a numeric id string returned by toString, so GOAL.toString() gives "6", a
	 * form earnBadges accepts since it parses ids with Integer.valueOf.
	 */
	public enum TcBadgeType {
		MIA         	("0"), 
		GOODSTART   	("1"),
		CLOSER      	("2"),
		AUTHOR      	("3"),
		PHOTOG      	("4"),
		DIRECTOR    	("5"),
		GOAL        	("6"), 
		OVERACHIEVER	("7"),
		HATTRICK    	("8"),
		WEEKENDWARRIOR	("9"),
		PUNCHTHECLOCK	("10"),
		JACKPOT 		("11"),
		SHOWMAN    		("12"),
		OPERATOR		("13"),
		SOCIALITE		("14"),
		FAIRESTOFTHEMALL ("15"),
		TEAMPLAYER		("16"),
		JETSETTER		("17"),
		COMMANDER		("18"),
		TALLY			("19"),
		FIRSTDONATION	("20"),
		FIRSTONLINEDONATION ("21"),
		THRESHOLD		("22"),
		GIVEBYDATE		("23"),
		THRESHOLD2		("24"),
		THRESHOLD3		("25"),
		THRESHOLD4		("26"),
		THRESHOLD5		("27");
	
		private String text;
		TcBadgeType(String text) {
			this.text = text;
		}
	
		@Override
		public final String toString() {
			return text;
		}
	}

	/**
	 * Each action carries a camel-case name returned by toString, so UPLOADED_PHOTO.toString()
	 * gives "uploadedPhoto".
	 */
	public enum TcUserAction {
		BOGUS_TEST_ACTION ("bogusTestAction"),
		DOWNLOADED_MOBILE ("downloadedMobile"),
		EDITED_PERSONAL_STORY ("editedPersonalStory"),
		UPLOADED_PHOTO ("uploadedPhoto");
	
		private String text;
		TcUserAction(String text) {
			this.text = text;
		}
	
		@Override
		public final String toString() {
			return text;
		}
	}
}
