/*
 * One shared client holds a supporter id that getInstance(String) sets and execute sends as a
 * header on every request. The order of calls therefore matters: a request made after another
 * caller switches the supporter goes out under the new id. execute builds a GET or a JSON POST
 * against the fixed base URL, checks the status, reads the whole body and parses it as one JSON
 * object. getStudentTotals is simply a GET through execute.
 */
package com.solrotia.android.communicator.domain.boundless;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the Boundless ("BN") fundraising service that keeps the students of a team, their
 * totals, prizes and offline donations. One client acts for the supporter last given to
 * getInstance; PrizeClient and FundraisingClient send their requests through it.
 */
public final class BoundlessClient
{
	private static final String baseUrl = "https://api.fundraiser.example/";
	private static final BoundlessClient instance = new BoundlessClient();
	private String supporterId;

	private BoundlessClient()
	{
	}

	/**
	 * The client, acting from now on for the given supporter.
	 */
	public static BoundlessClient getInstance(String supporterId)
	{
		// This overwrites the id for every later caller, including PrizeClient and
		// FundraisingClient, which use the no-argument getInstance.
		instance.supporterId = supporterId;
		return instance;
	}

	/**
	 * The client, acting for the supporter last given.
	 */
	public static BoundlessClient getInstance()
	{
		return instance;
	}

	/**
	 * The team's totals and its students:
	 * {"team":{"event_type","total_collected","total_students"},"students":[...]}.
	 */
	public JSONObject getStudentTotals(String teamId, String eventId) throws IOException, JSONException
	{
		return execute("GET", "teams/" + teamId + "/events/" + eventId + "/students", null);
	}

	/**
	 * Sends a request to the service for the supporter, a POST with the payload as its JSON body.
	 * Replies other than HTTP 200 or 201, or without a body, become an IOException.
	 */
	public JSONObject execute(String method, String resource, JSONObject payload) throws IOException, JSONException
	{
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// A new HTTP client is built for each call, so no connection or cookie state carries over
		// from one request to the next.
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response = null;
		HttpRequestBase request;

		// Any method string other than "POST", such as "DELETE", is sent as a GET, and the payload
		// is not used.
		if (method.equals("POST"))
		{
			HttpPost httpPost = new HttpPost(baseUrl + resource);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(new StringEntity(payload.toString(), "UTF-8"));
			request = httpPost;
		}
		else
		{
			request = new HttpGet(baseUrl + resource);
			request.setHeader("Accept", "application/json");
		}
		// Until a supporter has been set, the header is left off entirely rather than sent empty.
		if (supporterId != null)
			request.setHeader("X-Supporter-Id", supporterId);
		response = httpClient.execute(request);

		int status = response.getStatusLine().getStatusCode();
		// Both 200 and 201 count as success. Any other status, such as 404, throws before the body
		// is read.
		if (status != HttpStatus.SC_OK && status != HttpStatus.SC_CREATED)
			throw new IOException("FAIL: non 200 response (" + status + ") from " + resource);

		HttpEntity entity = response.getEntity();
		if (entity == null)
			throw new IOException("FAIL: Empty JSON");

		InputStream is = entity.getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuffer sb = new StringBuffer();
		// readLine drops the line breaks, which JSON parsing does not need. The bytes are decoded
		// with the platform default charset.
		while ((line = reader.readLine()) != null)
			sb.append(line);
		reader.close();

		// A body that is not a JSON object, such as a bare array, throws JSONException.
		return new JSONObject(sb.toString());
	}
}
