/*
 * Shows a screen with a close button, a button that starts an email to support, and two text links
 * that open the terms and privacy web pages, each logging a Flurry event before acting. Between
 * onStart and onStop the screen runs a Flurry session and is reported to Urban Airship analytics,
 * so the two callbacks must stay paired.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

public class LockScreen extends Activity {
	ImageButton cross;
	ImageButton sendmail;
	TextView termsofuse;
	TextView privacypolicy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen);
		// These lookups must come after setContentView, because before the layout is set
		// findViewById finds no views.
		cross = (ImageButton) findViewById(R.id.cross);
		sendmail = (ImageButton) findViewById(R.id.email);
		termsofuse = (TextView) findViewById(R.id.termsofUse);
		privacypolicy = (TextView) findViewById(R.id.privacyPolicy);

		/**
		 * event for cross button to finish lock screen.
		 */
		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes only this activity, so the user returns to the screen beneath it on the
				// back stack.
				finish();

			}
		});
		
		sendmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			FlurryAgent.logEvent("Sign_Up_Email");
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "support@vineyard-guide.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Winery Passport Question");
			emailIntent
					.putExtra(
							android.content.Intent.EXTRA_TEXT,
							"Have a question about Winery Passport before creating your passport?");
			// Wrapping the intent in a chooser makes the system show the app picker each time
			// instead of using a saved default app.
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				
			}
		});
		
		/**
		 * event for terms of use text of lock screen to open the terms of use page
		 */
		termsofuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Sign_up_Terms");
			// ACTION_VIEW with an http URI is handled by a browser or other web-capable app, and
			// startActivity throws ActivityNotFoundException if no such app exists.
			Uri uri = Uri.parse("http://www.vineyard-guide.example/terms");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent); 
			}
		});
		
		/**
		 * event for privacy policy text of lock screen to open the privacy policy page
		 */
		privacypolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Sign_Up_Privacy");
				Uri uri = Uri.parse("http://www.vineyard-guide.example/privacy");
	    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	    		startActivity(intent); 
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so each visible period of the screen counts
		// as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}
}
