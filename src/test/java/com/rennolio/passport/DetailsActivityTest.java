/*
 * Drives the details tab through the pages it opens. Each page is built from the intent the
 * previous screen started, so extras pass along as they would on a device. The bottom bar buttons
 * start their tab with FLAG_ACTIVITY_CLEAR_TOP and finish the current screen. The page buttons
 * leave the details tab running. The More apps page fills its list from the backend, loads each
 * logo later and opens a tapped app with an ACTION_VIEW intent. Offline, the list is never given
 * an adapter.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The details tab and the pages it opens: About us and More apps. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	/**
	 * Clicks the view, asserts which activity was started, then builds that activity from the same
	 * intent.
	 */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** A bar button opens its tab on top of a cleared stack and closes the screen. */
	private static void leaves(Activity screen, int button, Class<?> tab) {
		screen.findViewById(button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(tab.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tabOpensAboutUsAndTheBarsLeadToHomeAndPassport() throws Exception {
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		AboutUs about = open(details, R.id.about_us, AboutUs.class);
		// Opening a page keeps the details tab alive, unlike the bar buttons checked in leaves.
		assertFalse(details.isFinishing());
		// The third bar button is the details tab itself, so on About us it starts nothing.
		about.findViewById(R.id.thirdBtn).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		leaves(about, R.id.firstBtn, HomeActivity.class);
		// A fresh About us is opened because the previous one is finishing after leaves.
		leaves(open(details, R.id.about_us, AboutUs.class), R.id.secondBtn, MyPassport.class);
		leaves(details, R.id.firstBtn, HomeActivity.class);
		// A new DetailsActivity is needed because the earlier one finished when its first bar
		// button was checked.
		leaves(Robolectric.buildActivity(DetailsActivity.class).setup().get(), R.id.secondBtn,
				MyPassport.class);
	}

	@Test
	public void moreAppsListsTheAppsWithLogosAndOpensTheTappedOne() throws Exception {
		TestSupport.backend();
		MoreApps more = open(Robolectric.buildActivity(DetailsActivity.class).setup().get(),
				R.id.more_apps, MoreApps.class);
		TestSupport.settle();
		ListView list = (ListView) more.findViewById(R.id.listview);
		// The backend reply holds two apps, so the adapter reports two rows.
		assertEquals(2, list.getCount());
		// Laying out the rows is needed before getChildAt(0) can return a view.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("Brew Passport", ((TextView) row.findViewById(R.id.HeaderText)).getText().toString());
		assertEquals("Stamp your way through local breweries",
				((TextView) row.findViewById(R.id.smallText)).getText().toString());
		ImageView logo = (ImageView) row.findViewById(R.id.appImg);
		// The logo arrives later than the text. The loop settles up to 50 times until the bitmap
		// is set, then expects a width of 96.
		for (int i = 0; i < 50 && ((BitmapDrawable) logo.getDrawable()).getBitmap() == null; i++) {
			TestSupport.settle();
		}
		assertEquals(96, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		// Tapping row 1 opens that app's store page through an ACTION_VIEW intent rather than an
		// activity of this app.
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.example.orchardtrail", view.getDataString());

		// Offline the list is not fetched and stays empty.
		TestSupport.offline();
		// A MoreApps built while offline never receives an adapter, so getAdapter is null, not an
		// empty list.
		more = Robolectric.buildActivity(MoreApps.class).setup().get();
		TestSupport.settle();
		assertNull(((ListView) more.findViewById(R.id.listview)).getAdapter());
	}
}
