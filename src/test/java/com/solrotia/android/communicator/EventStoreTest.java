/*
 * Checks the local event store through DAO. A fully built FafEvent is saved with Event.save and
 * read back with getEvent, getAllEvents and queryEventsForList, the calls the screens use. The
 * tests cover the round trip of nested rows (messages, badges, team members with their earned
 * badges, donations) and a second save replacing rows instead of adding them. They also check that
 * two events keep their rows apart, that a failed save returns -1 and changes nothing, that a
 * version-28 database is upgraded in place, and that donations fetched by ConvioEventService and
 * RallyBoundClient are stored.
 */
package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.Donation;
import com.solrotia.android.communicator.domain.Event;
import com.solrotia.android.communicator.domain.EventAttribute;
import com.solrotia.android.communicator.domain.Message;
import com.solrotia.android.communicator.domain.Participant;
import com.solrotia.android.communicator.domain.EventService;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import com.solrotia.android.communicator.domain.convio.ConvioEventService;
import com.solrotia.android.communicator.domain.rallybound.RallyBoundClient;
import com.solrotia.android.communicator.util.Skin;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StandInServer;

/** An event stored with its messages, badges, team and donations, and read back as the screens read it. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

	/**
	 * The Robolectric application, whose database file is both the one DAO opens and the one the
	 * upgrade test edits directly.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** An FAF event as FafAO builds it after sign-in (money in cents), with one team member: the user. */
	static FafEvent event(int campaignId, String name, String username) {
		// The round trip reads these figures back as a 250000 team goal, 120000 raised by the
		// team, a 50000 personal goal and a 15000 personal total (12500 plus 2500), all in cents.
		FafEvent e = new FafEvent(campaignId, 501, "https://faf.example/p/501", 77, "Walkers",
				250000, 120000, "https://faf.example/t/77", 50000, 12500, 2500, true, "Ann Lee", 10, 4);
		e.accountId = 9;
		e.username = username;
		e.password = "secret";
		e.eventName = name;
		// A fixed instant, so the date compares exactly after storage. The two-event test gives
		// its second event a later one.
		e.startDate = new Date(1_800_000_000_000L);
		e.personalPageEmailUrl = "https://s.example/donate-em";
		e.teamPageEmailUrl = "https://s.example/recruit-em";
		e.personalPage.header = "My page";
		e.messages = new ArrayList<Message>(Arrays.asList(
				message(Message.Channel.EMAIL, Message.Purpose.REQUEST_DONATIONS, "Please give to " + name),
				message(Message.Channel.SMS, Message.Purpose.RECRUIT, "Join me in " + name)));
		e.badges = new ArrayList<EventAttribute>(Arrays.asList(badge(11, "Good Start"), badge(12, "Team Spirit")));
		Participant self = new Participant();
		// The only team member. The round trip gets this participant back from findSelf and
		// expects it to be the captain.
		self.supporterId = "501";
		self.firstName = "Ann";
		self.lastName = "Lee";
		// The member's amount is a decimal string, unlike the event's cent figures.
		self.amount = "125.00";
		self.captain = true;
		// Built from the first event badge (code 11) and marked earned with flag 1. The resave
		// test clears this flag to check that member badges are rewritten.
		EventAttribute earned = new EventAttribute(e.badges.get(0));
		earned.flag = 1;
		self.badges = new ArrayList<EventAttribute>(Arrays.asList(earned));
		e.teamMembers = new ArrayList<Participant>(Arrays.asList(self));
		// Amounts in cents: 2500 and 10000. The round trip expects them back in this order.
		e.donations = new ArrayList<Donation>(Arrays.asList(donation(9001, "Bob Ray", 2500),
				donation(9002, "Cy Dee", 10000)));
		return e;
	}

	private static Message message(Message.Channel channel, Message.Purpose purpose, String text) {
		// Trigger NONE matches the lookups the tests make with findMessage.
		Message m = new Message(channel, purpose, Message.Trigger.NONE);
		m.subject = "Subject";
		// Template and body hold the same text, so a later change to the body can be told apart
		// after a read-back.
		m.template = text;
		m.body = text;
		m.enabled = true;
		// Order is checked after the read-back as an Integer, so a stored 1 must come back boxed
		// and equal.
		m.order = 1;
		return m;
	}

	private static EventAttribute badge(int code, String label) {
		EventAttribute b = new EventAttribute();
		b.badgeId = code;
		b.name = label;
		b.description = label + " earned";
		b.altDescription = "I earned " + label;
		b.iconUrl = "https://img.example/" + code + ".png";
		// The type is a string code, kept as "1" for every badge here.
		b.type = "1";
		return b;
	}

	private static Donation donation(int paymentId, String donor, int amount) {
		Donation d = new Donation();
		d.paymentId = paymentId;
		d.donorName = donor;
		d.amount = amount;
		return d;
	}

	@Test
	public void savedEventReadsBackWithMessagesBadgesTeamAndDonations() {
		DAO dao = new DAO(context);
		// The row id of the new event, or -1 when the save fails, as the failure test shows.
		long rowId = event(3100, "City Walk", "ann").save(dao);
		assertNotEquals(-1, rowId);

		Cursor list = dao.queryEventsForList(false);
		assertTrue(list.moveToNext());
		assertEquals("City Walk", list.getString(list.getColumnIndex("name")));
		assertEquals(rowId, list.getLong(list.getColumnIndex("_id")));
		list.close();

		// getEvent takes an int, so the long row id is narrowed.
		Event e = dao.getEvent((int) rowId);
		assertTrue(e instanceof FafEvent);
		// The password is stored with the event and comes back unchanged, alongside the account
		// id.
		assertEquals("secret", ((FafEvent) e).password);
		assertEquals(9, ((FafEvent) e).accountId);
		assertEquals("City Walk", e.eventName);
		assertEquals(3100, e.campaignId);
		assertEquals(new Date(1_800_000_000_000L), e.startDate);
		assertEquals("Ann Lee", e.participantName);
		assertEquals(50000, e.personalGoal);
		assertEquals(15000, e.getPersonalTotalRaised());
		assertEquals(250000, e.teamGoal);
		assertEquals(120000, e.teamAmountRaised);
		assertEquals("https://s.example/donate-em", e.personalPageEmailUrl);
		assertEquals("https://s.example/recruit-em", e.teamPageEmailUrl);
		assertEquals("My page", e.personalPage.header);

		assertEquals(2, e.messages.size());
		Message request = e.findMessage(Message.Channel.EMAIL, Message.Purpose.REQUEST_DONATIONS, Message.Trigger.NONE);
		assertEquals("Please give to City Walk", request.body);
		assertEquals(Integer.valueOf(1), request.order);
		assertTrue(request.enabled);

		assertEquals(2, e.badges.size());
		EventAttribute goodStart = e.findBadge(11);
		assertEquals("Good Start", goodStart.name);
		assertEquals("https://img.example/11.png", goodStart.iconUrl);
		assertEquals("I earned Good Start", goodStart.altDescription);

		Participant self = e.findSelf();
		assertEquals("Ann", self.firstName);
		assertTrue(e.isTeamCaptain());
		assertEquals(1, self.badges.size());
		assertEquals("Good Start", self.badges.get(0).name);
		assertEquals(1, self.badges.get(0).flag);

		assertEquals(2, e.donations.size());
		assertEquals("Bob Ray", e.donations.get(0).donorName);
		assertEquals(10000, e.donations.get(1).amount);

		// getAllEvents sees the same single event, so the nested rows were not stored as extra
		// events.
		assertEquals(1, dao.getAllEvents().size());
	}

	/** The refresh path: an event read back, changed and saved again replaces its rows instead of adding to them. */
	@Test
	public void savingAReadBackEventAgainReplacesItsRows() {
		DAO dao = new DAO(context);
		int rowId = (int) event(3100, "City Walk", "ann").save(dao);

		Event e = dao.getEvent(rowId);
		e.personalAmountRaised = 20000;
		e.findMessage(Message.Channel.EMAIL, Message.Purpose.REQUEST_DONATIONS, Message.Trigger.NONE).body = "changed";
		e.teamMembers.get(0).badges.get(0).flag = 0;
		e.donations.add(donation(9003, "Di Eve", 500));
		// The same row id comes back, so the event row is updated in place rather than inserted
		// again.
		assertEquals(rowId, e.save(dao));

		List<Event> all = dao.getAllEvents();
		assertEquals(1, all.size());
		Event again = all.get(0);
		assertEquals(20000, again.personalAmountRaised);
		// Still two messages, not four, so the second save replaced the message rows instead of
		// appending copies.
		assertEquals(2, again.messages.size());
		assertEquals("changed", again.findMessage(Message.Channel.EMAIL, Message.Purpose.REQUEST_DONATIONS,
				Message.Trigger.NONE).body);
		assertEquals(2, again.badges.size());
		assertEquals(1, again.teamMembers.size());
		assertEquals(0, again.findSelf().badges.get(0).flag);
		// Three donations: the two stored first plus the one added before this save.
		assertEquals(3, again.donations.size());
	}

	/** Two events keep their own messages and donations; the list (analytics on) orders them by date before name. */
	@Test
	public void twoEventsKeepTheirOwnMessagesAndDonations() {
		DAO dao = new DAO(context);
		FafEvent second = event(4200, "Bike Ride", "ann");
		// Removing one message and one donation gives each event different counts (2 against 1),
		// so the read-back shows which rows belong to which event.
		second.messages.remove(1);
		second.donations.remove(1);
		// A later date than the first event's, so the date ordering puts the first event at the
		// top of the list.
		second.startDate = new Date(1_900_000_000_000L);
		long first = event(3100, "City Walk", "ann").save(dao);
		long other = second.save(dao);
		assertNotEquals(first, other);

		Cursor list = dao.queryEventsForList(true);
		assertEquals(2, list.getCount());
		assertTrue(list.moveToFirst());
		assertEquals("City Walk", list.getString(list.getColumnIndex("name")));
		list.close();

		List<Event> all = dao.getAllEvents();
		assertEquals(2, all.size());
		assertEquals(2, all.get(0).messages.size());
		assertEquals(2, all.get(0).donations.size());
		assertEquals("Bike Ride", all.get(1).eventName);
		assertEquals(1, all.get(1).messages.size());
		assertEquals(1, all.get(1).donations.size());
	}

	/** A save that fails part way returns -1 and leaves the stored event as it was. */
	@Test
	public void failedSaveReturnsMinusOneAndKeepsTheStoredEvent() {
		DAO dao = new DAO(context);
		int rowId = (int) event(3100, "City Walk", "ann").save(dao);

		Event e = dao.getEvent(rowId);
		e.eventName = "Renamed";
		// A message with no purpose, added after the rename, makes the save fail. Reading back
		// shows the rename was not kept either.
		e.messages.add(new Message(Message.Channel.EMAIL, null, Message.Trigger.NONE));
		assertEquals(-1, e.save(dao));

		Event stored = dao.getEvent(rowId);
		assertEquals("City Walk", stored.eventName);
		assertEquals(2, stored.messages.size());
	}

	/** A database left by the previous version (28) is upgraded when first opened and keeps its event. */
	@Test
	public void previousVersionDatabaseIsUpgradedAndKeepsItsEvent() {
		int rowId = (int) event(3100, "City Walk", "ann").save(new DAO(context));
		// Opened directly, without going through DAO, to turn the file into an older schema.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("application.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("ALTER TABLE Events DROP COLUMN teamLevel1Leader");
		old.execSQL("ALTER TABLE User_Team_Data DROP COLUMN teamName");
		// The two dropped columns and version 28 imitate a file from before those columns existed.
		// The next DAO open must run the upgrade that adds them back.
		old.setVersion(28);
		old.close();

		DAO dao = new DAO(context);
		Event e = dao.getEvent(rowId);
		assertEquals("City Walk", e.eventName);
		assertEquals(2, e.messages.size());
		// Setting the values stored in the re-added columns checks that the upgrade created them
		// and that save writes to them.
		e.isLevel1TeamLeader = true;
		e.findSelf().teamName = "Walkers";
		assertEquals(rowId, e.save(dao));
		Event again = dao.getEvent(rowId);
		assertTrue(again.isLevel1TeamLeader);
		assertEquals("Walkers", again.findSelf().teamName);
	}

	/** Convio and RallyBound donations, fetched as a refresh fetches them, are all stored (two each on the stand-in). */
	@Test
	public void everyFetchedDonationIsStored() throws Exception {
		StandInServer.start();
		// The services read their settings from the skin, so it is initialized before they are
		// built.
		Skin.initialize(context);
		DAO dao = new DAO(context);
		for (EventService service : new EventService[] { new ConvioEventService(context, "alice", "walk4hearts"),
				new RallyBoundClient("alice", "walk4hearts") }) {
			Event e = service.listEvents().get(0);
			e.fetchData(context);
			assertEquals(2, e.donations.size());
			int rowId = (int) e.save(dao);
			// The class name is the assertion message, so a failure names the service whose
			// donations were lost.
			assertEquals(e.getClass().getSimpleName(), 2, dao.getEvent(rowId).donations.size());
		}
	}
}
