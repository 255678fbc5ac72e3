/*
 * Checks where the launcher sends the user according to how many events the DAO holds. No events
 * opens the login screen, one opens that event's dashboard with its row id as an extra, and
 * several open the event list. Events are written directly through the DAO, so no server is
 * involved, and each launch returns the first intent the launcher started.
 */
package com.solrotia.android.communicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import com.solrotia.android.communicator.activity.DashboardActivity;
import com.solrotia.android.communicator.activity.EventListActivity;
import com.solrotia.android.communicator.activity.LauncherActivity;
import com.solrotia.android.communicator.activity.UserLoginActivity;
import com.solrotia.android.communicator.database.DAO;
import com.solrotia.android.communicator.domain.blackbaud.FafEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher hands on by the number of stored events: none, one, several. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRoutingTest {

	/**
	 * Stores one of alice's events (stubs/server-data.json) as the login task does: built by FafAO from the
	 * account list, saved through the DAO; under the given row id, as a refresh re-saves it.
	 */
	static FafEvent storeEvent(int rowId, int campaignId) {
		Context context = RuntimeEnvironment.getApplication();
		FafEvent event = new FafEvent(3001, campaignId, 1001,
				"http://www.kintera.org/faf/home/default.asp?ievent=" + campaignId, "alice", "walk4hearts");
		// Setting rowId before saving makes the DAO store the event under that id, so the test
		// knows which id the dashboard intent must carry.
		event.rowId = rowId;
		new DAO(context).saveEvent(event, DAO.EventTypes.FAF);
		return event;
	}

	private static Intent launch() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// These tests read the started intent straight after setup, without idling the main
		// looper.
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void noEventsOpensLogin() {
		assertEquals(UserLoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void oneEventOpensItsDashboard() {
		FafEvent event = storeEvent(42, 4001);
		Intent next = launch();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		// The extra must hold 42, the row id given to storeEvent.
		assertEquals(event.rowId, next.getIntExtra(context.getString(R.string._EXTRA_EVENT_ID), -1));
	}

	@Test
	public void severalEventsOpenTheList() {
		// Two different row ids, so two rows are stored and neither replaces the other.
		storeEvent(1, 4001);
		storeEvent(2, 4002);
		assertEquals(EventListActivity.class.getName(), launch().getComponent().getClassName());
	}
}
