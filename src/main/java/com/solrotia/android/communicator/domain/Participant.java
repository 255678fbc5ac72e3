package com.solrotia.android.communicator.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Participant implements Comparable<Participant>
{
	public String firstName;
	public String lastName;
	public String supporterId;
	public String phone;
	public String personalGoal;
	public String amount;
	public String pendingDonationAmount;
	public String email;
	public int studentId;
	public int rank;
	public int id = -1;
	public List<EventAttribute> badges;
	public boolean captain;
	public Event event;
	public List<Integer> badgeIds;
	public String teamName;
	/**
	 * badges must not be null here, unlike in findBadge.
	 */
	public final int countBadges(ArrayList<String> badgeTypes, int flag)
	{
		int count = 0;
		for (EventAttribute badge : badges)
			if (badge.flag == flag)
				if (badgeTypes.contains(badge.type))
					count++;
		return count;
	}
	
	/**
	 * amount, and pendingDonationAmount when includePendingInDisplay is set, must be decimal text, or
	 * BigDecimal throws.
	 */
	public final BigDecimal getTotal()
	{
		BigDecimal total = new BigDecimal(amount);
		if (event.includePendingInDisplay)
			total = total.add(new BigDecimal(pendingDonationAmount));
		return total;
	}
	
	/**
	 * Matches on badgeId, not id.
	 */
	public final EventAttribute findBadge(int badgeId)
	{
		if (badges != null)
			for (EventAttribute badge : badges)
				if (badge.badgeId == badgeId)
					return badge;
		return null;
	}
	
	public final Boolean hasBadge(int badgeId)
	{
		return (findBadge(badgeId) != null);
	}
	
	public final String getFullName()
		{ return firstName + " " + lastName; }
	
	public final String getFirstName() { return firstName; }
	public final String getLastName() { return lastName; }
	public final List<EventAttribute> getBadges() { return badges; }
	
	/**
	 * Orders by teamName when both are set, then by total descending, then by last and first name.
	 * The total difference is truncated, so 10.50 against 10.25 gives 0 and falls to the name.
	 */
	@Override
	public final int compareTo(Participant p)
	{
		int res = 0;
		if (teamName != null && p.teamName != null)
		{
			res = teamName.compareTo(p.teamName);
			if (res != 0)
				return res;
		}
		res = p.getTotal().subtract(getTotal()).intValue();
		if (res == 0)
			res = (this.lastName + this.firstName).compareTo(p.lastName + p.firstName);
		return res;
	}
}
