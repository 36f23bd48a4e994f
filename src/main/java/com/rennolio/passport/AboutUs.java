/*
 * Shows the about screen, whose first two bottom-bar buttons lead to the home screen and the
 * passport screen. Each of those buttons starts its target with FLAG_ACTIVITY_CLEAR_TOP and then
 * finishes this activity, so the about screen is not left behind on the back stack. onStart and
 * onStop open and close a Flurry session and Urban Airship activity tracking as a pair.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

public class AboutUs extends Activity {
	ImageButton wineryBtn,passportBtn,detailsBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		wineryBtn=(ImageButton)findViewById(R.id.firstBtn);
		passportBtn=(ImageButton)findViewById(R.id.secondBtn);
		detailsBtn=(ImageButton)findViewById(R.id.thirdBtn);
		
		wineryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
                // If HomeActivity is already in the task, the activities above it are closed
                // instead of a second copy being stacked on top.
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(dashboard);
                AboutUs.this.finish();
			}
		});
		
		passportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard1 = new Intent(getApplicationContext(), MyPassport.class);
                dashboard1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                startActivity(dashboard1);
                AboutUs.this.finish();
				
			}
		});
	}
	@Override
	protected void onStart() 
		{
			super.onStart();
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        UAirship.shared().getAnalytics().activityStarted(this);
	    }
		
		@Override
		protected void onStop() 
		{
			super.onStop();
			FlurryAgent.onEndSession(this);
	        UAirship.shared().getAnalytics().activityStopped(this);
		}
}
