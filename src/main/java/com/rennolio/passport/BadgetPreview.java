/*
 * Shows the badge preview with a close cross and a bottom bar. The home and details buttons start
 * their screens with FLAG_ACTIVITY_CLEAR_TOP and finish this one. The cross returns RESULT_OK with
 * an empty Intent to whichever activity started it for a result. Flurry and Urban Airship tracking
 * run from onStart to onStop.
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

public class BadgetPreview extends Activity{
	ImageButton wineryBtn,passportBtn,detailsBtn,cross;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgt);
		cross= (ImageButton) findViewById(R.id.cross);
		wineryBtn=(ImageButton)findViewById(R.id.firstBtn);
		passportBtn=(ImageButton)findViewById(R.id.secondBtn);
		detailsBtn=(ImageButton)findViewById(R.id.thirdBtn);
		
		wineryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
	            dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            startActivity(dashboard);
	            // Finishing after the start keeps the preview from reappearing when the user goes
	            // back from the home screen.
	            BadgetPreview.this.finish();
				
			}
		});
		detailsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
	            dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            startActivity(dashboard);
	            BadgetPreview.this.finish();
				
			}
		});
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent has no extras, so the caller learns only from the result code that
				// the preview was closed.
				Intent intent = new Intent();
			       	setResult(Activity.RESULT_OK, intent);
					finish();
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
