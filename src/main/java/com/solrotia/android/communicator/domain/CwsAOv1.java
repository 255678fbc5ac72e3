/*
 * Talks to a JSON web API through Apache HttpClient. Instance methods get a session id by posting
 * credentials from Skin to /login. They keep it for one minute in sessionId and sessionTime and
 * send it as the session_id query parameter on each event request. Every request goes through
 * execute, which builds the query string, sends a GET or a POST with a new client, demands status
 * 200 and returns the body as one JSON object whose "error" field must read "null". Public methods
 * then pick out the part they need, such as the events array or one event. Static helpers read
 * strings and dates from returned objects and give null instead of throwing.
 */
package com.solrotia.android.communicator.domain;

import com.solrotia.android.communicator.util.Skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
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

public final class CwsAOv1
{
	/**
	 * Root for every request: login posts to /login, and other calls append "/" plus a resource
	 * path such as events/42/dates.
	 */
	private static final String baseUrl;
	static
	{
		baseUrl = "https://api.service.example/v1";
	}
	/**
	 * Zero makes the first getSessionId call log in, because 0 + 60000 is long past on the current
	 * clock.
	 */
	private long sessionTime = 0L;
	private String sessionId = null;
	private String getSessionId() throws IOException, JSONException
	{
		// A session is reused for 60000 ms after it was fetched: stamped at 1,000,000 it is reused
		// while the clock reads up to 1,059,999 and replaced from 1,060,000 on.
		if (sessionTime + 60000 > System.currentTimeMillis())
		{
			// Reuse existing session
			return sessionId;
		}
		else
		{
			// Start new session
			JSONObject requestBody = new JSONObject();
			requestBody.put("username", Skin.getApiUserName());
			requestBody.put("password", Skin.getApiKey());
	
			// On a failed login execute throws before the fields below change, so the old session
			// id and time stay as they were.
			JSONObject response = execute("POST", baseUrl + "/login", null, requestBody);
			String newSessionId = response.getString("session_id");
			
			// Note the time that we fetched the session id
			sessionId = newSessionId;
			// Stamped after the reply arrives, so the minute of reuse counts from receipt, not
			// from the request.
			sessionTime = System.currentTimeMillis();
			
			return sessionId;
		}
	}
	
	/**
	 * Returns null when the graphic field is absent, since optString swallows the lookup error.
	 */
	public static String getGraphic(GraphicKey key, JSONObject map)
	{
		return optString(key.toString(), map);
	}

	private static String optString(String fieldName, JSONObject object)
	{
		String result = null;
		try
		{
			result = object.getString(fieldName);
		}
		catch (Exception e)
		{
			// Default to null value
		}
		return result;
	}
	
	private static String join(List<Integer> values, String sep)
	{
		String result = "";
		for (Integer i : values)
			result += i + sep;
		// Adds sep after every value and then cuts the last one: [3, 7] with "," builds "3,7," and
		// returns "3,7". An empty list skips the cut, which would otherwise give a negative end
		// index, and returns empty text.
		if (values.size() > 0)
			result = result.substring(0, result.length() - sep.length());
		return result;
	}

	public static Date getDateField(DateKey key, JSONObject dates)
	{
		Date result = null;
		try
		{
			// A missing field makes optString return null, and parsing null throws; that and any
			// unparsable text give a null date.
			result = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US).parse(optString(key.toString(), dates));
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}
	
	public static Date parseDateOnly(JSONObject dates)
	{
		Date result = null;
		try
		{
			// Reads only the "date" field as a calendar day at midnight in the default time zone;
			// any failure yields null.
			result = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dates.getString("date"));
		}
		catch (Exception e)
		{
			// Default to null result
		}
		return result;
	}
	
	private JSONObject getWithSession(String resource) throws IOException, JSONException
	{
		// The list must be mutable, because getWithParams appends session_id to it.
		return getWithParams(resource, new ArrayList<BasicNameValuePair>());
	}
	
	/**
	 * Query pairs are appended as name=value, each form-encoded in UTF-8, joined by '&', and the final
	 * '&' is cut. [a=1, b=2] gives resource?a=1&b=2.
	 */
	private static JSONObject execute(String method, String resource, List<BasicNameValuePair> queryParams, JSONObject payload) throws IOException, JSONException
	{
		if (queryParams != null && queryParams.size() > 0)
		{
			String queryResource = resource + "?";
			for (BasicNameValuePair pair : queryParams)
				queryResource += URLEncodedUtils.format(Collections.singletonList(pair), HTTP.UTF_8) + '&';
			resource = queryResource.substring(0, queryResource.length() - 1);
		}
		
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
 		HttpResponse response = null;
 		
		if (method.equals("POST"))
		{
			HttpPost httpPost = new HttpPost(resource);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			// payload must be non-null for POST; GET ignores it and callers pass null.
			httpPost.setEntity(new StringEntity(payload.toString(), HTTP.UTF_8));
			response = httpClient.execute(httpPost);
		}
		else if (method.equals("GET"))
		{
			HttpGet httpGet = new HttpGet(resource);
			response = httpClient.execute(httpGet);
		}
		
		// Any status but 200 fails, including other 2xx codes.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			throw new IOException("FAIL: non 200 response");
		
		HttpEntity entity = response.getEntity();
		if (entity == null)
			throw new IOException("FAIL: Empty JSON");
		
		InputStream is = entity.getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuffer sb = new StringBuffer();
	
		// Lines are joined without their breaks, which JSON parsing doesn't need.
		while((line = reader.readLine()) != null)
			sb.append(line);
		
		reader.close();
		
		JSONObject jObj = new JSONObject(sb.toString());
		// The body must carry an "error" key, or getString throws JSONException. Android's
		// org.json reads a JSON null as the text "null", which counts as success; any other value
		// becomes the IOException message.
		String error = jObj.getString("error");
		if (!error.equals("null"))
			throw new IOException("FAIL: " + error);
		
		return jObj;
	}
	
	private JSONObject getWithParams(String resource, List<BasicNameValuePair> queryParams) throws IOException, JSONException
	{
		// Appends to the caller's list, and fetching the session id may first POST a login.
		queryParams.add(new BasicNameValuePair("session_id", getSessionId()));
		return execute("GET", baseUrl + "/" + resource, queryParams, null);
	}
	
	public static String getDateString(JSONObject dates)
	{
		String result = null;
		try
		{
			String dateString = dates.getString("date_string");
			// A JSON null reads back as the text "null", so both it and a missing field give null.
			result = dateString.equals("null") ? null : dateString;
		}
		catch (Exception e)
		{
			// Default to null object
		}
		return result;
	}
	
	public final JSONArray listEvents(List<Integer> platformIds) throws IOException, JSONException
	{
		List<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
		// Ids go as one comma list: [12, 34] becomes platform_ids=12,34 in the query.
		queryParams.add(new BasicNameValuePair("platform_ids", join(platformIds, ",")));
		queryParams.add(new BasicNameValuePair("show_graphics", "1"));
		queryParams.add(new BasicNameValuePair("partner_code", Skin.getPartnerCode()));
		return getWithParams("events",  queryParams).getJSONArray("events");
	}
	
	public final JSONObject getEvent(Event ev) throws IOException, JSONException
	{
		return getWithSession("events/" + ev.eventId).getJSONObject("event");
	}

	public final JSONArray getMessages(Event ev) throws IOException, JSONException
	{
		return getWithSession("events/" + ev.eventId + "/messages").getJSONArray("messages");
	}
	
	public final JSONObject getDates(Event ev) throws IOException, JSONException
	{
		return getWithSession("events/" + ev.eventId + "/dates").getJSONObject("dates");
	}

	public final JSONObject getGraphics(Event ev) throws IOException, JSONException
	{
		return getWithSession("events/" + ev.eventId + "/graphics").getJSONObject("graphics");
	}
	
	public final JSONObject getParticipant(Event ev) throws IOException, JSONException
	{
		List<Integer> platformIds = new ArrayList<Integer>(1);
		 platformIds.add(ev.ownerId);
		List<BasicNameValuePair> queryParams = new ArrayList<BasicNameValuePair>();
		 queryParams.add(new BasicNameValuePair("platform_ids", join(platformIds, ",")));
		 queryParams.add(new BasicNameValuePair("platform", ev.platform));
		JSONObject response = getWithParams("events/" + ev.eventId + "/participants", queryParams);
		JSONArray participants = response.getJSONArray("participants");
		// Only a single match counts; zero or several participants give null.
		return (participants.length() == 1) ? participants.getJSONObject(0) : null;
	}
	
	public final int addParticipant(Event ev) throws IOException, JSONException
	{
		// Null name and team name are sent as empty text. The link gets "&msource=CHANDOFB"
		// appended to personalPageUrl as it stands.
		JSONObject requestBody = new JSONObject()
			.put("platform", ev.platform)
			.put("platform_id", ev.ownerId)
			.put("name", ev.participantName == null ? "" : ev.participantName)
			.put("team_id", ev.teamId)
			.put("team_name", ev.teamName == null ? "" : ev.teamName)
			.put("is_team_captain", ev.isTeamCaptain() ? "1" : "0")
			.put("fbcopilot", new JSONObject()
				.put("en", ev.copilotActive ? 1 : 0)
				.put("triggers", ev.buildTriggerJson(Message.Channel.FACEBOOK))
				.put("comments", ev.buildCommentJson(Message.Channel.FACEBOOK))
				.put("token", ev.copilotToken == null ? "" : ev.copilotToken)
				.put("link", ev.personalPageUrl + "&msource=CHANDOFB"));

		// The anonymous list adds session_id while it is built, so a login may run, and can throw,
		// before the POST.
		JSONObject response = execute("POST", baseUrl + "/events/" + ev.eventId + "/participants", new ArrayList<BasicNameValuePair>() {{ add(new BasicNameValuePair("session_id", getSessionId())); }}, requestBody);
		
		// The new participant's id comes from the "id" field; a missing field throws
		// JSONException.
		return response.getInt("id");
	}
	
	/**
	 * Each constant's text is the JSON field name that getDateField reads.
	 */
	public enum DateKey
	{
		GIVEBY("giveby");
		private String text;
		DateKey(String text)
			{ this.text = text; }
		@Override public final String toString()
			{ return this.text; }
	}
	
	/**
	 * Each constant's text is the field name getGraphic reads, such as from an object returned by
	 * getGraphics.
	 */
	public enum GraphicKey
	{
		FACEBOOK_POST("facebook_post_image"),
		LINKEDIN_POST("linkedin_post_image"),
		HDPI_EVENT_ICON("hdpi_default_event_icon");
		private String text;
		GraphicKey(String text)
			{ this.text = text; }
		@Override public final String toString()
			{ return this.text; }
	}
}
