/*
 * Checks the launch screen's two start-up paths. Offline, it leaves the database file in place
 * with an empty state table, stores a positive unique ID in the session, shows a "No Connection ?"
 * alert and then hands over to sign-in. Online, it fills the state table from the backend and
 * routes to sign-in or home depending on whether a session exists. The hand-off happens after a
 * delay, so both paths wait 2500 ms of real time before reading the next started activity.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.rennolio.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashBoardScreenTest {

	@Test
	public void offlineStartCopiesDatabaseWarnsAndOpensSignIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.offline();
		ActivityController<DashBoardScreen> c = Robolectric.buildActivity(DashBoardScreen.class).setup();
		DashBoardScreen screen = c.get();

		assertTrue(app.getDatabasePath("WineryPassportDB.sqlite").exists());
		assertEquals(0, new DataBaseHelper(app).getAllStates().size());
		// The static uniqueID must be set during setup and must equal the value the session now
		// returns, so both sides agree on the device ID.
		assertTrue(DashBoardScreen.uniqueID > 0);
		assertEquals(DashBoardScreen.uniqueID, new SessionManager(app).GetUID());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());

		// The sign-in intent is only checked after this real-time wait, because the hand-off is
		// delayed.
		Thread.sleep(2500);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Builds a new screen for each launch so the two routing cases in the online test are
	 * independent. Robolectric's getNextStartedActivity returns null if nothing was started, and
	 * the caller's getComponent would then fail.
	 */
	private Intent launchAndWait() throws Exception {
		DashBoardScreen screen = Robolectric.buildActivity(DashBoardScreen.class).setup().get();
		TestSupport.settle();
		Thread.sleep(2500);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void onlineStartSyncsStatesAndRoutesBySession() throws Exception {
		TestSupport.backend();
		Object subset = Backend.states().remove("subset"); // a reply may lack one of the three arrays
		Intent next = launchAndWait();
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		DataBaseHelper db = new DataBaseHelper(TestSupport.app());
		assertEquals(3, db.getAllStates().size());
		assertEquals("OR", db.getStateCode("38"));
		Backend.states().put("subset", subset);

		// With a session present the same start-up routes to home and publishes the signed-in id.
		// The count stays at 3, so syncing again adds no duplicate state rows.
		String id = TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		next = launchAndWait();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, DashBoardScreen.id);
		assertEquals(3, db.getAllStates().size());
	}
}
