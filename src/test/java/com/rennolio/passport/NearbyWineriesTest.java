/*
 * Tests the nearby wineries list and the map of the same wineries against the seeded backend, with
 * a fixed location set through TestSupport.location. List tests check row texts, which profile
 * class a tap opens and with request code 1, that refresh reloads for a new fix, and that the map
 * button hands the current list to the map. Map tests read the GoogleMap's public fields (markers,
 * cameraPosition, infoWindowAdapter, onInfoWindowClickListener) to find markers and fire
 * info-window clicks directly. Each screen is also checked with no fix and offline.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** SearchWineries (the nearby list) and ShowMapActivity (the same wineries on the map). */
@RunWith(RobolectricTestRunner.class)
public class NearbyWineriesTest {

	/**
	 * Renders a fresh row for the position and reads one text view in it.
	 */
	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The map comes from the SupportMapFragment placed at R.id.map in the screen's layout.
	 */
	private static GoogleMap map(ShowMapActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Linear search by title; it returns null when no marker matches, so a wrong title fails the
	 * caller with a NullPointerException.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.markers) {
			if (m.getTitle().equals(title)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void nearbyListShowsDistancesOpensProfilesAndRefreshesWithNewFix() throws Exception {
		// Sign-in and a fix are set before building, so the list loads on create; this fix yields
		// seven rows.
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		TestSupport.location(38.2919, -122.4580);
		SearchWineries screen = Robolectric.buildActivity(SearchWineries.class).setup().get();
		TestSupport.settle();

		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Pebblewick Vineyards", rowText(list, 0, R.id.nameText));
		assertEquals("Sonoma", rowText(list, 0, R.id.locationText));
		assertEquals("1.7 mi", rowText(list, 0, R.id.distanceText));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.auth).getVisibility());
		assertEquals("Sorrel Knoll Cellars", rowText(list, 1, R.id.nameText));
		// Row 0 opens WineryAuthProfile for a result with request code 1 and passes wid and
		// latitude as string extras. Row 1 opens WineryProfile, also for a result.
		list.performItemClick(null, 0, 0);
		IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(WineryAuthProfile.class.getName(), auth.intent.getComponent().getClassName());
		assertEquals(1, auth.requestCode);
		assertEquals("1", auth.intent.getStringExtra("wid"));
		assertEquals("38.3102", auth.intent.getStringExtra("lat"));
		list.performItemClick(null, 1, 1);
		IntentForResult plain = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(WineryProfile.class.getName(), plain.intent.getComponent().getClassName());
		assertEquals("3", plain.intent.getStringExtra("wid"));

		// A new fix plus refresh reloads the same adapter, which then holds five rows with a
		// different first row.
		TestSupport.location(45.2500, -123.0500);
		screen.findViewById(R.id.refresh).performClick();
		TestSupport.settle();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Tessel & Finch", rowText(list, 0, R.id.nameText));

		// Older intents are cleared so the map button's intent is the next one read. Its "LIST"
		// extra carries the five refreshed entries.
		shadowOf(screen).clearNextStartedActivities();
		screen.findViewById(R.id.map_button).performClick();
		Intent toMap = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowMapActivity.class.getName(), toMap.getComponent().getClassName());
		assertEquals(5, ((java.util.List<?>) toMap.getSerializableExtra("LIST")).size());
	}

	@Test
	public void nearbyWithoutFixShowsMessageAndOfflineRefreshWarns() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		// No fix was set, so the list stays hidden and the placeholder layout's first child holds
		// the loading text.
		SearchWineries screen = Robolectric.buildActivity(SearchWineries.class).setup().get();
		TestSupport.settle();

		assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
		LinearLayout lin = (LinearLayout) screen.findViewById(R.id.lin);
		assertEquals("Loading nearby wineries (may take 1 min)", ((TextView) lin.getChildAt(0)).getText().toString());

		// Refresh while offline shows the no-connection dialog.
		TestSupport.offline();
		screen.findViewById(R.id.refresh).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
	}

	@Test
	public void mapMarksNearbyWineriesAroundFixAndInfoWindowOpensProfile() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		TestSupport.location(38.2919, -122.4580);
		ShowMapActivity screen = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
		TestSupport.settle();

		// The camera centres on the fix with seven markers placed. A red marker's info-window
		// click opens WineryAuthProfile for a result with code 1, passing wid and city extras.
		GoogleMap map = map(screen);
		assertEquals(7, map.markers.size());
		assertEquals(38.2919, map.cameraPosition.target.latitude, 1e-9);
		assertEquals(-122.4580, map.cameraPosition.target.longitude, 1e-9);
		Marker ambervale = marker(map, "Ambervale Estate");
		assertEquals(BitmapDescriptorFactory.HUE_RED, ambervale.icon.hue, 0);
		assertEquals(38.3235, ambervale.position.latitude, 1e-9);
		View window = map.infoWindowAdapter.getInfoContents(ambervale);
		assertEquals("Ambervale Estate", ((TextView) window.findViewById(R.id.textView)).getText().toString());
		map.onInfoWindowClickListener.onInfoWindowClick(ambervale);
		IntentForResult auth = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(WineryAuthProfile.class.getName(), auth.intent.getComponent().getClassName());
		assertEquals(1, auth.requestCode);
		assertEquals("4", auth.intent.getStringExtra("wid"));
		assertEquals("Napa", auth.intent.getStringExtra("city"));

		// A rose marker's info-window click opens WineryProfile instead.
		Marker thistledown = marker(map, "Thistledown Winery");
		assertEquals(BitmapDescriptorFactory.HUE_ROSE, thistledown.icon.hue, 0);
		map.infoWindowAdapter.getInfoContents(thistledown);
		map.onInfoWindowClickListener.onInfoWindowClick(thistledown);
		IntentForResult plain = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(WineryProfile.class.getName(), plain.intent.getComponent().getClassName());
		assertEquals("6", plain.intent.getStringExtra("wid"));
	}

	@Test
	public void mapWithoutFixHasNoMarkersAndOfflineWarns() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		// Without a fix there are no markers and no camera position.
		ShowMapActivity screen = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
		TestSupport.settle();
		assertTrue(map(screen).markers.isEmpty());
		assertNull(map(screen).cameraPosition);

		// Offline with a fix, the dialog shows and still no markers are placed.
		TestSupport.offline();
		TestSupport.location(38.2919, -122.4580);
		screen = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
		TestSupport.settle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
		assertTrue(map(screen).markers.isEmpty());
	}
}
