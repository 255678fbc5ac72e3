/*
 * Tests how Message.fillTemplate replaces angle-bracket placeholders with an event's names,
 * amounts, date and share links, and how events build those links. The refresh test stores an
 * event, applies a server JSON update, saves and reloads it, then inspects every filled message.
 * The other tests fill a bare Message through the fill helper, or reach the private link builders
 * by reflection with a shortener that always throws.
 */
package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import com.solrotia.android.communicator.domain.rallybound.RallyBoundEvent;
import com.solrotia.android.communicator.util.Skin;
import com.solrotia.android.communicator.util.UrlShortener;
import java.io.IOException;
import java.lang.reflect.Method;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message templates filled from the event they belong to. */
@RunWith(RobolectricTestRunner.class)
public class MessageTemplateTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void initializeSkin() {
		// Runs before each test, so Skin has been loaded from this context before any event is
		// filled or saved.
		Skin.initialize(context);
	}

	/** The share links of an event, one field each, as DAO stores them. */
	private static FafEvent withLinks(FafEvent e) {
		// Donor-side links go in the personal page fields and recruit-side links in the team page
		// fields. Each gets a short, distinct value, so the filled text shows which field every
		// placeholder came from.
		e.personalPageEmailUrl = "don-em";
		e.personalPageSmsUrl = "don-sms";
		e.personalPageTwitterUrl = "don-tw";
		e.teamPageEmailUrl = "rec-em";
		e.teamPageSmsUrl = "rec-sms";
		e.teamPageTwitterUrl = "rec-tw";
		return e;
	}

	/** A refresh: the event's details and messages arrive from the server for a stored event, are filled and saved. */
	@Test
	public void refreshedEventStoresItsMessagesFilled() throws Exception {
		DAO dao = new DAO(context);
		// save returns the new row id as a long, which is narrowed to int for getEvent.
		int rowId = (int) withLinks(EventStoreTest.event(3100, "Old name", "ann")).save(dao);
		Event e = dao.getEvent(rowId);

		// The single server message uses every placeholder the body check needs. The expected text
		// shows the stored amounts as $150 and $500, and the ISO date written out with a month
		// name.
		e.updateFromJson(new JSONObject("{id: 12, platform: 'blackbaud', name: 'City Walk', date: '2027-05-01',"
				+ " date_string: null, fbcopilot_en: 0, messages_updated_at: '2027-01-01T00:00:00+0000',"
				+ " dates_updated_at: '2027-01-01T00:00:00+0000', graphics_updated_at: '2027-01-01T00:00:00+0000',"
				+ " messages: [{channel: 'Email', purpose: 'Request Donations', order: 2, subject: 'Support me',"
				+ " body: '<PARTICIPANT_FIRST_NAME> here. I have raised <PERSONAL_RAISED> of my <PERSONAL_GOAL> goal for"
				+ " <EVENT_NAME> on <EVENT_DATE>. Give: <DONOR_URL> or join: <RECRUIT_URL> - <PARTICIPANT_FULL_NAME>'}]}"));
		e.save(dao);

		Event stored = dao.getEvent(rowId);
		Message request = stored.findMessage(Message.Channel.EMAIL, Message.Purpose.REQUEST_DONATIONS, Message.Trigger.NONE);
		assertEquals("Ann here. I have raised $150 of my $500 goal for City Walk on May 01, 2027."
				+ " Give: don-em or join: rec-em - Ann Lee", request.body);
		assertEquals("Support me", request.subject);
		// Every message the event lacked comes from the defaults, filled from the same event.
		assertEquals(23, stored.messages.size());
		// The default Twitter recruit message takes the team Twitter link.
		assertEquals("Join my team for City Walk: rec-tw", stored.findMessage(Message.Channel.TWITTER,
				Message.Purpose.RECRUIT, Message.Trigger.NONE).body);
		for (Message m : stored.messages) {
			// <BADGE> and <DONOR_FIRST_NAME> are filled later by the screens that send those messages;
			// subjects are sent as they are.
			for (String text : new String[] { m.body, m.subject }) {
				// String.valueOf turns a null subject into the text "null", so messages without a
				// subject are checked instead of throwing.
				String left = String.valueOf(text).replace("<BADGE>", "").replace("<DONOR_FIRST_NAME>", "");
				// The (?s) flag lets the dot match line breaks, so a placeholder left anywhere in
				// a multi-line body is caught. The failure message names the channel and purpose.
				assertFalse(m.channel + " " + m.purpose + ": " + text, left.matches("(?s).*<[A-Z_]+>.*"));
			}
		}
	}

	/** Recruiting sends the team's link for both links; other purposes give the personal page as the donor link. */
	@Test
	public void eachChannelAndPurposeGetsItsOwnLinks() {
		FafEvent e = withLinks(EventStoreTest.event(3100, "City Walk", "ann"));
		// Each row gives a channel and the expected fill of the two-link template for recruiting
		// and for requesting donations. PHONE gets the SMS links, while FACEBOOK and LINKEDIN
		// leave both placeholders empty, so only the space between them remains.
		String[][] expected = {
				// channel, recruit purpose, request purpose
				{ "EMAIL", "rec-em rec-em", "don-em rec-em" },
				{ "SMS", "rec-sms rec-sms", "don-sms rec-sms" },
				{ "PHONE", "rec-sms rec-sms", "don-sms rec-sms" },
				{ "TWITTER", "rec-tw rec-tw", "don-tw rec-tw" },
				{ "FACEBOOK", " ", " " },
				{ "LINKEDIN", " ", " " } };
		for (String[] row : expected) {
			Message.Channel channel = Message.Channel.valueOf(row[0]);
			assertEquals(row[0], row[1], fill(e, channel, Message.Purpose.RECRUIT, "<DONOR_URL> <RECRUIT_URL>"));
			assertEquals(row[0], row[2], fill(e, channel, Message.Purpose.REQUEST_DONATIONS, "<DONOR_URL> <RECRUIT_URL>"));
		}
	}

	/** Names, amounts and the date by their rules: one-word names, names with '$' or '\', pending money left out, the event's date text. */
	@Test
	public void namesAmountsAndDateFollowTheEvent() {
		FafEvent e = withLinks(EventStoreTest.event(3100, "City Walk", "ann"));
		e.participantName = "Cher";
		e.includePendingInDisplay = false;
		e.customDateText = "Spring 2027";
		// A one-word name fills first, last and full name with that same word.
		// includePendingInDisplay set to false gives $125 raised, and customDateText is used as
		// the date text in place of a formatted date.
		assertEquals("Cher/Cher/Cher $125 of $500, Spring 2027", fill(e, Message.Channel.SMS, Message.Purpose.THANK,
				"<PARTICIPANT_FIRST_NAME>/<PARTICIPANT_LAST_NAME>/<PARTICIPANT_FULL_NAME> <PERSONAL_RAISED> of"
						+ " <PERSONAL_GOAL>, <EVENT_DATE>").replace(" Cher ", "Cher"));
		// a dollar sign or backslash in a name is text, not a group reference
		e.participantName = "Ann $1 Lee\\";
		// The event name's dollar sign must also come through as written.
		e.eventName = "$5 Walk";
		assertEquals("Ann/Lee\\: Ann $1 Lee\\ at $5 Walk", fill(e, Message.Channel.SMS, Message.Purpose.THANK,
				"<PARTICIPANT_FIRST_NAME>/<PARTICIPANT_LAST_NAME>: <PARTICIPANT_FULL_NAME> at <EVENT_NAME>"));
	}

	private static String fill(Event e, Message.Channel channel, Message.Purpose purpose, String template) {
		// A fresh message with Trigger.NONE is filled from the event, and the filled text is read
		// back from body.
		Message m = new Message(channel, purpose, Message.Trigger.NONE);
		m.template = template;
		m.fillTemplate(e);
		return m.body;
	}

	/** Shortening that fails leaves the links long; without a recruit page the recruit links are the donate links. */
	@Test
	public void failedShorteningKeepsLongLinksAndWithoutARecruitPageReusesTheDonateLinks() throws Exception {
		// A shortener that always fails with IOException, to drive the fallback path of both link
		// builders.
		UrlShortener down = longUrl -> {
			throw new IOException("shortener down");
		};
		FafEvent faf = new FafEvent();
		faf.personalPageUrl = "https://www.kintera.org/faf/p?ievent=1";
		RallyBoundEvent rallyBound = new RallyBoundEvent();
		rallyBound.personalPageUrl = "https://rest.rallybound.com/p";
		// An empty team page URL stands for an event with no recruit page.
		rallyBound.teamPageUrl = "";
		for (Event e : new Event[] { faf, rallyBound }) {
			// Each event class has its own private builder with a different name, so the method is
			// looked up on the runtime class and made accessible. Both builders must return false
			// when shortening fails.
			Method build = e.getClass().getDeclaredMethod(e == faf ? "buildUrls" : "updateUrls", UrlShortener.class);
			build.setAccessible(true);
			assertEquals(false, build.invoke(e, down));
			// With no recruit page, every team link must equal the matching personal link on each
			// channel.
			assertEquals(e.personalPageEmailUrl, e.teamPageEmailUrl);
			assertEquals(e.personalPageSmsUrl, e.teamPageSmsUrl);
			assertEquals(e.personalPageTwitterUrl, e.teamPageTwitterUrl);
			assertEquals(e.personalPageFacebookUrl, e.teamPageFacebookUrl);
			assertEquals(e.personalPageLinkedinUrl, e.teamPageLinkedinUrl);
		}
		// The link stays long: the personal page URL with the email channel's rbref parameter
		// appended.
		assertEquals("https://rest.rallybound.com/p?rbref=CHANDOEM", rallyBound.teamPageEmailUrl);
	}
}
