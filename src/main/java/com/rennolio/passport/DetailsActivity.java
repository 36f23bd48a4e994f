package com.rennolio.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;

/**
 * The details tab: leads to About us, More apps and Connect socially. The pages open above this
 * one, so Back returns here.
 */
public class DetailsActivity extends Activity {
	ImageButton wineryBtn, passportBtn, detailsBtn;
	TextView aboutUs, moreApps, connect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		aboutUs = (TextView) findViewById(R.id.about_us);
		moreApps = (TextView) findViewById(R.id.more_apps);
		connect = (TextView) findViewById(R.id.like);
		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);

		aboutUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AboutUs.class));
			}
		});

		moreApps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), MoreApps.class));
			}
		});

		connect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ConnectSociallyActivity saves the accounts along with the user's name, city and
				// state, so they come from the signed-in user's local row.
				ArrayList<GetterSetter> user = new DataBaseHelper(getApplicationContext())
						.getUserDetail(HomeActivity.id);
				Intent intent = new Intent(getApplicationContext(),
						ConnectSociallyActivity.class);
				intent.putExtra("userId", user.get(0).getId());
				intent.putExtra("name", user.get(0).getName());
				intent.putExtra("city", user.get(0).getCity());
				intent.putExtra("state", user.get(0).getState());
				startActivity(intent);
			}
		});

		wineryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				DetailsActivity.this.finish();
			}
		});

		passportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard1 = new Intent(getApplicationContext(), MyPassport.class);
				dashboard1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard1);
				DetailsActivity.this.finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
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
