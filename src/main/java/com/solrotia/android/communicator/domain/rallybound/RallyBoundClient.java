package com.solrotia.android.communicator.domain.rallybound;

import android.text.TextUtils;
import android.util.Base64;

import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.UsernamePasswordException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventService implementation for RallyBound events.
 *
 * A login session works like this:
 * 1. If client instantiated with a username & password, a full OAuth2
 * authentication is used to assemble a new set of tokens and start a new
 * session. Failure of this authentication indicates bad credentials.
 * 2. Otherwise, if an access token & refresh tokens are supplied, they are
 * checked to see if they are valid, and if they are, used as the session
 * identifier. If the access token has recently expired, the refresh token
 * is used to refresh the access token.
 * 3. If the refresh token has expired, the supplied username & password are
 * used as if authentication were necessary.
 *
 */
public final class RallyBoundClient implements EventService
{
    private String username;
    private String password;
    private String authCode;
    /**
     * Access tokens are treated as lasting 30 minutes, but ensureSession renews them 3 minutes
     * early. With a token made at time T, it is renewed from T + 27 minutes (1,620,000 ms) on.
     */
    private int tokenLifetimeMinutes = 30;
    /**
     * Refresh tokens are treated as lasting 365 days, but are given up one day early, at 364 days
     * (31,449,600,000 ms).
     */
    private int refreshLifetimeDays =  365;
    private String accessToken;
    /**
     * These are boxed and stay null for a client built from username and password until
     * authenticate runs. ensureSession checks the matching token string first, so a null time is
     * never unboxed.
     */
    private Long   accessTokenTime;
    private String refreshToken;
    private Long   refreshTokenTime;

    /**
     * Constructor that uses a logged-in RallyBound session.
     * @param token   an existing access token
     * @param time    the approximate generation time for the token
     * @param refresh a refresh token for the same session
     * @param tokenTime the approximate generation time of the refresh token
     */
    public RallyBoundClient(final String token, final long time,
                             final String refresh,
                             final long tokenTime) {
        // There is no username or password here. If both tokens are unusable, ensureSession throws
        // UsernamePasswordException instead of logging in again.
        accessToken      = token;
        accessTokenTime  = time;
        refreshToken     = refresh;
        refreshTokenTime = tokenTime;
    }

   /**
    * Constructor that uses an authorization code from the OAuth
    * authorization page.
    * @param code the authorization code
    */
    public RallyBoundClient(final String code) {
        authCode = code;
    }

   /**
    * Constructor that requires a username and password for
    * an existing RallyBound account.
    * @param user the RallyBound username
    * @param pass the RallyBound password
    */
    public RallyBoundClient(final String user, final String pass) {
        // No tokens yet, so the first ensureSession performs a password grant.
        username = user;
        password = pass;
    }

    /**
     * Low-level method for performing PUT requests against RallyBound REST
     * servers using OAuth access tokens.
     * @return the response body.
     */
    private String putJson(final String urlString,
                           final String jsonBody) throws IOException {
        final URL url = new URL(urlString);
        final HttpsURLConnection conn =
            (HttpsURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("PUT");
        // The token is read when the call is made, so callers must run ensureSession first.
        conn.setRequestProperty("Authorization", "Bearer " + accessToken);
        conn.setRequestProperty("Accept", "application/json");
        final OutputStreamWriter os =
            new OutputStreamWriter(conn.getOutputStream());
        // The body is encoded with the platform default charset.
        os.write(jsonBody);
        os.close();
        final int responseCode = conn.getResponseCode();
        // Any status other than 200 becomes an IOException that carries only the URL. The response
        // body is not read.
        if (responseCode != HttpsURLConnection.HTTP_OK) {
            throw new IOException("non 200 response from call to "
                                  + urlString);
        }
        return stringFromStream(conn.getInputStream());
    }

    /**
     * Low-level method for posting form data to the RallyBound OAuth
     * endpoints to get tokens.
     * @return the response body.
     */
    private static String postForm(final String urlString,
                                    final String... nameValues)
        throws IOException {
        final URL url = new URL(urlString);
        String clientId = Skin.getOauthClientId();
        final String clientSecret = Skin.getOauthClientSecret();

        // This is HTTP Basic client authentication. NO_WRAP matters because a line break inside
        // the header value would corrupt it.
        final String userPassword = clientId + ":" + clientSecret;
        final String encodedAuthorization = Base64.encodeToString(
            userPassword.getBytes(), Base64.NO_WRAP);
        final StringBuilder query = new StringBuilder();
        // nameValues alternates names and values, and an unpaired trailing name is ignored. Only
        // values are URL-encoded. For example, ("grant_type","password","username","a b") gives
        // "grant_type=password&username=a+b".
        for (int ii = 0; ii + 1 < nameValues.length; ii += 2) {
            query.append(nameValues[ii] + "=");
            query.append(String.format("%s&",
                                       URLEncoder.encode(nameValues[ii + 1],
                                                         "UTF-8")));
        }
        // This drops the trailing '&'. With no pairs the builder is empty and setLength(-1) throws
        // StringIndexOutOfBoundsException.
        query.setLength(query.length() - 1);
        final String queryString = query.toString();

        final HttpsURLConnection conn =
            (HttpsURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // Chunk length 0 selects the default chunk size, so the body is streamed without a
        // Content-Length.
        conn.setChunkedStreamingMode(0);
        conn.setRequestProperty("Authorization",
                                "Basic " + encodedAuthorization);
        conn.setRequestProperty("Content-Type",
            "application/x-www-form-urlencoded");
        conn.setRequestProperty("Accept", "application/json");
        final OutputStream os = conn.getOutputStream();
        final BufferedWriter writer =
            new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(queryString);
        writer.flush();
        writer.close();
        os.close();

        // getOutputStream has already connected, so this call has no further effect.
        conn.connect();

        final int responseCode = conn.getResponseCode();
        if (responseCode != HttpsURLConnection.HTTP_OK) {
            throw new IOException("non 200 response from call to "
                                  + urlString);
        }

        return stringFromStream(conn.getInputStream());
    }

    /**
     * Low-level method for performing GET requests against RallyBound REST
     * servers using OAuth access tokens.
     */
    private String fetchJson(final String urlString) throws IOException {
        final URL url = new URL(urlString);
        final HttpsURLConnection conn =
            (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", "Bearer " + accessToken);
        conn.setRequestProperty("Accept", "application/json");
        conn.connect();

        final int responseCode = conn.getResponseCode();
        if (responseCode != HttpsURLConnection.HTTP_OK) {
            throw new IOException("non 200 response from call to "
                                  + urlString);
        }

        return stringFromStream(conn.getInputStream());
    }

    /**
     * Fetch JSON donation data from RallyBound and return it as a JSONArray.
     */
    private JSONArray loadDonations(final String campaignId)
        throws IOException, JSONException {
        final String urlBase =
            "https://rest.rallybound.com/sprocket/v1/campaigns/"
            + "$CAMPAIGN_ID/donations/mine";
        // replaceAll treats the replacement as a regex replacement, where '$' and '\' are special.
        // Callers pass Integer.toString output, which holds only digits and an optional minus
        // sign.
        final String allDonations =
            fetchJson(urlBase.replaceAll("\\$CAMPAIGN_ID", campaignId));

        // The body must be a top-level JSON array, or JSONException is thrown.
        return new JSONArray(allDonations);
    }

    /**
     * Fetch Campaign details from RallyBound host and materialize to
     * RallyBoundEvent.
     */
    private RallyBoundEvent loadCampaign(final String campaignId)
        throws IOException, JSONException {

        // Three requests are made in order: campaign, the caller's user record, then donations.
        // The later two use the Id returned by the server, not the argument.
        final RallyBoundEvent event = new RallyBoundEvent();

        final String urlBase =
            "https://rest.rallybound.com/sprocket/v1/campaigns/$CAMPAIGN_ID";
        final String urlString = urlBase.replaceAll("\\$CAMPAIGN_ID",
                                                    campaignId);
        final JSONObject campaignObj = new JSONObject(fetchJson(urlString));

        // save session data in campaign model
        event.accessToken      = accessToken;
        // Session tokens travel with the event so a new client can be built from it later.
        event.accessTokenTime  = accessTokenTime;
        event.refreshToken     = refreshToken;
        event.refreshTokenTime = refreshTokenTime;

        event.campaignId = campaignObj.getInt("Id");
        event.infoUrl = campaignObj.getString("Url");
        event.eventName = campaignObj.getString("Name");
        // "Date" is in seconds. The 1000L makes the multiplication long, so milliseconds do not
        // overflow int.
        event.startDate = new Date(1000L * campaignObj.getInt("Date"));
        // END RallyBound Campaign data

        // additional RallyBound user data
        final String urlBase2 = "https://rest.rallybound.com/sprocket/v1/"
            + "campaigns/$CAMPAIGN_ID/users/me";
        final String urlString2 = urlBase2.replaceAll("\\$CAMPAIGN_ID",
            Integer.toString(event.campaignId));
        final JSONObject userObj = new JSONObject(fetchJson(urlString2));

        event.ownerId    = userObj.getInt("Id");
        // This is null for a client built from tokens.
        event.username   = username;
        event.participantName =
            userObj.getString("First_Name") + " " +
            userObj.getString("Last_Name");

        final JSONObject fundraisingData =
            userObj.getJSONObject("Fundraising_Goal");
        // Money strings become cents, so "1250.50" gives 125050. intValue drops further fraction
        // digits, so "12.345" gives 1234.
        event.personalGoal =
            (new BigDecimal(fundraisingData.getString("Goal_Amount")))
            .movePointRight(2)
            .intValue();
        event.personalAmountRaised =
            (new BigDecimal(fundraisingData.getString("Amount_Raised")))
            .movePointRight(2)
            .intValue();
        event.personalPageUrl = fundraisingData.getString("Fundraising_Page");

        // A missing or non-integer Team_Id makes getInt throw. The event is then marked inactive
        // and teamId keeps its previous value.
        try {
            event.teamId = userObj.getInt("Team_Id");
            event.isTeamMember = true;
        } catch (Exception e) {
            event.isTeamMember = false;
        }

        event.personalPage.header = fundraisingData.getString(
            "Fundraising_Page_Header");
        event.personalPage.story = fundraisingData.getString(
            "Fundraising_Page_Html");

        event.personalPage.imageUrl = userObj.getString("Profile_Image");

        // END more RallyBound user data

        // RallyBound donation data
        final JSONArray donations =
            loadDonations(Integer.toString(event.campaignId));

        final int numDonations = donations.length();

        final List<Donation> donationList =
            new ArrayList<Donation>(numDonations);
        for (int ii = 0; ii < numDonations; ++ii) {
            final JSONObject donationJson = donations.getJSONObject(ii);
            final Donation donation = new Donation();
            donation.paymentId = donationJson.getInt("Id");
            donation.donorName = donationJson.getString("Donor_Name");
            donation.donorEmail = donationJson.getString("Donor_Email");
            // Amount is stored as the server sends it, without the cents conversion applied to the
            // goal fields.
            donation.amount = donationJson.getInt("Amount");
            donation.paymentDate = 1000L * donationJson.getLong("Date");
            // The donations endpoint supplies no note or status, so these are always reset.
            donation.note = "";
            donation.status = 0;

            // Set the address (if it exists)
            final JSONObject address = donationJson.optJSONObject("Donor_Address");
            if (address != null) {
                donation.donorCity    = address.getString("City");
                donation.donorState   = address.getString("State");
                donation.donorZip     = address.getString("Zip");
                donation.donorCountry = address.getString("Country");
            }

            donationList.add(donation);
        }
        event.donations = donationList;

        return event;
    }

    private static String stringFromStream(final InputStream is)
        throws IOException {
        // readLine strips line terminators, so a multi-line body is joined without newlines. This
        // is harmless for JSON.
        final BufferedReader r = new BufferedReader(new InputStreamReader(is));
        final StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        is.close();
        return total.toString();
    }

    private void authenticate() throws UsernamePasswordException {
        // The auth code is consumed before the request, so it is tried at most once, even if the
        // request fails.
        final String code = authCode;
        authCode = null; // clear auth code
        try {
            final String jsonResponse;
            if (TextUtils.isEmpty(code)) {
                jsonResponse = postForm(
                    "https://rest.rallybound.com/sprocket/auth/oauth2/token",
                    "grant_type", "password",
                    "username", username,
                    "password", password);
            } else {
                jsonResponse = postForm(
                    "https://rest.rallybound.com/sprocket/auth/oauth2/token",
                    "grant_type",    "authorization_code",
                    "code",          code,
                    "redirect_uri",  Skin.getOauthRedirectUri());
            }
            final JSONObject resp = new JSONObject(jsonResponse);

            accessToken  = resp.getString("access_token");
            refreshToken = resp.getString("refresh_token");
            // Both timestamps come from one clock reading, so the access and refresh windows start
            // together.
            refreshTokenTime = System.currentTimeMillis();
            accessTokenTime = refreshTokenTime;

        } catch (Exception e) {
            // Clearing both tokens makes the next ensureSession skip refresh and go to the
            // password path. Network, HTTP and parse failures all surface as
            // UsernamePasswordException.
            accessToken  = null;
            refreshToken = null;
            throw new UsernamePasswordException(e.getMessage());
        }
    }

    /**
     * Make sure client has a valid RallyBound session. If the client was
     * instantiated with existing tokens, they are used if possible without
     * using the login API. Otherwise, a full login is performed and client
     * credentials are needed.
     */
    private void ensureSession() throws UsernamePasswordException {
        // Order of precedence: a pending auth code comes first. Then a token younger than 27
        // minutes is used as is. Then a refresh token younger than 364 days is used. Then a
        // password grant is made. Otherwise the call throws.
        if (!TextUtils.isEmpty(authCode)) {
            authenticate();
        } else if (TextUtils.isEmpty(accessToken)
            || (accessTokenTime
                    + ((tokenLifetimeMinutes - 3) * 60 * 1000)
                <= System.currentTimeMillis())) {
            if (!TextUtils.isEmpty(refreshToken)
                && refreshTokenTime
                       + ((refreshLifetimeDays - 1) * 24L * 60 * 60 * 1000)
                    > System.currentTimeMillis()) {
                try {
                    final String jsonResponse = postForm(
                        "https://rest.rallybound.com/sprocket/auth/oauth2/"
                            + "refresh",
                        "grant_type",    "refresh_token",
                        "refresh_token", refreshToken);
                    final JSONObject resp = new JSONObject(jsonResponse);

                    // Only the access token is replaced. refreshTokenTime is unchanged, so the
                    // 364-day window still counts from the last full login.
                    accessToken = resp.getString("access_token");
                    accessTokenTime = System.currentTimeMillis();

                } catch (Exception e) {
                    accessToken  = null;
                    refreshToken = null;
                    throw new UsernamePasswordException(e.getMessage());
                }
            } else if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
                throw new UsernamePasswordException(
                    "CheckSession failed w/ no tokens, no u/up "
                    + "and no way to authenticate");
            } else {
                authenticate();
            }
        }
    }

    /**
     * Convert a RallyBound campaign model into a RallyBoundEvent instance.
     */
    @Override
    public Event fetchEvent(final Event rawEvent)
        throws UsernamePasswordException,  IOException, JSONException {
        ensureSession();
        // Only campaignId is read from rawEvent. Everything else is fetched again.
        return loadCampaign(Integer.toString(rawEvent.campaignId));
    }

    @Override
    public List<Event> listEvents()
        throws UsernamePasswordException, IOException, JSONException {
        ensureSession();
        String urlString =
            "https://rest.rallybound.com/sprocket/v1/campaigns/mine";
        final List<Event> eventList = new ArrayList<Event>();

        final JSONArray campaignListJson = new JSONArray(fetchJson(urlString));

        final int numCampaigns = campaignListJson.length();

        for (int ii = 0; ii < numCampaigns; ++ii) {
            final JSONObject campaignObj =
                campaignListJson.getJSONObject(ii);

            // Listed events carry only campaign summary fields and tokens. User, fundraising and
            // donation data come only from fetchEvent.
            final RallyBoundEvent event = new RallyBoundEvent();

            event.accessToken      = accessToken;
            event.accessTokenTime  = accessTokenTime;
            event.refreshToken     = refreshToken;
            event.refreshTokenTime = refreshTokenTime;

            event.campaignId = campaignObj.getInt("Id");
            event.infoUrl = campaignObj.getString("Url");
            event.eventName = campaignObj.getString("Name");
            event.startDate = new Date(1000L * campaignObj.getInt("Date"));
            // END RallyBound Campaign data
            event.username  = username;

            eventList.add(event);
        }

        return eventList;
    }

    /**
     * Push event graphic to RallyBound.
     */
    @Override
    public void uploadPhoto(final Event rawEvent,
                              final byte[] jpegImage)
        throws UsernamePasswordException, IOException {
        ensureSession();

        final String urlString =
            ("https://rest.rallybound.com/sprocket/v1/campaigns/$CAMPAIGN_ID"
                + "/users/$USER_ID")
                .replaceAll("\\$CAMPAIGN_ID",
                            Integer.toString(rawEvent.campaignId))
                .replaceAll("\\$USER_ID",
                            Integer.toString(rawEvent.ownerId))
                + "?image=profile";

        // The body is raw Base64, not a JSON document. DEFAULT flags insert line breaks every 76
        // characters.
        putJson(urlString, Base64.encodeToString(jpegImage, Base64.DEFAULT));
    }

    @Override
    public String getUsername() {
        // Token-only clients all report this placeholder, so getHashedUsername hashes to the same value
        // for all of them.
        return ((TextUtils.isEmpty(username)) ? "**unsupported**" : username);
    }

    @Override
    public void updatePersonalPage(final Event rawEvent)
        throws UsernamePasswordException, IOException, JSONException {
        ensureSession();

        final String urlString =
            ("https://rest.rallybound.com/sprocket/v1/campaigns/$CAMPAIGN_ID"
                + "/users/$USER_ID")
                .replaceAll("\\$CAMPAIGN_ID",
                            Integer.toString(rawEvent.campaignId))
                .replaceAll("\\$USER_ID",
                            Integer.toString(rawEvent.ownerId));

        final JSONObject fundraisingGoal = new JSONObject();
        // org.json's put with a null value removes the key, so null fields are left out of the
        // request.
        fundraisingGoal.put("Fundraising_Page_Html",
                            rawEvent.personalPage.story);
        fundraisingGoal.put("Fundraising_Page_Header",
                            rawEvent.personalPage.header);

        final JSONObject rootObject = new JSONObject();
        // The body shape is {"User":{"Fundraising_Goal":{...}}}. Only the page header and HTML are
        // sent.
        rootObject.put("User", new JSONObject()
            .put("Fundraising_Goal", fundraisingGoal));

        putJson(urlString, rootObject.toString());
    }

    @Override
    public String getHashedUsername() {
        return AnalyticsHelper.sha256Hex(getUsername());
    }

    @Override
    public Boolean usesPasswordLogin() {
        return true;
    }
}
