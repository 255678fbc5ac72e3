package com.solrotia.android.communicator.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Participant implements Comparable<Participant>
{
	public String firstName;
	public String lastName;
	public String title;
	public String email;
	public String city;
	public String amount;
	public String bonus;
	public String teamName;
	public int personalGoal;
	public int sequence;
	public int index = -1;
	public List<EventAttribute> attributes;
	public boolean captain;
	public Event event;
	public List<Integer> platformIds;
	public String sortKey;
	/**
	 * attributes must not be null here, unlike in findAttribute.
	 */
	public final int countAttributes(ArrayList<String> keys, int type)
	{
		int attrCnt = 0;
		for (EventAttribute att : attributes)
			if (att.type == type)
				if (keys.contains(att.key))
					attrCnt++;
		return attrCnt;
	}
	
	/**
	 * amount, and bonus when useBonus is set, must be decimal text, or BigDecimal throws.
	 */
	public final BigDecimal getTotal()
	{
		BigDecimal donation = new BigDecimal(amount);
		if (event.includePendingInDisplay)
			donation = donation.add(new BigDecimal(bonus));
		return donation;
	}
	
	/**
	 * Matches on code, not id.
	 */
	public final EventAttribute findAttribute(int attId)
	{
		if (attributes != null)
			for (EventAttribute att : attributes)
				if (att.code == attId)
					return att;
		return null;
	}
	
	public final Boolean hasAttribute(int attId)
	{
		return (findAttribute(attId) != null);
	}
	
	public final String getFullName()
		{ return firstName + " " + lastName; }
	
	public final String getFirstName() { return firstName; }
	public final String getLastName() { return lastName; }
	public final List<EventAttribute> getAttributes() { return attributes; }
	
	/**
	 * Orders by sortKey when both are set, then by total descending, then by last and first name.
	 * The total difference is truncated, so 10.50 against 10.25 gives 0 and falls to the name.
	 */
	@Override
	public final int compareTo(Participant p)
	{
		int res = 0;
		if (sortKey != null && p.sortKey != null)
		{
			res = sortKey.compareTo(p.sortKey);
			if (res != 0)
				return res;
		}
		res = p.getTotal().subtract(getTotal()).intValue();
		if (res == 0)
			res = (this.lastName + this.firstName).compareTo(p.lastName + p.firstName);
		return res;
	}
}
