/*
 * Builds JSON payloads for the student, donation and prize endpoints and POSTs them through
 * BoundlessClient.execute, so every call goes out under the supporter id last set there. Every
 * exception is swallowed and turned into an empty JSONObject, whether it comes from building the
 * payload, from the network, or from a status other than 200 or 201. Callers must therefore check
 * for the keys they expect rather than catch errors.
 */
package com.solrotia.android.communicator.domain.fundraising;

import com.solrotia.android.communicator.domain.boundless.BoundlessClient;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the offline donations and students of the Boundless fundraising service, acting for
 * the supporter the BoundlessClient acts for. Each call answers the service's JSON reply, or an
 * empty object when the call fails.
 */
public final class FundraisingClient
{
	private static FundraisingClient instance;

	public static FundraisingClient getInstance()
	{
		// The instance is created on first use. It holds no state of its own, so each call behaves
		// the same whichever instance runs it.
		if (instance == null)
			instance = new FundraisingClient();
		return instance;
	}

	/**
	 * Adds a student with an offline cash and check amount to the team. The reply carries "code"
	 * (201 when added), "message" and "students".
	 */
	public JSONObject addOfflineStudent(int teamId, int eventId, String firstName, String lastName, String grade,
			int eventType, String teacher, BigDecimal cash, BigDecimal checks, boolean coupon)
	{
		try
		{
			JSONObject payload = new JSONObject();
			payload.put("first_name", firstName);
			payload.put("last_name", lastName);
			payload.put("grade", grade);
			payload.put("event_type", eventType);
			payload.put("teacher", teacher);
			payload.put("cash", cash);
			payload.put("checks", checks);
			payload.put("coupon", coupon);
			// The path carries both ids; for example, teamId 7 and eventId 3 give
			// teams/7/events/3/students.
			return BoundlessClient.getInstance().execute("POST", "teams/" + teamId + "/events/" + eventId + "/students", payload);
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}

	/**
	 * Adds an offline cash and check amount to the student. The reply's "students" holds the
	 * student's new total_collected.
	 */
	public JSONObject addOfflineDonation(int studentId, BigDecimal cash, BigDecimal checks)
	{
		try
		{
			JSONObject payload = new JSONObject();
			payload.put("cash", cash);
			payload.put("checks", checks);
			return BoundlessClient.getInstance().execute("POST", "students/" + studentId + "/donations", payload);
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}

	/**
	 * Sets the student's earned prize badges to the given list.
	 */
	public JSONObject updateInstantPrizes(int studentId, List<Integer> badgeIds)
	{
		try
		{
			JSONObject payload = new JSONObject();
			// This sends the same request as PrizeClient.updateInstantPrizes, but a failure comes
			// back as an empty object instead of an exception.
			payload.put("badge_ids", new JSONArray(badgeIds));
			return BoundlessClient.getInstance().execute("POST", "students/" + studentId + "/prizes", payload);
		}
		catch (Exception e)
		{
			return new JSONObject();
		}
	}
}
