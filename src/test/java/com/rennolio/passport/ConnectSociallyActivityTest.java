/*
 * Each test signs Ann in, clicks the like view on DetailsActivity to reach
 * ConnectSociallyActivity, then drives Facebook or Twitter linking. Outcomes are checked on the
 * button drawables, the latest toast, the user record in the backend and the "MyPref" preferences.
 * The Twitter tests also build Twittera from the intent it was started with, and feed its result
 * back by hand.
 */
package com.rennolio.passport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.rennolio.backend.Backend;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connect socially, opened from the details tab: linking Facebook, and Twitter through Twittera. */
@RunWith(RobolectricTestRunner.class)
public class ConnectSociallyActivityTest {

	/**
	 * Set by openFromDetails, and compared with the userId extra the details screen passes on.
	 */
	private String id;

	/** Signs Ann in and opens Connect socially from the details tab. */
	private ConnectSociallyActivity openFromDetails() throws Exception {
		TestSupport.backend();
		// The state is given as the number 5 and expected back as the extra "5".
		id = TestSupport.signIn("Ann Lee", "ann@example.com", "secret", "Sonoma", 5);
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		details.findViewById(R.id.like).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ConnectSociallyActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ConnectSociallyActivity.class, next).setup().get();
	}

	private static int image(Activity screen, int button) {
		// Gives back the resource id the button's drawable was loaded from, so each state is
		// checked against an R.drawable value.
		return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks Twitter and opens the Twittera screen it starts, with request code 4. */
	private static Twittera twitterSignIn(ConnectSociallyActivity connect) throws Exception {
		connect.findViewById(R.id.linear6).performClick();
		TestSupport.settle();
		IntentForResult started = shadowOf(connect).getNextStartedActivityForResult();
		// Twitter is started for a result with request code 4; receiveResult later returns the
		// same intent.
		assertEquals(4, started.requestCode);
		return Robolectric.buildActivity(Twittera.class, started.intent).setup().get();
	}

	@Test
	public void facebookIsLinkedToTheSignedInUser() throws Exception {
		ConnectSociallyActivity connect = openFromDetails();
		Intent extras = connect.getIntent();
		assertEquals(id, extras.getStringExtra("userId"));
		assertEquals("Ann Lee", extras.getStringExtra("name"));
		assertEquals("Sonoma", extras.getStringExtra("city"));
		assertEquals("5", extras.getStringExtra("state"));

		connect.findViewById(R.id.linear5).performClick();
		TestSupport.settle();
		assertEquals(R.drawable.facebook_connected_selected, image(connect, R.id.linear5));
		assertEquals("FB detail saved", ShadowToast.getTextOfLatestToast());
		JSONObject user = Backend.user("ann@example.com");
		assertEquals("100001", user.getString("fb_id"));
		assertEquals("fiona@example.com", user.getString("fb_email"));
		// City and state must survive the Facebook link unchanged from sign-in.
		assertEquals("Sonoma", user.getString("city"));
		assertEquals("5", user.getString("state_id"));
	}

	@Test
	public void twitterSignInThroughTwitteraLinksTheAccountAndKeepsTheTokens() throws Exception {
		ConnectSociallyActivity connect = openFromDetails();
		Twittera twittera = twitterSignIn(connect);
		String url = twittera.getIntent().getStringExtra("URL");
		WebView web = (WebView) twittera.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// What the page does once the user signs in: Twitter redirects to the callback.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		assertTrue(callback.startsWith("oauth://winerypassport?"));
		// A callback address must be intercepted, which finishes Twittera with RESULT_OK.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(twittera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(twittera).getResultCode());
		Intent result = shadowOf(twittera).getResultIntent();
		// The returned verifier must be the value at the end of the callback query.
		assertTrue(callback.endsWith("oauth_verifier=" + result.getStringExtra("oauth_verifier")));

		// Delivers Twittera's result to the connect screen as the system would.
		shadowOf(connect).receiveResult(twittera.getIntent(), Activity.RESULT_OK, result);
		TestSupport.settle();
		assertEquals(R.drawable.twitter_connected_selected, image(connect, R.id.linear6));
		assertEquals("TW detail saved", ShadowToast.getTextOfLatestToast());
		JSONObject user = Backend.user("ann@example.com");
		assertEquals("400001", user.getString("tw_id"));
		SharedPreferences prefs = TestSupport.app().getSharedPreferences("MyPref", 0);
		assertTrue(prefs.getBoolean("isTwitterLogedIn", false));
		assertEquals(user.getString("twtoken"), prefs.getString("oauth_token", null));
		assertEquals(user.getString("tw_secret"), prefs.getString("oauth_token_secret", null));
		// The token must begin with the Twitter id and a dash, for example "400001-".
		assertTrue(prefs.getString("oauth_token", "").startsWith("400001-"));
	}

	@Test
	public void unfinishedTwitterLoginAndNoNetworkLinkNothing() throws Exception {
		ConnectSociallyActivity connect = openFromDetails();
		Twittera twittera = twitterSignIn(connect);
		// Back before any callback must cancel, with no result intent.
		twittera.onBackPressed();
		assertTrue(twittera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(twittera).getResultCode());
		assertNull(shadowOf(twittera).getResultIntent());
		shadowOf(connect).receiveResult(twittera.getIntent(), Activity.RESULT_CANCELED, null);
		TestSupport.settle();
		assertEquals(R.drawable.twitter_connect, image(connect, R.id.linear6));
		// The key must be missing altogether, not merely false.
		assertFalse(TestSupport.app().getSharedPreferences("MyPref", 0).contains("isTwitterLogedIn"));

		// Cleared so the later null check covers only the offline clicks.
		shadowOf(connect).clearNextStartedActivities();
		TestSupport.offline();
		for (int button : new int[] { R.id.linear5, R.id.linear6 }) {
			// Reset so the latest dialog is the one this click opened.
			ShadowDialog.reset();
			connect.findViewById(button).performClick();
			TestSupport.settle();
			AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("No Connection ?", shadowOf(alert).getTitle().toString());
		}
		assertNull(shadowOf(connect).getNextStartedActivity());
		assertEquals(R.drawable.facebook_connect, image(connect, R.id.linear5));
		JSONObject user = Backend.user("ann@example.com");
		// Empty ids in the backend record mean neither account was linked.
		assertEquals("", user.getString("fb_id"));
		assertEquals("", user.getString("tw_id"));
	}
}
