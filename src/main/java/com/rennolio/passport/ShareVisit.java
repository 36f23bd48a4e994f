/*
 * Shows the name of the winery that was just stamped and, when share is tapped, sends a plain-text
 * message built from the name and the city through the share chooser; the close button finishes
 * the screen. The analytics sessions open in onStart and close in onStop.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

/**
 * Opened after a stamp with the winery's extras: shows the winery that was stamped and lets the
 * user share the visit through the share chooser, or close the screen.
 */
public class ShareVisit extends Activity {
	ImageButton cross;
	TextView wineryName, share;
	String wname, wcity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_this_visit);
		wname = getIntent().getStringExtra("nm");
		// The city is not displayed; it is used only in the share text.
		wcity = getIntent().getStringExtra("city");
		cross = (ImageButton) findViewById(R.id.close);
		wineryName = (TextView) findViewById(R.id.wineryName);
		share = (TextView) findViewById(R.id.share);
		wineryName.setText(wname);

		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_Share");
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Winery Passport");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "I just stamped my Winery Passport at "
						+ wname + ", " + wcity + ".");
				// The chooser asks for a target app on every share instead of using a default.
				startActivity(Intent.createChooser(shareIntent, "Share this visit"));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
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
