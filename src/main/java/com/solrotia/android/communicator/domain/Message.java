/*
 * A message about an event on one channel, for one purpose and one trigger. fillTemplate turns
 * template into body by replacing angle-bracket tokens with event links, names, amounts and app
 * store links from resources. Which link goes in depends on the channel and on whether the purpose
 * is RECRUIT. The nested enums map constants to their display or short text, and each fromString
 * looks them up ignoring case and returns null when nothing matches.
 */
package com.solrotia.android.communicator.domain;

import android.content.res.Resources;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.Skin;

import java.util.Date;
import java.util.regex.Matcher;

public final class Message
{
	public Channel channel;
	public String comment;
	public Purpose purpose;
	public Trigger trigger;
	public String template;
	public String body;
	public Integer order;
	public Boolean enabled;
	public Date fireDate;
	public String subject;
	public int id = -1;
	
	/**
	 * template stays null here and must be set before fillTemplate, which calls replaceAll on it.
	 */
	public Message(Channel channel, Purpose purpose, Trigger trigger)
	{
		this.channel = channel;
		this.purpose = purpose;
		this.trigger = trigger;
	}
	
	// Replace the variables in the template with specific info for this message
	public final void fillTemplate(Event ev)
	{
		// Taken first because the store link tokens at the end read string resources.
		Resources res = Skin.getContext().getResources();
		
		// Substitute template tokens with actual values
		if (purpose == Purpose.RECRUIT)
		{
			switch (channel)
			{
				case EMAIL:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.teamPageEmailUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageEmailUrl);
					break;
				// Facebook and LinkedIn bodies get both link tokens removed rather than filled.
				case FACEBOOK:
					body = template.replaceAll("<DONOR_URL>", "");
					body = body.replaceAll("<RECRUIT_URL>", "");
					break;
				case LINKEDIN:
					body = template.replaceAll("<DONOR_URL>", "");
					body = body.replaceAll("<RECRUIT_URL>", "");
					break;
				// SMS and PHONE share the same SMS page links.
				case SMS:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.teamPageSmsUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageSmsUrl);
					break;
				case PHONE:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.teamPageSmsUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageSmsUrl);
					break;
				case TWITTER:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.teamPageTwitterUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageTwitterUrl);
					break;
			}
		}
		else
		{
			switch (channel)
			{
				case EMAIL:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.personalPageEmailUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageEmailUrl);
					break;
				case FACEBOOK:
					body = template.replaceAll("<DONOR_URL>", "");
					body = body.replaceAll("<RECRUIT_URL>", "");
					break;
				case LINKEDIN:
					body = template.replaceAll("<DONOR_URL>", "");
					body = body.replaceAll("<RECRUIT_URL>", "");
					break;
				case SMS:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.personalPageSmsUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageSmsUrl);
					break;
				case PHONE:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.personalPageSmsUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageSmsUrl);
					break;
				case TWITTER:
					// Simple substitution
					body = template.replaceAll("<DONOR_URL>", ev.personalPageTwitterUrl);
					body = body.replaceAll("<RECRUIT_URL>", ev.teamPageTwitterUrl);
					break;
			}
		}
		
		// quoteReplacement keeps any '$' or '\' in the name literal, since replaceAll otherwise
		// reads them as group references.
		body = body.replaceAll("<EVENT_NAME>", Matcher.quoteReplacement(ev.eventName));
		body = body.replaceAll("<EVENT_DATE>", ev.getDateText());
		// Amounts are in cents and divided as integers: 12599 gives "$125", dropping the cents.
		// The escaped "\\$" puts a literal dollar sign in the replacement.
		body = body.replaceAll("<PERSONAL_GOAL>", "\\$" + ev.personalGoal / 100);
		body = body.replaceAll("<PERSONAL_RAISED>", "\\$" + ev.getPersonalTotalRaised() / 100);
		body = body.replaceAll("<PARTICIPANT_FULL_NAME>", Matcher.quoteReplacement(ev.participantName));
		
		// Splits the trimmed name on whitespace: "Ana Maria Cruz" gives first "Ana" and last
		// "Cruz", and a one-word name fills both tokens.
		String[] names = ev.participantName.trim().split("\\s");
		body = body.replaceAll("<PARTICIPANT_FIRST_NAME>", Matcher.quoteReplacement(names[0]));
		body = body.replaceAll("<PARTICIPANT_LAST_NAME>", Matcher.quoteReplacement(names[names.length-1]));
		body = body.replaceAll("<APPSTORE_URL>", res.getString(ResourceIds._APPLE_APP_STORE_URL));
		body = body.replaceAll("<PLAYSTORE_URL>", res.getString(ResourceIds._GOOGLE_PLAY_URL));		
	}
	
	/**
	 * The display text doubles as the lookup key, so fromString("text") returns SMS.
	 */
	public enum Channel
	{
		EMAIL("Email"),
		SMS("Text"),
		TWITTER("Twitter"),
		FACEBOOK("Facebook"),
		LINKEDIN("LinkedIn"),
		PHONE("Phone");
		
		private String text;
		
		private Channel(String text)
			{ this.text = text; }
		
		public static Channel fromString(String text)
		{
			for (Channel c : Channel.values())
				if (text.equalsIgnoreCase(c.text))
					return c;
			return null;
		}
		@Override public final String toString() { return this.text; }
	}
	
	/**
	 * fromString matches only the long label: "Recruit Team Members" returns RECRUIT, but
	 * "recruit", the short text from toShortString, returns null.
	 */
	public enum Purpose
	{
		REQUEST_DONATIONS("Request Donations", "request"),
		SEND_REMINDERS("Send Donation Reminders", "remind"),
		RECRUIT("Recruit Team Members", "recruit"),
		THANK("Send Thank You", "thank"),
		CONGRATULATE("Congratulate", "congratulate"),
		ENCOURAGE("Encourage", "encourage"),
		COPILOT("copilot", "copilot");
		
		private String text;
		private String shortText;
		
		Purpose(String text, String shortText)
		{
			this.text = text;
			this.shortText = shortText;
		}
		
		public static Purpose fromString(String text)
		{
			for (Purpose p : Purpose.values())
				if (text.equalsIgnoreCase(p.text))
					return p;
			return null;
		}
		
		public final String toShortString() { return this.shortText; }
		@Override public final String toString() { return this.text; }
	}
	
	/**
	 * fromString matches these codes ignoring case, so "TM30" returns TM30.
	 */
	public enum Trigger
	{
		NONE("none"),
		TM60("tm60"),
		TM45("tm45"),
		TM30("tm30"),
		TM15("tm15"),
		TM5("tm5"),
		TM1("tm1"),
		T0("t0"),
		TP1("tp1"),
		WEEKLY("weekly");
		
		private String text;
		
		private Trigger(String text)
			{ this.text = text; }
		
		public static Trigger fromString(String text)
		{
			for (Trigger t : Trigger.values())
				if (text.equalsIgnoreCase(t.text))
					return t;
			return null;
		}
		
		@Override public final String toString() { return this.text; }
	}
}
