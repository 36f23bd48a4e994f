/*
 * Tests the passport screen and the screens it opens under Robolectric, using the backend and
 * local database seeded by TestSupport. Each test opens an activity and calls TestSupport.settle
 * so loads started on open have finished. It then checks three things: the views, the static
 * fields other screens read (MyPassport.list, MyPassport.ratinglist, HomeActivity.id), and the
 * intents recorded by the activity's shadow. The helper next follows a recorded intent into a real
 * activity of the expected class, so screens are chained the way a user moves through them. Static
 * state therefore carries from screen to screen, and some tests clear it first.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** MyPassport, its badges page, the visits and the wish list, for the seed user Olive (id 1). */
@RunWith(RobolectricTestRunner.class)
public class MyPassportTest {

	/**
	 * Builds the activity through create, start and resume with the given intent (null for none),
	 * then settles. Anything loaded in the background on open is on screen before the asserts run.
	 */
	private MyPassport openPassport(Intent intent) throws Exception {
		MyPassport p = Robolectric.buildActivity(MyPassport.class, intent).setup().get();
		TestSupport.settle();
		return p;
	}

	/**
	 * Reseeds the backend and local database, then sets the static user id that MyPassport reads
	 * when it loads. Id "1" is the seed user the class comment names.
	 */
	private MyPassport olive() throws Exception {
		TestSupport.backend();
		TestSupport.database();
		HomeActivity.id = "1";
		return openPassport(null);
	}

	/**
	 * The cast fails the test with an exception if the id is missing or is not a text view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The id names the text view inside each row; the list itself is always R.id.listview. Each
	 * row is rendered fresh with getView(i, null, lv), so the result follows the adapter's current
	 * data order, including rows that would be off screen.
	 */
	private static List<String> rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(text(lv.getAdapter().getView(i, null, lv), id));
		return r;
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each recorded start is
	 * read once. The target is then built from that same intent, so its extras reach it as they
	 * would in the app.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, i).setup().get();
		TestSupport.settle();
		return a;
	}

	@Test
	public void passportShowsTheUserAndFillsWhatOthersRead() throws Exception {
		// list and ratinglist must be parallel: entry i in each carries the same wid. Only wid "1"
		// has a rating here ("4"), and the rest have an empty rating.
		MyPassport p = olive();
		assertEquals("Olive Hart", text(p, R.id.name));
		assertEquals("Sonoma, CA", text(p, R.id.cityState));
		assertEquals(View.VISIBLE, p.findViewById(R.id.stamp).getVisibility());
		assertEquals("3", text(p, R.id.text3));
		assertEquals("olive@example.com", MyPassport.email);
		assertEquals("Sonoma", MyPassport.city);
		assertEquals("3", MyPassport.statalltime);
		assertEquals(3, MyPassport.list.size());
		assertEquals(3, MyPassport.ratinglist.size());
		for (int i = 0; i < 3; i++) {
			String wid = MyPassport.list.get(i).get("wid");
			assertEquals(wid, MyPassport.ratinglist.get(i).get("wid"));
			assertEquals(wid.equals("1") ? "4" : "", MyPassport.ratinglist.get(i).get("rt"));
		}
		assertEquals("Ambervale Estate", MyPassport.list.get(1).get("wn"));
		assertEquals("Napa", MyPassport.list.get(1).get("wct"));
		assertEquals("CA", MyPassport.list.get(1).get("wst"));

		// Each click's intent is read at once, which consumes it, so the next assert sees the
		// following click's intent and not an older one.
		p.findViewById(R.id.friends_button).performClick();
		assertEquals(MyPassport_friends.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.edit).performClick();
		assertEquals(EditPassport.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// A fresh passport gives a shadow with no queued intents, so the badges click is the only
		// started-for-result intent to read.
		p = openPassport(null);
		p.findViewById(R.id.linear12).performClick();
		// The badges page is started for a result, so its intent comes from the for-result queue
		// and is reused to build two separate instances below.
		Intent badges = shadowOf(p).getNextStartedActivityForResult().intent;
		BadgetPreview b = Robolectric.buildActivity(BadgetPreview.class, badges).setup().get();
		// When opened from the passport, the badges page must not show the hint about badges shown
		// in the passport.
		assertFalse(shadowOf((View) b.findViewById(android.R.id.content)).innerText().contains("shown in your passport"));
		b.findViewById(R.id.cross).performClick();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		// A second instance is built because the first is already finishing after the cross, which
		// set RESULT_OK.
		b = Robolectric.buildActivity(BadgetPreview.class, badges).setup().get();
		b.findViewById(R.id.thirdBtn).performClick();
		assertEquals(DetailsActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());

		// The home button must set FLAG_ACTIVITY_CLEAR_TOP, tested bitwise because other flags may
		// also be set, and must finish the passport.
		p.findViewById(R.id.firstBtn).performClick();
		Intent home = shadowOf(p).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(p.isFinishing());
	}

	@Test
	public void certifyFromCertifyPassportCertifiesThePassport() throws Exception {
		// A newly signed-in user starts uncertified. Certifying must then reach three places: the
		// backend record, the static HomeActivity.isCertify and the local user row. The passport
		// opened next must show the stamp.
		TestSupport.backend();
		String id = TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		Intent w = new Intent().putExtra("wid", "3").putExtra("nm", "Sorrel Knoll Cellars");
		CertifyPassport c = Robolectric.buildActivity(CertifyPassport.class, w).setup().get();
		c.findViewById(R.id.certify_Btn).performClick();
		MyPassport p = next(c, MyPassport.class);

		assertEquals("1", Backend.user("ann@example.com").getString("is_certified"));
		assertEquals("1", HomeActivity.isCertify);
		assertEquals("1", new DataBaseHelper(TestSupport.app()).getUserDetail(id).get(0).getIsCertified());
		assertEquals(View.VISIBLE, p.findViewById(R.id.stamp).getVisibility());
	}

	@Test
	public void offlineOrRefusedPassportKeepsTheListsAndWarns() throws Exception {
		TestSupport.backend();
		TestSupport.database();
		// The static lists are cleared because an earlier test in the same process may have filled
		// them. With id "999" the passport shows an empty name and hides the stamp.
		MyPassport.list.clear();
		MyPassport.ratinglist.clear();
		HomeActivity.id = "999";
		MyPassport p = openPassport(null);
		assertEquals("", text(p, R.id.name));
		assertEquals(View.GONE, p.findViewById(R.id.stamp).getVisibility());

		// WineryVisits may open before any passport was loaded.
		p.findViewById(R.id.stats_button).performClick();
		WineryVisits v = next(p, WineryVisits.class);
		v.findViewById(R.id.rating_button).performClick();
		assertEquals(0, rows(v, R.id.nameText).size());

		// Offline, opening the passport with winery extras raises the no-connection dialog and
		// must still leave MyPassport.list non-null.
		TestSupport.offline();
		openPassport(new Intent().putExtra("wid", "3").putExtra("nm", "Sorrel Knoll Cellars"));
		assertEquals("No Connection ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNotNull(MyPassport.list);
	}

	@Test
	public void visitsSortByNameLocationAndRatingAndOpenTheProfile() throws Exception {
		// Rows start in name order. The location sort puts city names in the name text view. The
		// rating sort puts the row rated "4" first, then "No Rating", then a row with empty rating
		// text.
		MyPassport p = olive();
		p.findViewById(R.id.stats_button).performClick();
		WineryVisits v = next(p, WineryVisits.class);
		assertEquals("3", text(v, R.id.text3));
		assertEquals(List.of("Ambervale Estate", "Foxglove Terrace Winery", "Pebblewick Vineyards"), rows(v, R.id.nameText));
		assertEquals("Napa, CA", rows(v, R.id.locationText).get(0));

		v.findViewById(R.id.location_button).performClick();
		assertEquals(List.of("Healdsburg", "Napa", "Sonoma"), rows(v, R.id.nameText));

		v.findViewById(R.id.rating_button).performClick();
		assertEquals(List.of("Pebblewick Vineyards", "Foxglove Terrace Winery", "Ambervale Estate"), rows(v, R.id.nameText));
		assertEquals(List.of("4", "No Rating", ""), rows(v, R.id.text));
		ListView lv = (ListView) v.findViewById(R.id.listview);
		// After the rating sort, row 0 opens WineryAuthProfile for a result with wid and name
		// extras, while row 1 opens WineryProfile with a plain start. Each tap settles before its
		// intent is read.
		lv.performItemClick(null, 0, 0);
		TestSupport.settle();
		Intent auth = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(WineryAuthProfile.class.getName(), auth.getComponent().getClassName());
		assertEquals("1", auth.getStringExtra("wid"));
		assertEquals("Pebblewick Vineyards", auth.getStringExtra("nm"));

		lv.performItemClick(null, 1, 0);
		TestSupport.settle();
		Intent plain = shadowOf(v).getNextStartedActivity();
		assertEquals(WineryProfile.class.getName(), plain.getComponent().getClassName());
		assertEquals("2", plain.getStringExtra("wid"));

		// Back from the profile with OK: name order again, and a tap opens the row it shows.
		shadowOf(v).receiveResult(auth, Activity.RESULT_OK, new Intent());
		// After an OK result the list is back in name order and the name segment is highlighted.
		// Tapping row 0 then sends wid "4", proving the click follows the order shown and not the
		// earlier rating order.
		assertEquals(List.of("Ambervale Estate", "Foxglove Terrace Winery", "Pebblewick Vineyards"), rows(v, R.id.nameText));
		assertEquals(R.drawable.segment_button_left_on, WineryProfileTest.background(v, R.id.name_button));
		assertEquals(R.drawable.segment_button_right, WineryProfileTest.background(v, R.id.rating_button));
		lv.performItemClick(null, 0, 0);
		TestSupport.settle();
		assertEquals("4", shadowOf(v).getNextStartedActivityForResult().intent.getStringExtra("wid"));

		TestSupport.offline();
		// Once offline, a row tap shows the no-connection dialog in place of a profile.
		lv.performItemClick(null, 0, 0);
		assertEquals("No Connection ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void wishListShowsFavouritesOpensProfilesAndReloads() throws Exception {
		MyPassport p = olive();
		p.findViewById(R.id.wish_button).performClick();
		WishList w = next(p, WishList.class);
		// The wish list starts with one favourite, whose auth image is visible. Its tap opens
		// WineryAuthProfile with is_favorite "1".
		assertEquals(List.of("Ambervale Estate"), rows(w, R.id.nameText));
		ListView lv = (ListView) w.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.authImg).getVisibility());
		lv.performItemClick(null, 0, 0);
		Intent profile = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(WineryAuthProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("4", profile.getStringExtra("wid"));
		assertEquals("1", profile.getStringExtra("is_favorite"));

		// A favourite is added on the backend outside the screen, then an OK result is delivered.
		// The screen must reload to two rows, and the new second row opens WineryProfile.
		new UserFunctions().setFavourite("1", "2");
		shadowOf(w).receiveResult(profile, Activity.RESULT_OK, new Intent());
		TestSupport.settle();
		assertEquals(List.of("Ambervale Estate", "Foxglove Terrace Winery"), rows(w, R.id.nameText));
		lv.performItemClick(null, 1, 0);
		assertEquals(WineryProfile.class.getName(),
				shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());

		TestSupport.offline();
		// A new WishList built while offline shows the no-connection dialog during setup.
		Robolectric.buildActivity(WishList.class).setup();
		AlertDialog nc = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Connection ?", shadowOf(nc).getTitle().toString());
	}
}
