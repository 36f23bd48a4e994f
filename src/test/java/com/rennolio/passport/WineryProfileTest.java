/*
 * Tests of both winery profile screens and the screens they open: stamping and sharing a visit,
 * favourites, contact links, the map, and the journal-or-certify choice. The class also holds the
 * helpers the other test classes import statically. olive() resets the backend and sets the
 * signed-in user in HomeActivity's static fields. winery() fetches a winery from the backend,
 * stores its row in the local table and builds the 21-extra intent the screens expect. open()
 * builds and settles a screen; click() taps a view, settles, and returns whatever the tap started,
 * or null. Several tests repeat their checks on both profile classes in a loop.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.rennolio.backend.Backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Both winery profiles, and the screens they open: ShareVisit, the winery map, CertifyPassport. */
@RunWith(RobolectricTestRunner.class)
public class WineryProfileTest {

	/**
	 * The 21 extra keys a winery intent carries. Intents a screen forwards are checked against
	 * this count of 21.
	 */
	static final String[] W21 = "wid nm st1 city zip stid lat lon phn site eml feat auth logo fb tw info bnnr phto is_favorite is_visited"
			.split(" ");

	/** Olive (user 1, certified) signed in; the local database has the states. */
	static DataBaseHelper olive() throws Exception {
		// Restores the seed data, so each test starts with the same stamps, favourites and
		// journals.
		TestSupport.backend();
		DataBaseHelper db = TestSupport.database();
		// These statics outlive each screen, so a test can change them afterwards, for example to
		// the refused user "999".
		HomeActivity.id = "1";
		HomeActivity.isCertify = "1";
		return db;
	}

	/** The winery as the state list sends it: its row in the local table and its 21 extras. */
	static Intent winery(DataBaseHelper db, String wid) throws Exception {
		// Fetches the list for the same 5 that visited() passes to getAllWineries, then picks the
		// entry by wid.
		JSONArray wl = new UserFunctions().location_search(5, null, null).getJSONArray("wl");
		JSONObject w = null;
		// The last match wins; if no entry has the wid, w stays null and the next line throws
		// NullPointerException.
		for (int i = 0; i < wl.length(); i++)
			if (wl.getJSONObject(i).getString("wid").equals(wid)) w = wl.getJSONObject(i);
		// The argument order differs from the JSON's: st2 comes before city, and zip after stid.
		// The coordinates are narrowed to float.
		db.AddWinery(w.getInt("wid"), w.getString("nm"), w.getString("st1"), w.getString("st2"), w.getString("city"),
				w.getInt("stid"), w.getString("zip"), (float) w.getDouble("lat"), (float) w.getDouble("lon"),
				w.getInt("feat"), w.getInt("auth"), w.getString("logo"), w.getString("phn"), w.getString("site"),
				w.getString("eml"), w.getString("fb"), w.getString("tw"), w.getString("info"), w.getString("bnnr"),
				w.getString("phto"), w.getString("is_visited"), w.getString("is_favorite"));
		Intent in = new Intent();
		// Every extra is put as a string via getString, numeric fields included.
		for (String k : W21)
			in.putExtra(k, w.getString(k));
		return in;
	}

	static <T extends Activity> T open(Class<T> screen, Intent in) throws Exception {
		// setup() takes the activity through create, start and resume; settle then lets its
		// background loading finish.
		T a = Robolectric.buildActivity(screen, in).setup().get();
		TestSupport.settle();
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		TestSupport.settle();
		// Null when the click started nothing; several tests assert exactly that.
		return shadowOf(a).getNextStartedActivity();
	}

	static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads is_visited from the local table, or null if the winery is not in the list.
	 */
	static String visited(DataBaseHelper db, String wid) {
		for (GetterSetter w : db.getAllWineries(5))
			if (String.valueOf(w.getWId()).equals(wid))
				return w.getWisvisited();
		return null;
	}

	@Test
	public void stampSavesVisitShowsDateAndOpensShareVisit() throws Exception {
		DataBaseHelper db = olive();
		// Built in the screen's format, for example "Stamped: May 04, 2024".
		String today = "Stamped: " + new SimpleDateFormat("MMMM dd, yyyy").format(new Date());
		for (Class<? extends Activity> screen : new Class[] { WineryProfile.class, WineryAuthProfile.class }) {
			// Wineries 3 and 5 are unstamped in the seed data, so the stamped panel is hidden and
			// the stamp area can be tapped.
			String wid = screen == WineryProfile.class ? "3" : "5";
			Activity p = open(screen, winery(db, wid));
			assertEquals(View.GONE, p.findViewById(R.id.linear10).getVisibility());
			Intent share = click(p, R.id.linear33);
			// The stamp just made is the last one in user 1's backend list.
			assertEquals(wid, Backend.stamps("1").get(Backend.stamps("1").size() - 1).getString("wid"));
			assertEquals("1", visited(db, wid));
			assertEquals(today, text(p, R.id.dateTime));
			assertEquals(View.VISIBLE, p.findViewById(R.id.share).getVisibility());
			// After stamping, the stamp area no longer takes clicks.
			assertFalse(p.findViewById(R.id.linear33).isClickable());
			assertEquals(ShareVisit.class.getName(), share.getComponent().getClassName());
			assertEquals(wid, share.getStringExtra("wid"));
			assertEquals(21, share.getExtras().size());
		}
	}

	@Test
	public void openShowsWineryAndItsStampAndShareVisitSharesIt() throws Exception {
		DataBaseHelper db = olive();
		WineryAuthProfile p = open(WineryAuthProfile.class, winery(db, "1"));
		assertEquals("Pebblewick Vineyards", text(p, R.id.HeaderText));
		assertEquals("Sonoma, CA 95476", text(p, R.id.wcity));
		assertEquals("Small hillside estate growing Zinfandel and Syrah since 1978.\nTasting room open daily 10am to 5pm.",
				text(p, R.id.wDesc));
		assertNotNull(((BitmapDrawable) ((ImageView) p.findViewById(R.id.logo)).getDrawable()).getBitmap());
		// Winery 1 carries a seeded stamp, so its date shows, the stamp button is hidden and the
		// stamp image is visible.
		assertEquals("Stamped: May 04, 2024", text(p, R.id.dateTime));
		assertEquals(View.GONE, p.findViewById(R.id.linear33).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.stampImage).getVisibility());

		ShareVisit s = open(ShareVisit.class, click(p, R.id.share));
		assertEquals("Pebblewick Vineyards", text(s, R.id.wineryName));
		Intent chooser = click(s, R.id.share);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is built from the winery name and its city.
		assertEquals("I just stamped my Winery Passport at Pebblewick Vineyards, Sonoma.", send.getStringExtra(Intent.EXTRA_TEXT));
		click(s, R.id.close);
		assertTrue(s.isFinishing());

		WineryProfile w = open(WineryProfile.class, winery(db, "2"));
		assertEquals("Stamped: September 14, 2024", text(w, R.id.dateTime));
		assertEquals("Healdsburg, CA 95448", text(w, R.id.city_name));
		assertEquals(View.VISIBLE, w.findViewById(R.id.phoneImage).getVisibility());
	}

	@Test
	public void favouriteTogglesOnAndOff() throws Exception {
		DataBaseHelper db = olive();
		for (Class<? extends Activity> screen : new Class[] { WineryProfile.class, WineryAuthProfile.class }) {
			String wid = screen == WineryProfile.class ? "3" : "5";
			Activity p = open(screen, winery(db, wid));
			// Each click toggles the backend favourite, the local favourite column and the star's
			// background, all three together.
			assertEquals(R.drawable.star2, background(p, R.id.star));
			click(p, R.id.star);
			assertTrue(Backend.favorites("1").contains(wid));
			assertEquals("1", db.getFavValueforWinery(Integer.parseInt(wid)));
			assertEquals(R.drawable.star2_selected, background(p, R.id.star));
			click(p, R.id.star);
			assertFalse(Backend.favorites("1").contains(wid));
			assertEquals("0", db.getFavValueforWinery(Integer.parseInt(wid)));
			assertEquals(R.drawable.star2, background(p, R.id.star));
		}
	}

	@Test
	public void linksCallMailAndOpenSites() throws Exception {
		DataBaseHelper db = olive();
		WineryAuthProfile p = open(WineryAuthProfile.class, winery(db, "1"));
		p.findViewById(R.id.phoneImage).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to place call to Pebblewick Vineyards?", shadowOf(call).getMessage().toString());
		// Confirming the call dialog starts ACTION_CALL with tel: followed by the phone number as
		// stored.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:(707) 555-0141", dial.getDataString());
		// The mail intent arrives wrapped in a chooser, so its recipient is read from
		// EXTRA_INTENT.
		Intent mail = ((Intent) click(p, R.id.emailImage).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("visit@pebblewick.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://pebblewick.example", click(p, R.id.webImage).getDataString());
		assertEquals("https://facebook.example/pebblewick", click(p, R.id.fbImage).getDataString());
		assertEquals("https://twitter.example/pebblewick", click(p, R.id.twImage).getDataString());

		WineryProfile w = open(WineryProfile.class, winery(db, "3"));
		// Report mails the support address, with the winery name as the subject.
		mail = ((Intent) click(w, R.id.report).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Sorrel Knoll Cellars", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The plain profile of a winery with coordinates, phone and site shows its three icons.
		for (int id : new int[] { R.id.mapImage, R.id.phoneImage, R.id.webImage })
			assertEquals(View.VISIBLE, w.findViewById(id).getVisibility());
		Intent map = click(w, R.id.mapImage);
		assertEquals(ShowMapForWineries.class.getName(), map.getComponent().getClassName());
		// The address joins street, city, state code and zip.
		assertEquals("3120 Arnica Ln, Glen Ellen, CA 95442", map.getStringExtra("Address"));
		w.findViewById(R.id.phoneImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("tel:(707) 555-0143", shadowOf(w).getNextStartedActivity().getDataString());
		assertEquals("http://sorrelknoll.example", click(w, R.id.webImage).getDataString());
	}

	@Test
	public void mapShowsTheWineryCentred() throws Exception {
		DataBaseHelper db = olive();
		Intent in = click(open(WineryAuthProfile.class, winery(db, "1")), R.id.mapImage);
		assertEquals(ShowMapForAuthWineries.class.getName(), in.getComponent().getClassName());
		// The auth map screen can be held as ShowMapForWineries, so it is a subclass of it. Its
		// single marker is titled with the address and the camera is centred on the winery.
		ShowMapForWineries m = open(ShowMapForAuthWineries.class, in);
		GoogleMap map = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map1)).getMap();
		Marker marker = map.markers.get(0);
		assertEquals(1, map.markers.size());
		assertEquals("1410 Lovall Bend Rd, Sonoma, CA 95476", marker.getTitle());
		assertEquals(38.3102, marker.position.latitude, 1e-9);
		assertEquals(-122.4368, map.cameraPosition.target.longitude, 1e-9);

		in = click(open(WineryProfile.class, winery(db, "3")), R.id.layout22);
		// On the plain profile, layout22 opens the map too.
		assertEquals(ShowMapForWineries.class.getName(), in.getComponent().getClassName());
		map = ((SupportMapFragment) open(ShowMapForWineries.class, in).getSupportFragmentManager().findFragmentById(R.id.map1)).getMap();
		assertEquals(38.3668, map.markers.get(0).position.latitude, 1e-9);
	}

	@Test
	public void journalOpensWhenCertifiedElseCertifyPassport() throws Exception {
		DataBaseHelper db = olive();
		for (Class<? extends Activity> screen : new Class[] { WineryProfile.class, WineryAuthProfile.class }) {
			// Reset each round because the second half of the loop sets it to "0".
			HomeActivity.isCertify = "1";
			Activity p = open(screen, winery(db, "1"));
			Intent journal = click(p, R.id.journal_button);
			assertEquals(WineriesJournal.class.getName(), journal.getComponent().getClassName());
			assertEquals("Pebblewick Vineyards", journal.getStringExtra("nm"));
			// Certified, the journal opens with the winery extras and the profile finishes. Not
			// certified, CertifyPassport opens with the 21 extras and the profile stays.
			assertTrue(p.isFinishing());

			HomeActivity.isCertify = "0";
			p = open(screen, winery(db, "1"));
			Intent certify = click(p, R.id.journal_button);
			assertEquals(CertifyPassport.class.getName(), certify.getComponent().getClassName());
			assertEquals(21, certify.getExtras().size());
			assertFalse(p.isFinishing());
		}
		// Null counts as not certified and leads to CertifyPassport.
		HomeActivity.isCertify = null; // the home screen could not ask the server (offline start)
		Intent certify = click(open(WineryProfile.class, winery(db, "1")), R.id.journal_button);
		assertEquals(CertifyPassport.class.getName(), certify.getComponent().getClassName());
		CertifyPassport c = open(CertifyPassport.class, winery(db, "1"));
		// Certify opens MyPassport carrying wid and nm. Maybe-later sets RESULT_OK and finishes.
		Intent passport = click(c, R.id.certify_Btn);
		assertEquals(MyPassport.class.getName(), passport.getComponent().getClassName());
		assertEquals("1", passport.getStringExtra("wid"));
		assertEquals("Pebblewick Vineyards", passport.getStringExtra("nm"));
		click(c, R.id.maybelater_Btn);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());
	}

	@Test
	public void refusedOrOfflineStampAndFavouriteChangeNothing() throws Exception {
		DataBaseHelper db = olive();
		// For refused user 999 the star stays off with no progress dialog left, and the stamp area
		// stays visible. The local visited flag stays "0" and no share screen starts.
		HomeActivity.id = "999";
		WineryAuthProfile a = open(WineryAuthProfile.class, winery(db, "5"));
		click(a, R.id.star);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.star2, background(a, R.id.star));
		Intent share = click(a, R.id.linear33);
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear33).getVisibility());
		assertEquals("0", visited(db, "5"));
		assertNull(share);

		HomeActivity.id = "1";
		// Offline, the header keeps "Winery" instead of the winery name, and stamp and star start
		// nothing. User 1 keeps the seeded 3 stamps and gains no favourite.
		TestSupport.offline();
		WineryProfile p = open(WineryProfile.class, winery(db, "3"));
		assertEquals("No Connection ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Winery", text(p, R.id.HeaderText));
		assertNull(click(p, R.id.linear33));
		assertNull(click(p, R.id.star));
		assertEquals(3, Backend.stamps("1").size());
		assertFalse(Backend.favorites("1").contains("3"));
	}
}
