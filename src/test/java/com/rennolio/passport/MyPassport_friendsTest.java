/*
 * Tests the passport friends screen: its friends list, finding Facebook friends and Twitter
 * followers, sending, accepting and declining requests, segment and bottom-bar navigation, and the
 * offline case. The acting user is switched through the static HomeActivity.id or
 * TestSupport.signIn, and a new screen is opened after each switch. Clicks go through click, which
 * settles so the backend call and list redraw are done before checks. Row helpers render each
 * adapter row and report hidden texts as null, so an assert shows exactly which action or state a
 * row offers. Requests and friendships are also checked on the Backend, not only on screen.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPassport_friendsTest {

	/**
	 * Builds and settles a fresh screen, so the list it loads on create is shown.
	 */
	private static MyPassport_friends open() throws Exception {
		MyPassport_friends screen = Robolectric.buildActivity(MyPassport_friends.class).setup().get();
		TestSupport.settle();
		return screen;
	}

	/**
	 * Settles after the click because segments and actions start loads whose results redraw the
	 * list.
	 */
	private static void click(MyPassport_friends screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		TestSupport.settle();
	}

	/**
	 * Renders row i from the adapter with no recycled view, so each call builds a new view.
	 */
	private static View row(MyPassport_friends screen, int i) {
		ListView lv = (ListView) screen.findViewById(R.id.listview);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The row's visible texts: header, name, the two action/state texts (null when hidden). */
	private static List<String> texts(View row) {
		List<String> l = new ArrayList<String>();
		for (int id : new int[] { R.id.header, R.id.name, R.id.inivitetext, R.id.inivitetext1 }) {
			TextView t = (TextView) row.findViewById(id);
			l.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : null);
		}
		return l;
	}

	/**
	 * The loop condition checks visibility first, so a hidden list is never read and returns an
	 * empty result just as zero rows do. Index 1 of texts is the name.
	 */
	private static List<String> names(MyPassport_friends screen) {
		ListView lv = (ListView) screen.findViewById(R.id.listview);
		List<String> l = new ArrayList<String>();
		for (int i = 0; lv.getVisibility() == View.VISIBLE && i < lv.getAdapter().getCount(); i++)
			l.add(texts(row(screen, i)).get(1));
		return l;
	}

	/**
	 * Returns null when the message view is hidden, so tests can tell "no message" apart from a
	 * shown one.
	 */
	private static String message(MyPassport_friends screen) {
		TextView t = (TextView) screen.findViewById(R.id.text3);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/**
	 * Registers through UserFunctions without any screen and returns the new id read from the
	 * reply's "user" object.
	 */
	private static String register(String name, String email) throws Exception {
		JSONObject r = new UserFunctions().registerUser(name, email, "secret", "Sonoma", 5, "1");
		return r.getJSONObject("user").getString("user_id");
	}

	@Test
	public void listsFriendsOrSaysThereAreNone() throws Exception {
		// Seed user 1 has one friend and no message. A newly signed-in user has none, so the list
		// is empty and the no-friends message shows.
		TestSupport.backend();
		HomeActivity.id = "1";
		MyPassport_friends screen = open();
		assertEquals(Arrays.asList("Marcus Reed"), names(screen));
		assertNull(message(screen));

		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		screen = open();
		assertEquals(Arrays.asList(), names(screen));
		assertEquals("You have no friends yet", message(screen));
	}

	@Test
	public void findsFacebookFriendsAndTwitterFollowersAndSendsRequests() throws Exception {
		TestSupport.backend();
		String ann = TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		MyPassport_friends screen = open();
		// With no social accounts saved, find has nothing to match and shows the none-found
		// message.
		click(screen, R.id.find_button);
		assertEquals("None of your Facebook friends or Twitter followers has a passport yet", message(screen));

		UserFunctions uf = new UserFunctions();
		// Once both accounts are saved, find returns one match per source. Each row carries its
		// source header, with Facebook before Twitter.
		uf.saveFBInfo(ann, "Ann Lee", "Sonoma", 5, "100010", "ann@example.com", "fbtoken");
		uf.saveTWInfo(ann, "Ann Lee", "Sonoma", 5, "300010", "twsecret", "twtoken");
		click(screen, R.id.find_button);
		assertEquals(Arrays.asList("Facebook Friends", "Olive Hart", "Add Friend", null), texts(row(screen, 0)));
		assertEquals(Arrays.asList("Twitter Followers", "Marcus Reed", "Add Friend", null), texts(row(screen, 1)));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.iconimage).getVisibility());

		// Tapping Add Friend records a request to "1" with source "fb" and shows a toast. The row
		// then hides the action and shows the sent state in the second text view.
		row(screen, 0).findViewById(R.id.inivitetext).performClick();
		TestSupport.settle();
		assertEquals("Friend request sent", ShadowToast.getTextOfLatestToast());
		JSONObject req = Backend.requests(ann).get(0);
		assertEquals(Arrays.asList("1", "fb"), Arrays.asList(req.getString("to"), req.getString("src")));
		assertEquals(Arrays.asList("Facebook Friends", "Olive Hart", null, "Request sent"), texts(row(screen, 0)));

		// Marcus asks first, while Ann's list still offers him: the server refuses hers.
		uf.addFrnd("2", ann, "tw");
		// The server's refusal still leaves the row marked as sent and shows the already-pending
		// toast.
		row(screen, 1).findViewById(R.id.inivitetext).performClick();
		TestSupport.settle();
		assertEquals("Friend request already pending", ShadowToast.getTextOfLatestToast());
		assertEquals("Request sent", texts(row(screen, 1)).get(3));

		// Olive sees Ann's request among those waiting for an answer.
		HomeActivity.id = "1";
		screen = open();
		// Pending rows have no header and offer Accept and Decline in the two action texts.
		click(screen, R.id.pending_button);
		assertEquals(Arrays.asList(null, "Ann Lee", "Accept", "Decline"), texts(row(screen, 0)));
	}

	@Test
	public void acceptsOrDeclinesPendingRequests() throws Exception {
		TestSupport.backend();
		// Two requests to user 1 are made directly, one per source, so the pending segment lists
		// both in that order.
		String ann = register("Ann Lee", "ann@example.com");
		String bob = register("Bob Stone", "bob@example.com");
		new UserFunctions().addFrnd(ann, "1", "fb");
		new UserFunctions().addFrnd(bob, "1", "tw");
		HomeActivity.id = "1";
		MyPassport_friends screen = open();
		click(screen, R.id.pending_button);
		assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), names(screen));

		// Accept, the first action text, makes the pair friends on the backend and drops the row.
		row(screen, 0).findViewById(R.id.inivitetext).performClick();
		TestSupport.settle();
		assertTrue(Backend.friends("1").contains(ann));
		assertEquals(Arrays.asList("Bob Stone"), names(screen));

		// Decline, the second action text, removes the request without a friendship. With no
		// requests left, the pending message shows.
		row(screen, 0).findViewById(R.id.inivitetext1).performClick();
		TestSupport.settle();
		assertFalse(Backend.friends("1").contains(bob));
		assertTrue(Backend.requests("1").isEmpty());
		assertEquals("No friend requests", message(screen));

		// The accepted user now follows the existing friend in the friends list.
		click(screen, R.id.frnds_button);
		assertEquals(Arrays.asList("Marcus Reed", "Ann Lee"), names(screen));
	}

	@Test
	public void passportSegmentsAndBottomBar() throws Exception {
		TestSupport.backend();
		HomeActivity.id = "1";
		MyPassport_friends screen = open();
		// The active segment's text is white, and the middle bottom button has no click listener
		// on this screen.
		assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.friends_button)).getCurrentTextColor());
		assertFalse(screen.findViewById(R.id.secondBtn).hasOnClickListeners());

		// Segments start other screens without finishing this one. Only the details segment, which
		// goes to MyPassport, sets CLEAR_TOP; the others must not.
		int[] ids = { R.id.details_button, R.id.stats_button, R.id.wish_button };
		Class<?>[] targets = { MyPassport.class, WineryVisits.class, WishList.class };
		for (int i = 0; i < ids.length; i++) {
			click(screen, ids[i]);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			assertEquals(i == 0, (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
		assertFalse(screen.isFinishing());

		// Each bottom-bar button sets CLEAR_TOP and finishes the screen, so a fresh screen is
		// opened for each button.
		ids = new int[] { R.id.firstBtn, R.id.thirdBtn };
		targets = new Class<?>[] { HomeActivity.class, DetailsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			screen = open();
			click(screen, ids[i]);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void withoutNetworkWarnsAndShowsNoList() throws Exception {
		// Offline on open, the dialog shows and the list never gets an adapter.
		TestSupport.offline();
		HomeActivity.id = "1";
		MyPassport_friends screen = open();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
		assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());

		// After the first dialog is dismissed, switching to pending raises a different dialog and
		// leaves the message hidden.
		alert.dismiss();
		click(screen, R.id.pending_button);
		assertNotSame(alert, ShadowDialog.getLatestDialog());
		assertNull(message(screen));
	}
}
