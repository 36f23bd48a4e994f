/*
 * Starts the launcher activity of the app through Robolectric with the backend running, and prints
 * its class, title and visible texts. It then reads the activity that the first screen started,
 * builds it the same way and prints it too.
 */
package com.rennolio.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolio.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app from its launcher with the backend stand-in running, as a
 * phone would, and prints the screen it reaches and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The backend must run before any screen is built, so their network calls have a server to
		// reach.
		Backend.start();
		Intent launch = TestSupport.app().getPackageManager()
				.getLaunchIntentForPackage(TestSupport.app().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		show(screen);
		TestSupport.settle();
		// Waits 2.5 seconds of real time before reading the started activity; if nothing has
		// started by then, next is null and the next step throws.
		Thread.sleep(2500);
		Intent next = shadowOf(screen).getNextStartedActivity();
		show(Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get());
	}

	private static void show(Activity screen) throws Exception {
		TestSupport.settle();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " — " + screen.getTitle());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown()) {
			return;
		}
		// Buttons are TextViews, so their labels print too; a clickable image prints its content
		// description in brackets, such as "  [Sign in]".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ImageView && v.isClickable() && v.getContentDescription() != null) {
			System.out.println("  [" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
