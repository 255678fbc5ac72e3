package com.solrotia.android.communicator.domain.blackbaud;

import com.solrotia.android.communicator.util.Skin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates calls to the FAF Participant Portal API.
 */
public final class FafParticipantApi {

    //
    // ---------- Direct API methods ----------
    //

    private static String httpGet(final String url) throws IOException {
        // A new client, with HTTP/1.1 forced, is built on every call, so no connection or cookie
        // state carries over between calls.
        HttpClient httpclient = null;
        {
            final HttpParams params = new BasicHttpParams();
            params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(params);
        }
        HttpGet httpget = null;
        {
            httpget = new HttpGet(url);
            httpget.setHeader("Accept", "application/json");
        }

        final HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        // A response with no body is reported as an IOException, which isLevel1TeamLeader catches
        // and treats as "not level 1".
        if (entity == null) {
            throw new IOException("FAIL: Empty JSON");
        }

        final InputStream inputStream = entity.getContent();

        //
        // Read the response body from the server
        //
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuffer stringBuffer = new StringBuffer();
        String line = null;

        // readLine drops the line breaks, so the lines are joined with nothing between them. JSON
        // parsing does not depend on them.
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }

        reader.close();

        return stringBuffer.toString();
    }

    private static JSONArray httpPost(final String url, final JSONObject jsonData) throws IOException, JSONException {
        //
        // Normalize the HTTP protocol to version 1.1
        //
        final HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        final HttpClient httpclient = new DefaultHttpClient(params);

        //
        // Configure the HTTP POST request to expect a JSON response.
        //
        final HttpPost request = new HttpPost(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
        final StringEntity jsonPostData = new StringEntity(jsonData.toString());
        request.setEntity(jsonPostData);

        //
        // Send the HTTP POST request and make sure we got a 200 response from the server.
        //
        final HttpResponse response = httpclient.execute(request);
        final int statusCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 is raised as an IOException before the body is read.
        // getPastParticipantEmails then falls back to an empty result.
        if (statusCode != HttpStatus.SC_OK) {
            throw new IOException("FAIL: non 200 response");
        }

        final HttpEntity responseEntity = response.getEntity();
        if (responseEntity == null) {
            throw new IOException("FAIL: Empty JSON");
        }
        final InputStream inputStream = responseEntity.getContent();

        //
        // Read the response from the server and parse it as a JSONArray
        //
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuffer stringBuffer = new StringBuffer();
        String line = null;

        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }

        reader.close();

        // The body must be a top-level JSON array. An object or malformed text throws
        // JSONException to the caller.
        return new JSONArray(stringBuffer.toString());
    }

    /**
     * Fetches the "level" of the specified team leader.
     * 
     * @param memberID The member ID of the team leader to look up
     * @return true if and only if the member ID corresponds to a
     *         level 1 team leader
     */
    public static boolean isLevel1TeamLeader(final int memberID) {
        // Every failure path returns false, so callers cannot tell "not level 1" apart from
        // "lookup failed".
        boolean theAnswer = false;
        // The member ID is appended directly to the configured URL, e.g. a base ending in "id="
        // with 42 gives "id=42".
        final String theUrlString = Skin.getLevelOneTeamLeaderUrl() + memberID;

        JSONObject theResult;
        try {
            theResult = new JSONObject(httpGet(theUrlString));
        }
        catch (final Exception theError) {
            theError.printStackTrace();
            return theAnswer;
        }
        // The data is read only when an "error" key is present and its value is JSON null. A
        // missing key or any non-null error means false.
        if (!theResult.has("error") || !theResult.isNull("error")) {
            return theAnswer;
        }

        try {
            // Only the exact string "Level 1" counts. A missing "data" or status field leaves the
            // answer false.
            theAnswer = theResult.getJSONObject("data").getString("team_leader_status").equals("Level 1");
        }
        catch (final JSONException ignore) {}

        return theAnswer;
    }

    /**
     * Fetches the past participants linked with a given event, using the
     * participant's FAF Participant Portal credentials.
     * 
     * @param username FAF Participant Portal user name
     * @param password FAF Participant Portal password
     * @param eventId The active FAF event ID as a string
     * @return the distinct entries of the response, or an empty array if it
     *         could not be read
     */
    public static String[] getPastParticipantEmails(final String username, final String password, final String eventId) {
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("username", username);
            requestBody.put("password", password);
            requestBody.put("event_id", eventId);
        }
        catch (final Exception theException) { /* pass */}

        // Starting from an empty array means a failed POST yields a zero-length result rather than
        // null.
        JSONArray theResponse = new JSONArray();
        try {
            theResponse = httpPost("https://widgets.service.example/faf_past_participants/", requestBody);
        }
        catch (final Exception theException) {
            theException.printStackTrace();
        }

        try {
            final int theCount = theResponse.length();
            // The set drops duplicate entries, and the returned order is not the response order.
            final Set<String> theSet = new HashSet<String>(theCount);
            for (int i = 0; i < theCount; i++) {
                theSet.add(theResponse.getString(i));
            }

            return theSet.toArray(new String[theSet.size()]);
        }
        catch (final Exception theException) {
            theException.printStackTrace();
            return new String[0];
        }
    }

}
