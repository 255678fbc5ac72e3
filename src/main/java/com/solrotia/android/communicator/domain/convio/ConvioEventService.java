/*
 * Implements an event service against a remote fundraising API. Each public operation first logs
 * in, or reuses a session under ten minutes old, and then issues a series of form POSTs whose JSON
 * replies fill Event, Participant, Donation and EventDetails objects. All requests share the
 * mutable session state: the SSO token, the constituent id, the login time and a cookie string
 * rebuilt from each reply's Set-Cookie headers. When a group id is configured, listing or fetching
 * events ends by briefly switching to an admin login to add the user to that group, which leaves
 * the service logged out until the next public call logs back in.
 */
package com.solrotia.android.communicator.domain.convio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;

import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventDetails;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.Skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one user's credentials and the live session, so every request made through an instance
 * depends on the order of earlier calls.
 */
public final class ConvioEventService implements EventService {
  // 10 mins in millis
  private int timeoutMillis = 10 * 60 * 1000;
  /**
   * Needed only to reach resources in the constructor and the shared preferences that record
   * group-membership retries.
   */
  private Context context;
  /**
   * Host plus optional organisation path, substituted for $CONVIO_SITE in every request URL.
   */
  private String siteUrl = "";
  private String infoUrl;
  private String apiKey = "";
  private String username;
  private String password;
  private String clientDomain = "";
  /**
   * Null means no session; login() skips the network only when this is non-null and still fresh.
   */
  private String ssoToken = null;
  /**
   * Zero means no logged-in constituent; the group-membership step and several URLs depend on it.
   */
  private int consId = 0;
  /**
   * Sent as the Cookie header when non-empty; postRequest replaces it whenever a reply carries
   * Set-Cookie headers.
   */
  private String cookie = "";
  /**
   * Measured with SystemClock.elapsedRealtime, so changes to the wall clock do not shorten or
   * extend the session window.
   */
  private long lastLoginTime = 0;

  /**
   * Reads server, organisation, info URL, API key and client domain from resources; the session
   * fields keep their empty defaults until the first login.
   */
  public ConvioEventService(Context context, String username, String password) {
    super();
    this.context = context;
    Resources resources = context.getResources();

    String server = resources.getString(ResourceIds._CONVIO_SERVER);
    String org = resources.getString(ResourceIds._CONVIO_ORG);
    infoUrl = resources.getString(ResourceIds._CONVIO_INFO_URL_BASE);
    // An empty organisation leaves the bare server, so server "host" with org "org" gives
    // "host/org", and with org "" gives "host".
    siteUrl = (!"".equals(org)) ? server + "/" + org : server;

    apiKey = resources.getString(ResourceIds._CONVIO_API_KEY);
    this.username = username;
    this.password = password;
    clientDomain = resources.getString(ResourceIds._CONVIO_CLIENT_DOMAIN);
  }

  /**
   * With doAuth the current ssoToken is sent as the only form field; without it the list stays
   * empty, so the overload below sends no body at all.
   */
  private String postRequest(String url, boolean doAuth) throws IOException {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    if (doAuth) {
      params.add(new BasicNameValuePair("sso_auth_token", ssoToken));
    }
    return postRequest(url, params);
  }

  /**
   * Opens a new HTTP/1.1 client per call and returns the whole reply body as one string. A non-200
   * status that still has a body is returned like a success, so callers rely on checkError or
   * their JSON parsing to detect failures.
   */
  private String postRequest(String url, List<NameValuePair> params) throws IOException {
    HttpParams httpParameters = new BasicHttpParams();
    httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    HttpClient client = new DefaultHttpClient(httpParameters);

    HttpPost httpPost = new HttpPost(url);

    // Carries the session cookie collected from earlier replies.
    if (cookie.length() > 0)
      httpPost.addHeader("Cookie", cookie);

    if (!params.isEmpty()) {
      // Form fields are encoded as ISO-8859-1, matching the charset used for query parameters
      // elsewhere in this class.
      httpPost.setEntity(new UrlEncodedFormEntity(params, "ISO-8859-1"));
    }

    HttpResponse response = client.execute(httpPost);

    int responseCode = response.getStatusLine().getStatusCode();
    HttpEntity entity = response.getEntity();

    // Without an entity there is nothing to read; the status code only selects which message the
    // IOException carries.
    if (entity == null) {
      if (responseCode == HttpStatus.SC_OK)
        throw new IOException("remote fail: " + url + " returned empty entity");
      else
        throw new IOException("non 200 response (" + Integer.toString(responseCode) + ") from call to " + url);
    }

    try {
      InputStream is = entity.getContent();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));

      StringBuffer responseBuffer = new StringBuffer();
      String line = null;
      // readLine drops line breaks, so the lines are joined with no separator; the JSON replies
      // parse the same either way.
      while ((line = reader.readLine()) != null) {
        responseBuffer.append(line);
      }

      // Cookies are updated only after the body has been read. If any Set-Cookie header is
      // present, the old cookie is discarded and rebuilt from just the name=value part of each
      // header. For example, "A=1; Path=/" and "B=2" become "A=1; B=2; ".
      Header[] cookies = response.getHeaders("Set-Cookie");
      if (cookies.length > 0) {
        cookie = "";
        for (Header h : cookies) {
          cookie = cookie + h.getValue().split(";")[0] + "; ";
        }
      }

      return responseBuffer.toString();
    } catch (Exception e) {
      if (responseCode == HttpStatus.SC_OK)
        throw new IOException("error retrieving response for '" + url + "': " + e.getMessage());
      else
        throw new IOException("non 200 response (" + Integer.toString(responseCode) + ") from call to " + url);
    }
  }

  /**
   * Returns at once while a token exists and the last login is at most timeoutMillis old;
   * otherwise it posts the given credentials and stores the new token, constituent id and time.
   * Callers switching accounts must call logout() first, or the fresh token of the previous
   * account is reused.
   */
  private void login(String userName, String password) throws IOException, JSONException {
    if (ssoToken != null) {
      long now = SystemClock.elapsedRealtime();
      if ((now - lastLoginTime) <= timeoutMillis) {
        return;
      }
    }

    List<NameValuePair> credentials = new ArrayList<NameValuePair>();
    credentials.add(new BasicNameValuePair("user_name", userName));
    credentials.add(new BasicNameValuePair("password", password));

    // Credentials go in the form body, not the URL; only the site and API key are substituted into
    // the query.
    String response = postRequest("https://$CONVIO_SITE/site/CRConsAPI?method=login&v=1.0&api_key=$API_KEY&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey), credentials);

    if (response == null) {
      throw new IOException("Convio._Login: empty JSON");
    }

    JSONObject responseJSON = new JSONObject(response);
    // An errorResponse becomes an IOException before loginResponse is read, so a refused login
    // leaves the previous session fields untouched.
    checkError(responseJSON);

    try {
      JSONObject loginResponse = responseJSON.getJSONObject("loginResponse");
      ssoToken = loginResponse.getString("token");
      consId = loginResponse.getInt("cons_id");
      lastLoginTime = SystemClock.elapsedRealtime();
    } catch (JSONException e) {
      ssoToken = null;
      consId = 0;
      lastLoginTime = 0;
      throw e;
    }
  }

  /**
   * Every public operation goes through here, so the cached session is renewed at most once per
   * ten-minute window.
   */
  private void ensureLoggedIn() throws IOException, JSONException {
    login(this.username, this.password);
  }

  /**
   * The reply is neither parsed nor checked, so the local session is always cleared even when the
   * remote call reports an error. Clearing cookie as well starts the next login with no stale
   * cookies.
   */
  private void logout() throws IOException {
    String response = postRequest("https://$CONVIO_SITE/site/CRConsAPI?method=logout&v=1.0&api_key=$API_KEY&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey), false);
    ssoToken = null;
    consId = 0;
    lastLoginTime = 0;
    cookie = "";
  }

  /**
   * Leaves the reply alone unless it has an errorResponse object, whose message and code are
   * combined into the IOException text. For example, message "Invalid" with code "5" gives "Convio
   * Error: Invalid (5)".
   */
  private static void checkError(JSONObject response) throws IOException, JSONException {
    JSONObject errorResponse = response.optJSONObject("errorResponse");
    if (errorResponse != null) {
      String code = errorResponse.getString("code");
      String message = "Convio Error: " + errorResponse.getString("message") + //
          " (" + code + ")";

      throw new IOException(message);
    }
  }

  /**
   * Lists the teamraisers the logged-in constituent is registered for. A campaignId of 0 keeps
   * every entry; any other value keeps only the entry with that id, so the result has zero or one
   * elements.
   */
  private List<Event> listTeamraisers(int campaignId) throws IOException, JSONException {
    // Sent without the SSO token; the constituent is identified only by cons_id in the query.
    String response = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getRegisteredTeamraisers&v=1.0&api_key=$API_KEY&cons_id=$ACCOUNT_ID&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$ACCOUNT_ID", Integer.toString(consId)), false);

    if (response == null) {
      throw new IOException("Convio getRegisteredTeamraisers: empty JSON");
    }

    JSONObject responseJSON = new JSONObject(response);
    checkError(responseJSON);

    JSONObject getTeamraisersResponse = responseJSON.getJSONObject("getRegisteredTeamraisersResponse");
    JSONArray raisersArray = getTeamraisersResponse.optJSONArray("teamraiser");
    // A single registration arrives as an object rather than an array, so it is wrapped to let one
    // loop handle both shapes. If the key is missing entirely, getJSONObject throws JSONException.
    if (raisersArray == null) {
      raisersArray = new JSONArray();
      JSONObject teamraiser = getTeamraisersResponse.getJSONObject("teamraiser");
      raisersArray.put(teamraiser);
    }
    List<Event> result = new ArrayList<Event>();
    for (int i = 0; i < raisersArray.length(); i++) {
      JSONObject raiserJSON = raisersArray.getJSONObject(i);
      if (campaignId == 0 || campaignId == raiserJSON.getInt("id")) {
        ConvioEvent event = new ConvioEvent();
        event.campaignId = raiserJSON.getInt("id");
        // Each event carries the session's id and credentials, so the owner and constituent ids
        // are always equal here.
        event.consId = consId;
        event.ownerId = consId;
        event.username = this.username;
        event.password = this.password;
        // Set share url
        event.infoUrl = raiserJSON.getString("greeting_url") + "&s_src=EXAMPLEAPP&s_subsrc=EXAMPLESUB";
        // Status values above 3 mark the event as disabled.
        event.isDisabled = raiserJSON.getInt("status") > 3;
        // Set share text
        event.teamName = raiserJSON.getString("teamName");
        result.add(event);
      }
    }
    return result;
  }

  /**
   * Adds userId to groupId at most once per 30 days per device, using a preferences entry keyed
   * "groupId-userId" (group 42 and user 1001 give "42-1001") that stores the epoch second after
   * which to try again. An absent entry reads as 0, which is always at or before now, so the first
   * call always runs.
   */
  private void addUserToGroup(int userId, int groupId) throws IOException, JSONException {
    SharedPreferences prefs = context.getSharedPreferences("ConvioGroupIdCache", Context.MODE_PRIVATE);
    final String key = groupId + "-" + userId;
    int retryAfterSeconds = prefs.getInt(key, 0);
    int nowSeconds = (int) (new Date().getTime() / 1000.0);

    if (retryAfterSeconds <= nowSeconds) {
      // The user's session is ended first; otherwise login() would see a fresh token and return
      // without switching to the admin account.
      if (consId != 0) {
        logout();
      }
      // From here consId holds the admin's id, which is why the target user comes in as the userId
      // parameter.
      login(Skin.getConvioAdminUserName(), Skin.getConvioAdminPassword());

      String response;
      try {
        response = postRequest("https://$CONVIO_SITE/site/CRConsAPI?method=update&v=1.0&api_key=$API_KEY&response_format=json&cons_id=$ACCOUNT_ID&add_group_ids=$GROUP_ID" //
            .replaceAll("\\$CONVIO_SITE", siteUrl) //
            .replaceAll("\\$API_KEY", apiKey) //
            .replaceAll("\\$GROUP_ID", Integer.toString(groupId)) //
            .replaceAll("\\$ACCOUNT_ID", Integer.toString(userId)), true);
      } finally {
        // The admin session is always dropped, even when the update request throws. The service is
        // then logged out, and the next public call logs the user in again.
        logout();
      }
      // A refused update is not recorded, so the next call tries it again.
      if (!new JSONObject(response).has("errorResponse")) {
        SharedPreferences.Editor editor = prefs.edit();
        // Next retry is 30 days ahead: 60 * 60 * 24 * 30 = 2,592,000 seconds. commit() writes
        // synchronously before the method returns.
        editor.putInt(key, nowSeconds + (60 * 60 * 24 * 30)); // seconds
        editor.commit();
      }
    }
  }

  /**
   * Fetches the page text and the photo list in two requests and builds the page details from
   * both. If either reply lacks its expected objects, a JSONException is thrown.
   */
  private EventDetails loadPersonalPage(int campaignId) throws IOException, JSONException {
    String responsePersonPage = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getPersonalPageInfo&v=1.0&api_key=$API_KEY&fr_id=$EVENT_ID&cons_id=$ACCOUNT_ID&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(campaignId)) //
        .replaceAll("\\$ACCOUNT_ID", Integer.toString(consId)), true);

    if (responsePersonPage == null) {
      throw new IOException("Convio getPersonalPageInfo: empty JSON");
    }
    String responsePhotos = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getPersonalPhotos&v=1.0&api_key=$API_KEY&fr_id=$EVENT_ID&cons_id=$ACCOUNT_ID&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(campaignId)) //
        .replaceAll("\\$ACCOUNT_ID", Integer.toString(consId)), true);

    if (responsePhotos == null) {
      throw new IOException("Convio getPersonalPageInfo: empty JSON");
    }

    // A ConvioEvent is created only to obtain its EventDetails instance; the event itself is
    // discarded.
    ConvioEvent e = new ConvioEvent();
    EventDetails pageDetails = e.personalPage;

    JSONObject raw = new JSONObject(responsePersonPage).getJSONObject("getPersonalPageResponse");
    JSONObject personalPage = raw.getJSONObject("personalPage");

    JSONObject photosJSON = new JSONObject(responsePhotos);
    JSONArray photosArray = photosJSON.getJSONObject("getPersonalPhotosResponse").getJSONArray("photoItem");

    pageDetails.header = personalPage.getString("pageTitle");
    pageDetails.story = personalPage.getString("richText");
    // Only the first photo is used, and its customUrl is prefixed with the client domain. An empty
    // photo array makes getJSONObject(0) throw, which leaves the image URL empty.
    try {
      pageDetails.imageUrl = clientDomain + photosArray.getJSONObject(0).getString("customUrl");
    } catch (JSONException err) {
      pageDetails.imageUrl = "";
    }

    pageDetails.subheader = "";
    pageDetails.mediaCaption = "";

    return pageDetails;
  }

  @Override
  public final List<Event> listEvents() throws IOException, JSONException {
    ensureLoggedIn();
    List<Event> result = listTeamraisers(0);

    // Skipped when no group is configured or when the login produced no constituent id.
    if (Skin.getConvioGroupId() != 0 && consId != 0) {
      addUserToGroup(consId, Skin.getConvioGroupId());
    }

    return result;
  }

  /**
   * Takes the captain flag, first and last name and consId from a team-member entry; the consId is
   * kept as a string in supporterId.
   */
  private static Participant parseParticipant(JSONObject jsonObject, Event e) throws JSONException {
    Participant p = new Participant();
    p.event = e;
    p.captain = jsonObject.getBoolean("aTeamCaptain");
    p.firstName = jsonObject.getJSONObject("name").getString("first");
    p.lastName = jsonObject.getJSONObject("name").getString("last");
    p.supporterId = jsonObject.getString("consId");
    return p;
  }

  /**
   * Needs e.campaignId, e.teamId and e.teamName to be set already. It builds the member list
   * first, because the later participant and roster replies are matched to those members by
   * consId.
   */
  private Event loadTeamDetails(Event e) throws IOException, JSONException {
    String responseTM = postRequest(("https://$CONVIO_SITE/site/CRTeamraiserAPI?" + //
        "method=getTeamMembers&" + //
        "v=1.0&" + //
        "api_key=$API_KEY&" + //
        "fr_id=$EVENT_ID&" + //
        "team_id=$TEAM_ID&" + //
        "response_format=json") //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(e.campaignId)) //
        .replaceAll("\\$TEAM_ID", Integer.toString(e.teamId)), true);

    if (responseTM == null)
      throw new IOException("Empty JSON");
    JSONObject raw = new JSONObject(responseTM);
    JSONObject teamMembersResponse = raw.getJSONObject("getTeamMembersResponse");

    e.teamMembers = new ArrayList<Participant>(1);

    // One member arrives as an object, and the failed lookup falls through to reading an array.
    // Any other failure in the first branch also leads to the array attempt.
    try {
      JSONObject member = teamMembersResponse.getJSONObject("member");
      e.teamMembers.add(parseParticipant(member, e));
    } catch (Exception ex) {
      JSONArray array = teamMembersResponse.getJSONArray("member");
      for (int i = 0; i < array.length(); i += 1) {
        JSONObject member = array.getJSONObject(i);
        e.teamMembers.add(parseParticipant(member, e));
      }
    }

    // Counts only the members returned by getTeamMembers, before any paging below.
    e.teamPeopleCount = e.teamMembers.size();

    // Holds the page index, not a record offset: it is both list_page_offset and the multiplier in
    // the loop test.
    int batch = 0;
    int totalNumberResults = 0;
    do {
      String responsePS = postRequest(("https://$CONVIO_SITE/site/CRTeamraiserAPI?" + //
          "method=getParticipants&" + //
          "v=1.0&" + //
          "api_key=$API_KEY&" + //
          "fr_id=$EVENT_ID&" + //
          "team_name=$TEAM_NAME&" + //
          "list_page_size=$LIST_PAGE_SIZE&" + //
          "list_page_offset=$LIST_PAGE_OFFSET&" + //
          "response_format=json") //
          .replaceAll("\\$CONVIO_SITE", siteUrl) //
          .replaceAll("\\$API_KEY", apiKey) //
          .replaceAll("\\$EVENT_ID", Integer.toString(e.campaignId)) //
          .replaceAll("\\$TEAM_NAME", URLEncoder.encode(e.teamName.replaceAll("[\\s,&]", "%"), "iso-8859-1")) //
          .replaceAll("\\$LIST_PAGE_SIZE", Integer.toString(500)) //
          .replaceAll("\\$LIST_PAGE_OFFSET", Integer.toString(batch)), true);

      if (responsePS == null)
        throw new IOException("Convio getParticipants Empty JSON");
      JSONObject participantsJson = new JSONObject(responsePS);
      checkError(participantsJson);
      JSONObject getParticipantsResponse = participantsJson.getJSONObject("getParticipantsResponse");
      totalNumberResults = getParticipantsResponse.getInt("totalNumberResults");
      JSONArray participants = getParticipantsResponse.optJSONArray("participant");
      if (participants == null) {
        JSONObject participantJson = getParticipantsResponse.getJSONObject("participant");
        // The participant is looked up among the members parsed above by its numeric consId.
        // Amounts arrive in hundredths, so 12345 becomes "123.45".
        Participant p = e.findTeamMember(participantJson.getInt("consId"));
        p.amount = Double.toString(participantJson.getInt("amountRaised") / 100.0);
        p.personalGoal = Double.toString(participantJson.getInt("goal") / 100.0);
      } else {
        for (int i = 0; i < participants.length(); ++i) {
          JSONObject participantRaw = participants.getJSONObject(i);
          Participant p = e.findTeamMember(participantRaw.getInt("consId"));
          p.amount = Double.toString(participantRaw.getInt("amountRaised") / 100.0);
          p.personalGoal = Double.toString(participantRaw.getInt("goal") / 100.0);
        }
      }

      batch++;

    } while (totalNumberResults > (batch) * 500);

    // Email addresses come from the roster, which is requested only when the current user is a
    // team captain.
    if (e.findSelf().captain) {
      int batchSize = 500;
      // list_page_offset counts pages
      int rosterPage = 0;
      do {
        String responseRoster = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getTeamRoster&v=1.0&api_key=$API_KEY&fr_id=$EVENT_ID&team_id=$TEAM_ID&list_page_size=$LIST_PAGE_SIZE&list_page_offset=$LIST_PAGE_OFFSET&response_format=json" //
            .replaceAll("\\$CONVIO_SITE", siteUrl) //
            .replaceAll("\\$API_KEY", apiKey) //
            .replaceAll("\\$EVENT_ID", Integer.toString(e.campaignId)) //
            .replaceAll("\\$TEAM_ID", Integer.toString(e.teamId)) //
            .replaceAll("\\$LIST_PAGE_SIZE", Integer.toString(batchSize)) //
            .replaceAll("\\$LIST_PAGE_OFFSET", Integer.toString(rosterPage)), true);
        if (responseRoster == null) {
          throw new IOException("Empty JSON");
        }
        JSONObject rosterJson = new JSONObject(responseRoster);
        JSONObject rosterResponse = rosterJson.getJSONObject("getTeamRosterResponse");

        // One roster entry arrives as an object and several as an array, handled the same way as
        // the member list above.
        try {
          JSONObject teamMember = rosterResponse.getJSONObject("teamMember");
          Participant p = e.findTeamMember(teamMember.getInt("consId"));
          p.email = teamMember.getString("email");
        } catch (Exception ex) {
          JSONArray teamMemberArray = rosterResponse.getJSONArray("teamMember");
          for (int i = 0; i < teamMemberArray.length(); i += 1) {
            Participant p = e.findTeamMember(teamMemberArray.getJSONObject(i).getInt("consId"));
            p.email = teamMemberArray.getJSONObject(i).getString("email");
          }
        }
        rosterPage++;

      } while (e.teamMembers.size() > rosterPage * batchSize);
    }

    return e;
  }

  /**
   * Returns at most the first 25 gifts even when totalNumberResults is larger, and an empty list
   * when it is zero or negative.
   */
  private List<Donation> loadGifts(int campaignId) throws IOException, JSONException {
    String response = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getGifts&v=1.0&api_key=$API_KEY&fr_id=$EVENT_ID&cons_id=$ACCOUNT_ID&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(campaignId)) //
        .replaceAll("\\$ACCOUNT_ID", Integer.toString(consId)), true);
    if (response == null) {
      throw new IOException("Convio getGifts: empty JSON");
    }
    JSONObject responseJSON = new JSONObject(response);
    JSONObject getGiftsResponseJSON = responseJSON.getJSONObject("getGiftsResponse");
    int giftCount = Math.min(25, getGiftsResponseJSON.getInt("totalNumberResults"));
    List<Donation> result = new ArrayList<Donation>(giftCount);

    // The reply shape follows the count: exactly one gift arrives as an object and more than one
    // as an array. Only the first giftCount array entries are read.
    if (giftCount == 1) {
      JSONObject giftJSON = getGiftsResponseJSON.getJSONObject("gift");
      result.add(parseDonation(giftJSON));
    } else if (giftCount > 1) {
      JSONArray giftsJSON = getGiftsResponseJSON.getJSONArray("gift");
      for (int i = 0; i < giftCount; i++) {
        JSONObject giftJSON = giftsJSON.getJSONObject(i);
        result.add(parseDonation(giftJSON));
      }
    }

    return result;
  }

  /**
   * Builds one Donation from a gift entry; note and fee are always blank or zero here.
   */
  private static Donation parseDonation(JSONObject giftJSON) throws JSONException {
    Donation d = new Donation();
    d.paymentId = giftJSON.getInt("id");
    JSONObject nameJSON = giftJSON.getJSONObject("name");
    d.donorName = nameJSON.getString("first") + " " + nameJSON.getString("last");
    d.donorEmail = giftJSON.getString("email");
    // The amount in hundredths is divided by 100 and then truncated, so 2550 gives 25 and 2599
    // also gives 25.
    d.amount = (int) (giftJSON.getDouble("giftAmount") / 100d);
    d.note = "";
    d.fee = 0;
    // A new formatter is built on every call. The Z pattern parses numeric offsets such as "-0500"
    // after the milliseconds.
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
    try {
      Date date = format.parse(giftJSON.getString("date"));
      d.paymentDate = date.getTime();
    } catch (Exception err) {
      // A missing or unparsable date is recorded as the current time, so the donation still gets a
      // timestamp.
      d.paymentDate = new GregorianCalendar().getTimeInMillis();
    }

    return d;
  }

  /**
   * Fills personal and team goal and raised amounts. Each section that is missing or malformed is
   * set to zeros on its own, so one missing section does not clear the other.
   */
  private Event loadPersonalProgress(Event e) throws IOException, JSONException {
    String response = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getParticipantProgress&v=1.0&api_key=$API_KEY&cons_id=$ACCOUNT_ID&fr_id=$EVENT_ID&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$ACCOUNT_ID", Integer.toString(consId)) //
        .replaceAll("\\$EVENT_ID", Integer.toString(e.campaignId)), false);

    // Only a top-level errorResponse is fatal here; a valid reply without progress data falls into
    // the zero defaults below.
    if (response == null)
      throw new IOException("Convio._AddPersonalProgressInfoToEvent: empty JSON");

    JSONObject responseJSON = new JSONObject(response);
    checkError(responseJSON);

    try {
      JSONObject progress = responseJSON.getJSONObject("getParticipantProgressResponse").getJSONObject("personalProgress");
      e.personalGoal = progress.getInt("goal");
      e.personalAmountRaised = progress.getInt("raised");
    } catch (Exception ex) {
      e.personalGoal = 0;
      e.personalAmountRaised = 0;
    }

    try {
      JSONObject progress = responseJSON.getJSONObject("getParticipantProgressResponse").getJSONObject("teamProgress");
      e.teamAmountRaised = progress.getInt("raised");
      e.teamGoal = progress.getInt("goal");
    } catch (Exception ex) {
      e.teamAmountRaised = 0;
      e.teamGoal = 0;
    }

    return e;
  }

  /**
   * Searches the event's participants by first and last name, then takes page URLs only from the
   * entry whose consId matches the session. This keeps other participants with the same name from
   * supplying the URLs.
   */
  private Event addParticipantInfo(Event e, String firstname, String lastname) throws IOException, JSONException {
    String response = postRequest("https://$CONVIO_SITE/site/CRTeamraiserAPI?method=getParticipants&v=1.0&api_key=$API_KEY&fr_id=$EVENT_ID&first_name=$FIRST_NAME&last_name=$LAST_NAME&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(e.campaignId)) //
        .replaceAll("\\$FIRST_NAME", URLEncoder.encode(firstname, "iso-8859-1")) //
        .replaceAll("\\$LAST_NAME", URLEncoder.encode(lastname, "iso-8859-1")), false);

    if (response == null)
      throw new IOException("Convio._AddParticipantInfoToEvent: empty JSON");

    JSONObject responseJSON = new JSONObject(response);
    checkError(responseJSON);

    // totalNumberResults is compared as a string. "0" skips the search, "1" means a single object
    // that is wrapped in an array, and anything else is read as an array.
    if (!responseJSON.getJSONObject("getParticipantsResponse").getString("totalNumberResults").equals("0")) {
      JSONArray participantsJSON;
      if (responseJSON.getJSONObject("getParticipantsResponse").getString("totalNumberResults").equals("1")) {
        participantsJSON = new JSONArray();
        JSONObject participantJSON = responseJSON.getJSONObject("getParticipantsResponse").getJSONObject("participant");
        participantsJSON.put(participantJSON);
      } else {
        participantsJSON = responseJSON.getJSONObject("getParticipantsResponse").getJSONArray("participant");
      }

      for (int i = 0; i < participantsJSON.length(); i++) {
        JSONObject participant = participantsJSON.getJSONObject(i);
        if (participant.getInt("consId") == consId) {
          String pageUrl = participant.getString("teamPageUrl");
          // The literal text "null" in the reply is stored as a Java null, so callers only need to
          // test for null.
          e.teamPageUrl = pageUrl.equals("null") ? null : pageUrl;
          pageUrl = participant.getString("personalPageUrl");
          e.personalPageUrl = pageUrl.equals("null") ? null : pageUrl;
          break;
        }
      }
    }

    return e;
  }

  @Override
  public final Event fetchEvent(Event event) throws IOException, JSONException {
    ensureLoggedIn();

    List<Event> events = this.listTeamraisers(event.campaignId);

    if (events.size() == 1) {
      event = events.get(0);
    }

    String userResponse = postRequest("https://$CONVIO_SITE/site/CRConsAPI?method=getUser&v=1.0&api_key=$API_KEY&response_format=json" //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey), true);

    if (userResponse == null) {
      throw new IOException("Convio._ParticipantName: empty JSON");
    }

    JSONObject userJson = new JSONObject(userResponse);
    checkError(userJson);
    JSONObject nameJSON = userJson.getJSONObject("getConsResponse").getJSONObject("name");
    Map<String, String> name = new HashMap<String, String>();
    name.put("first", nameJSON.getString("first"));
    // optString yields "" for a missing middle name, which the join below drops just like the text
    // "null".
    name.put("middle", nameJSON.optString("middle"));
    name.put("last", nameJSON.getString("last"));

    String middle = name.get("middle");
    // First, middle and last names are joined with single spaces, and an empty middle name is
    // skipped. For example, "Ann", "" and "Lee" give "Ann Lee".
    event.participantName = name.get("first") + " " + //
        (middle == null || middle.length() == 0 || middle.equals("null") ? "" : middle + " ") + //
        name.get("last");

    // get gifts
    event.donations = loadGifts(event.campaignId);

    // Uses the names just fetched; loadTeamDetails below needs the teamName that listTeamraisers
    // set.
    event = addParticipantInfo(event, name.get("first"), name.get("last"));

    event = loadPersonalProgress(event);

    event.personalPage = loadPersonalPage(event.campaignId);

    String responseTeamInfo = postRequest(("https://$CONVIO_SITE/site/CRTeamraiserAPI?" + //
        "method=getRegistration&" + //
        "v=1.0&" + //
        "api_key=$API_KEY&" + //
        "fr_id=$EVENT_ID&" + //
        "response_format=json") //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(event.campaignId)), true);

    if (responseTeamInfo == null)
      throw new IOException("Convio getRegistration: empty JSON");
    JSONObject raw = new JSONObject(responseTeamInfo);
    JSONObject registrationResponse = raw.getJSONObject("getRegistrationResponse");
    JSONObject teamInfo = registrationResponse.getJSONObject("registration");
    // A team id above zero means the user is on a team. recruitingGoal defaults to 1 when the team
    // information does not include it.
    event.teamId = teamInfo.getInt("teamId");
    event.isTeamMember = event.teamId > 0;
    if (event.isTeamMember) {
      event.teamPeopleGoal = teamInfo.getJSONObject("teamInformation").optInt("recruitingGoal", 1);
    }
    if (event.isTeamMember) {
      // Must come after teamId is set, because every team request is built from it.
      event = loadTeamDetails(event);
    }

    // Must stay last: switching to the admin account replaces consId and ends the session that all
    // earlier steps used.
    if (Skin.getConvioGroupId() != 0 && consId != 0) {
      addUserToGroup(consId, Skin.getConvioGroupId());
    }

    return event;
  }

  @Override
  public final void uploadPhoto(Event e, byte[] jpeg) throws IOException, JSONException {
    ensureLoggedIn();

    int campaignId = e.campaignId;
    final String url = ("https://$CONVIO_SITE/site/CRTeamraiserAPI?" + //
        "method=uploadPersonalPhoto&" + //
        "v=1.0&" + //
        "api_key=$API_KEY&" + //
        "fr_id=$EVENT_ID&" + //
        "graphic_upload_upload=yes&" + //
        "response_format=json") //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(campaignId));

    ByteArrayBody imageFile = new ByteArrayBody(jpeg, ContentType.create("image/jpeg"), "image.jpg");

    HttpParams httpParameters = new BasicHttpParams();
    httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    HttpClient client = new DefaultHttpClient(httpParameters);

    HttpPost httpPost = new HttpPost(url);

    MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    entityBuilder.addPart("graphic_upload_file", imageFile);
    entityBuilder.addPart("sso_auth_token", new StringBody(ssoToken, ContentType.TEXT_PLAIN));
    HttpEntity reqEntity = entityBuilder.build();
    httpPost.setEntity(reqEntity);

    HttpResponse response = client.execute(httpPost);
    int responseCode = response.getStatusLine().getStatusCode();
    // Any status other than 200 fails before the body is read, which is stricter than postRequest.
    if (responseCode != HttpStatus.SC_OK) {
      throw new IOException("non 200 response from call to " + url);
    }
    HttpEntity entity = response.getEntity();

    if (entity == null) {
      throw new IOException("remote fail: " + url + " returned empty entity");
    } else {
      JSONObject legacyResponse = new JSONObject(EntityUtils.toString(entity));
      checkError(legacyResponse);
    }
  }

  @Override
  public final String getUsername() {
    return username;
  }

  @Override
  public final void updatePersonalPage(Event event) throws IOException, JSONException {
    ensureLoggedIn();
    ConvioEvent ent = (ConvioEvent) event;
    int campaignId = ent.campaignId;
    EventDetails pageDetails = ent.personalPage;
    final String url = ("https://$CONVIO_SITE/site/CRTeamraiserAPI?" + //
        "method=updatePersonalPageInfo&" + //
        "v=1.0&" + //
        "api_key=$API_KEY&" + //
        "fr_id=$EVENT_ID&" + //
        "page_title=$PAGE_TITLE&" + //
        "rich_text=$RICH_TEXT&" + //
        "response_format=json") //
        .replaceAll("\\$CONVIO_SITE", siteUrl) //
        .replaceAll("\\$API_KEY", apiKey) //
        .replaceAll("\\$EVENT_ID", Integer.toString(campaignId)) //
        .replaceAll("\\$PAGE_TITLE", URLEncoder.encode(pageDetails.header, "iso-8859-1"))
        .replaceAll("\\$RICH_TEXT", URLEncoder.encode(pageDetails.story, "iso-8859-1"));

    String response = postRequest(url, true);

    JSONObject legacyResponse = new JSONObject(response);
    // Success is judged only by the absence of errorResponse; the rest of the reply is not read.
    checkError(legacyResponse);
  }

  @Override
  public final String getHashedUsername() {
    return AnalyticsHelper.sha256Hex(username);
  }

  @Override
  public final Boolean usesPasswordLogin() {
    return true;
  }
}
