/*
 * A thin wrapper over BoundlessClient for prize calls. getInstance(String) sets the shared
 * supporter id, and both methods then send their requests through that shared client.
 * getInstantPrizes turns every failure into an empty object, while updateInstantPrizes lets
 * IOException and JSONException reach the caller.
 */
package com.solrotia.android.communicator.domain.prizes;

import com.solrotia.android.communicator.domain.boundless.BoundlessClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the instant prizes (badges 142, 143, 144) kept by the Boundless fundraising service.
 */
public final class PrizeClient
{
	private static final PrizeClient instance = new PrizeClient();

	private PrizeClient()
	{
	}

	/**
	 * The client, acting from now on for the given supporter.
	 */
	public static PrizeClient getInstance(String supporterId)
	{
		// The return value is dropped. The call is made only to set the supporter id on the shared
		// client.
		BoundlessClient.getInstance(supporterId);
		return instance;
	}

	/**
	 * The team's prizes as {"prizes":{"<student id>_<badge id>":"<points>",...}}. On any failure
	 * the answer is an empty object.
	 */
	public JSONObject getInstantPrizes(String teamId, String eventId)
	{
		try
		{
			return BoundlessClient.getInstance().execute("GET", "teams/" + teamId + "/events/" + eventId + "/prizes", null);
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}

	/**
	 * Sets the student's earned prize badges to the given list.
	 */
	public JSONObject updateInstantPrizes(int studentId, List<Integer> badgeIds) throws IOException, JSONException
	{
		JSONObject payload = new JSONObject();
		payload.put("badge_ids", new JSONArray(badgeIds));
		return BoundlessClient.getInstance().execute("POST", "students/" + studentId + "/prizes", payload);
	}
}
