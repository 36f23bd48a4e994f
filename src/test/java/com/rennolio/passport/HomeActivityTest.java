/*
 * Drives HomeActivity after sign-in. Online with a location fix, the launch sets the certify flag
 * to "0" and shows a premium winery banner that opens that winery's profile for a result. The
 * search buttons open their screens, the map button passes the fix as LAT and LON, and the bar
 * buttons leave home. Offline with no fix, the screen warns, keeps the banner hidden and passes no
 * position.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Returns the activity started by the click, or null if none was started.
	 */
	private static Intent click(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void premiumBannerOpensItsWineryAndButtonsOpenTheSearches() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		// Cleared first so the test can show that the launch itself sets the value to "0".
		HomeActivity.isCertify = null;
		// The fix is passed on to the map as the strings "38.29" and "-122.45".
		TestSupport.location(38.29, -122.45);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle();

		assertEquals("0", HomeActivity.isCertify);
		View banner = home.findViewById(R.id.layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Ambervale Estate", ((TextView) home.findViewById(R.id.wname)).getText().toString());
		assertEquals("Napa", ((TextView) home.findViewById(R.id.wcity)).getText().toString());
		assertNotNull(((ImageView) home.findViewById(R.id.logo)).getDrawable());
		banner.performClick();
		IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(WineryAuthProfile.class.getName(), profile.intent.getComponent().getClassName());
		// The banner opens the authorised profile with request code 2, winery id "4" and auth "1".
		assertEquals(2, profile.requestCode);
		assertEquals("4", profile.intent.getStringExtra("wid"));
		assertEquals("Ambervale Estate", profile.intent.getStringExtra("nm"));
		assertEquals("1", profile.intent.getStringExtra("auth"));
		// Without this clear, the next read would return the profile intent instead of the
		// button's intent.
		shadowOf(home).clearNextStartedActivities();

		assertEquals(SearchWineries.class.getName(), click(home, R.id.nearby_btn).getComponent().getClassName());
		Intent map = click(home, R.id.map_btn);
		assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("38.29", map.getStringExtra("LAT"));
		assertEquals("-122.45", map.getStringExtra("LON"));
		assertEquals(SearchByLocation.class.getName(), click(home, R.id.location_btn).getComponent().getClassName());
		Intent passport = click(home, R.id.secondBtn);
		assertEquals(MyPassport.class.getName(), passport.getComponent().getClassName());
		// The passport tab clears the stack above it, and leaving home finishes it, as checked at
		// the end.
		assertTrue((passport.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(DetailsActivity.class.getName(), click(home, R.id.thirdBtn).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void offlineWithoutFixWarnsKeepsBannerHiddenAndSendsNoPosition() throws Exception {
		TestSupport.backend();
		TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		// This test sets no location fix, so the map intent carries no LAT or LON extras.
		TestSupport.offline();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle();

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
		assertEquals(View.GONE, home.findViewById(R.id.layout).getVisibility());
		Intent map = click(home, R.id.map_btn);
		assertNull(map.getStringExtra("LAT"));
		assertNull(map.getStringExtra("LON"));
	}
}
