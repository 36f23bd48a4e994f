/*
 * Asks whether to certify the passport for one winery, whose id and name arrive as the "wid" and
 * "nm" extras. Certify forwards both extras to MyPassport and leaves this screen on the stack,
 * while maybe-later finishes with RESULT_OK for the caller. The passport and details bar buttons
 * open their screens with FLAG_ACTIVITY_CLEAR_TOP and finish this one. Tracking sessions open in
 * onStart and close in onStop.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CertifyPassport extends Activity
{
	ImageButton certify,later,wineryBtn,passportBtn,detailsBtnn;
	ProgressDialog pd;
	Button journalBtn,friendsBtn,detailsBtn;
	DataBaseHelper db;
	ArrayList<HashMap<String, String>> list;
	String wid,user_id,wname;
	JSONObject jso;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certify_passport);
		// A missing extra gives null here, and the certify button passes that null on unchanged to
		// MyPassport.
		wid=getIntent().getStringExtra("wid");
		wname=getIntent().getStringExtra("nm");
		certify=(ImageButton)findViewById(R.id.certify_Btn);
		later=(ImageButton)findViewById(R.id.maybelater_Btn);
		
		wineryBtn=(ImageButton)findViewById(R.id.firstBtn);
		passportBtn=(ImageButton)findViewById(R.id.secondBtn);
		detailsBtnn=(ImageButton)findViewById(R.id.thirdBtn);
		passportBtn.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				Intent dashboard1 = new Intent(getApplicationContext(), MyPassport.class);
				dashboard1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(dashboard1);
				CertifyPassport.this.finish();
			}
		});
		
		detailsBtnn.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				Intent dashboard1 = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(dashboard1);
				CertifyPassport.this.finish();
			}
		});
		
		
		certify.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(CertifyPassport.this, MyPassport.class);
				intent.putExtra("wid", wid);
				intent.putExtra("nm", wname);
				// Unlike the bar buttons, no finish() follows, so going back from MyPassport
				// returns to this prompt.
				startActivity(intent);
			}
		});
		
		
   		// for back from certify passport page
		
		later.setOnClickListener(new OnClickListener()
		{
 
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
			    
			       // The empty Intent carries no data, so the caller sees only RESULT_OK.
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
		// Closes the Flurry session opened in onStart; the start and end calls must stay paired
		// for each visible period.
		FlurryAgent.onEndSession(this);
        UAirship.shared().getAnalytics().activityStopped(this);
	}
	
	
}
