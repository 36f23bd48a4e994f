/*
 * Covers the state list and the three ways of listing a state's wineries: by name, by city and by
 * zip. Screens are built from intents carrying STATE_ID, state_name and state_code, then settled
 * so synced rows are stored and shown. Rows are read through the adapter; tapping a row or its
 * ribbon opens a profile for a result with a request code that depends on the screen and the
 * winery. The result from a profile must update the row's favourite star. Offline, the screens
 * search the wineries already stored locally; if a state has none, they list nothing.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolio.backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** SearchByLocation (the states) and LocationSearch, LocationSearchCity, LocationSearchZip (a state's wineries). */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

	/**
	 * Settling after setup lets the backend sync finish before the caller reads rows.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.settle();
		return activity;
	}

	/**
	 * Puts the three extras each state screen reads: STATE_ID, state_name and state_code.
	 */
	private static Intent state(Class<?> screen, String id, String name, String code) {
		return new Intent(TestSupport.app(), screen).putExtra("STATE_ID", id).putExtra("state_name", name)
				.putExtra("state_code", code);
	}

	/** The text of view id in every row, in list order. */
	private static List<String> rows(Activity screen, int id) {
		// getView with a null convertView builds each row without a layout pass. A missing adapter
		// reads as an empty list.
		ListView list = (ListView) screen.findViewById(R.id.listview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * Each call builds a new row view, so two calls give separate views: one held from before a
	 * change and one drawn after it.
	 */
	private static View row(Activity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.autoText)).setText(text);
	}

	private static IntentForResult opened(Activity screen, Class<?> profile, String wid, int requestCode) {
		IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(profile.getName(), r.intent.getComponent().getClassName());
		assertEquals(wid, r.intent.getStringExtra("wid"));
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	/** Taps the row, makes its winery a favourite in the profile, comes back; the row shows the star, drawn again too. */
	private static void favouriteFromRow(Activity screen, int position, Class<? extends Activity> profile, String wid,
			int requestCode) throws Exception {
		// The tapped view is kept so the test can check that the row already on screen gets the
		// star. A second, redrawn row must show it too.
		View tapped = row(screen, position);
		((ListView) screen.findViewById(R.id.listview)).performItemClick(tapped, position, 0);
		IntentForResult opened = opened(screen, profile, wid, requestCode);
		Activity p = open(profile, opened.intent);
		p.findViewById(R.id.star).performClick();
		TestSupport.settle();
		p.onBackPressed();
		// The profile's own result code is passed back, so the list reacts to what the profile
		// reported.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(p).getResultCode(), new Intent());
		assertEquals(View.VISIBLE, tapped.findViewById(R.id.star).getVisibility());
		assertEquals(View.VISIBLE, row(screen, position).findViewById(R.id.star).getVisibility());
	}

	/** Ann signed in, California opened by name, then by city. */
	private static LocationSearchCity californiaByCity() throws Exception {
		// The city button finishes the name screen and starts the city screen for the same state.
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		LocationSearch byName = open(LocationSearch.class, state(LocationSearch.class, "5", "California", "CA"));
		byName.findViewById(R.id.city_button).performClick();
		assertTrue(byName.isFinishing());
		return open(LocationSearchCity.class, shadowOf(byName).getNextStartedActivity());
	}

	@Test
	public void statesFromLocalTableOpenTheStateSearch() throws Exception {
		TestSupport.backend();
		// The state list is read from the local table prepared here. Row 1, Oregon, starts the
		// name search with id "38" and code "OR".
		TestSupport.database();
		SearchByLocation screen = open(SearchByLocation.class, new Intent());

		assertEquals(List.of("California", "Oregon", "Washington"), rows(screen, R.id.textView));
		((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocationSearch.class.getName(), next.getComponent().getClassName());
		assertEquals("38", next.getStringExtra("STATE_ID"));
		assertEquals("Oregon", next.getStringExtra("state_name"));
		assertEquals("OR", next.getStringExtra("state_code"));
	}

	@Test
	public void byNameSyncsStateListsFiltersAndOpensProfiles() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		LocationSearch screen = open(LocationSearch.class, state(LocationSearch.class, "5", "California", "CA"));

		// Opening the screen stores all 7 California wineries locally. They are listed by name,
		// and the first row shows the index letter "A".
		assertEquals(7, new DataBaseHelper(TestSupport.app()).getAllWineries(5).size());
		assertEquals(List.of("Ambervale Estate", "Cinderleaf Cellars", "Foxglove Terrace Winery", "Pebblewick Vineyards",
				"Sorrel Knoll Cellars", "Thistledown Winery", "Wrenwood Cellars"), rows(screen, R.id.nameText));
		assertEquals("A", ((TextView) row(screen, 0).findViewById(R.id.text)).getText().toString());
		assertEquals("Foxglove Terrace Winery", ((TextView) screen.findViewById(R.id.wname)).getText().toString());
		// The ad is hidden while the state has wineries, and the banner opens the authorised
		// profile for winery "2" with request 21.
		assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
		screen.findViewById(R.id.layout).performClick();
		opened(screen, WineryAuthProfile.class, "2", 21);

		// Only one name matches "pe". Its ribbon is visible and opens the authorised profile with
		// request 2.
		type(screen, "pe");
		assertEquals(List.of("Pebblewick Vineyards"), rows(screen, R.id.nameText));
		View ribbon = row(screen, 0).findViewById(R.id.authImg);
		assertEquals(View.VISIBLE, ribbon.getVisibility());
		ribbon.performClick();
		IntentForResult profile = opened(screen, WineryAuthProfile.class, "1", 2);
		shadowOf(screen).receiveResult(profile.intent, Activity.RESULT_OK, new Intent());
		// Clearing the field brings back all 7 rows.
		screen.findViewById(R.id.clearable_button_clear).performClick();
		assertEquals(7, rows(screen, R.id.nameText).size());
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The profile class depends on the winery: row 0 (id "4") opens the authorised profile
		// with request 2, while row 2 (id "2") opens the plain profile with request 1.
		list.performItemClick(row(screen, 0), 0, 0);
		opened(screen, WineryAuthProfile.class, "4", 2);
		list.performItemClick(row(screen, 2), 2, 0);
		opened(screen, WineryProfile.class, "2", 1);
	}

	@Test
	public void cityAndZipListTheSyncedStateAndSwitchModes() throws Exception {
		LocationSearchCity byCity = californiaByCity();
		// The city screen lists rows by city. Typing "na" keeps only the Napa row, whose ribbon
		// uses request 22.
		assertEquals(List.of("Calistoga", "Glen Ellen", "Healdsburg", "Napa", "Sonoma", "St. Helena", "Yountville"),
				rows(byCity, R.id.locationText));
		assertEquals("Foxglove Terrace Winery", ((TextView) byCity.findViewById(R.id.wname)).getText().toString());
		type(byCity, "na");
		assertEquals(List.of("Ambervale Estate"), rows(byCity, R.id.nameText));
		row(byCity, 0).findViewById(R.id.authImg).performClick();
		IntentForResult profile = opened(byCity, WineryAuthProfile.class, "4", 22);
		shadowOf(byCity).receiveResult(profile.intent, Activity.RESULT_OK, new Intent());
		// An empty text restores the full list. Row 0, the Calistoga winery "6", opens the plain
		// profile with request 11.
		type(byCity, "");
		((ListView) byCity.findViewById(R.id.listview)).performItemClick(row(byCity, 0), 0, 0);
		opened(byCity, WineryProfile.class, "6", 11);
		byCity.findViewById(R.id.zip_button).performClick();

		LocationSearchZip byZip = open(LocationSearchZip.class, shadowOf(byCity).getNextStartedActivity());
		// The zip screen lists the same 7 wineries in its own order. Typing "9547" narrows them to
		// one, whose ribbon starts the profile for winery "1".
		assertEquals(List.of("Thistledown Winery", "Ambervale Estate", "Cinderleaf Cellars", "Wrenwood Cellars",
				"Sorrel Knoll Cellars", "Foxglove Terrace Winery", "Pebblewick Vineyards"), rows(byZip, R.id.nameText));
		type(byZip, "9547");
		assertEquals(List.of("Pebblewick Vineyards"), rows(byZip, R.id.nameText));
		row(byZip, 0).findViewById(R.id.authImg).performClick();
		Intent ribbon = shadowOf(byZip).getNextStartedActivity();
		assertEquals("1", ribbon.getStringExtra("wid"));
		// The name button switches back to the name search.
		byZip.findViewById(R.id.name_button).performClick();
		assertEquals(LocationSearch.class.getName(), shadowOf(byZip).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFromASearchResultShowsTheOpenedWineryOnItsRow() throws Exception {
		// Only the row view held from before the tap is checked here. Its star must change once
		// the profile's result is received.
		LocationSearchCity byCity = californiaByCity();
		type(byCity, "na");
		View tapped = row(byCity, 0);
		((ListView) byCity.findViewById(R.id.listview)).performItemClick(tapped, 0, 0);
		IntentForResult opened = opened(byCity, WineryAuthProfile.class, "4", 22);

		WineryAuthProfile profile = open(WineryAuthProfile.class, opened.intent);
		profile.findViewById(R.id.star).performClick();
		TestSupport.settle();
		profile.onBackPressed();
		shadowOf(byCity).receiveResult(opened.intent, shadowOf(profile).getResultCode(), new Intent());
		assertEquals(View.VISIBLE, tapped.findViewById(R.id.star).getVisibility());
	}

	@Test
	public void backFromAProfileKeepsTheNewFavouriteWhenRowsAreDrawnAgain() throws Exception {
		// Repeats the favourite round trip on the city, name and zip screens. On the zip screen
		// "9544" leaves two rows, and row 1 (winery "2") opens the plain profile with request 1.
		LocationSearchCity byCity = californiaByCity();
		favouriteFromRow(byCity, 0, WineryProfile.class, "6", 11);
		LocationSearch byName = open(LocationSearch.class, state(LocationSearch.class, "5", "California", "CA"));
		type(byName, "pe");
		favouriteFromRow(byName, 0, WineryAuthProfile.class, "1", 2);
		LocationSearchZip byZip = open(LocationSearchZip.class, state(LocationSearchZip.class, "5", "California", "CA"));
		type(byZip, "9544");
		assertEquals(List.of("Sorrel Knoll Cellars", "Foxglove Terrace Winery"), rows(byZip, R.id.nameText));
		favouriteFromRow(byZip, 1, WineryProfile.class, "2", 1);
	}

	@Test
	public void stateWithoutWineriesShowsAdAndOfflineSearchUsesLocalTable() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		// Washington (48) has no wineries, so the list is empty, the banner is hidden and the ad
		// is shown. The city screen is empty as well.
		LocationSearch washington = open(LocationSearch.class, state(LocationSearch.class, "48", "Washington", "WA"));
		assertEquals(0, rows(washington, R.id.nameText).size());
		assertEquals(View.GONE, washington.findViewById(R.id.layout).getVisibility());
		assertEquals(View.VISIBLE, washington.findViewById(R.id.adView).getVisibility());
		washington.findViewById(R.id.city_button).performClick();
		assertEquals(0, rows(open(LocationSearchCity.class, shadowOf(washington).getNextStartedActivity()),
				R.id.nameText).size());

		// This online visit stores Oregon's wineries locally, so the offline searches below have
		// rows to filter.
		open(LocationSearch.class, state(LocationSearch.class, "38", "Oregon", "OR"));
		TestSupport.offline();
		// Offline, the screen warns with the no-connection alert but still filters the stored
		// rows: "m" matches one name, and zip "9711" matches three wineries.
		LocationSearch byName = open(LocationSearch.class, state(LocationSearch.class, "38", "Oregon", "OR"));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
		type(byName, "m");
		assertEquals(List.of("Moss Gate Vineyards"), rows(byName, R.id.nameText));
		LocationSearchZip byZip = open(LocationSearchZip.class, state(LocationSearchZip.class, "38", "Oregon", "OR"));
		type(byZip, "9711");
		assertEquals(List.of("Hollowbrook Cellars", "Tessel & Finch", "Juniper Fold Wines"), rows(byZip, R.id.nameText));
	}

	@Test
	public void stateWithoutStoredRowsListsNothingWhenRefusedOrClearedOffline() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		List<Class<? extends Activity>> screens = List.of(LocationSearch.class, LocationSearchCity.class, LocationSearchZip.class);
		Backend.refuse("getWineriesList.php");
		for (Class<? extends Activity> screen : screens) {
			Activity refused = open(screen, state(screen, "38", "Oregon", "OR"));
			assertEquals(0, rows(refused, R.id.nameText).size());
			assertEquals(View.VISIBLE, refused.findViewById(R.id.adView).getVisibility());
		}
		TestSupport.offline();
		// Offline, with no stored rows for Oregon, typing and then clearing the field still lists
		// nothing on each screen.
		for (Class<? extends Activity> screen : screens) {
			Activity offline = open(screen, state(screen, "38", "Oregon", "OR"));
			type(offline, "x");
			offline.findViewById(R.id.clearable_button_clear).performClick();
			assertEquals(0, rows(offline, R.id.nameText).size());
		}
	}
}
