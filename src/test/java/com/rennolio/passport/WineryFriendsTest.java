/*
 * Tests of the screen that lists the friends who journaled a winery, reached through a profile's
 * friends button. It reuses olive, winery, open, click and text from WineryProfileTest, and the
 * star check from WineriesJournalTest. In the seed data only Marcus Reed, user 2, has journaled
 * winery 1; winery 3 has no friend journals. Each test checks the header stars for the average,
 * the list rows, and the empty-state text that replaces the list.
 */
package com.rennolio.passport;

import static com.rennolio.passport.WineriesJournalTest.rating;
import static com.rennolio.passport.WineryProfileTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** WineryFriends: the friends who journaled a winery, their ratings and the average. */
@RunWith(RobolectricTestRunner.class)
public class WineryFriendsTest {

	/**
	 * Returns null for a hidden field, so assertNull on a row means the adapter hid it because the
	 * value was empty.
	 */
	static String row(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	@Test
	public void friendsWhoJournaledAreListedWithTheirAverage() throws Exception {
		DataBaseHelper db = olive();
		// The friends button of winery 1's auth profile yields the intent the test opens next.
		Intent in = click(open(WineryAuthProfile.class, winery(db, "1")), R.id.friends_button);
		assertEquals(WineryFriends.class.getName(), in.getComponent().getClassName());
		WineryFriends f = open(WineryFriends.class, in);
		assertEquals("Pebblewick Vineyards", text(f, R.id.winery_name));
		// The empty-state text is gone when the list has rows.
		assertEquals(View.GONE, f.findViewById(R.id.text).getVisibility());
		// The average stars light up to the third and stop at the fourth, matching Marcus's single
		// rating of 3: his row shows rate3 and hides rate4.
		assertEquals(R.drawable.rating_on, rating(f, R.id.rate13));
		assertEquals(R.drawable.rating_off, rating(f, R.id.rate14));
		ListView list = (ListView) f.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View marcus = list.getAdapter().getView(0, null, list);
		assertEquals("Marcus Reed", row(marcus, R.id.name));
		assertEquals(View.VISIBLE, marcus.findViewById(R.id.rate3).getVisibility());
		assertEquals(View.GONE, marcus.findViewById(R.id.rate4).getVisibility());
		assertEquals("Red: Syrah", row(marcus, R.id.red));
		// Marcus has no white wine, so that row field is hidden.
		assertNull(row(marcus, R.id.white));
		assertEquals("Sparkling: Brut Rose", row(marcus, R.id.sparkkling));

		Intent details = click(f, R.id.details_button);
		assertEquals(WineryAuthProfile.class.getName(), details.getComponent().getClassName());
		// Details passes on the 21 winery extras.
		assertEquals(21, details.getExtras().size());
		// Set before reopening so the journal button goes to CertifyPassport instead of the
		// journal.
		HomeActivity.isCertify = "0";
		f = open(WineryFriends.class, in);
		assertEquals(CertifyPassport.class.getName(), click(f, R.id.journal_button).getComponent().getClassName());
	}

	@Test
	public void friendsWhoJournaledWithoutRatingAreListed() throws Exception {
		DataBaseHelper db = olive();
		// The test relies on a change to the returned journal object changing what the backend
		// serves. With an empty rating the friend is still listed and no average star is lit.
		Backend.journal("2", "1").put("rating", "");
		WineryFriends f = open(WineryFriends.class, click(open(WineryAuthProfile.class, winery(db, "1")), R.id.friends_button));
		assertEquals(View.GONE, f.findViewById(R.id.text).getVisibility());
		ListView list = (ListView) f.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Marcus Reed", row(list.getAdapter().getView(0, null, list), R.id.name));
		assertEquals(R.drawable.rating_off, rating(f, R.id.rate11));
	}

	@Test
	public void noFriendJournaledOrOfflineShowsNoList() throws Exception {
		// Winery 3 is opened through the plain profile, whose friends button leads to the same
		// screen.
		Intent in = click(open(WineryProfile.class, winery(olive(), "3")), R.id.friends_button);
		WineryFriends f = open(WineryFriends.class, in);
		assertEquals("No friends have journaled here", text(f, R.id.text));
		assertEquals(View.VISIBLE, f.findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.listView).getVisibility());
		// With no journals the average shows no lit star.
		assertEquals(R.drawable.rating_off, rating(f, R.id.rate11));

		// Offline, the screen shows the No Connection alert and its list never gets an adapter.
		TestSupport.offline();
		f = open(WineryFriends.class, in);
		assertEquals("No Connection ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(((ListView) f.findViewById(R.id.listView)).getAdapter());
	}
}
