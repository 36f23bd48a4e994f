/*
 * Shows the profile of one winery from the intent extras it was launched with, plus a state code
 * looked up in the local database. onCreate opens the database, binds the views and wires the
 * click handlers; if a connection exists it runs StampDetailAsync, which asks the server for the
 * user's stamps, shows the stamp date when one matches this winery, and fills the header, address
 * and favourite star. Stamping and favouriting each run an AsyncTask that calls UserFunctions in
 * doInBackground, then updates the views and the local database in onPostExecute on the UI thread.
 * The journal, certify, friends and share screens get the same extras this screen received. The
 * progress dialog and the JSON response fields are shared state between each task's background
 * step and its callbacks.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineryProfile extends Activity
{

	/**
	 * Winery values copied from the launch intent in onCreate, except state_code, which comes from
	 * the database. An empty string for lat, phone or site hides the matching icon. wisFav is read
	 * as null or "0" for not a favourite, and anything else for a favourite.
	 */
	String wid, wname, wstreet, wcity, wzipcode, wlon, wlat, state_code, wphone, wsite, wemail, wis_feat, wis_auth,wlogo,wfb,wtw,winfo,wbanner,wphoto,wstid,wisFav,wisVisit ;	
	/**
	 * Progress dialog shared by StampAsync and StampDetailAsync. Each task assigns a new dialog in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog pd;
	/**
	 * Request code for the journal and friends launches. onActivityResult ignores it and checks
	 * only resultCode.
	 */
	public static final int flag=1;
	ImageView mapimg, phoneimg, webimg;
	DataBaseHelper db;
	TextView headerText, wineryName, streetName, cityName, dateText, shareText;
	/**
	 * json holds the stamp response, jso the stamp-list response and jsonn the favourite response.
	 * Each is written in doInBackground and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns.
	 */
	JSONObject json, jso, jsonn;
	/**
	 * Refreshed from the ConnectionDetector before each network action, so it reflects the state
	 * at click time rather than at creation.
	 */
	Boolean isInternetPresent = false;	
	LinearLayout stampedLayout=null, layout22;
	ImageButton stampPassport, star, report;
	Button detailsBtn, journalBtn, friendsBtn;
	ImageButton wineryBtn, passportBtn, detailsBtnn;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);	
	    // database work
		db = new DataBaseHelper(this);
		// createDataBase must run before openDataBase. An IOException becomes an Error, which
		// stops the activity instead of running on without a database.
		try{
			db.createDataBase();}
		catch (IOException e){
			throw new Error("Unable to create database");}
		try{
			db.openDataBase();}
		catch(SQLException sqle){
			throw sqle;}
		
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.wineries_detail);
		
		wid = getIntent().getStringExtra("wid");
		wname = getIntent().getStringExtra("nm");
		wstreet = getIntent().getStringExtra("st1");
		wcity = getIntent().getStringExtra("city");
		wzipcode = getIntent().getStringExtra("zip");
		wlat = getIntent().getStringExtra("lat");		
		wstid = getIntent().getStringExtra("stid");
		// Needs the database opened above. The code is shown in the city line and used in the map
		// address.
		state_code =db.getStateCode(wstid);
		wlon = getIntent().getStringExtra("lon");
		wphone=getIntent().getStringExtra("phn");
		wsite=getIntent().getStringExtra("site");
		wemail=getIntent().getStringExtra("eml");
		wis_feat=getIntent().getStringExtra("feat");
		wis_auth=getIntent().getStringExtra("auth");
		wlogo=getIntent().getStringExtra("logo");
		wfb=getIntent().getStringExtra("fb");
		wtw=getIntent().getStringExtra("tw");
		winfo=getIntent().getStringExtra("info");
		wbanner=getIntent().getStringExtra("bnnr");
		wphoto=getIntent().getStringExtra("phto");
		wisFav=getIntent().getStringExtra("is_favorite");
		wisVisit=getIntent().getStringExtra("is_visited");
		
		// Checks connectivity for this screen, the stamp button and the favourite star.
		cd = new ConnectionDetector(getApplicationContext());
		stampPassport = (ImageButton) findViewById(R.id.linear33);
		mapimg = (ImageView) findViewById(R.id.mapImage);
		phoneimg = (ImageView) findViewById(R.id.phoneImage);
		webimg = (ImageView) findViewById(R.id.webImage);
		detailsBtn=(Button)findViewById(R.id.details_button);
        journalBtn=(Button)findViewById(R.id.journal_button);
        friendsBtn=(Button)findViewById(R.id.friends_button);
        headerText = (TextView) findViewById(R.id.HeaderText);
        wineryName = (TextView) findViewById(R.id.winery_name);
		streetName = (TextView) findViewById(R.id.street_name);
		cityName = (TextView) findViewById(R.id.city_name);
		star = (ImageButton) findViewById(R.id.star);
		dateText = (TextView) findViewById(R.id.dateTime);
		shareText = (TextView) findViewById(R.id.share);
		stampedLayout = (LinearLayout) findViewById(R.id.linear10);
		report=(ImageButton)findViewById(R.id.report);
        layout22=(LinearLayout)findViewById(R.id.layout22);
        
        
        wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton) findViewById(R.id.thirdBtn);
		
		// Initial tab styling: Details is highlighted (white text on the "on" background) and
		// Journal and Friends are plain. Several handlers below reapply the same styling.
		detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on); 
		detailsBtn.setTextColor(Color.WHITE);
		journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
		journalBtn.setTextColor(Color.BLACK); 
		friendsBtn.setBackgroundResource(R.drawable.segment_button_right); 
		friendsBtn.setTextColor(Color.BLACK);
		
		// Tapping this layout opens the map with coordinates only. The map icon handler also sends
		// a formatted address.
		layout22.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent("Winery_Map");
				Intent intent = new Intent(WineryProfile.this, ShowMapForWineries.class);
					intent.putExtra("LAT", wlat);
					intent.putExtra("LON", wlon);
				  startActivity(intent);
			}
		});
		
		// Opens a chooser for a plain-text email with the winery name as the subject, so the user
		// can report wrong details.
		report.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent("Winery_Changes");
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@app.example" });				
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, wname);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Is there an issue with this winery's info? Let us know. Once verified, we can make changes instantly.");
				WineryProfile.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MyPassport to the front and removes the
		// activities above it. finish then closes this screen as well.
		passportBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent dashboard = new Intent(getApplicationContext(),MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		
		detailsBtnn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent dashboard = new Intent(getApplicationContext(),DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		
		// Without a connection StampDetailAsync does not run. The header, name, street and city
		// texts then keep their layout defaults, and the star keeps its layout background.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent)
		{
			new StampDetailAsync().execute();
		}
		else
		{
			showAlertDialog(WineryProfile.this, "No Connection ?","Please make sure thatyou have a connection to the Internet.", false);
		}
		
		// INVISIBLE keeps the icon's space in the layout. An empty string hides the icon, so
		// wphone set to "" hides the phone icon while the others still show.
		if (wlat.equals("")){mapimg.setVisibility(View.INVISIBLE);}
		else{mapimg.setVisibility(View.VISIBLE);}
		if (wphone.equals("")){phoneimg.setVisibility(View.INVISIBLE);}
		else{phoneimg.setVisibility(View.VISIBLE);}
		if (wsite.equals("")){webimg.setVisibility(View.INVISIBLE);}
		else{webimg.setVisibility(View.VISIBLE);}
		
		// Connectivity is checked again at click time, because the state may have changed since
		// onCreate.
		stampPassport.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)
				{
					FlurryAgent.logEvent("Winery_Stamped");
					new StampAsync().execute();
				}
				else
				{
					showAlertDialog(WineryProfile.this, "No Connection ?","Please make sure thatyou have a connection to the Internet.", false);
				}				 
			}
		});
		star.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent)
				{
					FlurryAgent.logEvent("Winery_Favorites");
					new Favorites().execute();
				}
				else
				{
					showAlertDialog(WineryProfile.this, "No Connection ?","Please make sure thatyou have a connection to the Internet.", false);
				}								
			}
		});
		mapimg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent("Winery_Map");
				Intent intent = new Intent();
				intent.setClass(WineryProfile.this, ShowMapForWineries.class);
				// The address is built as street, city, state code and zip. With state_code from
				// the database it reads "street, city, ST zip", and the map screen receives it
				// with LAT and LON.
				String address = wstreet +", "+ wcity +", "+ state_code +" "+ wzipcode;
					intent.putExtra("LAT", wlat);
					intent.putExtra("LON", wlon);
					intent.putExtra("Address", address);
				startActivity(intent);
			}
		});
		phoneimg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Winery_Call");
				// Asks before dialing. setCancelable(false) means back or an outside tap cannot
				// dismiss the dialog; only Call or Cancel closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(WineryProfile.this);
				builder.setMessage("Would you like to place call to " + wname + "?");										
				builder.setCancelable(false);				
				builder.setPositiveButton("Call", new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						call();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{						
						dialog.cancel();
					}
				});			
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		webimg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Winery_Website");
	            // The site string is parsed as a URI and ACTION_VIEW hands it to whichever app
	            // handles that URI, usually a browser.
	            Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(wsite));
	            startActivity(browserIntent);
	            
			}
		});
		
		// Details is this screen, so the handler only restyles the tabs and logs the event.
		detailsBtn.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent("Winery_Profile");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on); 
				detailsBtn.setTextColor(Color.WHITE);
				journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
				journalBtn.setTextColor(Color.BLACK); 
				friendsBtn.setBackgroundResource(R.drawable.segment_button_right); 
				friendsBtn.setTextColor(Color.BLACK);
			}
		});
		
        journalBtn.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent("Winery_Journal");
				// The journal opens only when HomeActivity.isCertify is "1". Writing "1".equals
				// also sends a null isCertify to the certify branch rather than throwing.
				if ("1".equals(HomeActivity.isCertify))
				{
					detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on); 
					detailsBtn.setTextColor(Color.WHITE);
					journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
					journalBtn.setTextColor(Color.BLACK); 
					friendsBtn.setBackgroundResource(R.drawable.segment_button_right); 
					friendsBtn.setTextColor(Color.BLACK);
					
					Intent intent = new Intent(WineryProfile.this,WineriesJournal.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("stid", wstid);
					intent.putExtra("city", wcity);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("lat",wlat);
					intent.putExtra("lon",wlon);
					intent.putExtra("phn",wphone);
					intent.putExtra("site",wsite);
					intent.putExtra("eml",wemail);				
					intent.putExtra("feat",wis_feat);
					intent.putExtra("auth",wis_auth);
					intent.putExtra("logo",wlogo);
					intent.putExtra("fb",wfb);
					intent.putExtra("tw",wtw);
					intent.putExtra("info",winfo);
					intent.putExtra("bnnr",wbanner);
					intent.putExtra("phto",wphoto);
					intent.putExtra("is_visited",wisVisit);
					intent.putExtra("is_favorite",wisFav);
				
				// After launching the journal this screen finishes, so the journal replaces it.
				startActivityForResult(intent,flag);
				finish();
				}
				else
					{
					detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on); 
					detailsBtn.setTextColor(Color.WHITE);
					journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
					journalBtn.setTextColor(Color.BLACK); 
					friendsBtn.setBackgroundResource(R.drawable.segment_button_right); 
					friendsBtn.setTextColor(Color.BLACK);
					
					// Users who are not certified go to CertifyPassport with the same winery
					// extras, and this screen stays open under it.
					Intent intent = new Intent();
					intent.setClass(WineryProfile.this, CertifyPassport.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("stid", wstid);
					intent.putExtra("city", wcity);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("lat",wlat);
					intent.putExtra("lon",wlon);
					intent.putExtra("phn",wphone);
					intent.putExtra("site",wsite);
					intent.putExtra("eml",wemail);				
					intent.putExtra("feat",wis_feat);
					intent.putExtra("auth",wis_auth);
					intent.putExtra("logo",wlogo);
					intent.putExtra("fb",wfb);
					intent.putExtra("tw",wtw);
					intent.putExtra("info",winfo);
					intent.putExtra("bnnr",wbanner);
					intent.putExtra("phto",wphoto);
					intent.putExtra("is_visited",wisVisit);
					intent.putExtra("is_favorite",wisFav);				
					startActivity(intent);
					}
				
			}
		});
        
        friendsBtn.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent("Winery_Friends");
				// Friends is shown selected before launch: Details switches to the plain left
				// background with black text.
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left); 
				detailsBtn.setTextColor(Color.BLACK);
				journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
				journalBtn.setTextColor(Color.BLACK); 
				friendsBtn.setBackgroundResource(R.drawable.segment_button_right_on); 
				friendsBtn.setTextColor(Color.WHITE);
				
				Intent intent = new Intent();
				intent.setClass(WineryProfile.this, WineryFriends.class);
				intent.putExtra("wid", wid);
				intent.putExtra("nm", wname);
				intent.putExtra("st1", wstreet);
				intent.putExtra("city", wcity);
				intent.putExtra("zip", wzipcode);
				intent.putExtra("stid", wstid);
				intent.putExtra("lat",wlat);
				intent.putExtra("lon",wlon);
				intent.putExtra("phn",wphone);
				intent.putExtra("site",wsite);
				intent.putExtra("eml",wemail);				
				intent.putExtra("feat",wis_feat);
				intent.putExtra("auth",wis_auth);
				intent.putExtra("logo",wlogo);
				intent.putExtra("fb",wfb);
				intent.putExtra("tw",wtw);
				intent.putExtra("info",winfo);
				intent.putExtra("bnnr",wbanner);
				intent.putExtra("phto",wphoto);
				intent.putExtra("is_visited",wisVisit);
				intent.putExtra("is_favorite",wisFav);

				startActivityForResult(intent,flag);
				finish();
			}
		});             
	}

	/**
	 * Dials with ACTION_CALL and a "tel:" URI built from wphone, so a phone value of 5551234
	 * becomes tel:5551234. If no activity handles the call, the exception is logged and nothing
	 * else happens.
	 */
	private void call() 
	{	
		try 
		{			
			Intent callIntent = new Intent(Intent.ACTION_CALL); 
			callIntent.setData(Uri.parse("tel:"+wphone));
			startActivity(callIntent);
		} 
		catch (ActivityNotFoundException e) 
		{
			Log.e("helloandroid dialing example", "Call failed", e);
		}		
	}
	
	/**
	 * On RESULT_OK this fills the header from this activity's own launch intent and shows a stamp
	 * dated now, with the share link. Whatever the result code, it ends by restoring the Details
	 * tab styling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode==RESULT_OK)
		{
			detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on); 
			detailsBtn.setTextColor(Color.WHITE);
			journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
			journalBtn.setTextColor(Color.BLACK); 
			friendsBtn.setBackgroundResource(R.drawable.segment_button_right); 
			friendsBtn.setTextColor(Color.BLACK);
			headerText.setText(getIntent().getStringExtra("nm"));
			wineryName.setText(getIntent().getStringExtra("nm"));
			streetName.setText(getIntent().getStringExtra("st1"));
			cityName.setText(wcity +", "+ state_code +" "+ wzipcode);
			
			// The current time is formatted in the same pattern the server's "sd" values use, so
			// parseDateToddMMyyyy can turn both into the display form.
			Calendar c = Calendar.getInstance();
		    System.out.println("Current time => "+c.getTime());

		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    String formattedDate = df.format(c.getTime());
		    dateText.setVisibility(View.VISIBLE);
		    shareText.setVisibility(View.VISIBLE);
		    stampedLayout.setVisibility(View.VISIBLE);
		    shareText.setOnClickListener(new View.OnClickListener() 
		    {				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setClass(WineryProfile.this, ShareVisit.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("city", wcity);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("stid", wstid);
					intent.putExtra("lat",wlat);
					intent.putExtra("lon",wlon);
					intent.putExtra("phn",wphone);
					intent.putExtra("site",wsite);
					intent.putExtra("eml",wemail);				
					intent.putExtra("feat",wis_feat);
					intent.putExtra("auth",wis_auth);
					intent.putExtra("logo",wlogo);
					intent.putExtra("fb",wfb);
					intent.putExtra("tw",wtw);
					intent.putExtra("info",winfo);
					intent.putExtra("bnnr",wbanner);
					intent.putExtra("phto",wphoto);
					intent.putExtra("is_visited",wisVisit);
					intent.putExtra("is_favorite",wisFav);				
					startActivity(intent);
				}
			});
		    
		    String strDate = parseDateToddMMyyyy(formattedDate);
		    dateText.setText("Stamped: " + strDate);
		    stampPassport.setImageResource(R.drawable.logo_trans);
			// setMargins takes pixels, so the stamp button gets 5 px on every side and wraps its
			// content.
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			stampPassport.setLayoutParams(params);
		}		
		detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on); 
		detailsBtn.setTextColor(Color.WHITE);
		journalBtn.setBackgroundResource(R.drawable.segment_button_center); 
		journalBtn.setTextColor(Color.BLACK); 
		friendsBtn.setBackgroundResource(R.drawable.segment_button_right); 
		friendsBtn.setTextColor(Color.BLACK);
	}
	
	/**
	 * Parses text in "yyyy-MM-dd HH:mm:ss" and returns it as "MMMM dd, yyyy": the full month name
	 * in the default locale, a two-digit day and a four-digit year. Input in any other shape
	 * throws ParseException, which is caught. The method then returns null, and string
	 * concatenation shows it as "Stamped: null".
	 */
	public String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "MMMM dd, yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

	/**
	 * Sets RESULT_OK with an empty intent on this activity. When it runs embedded inside a parent
	 * activity, the result is set on the parent instead, so the launching screen still sees OK.
	 */
	@Override
	public void onBackPressed() 
	{
		Intent intent=new Intent();
	    if (getParent() == null) 
	    {
	        setResult(Activity.RESULT_OK, intent);
	    } 
	    else 
	    {
	        getParent().setResult(Activity.RESULT_OK, intent);
	    }
	    
		super.onBackPressed();
		finish();
	}
	
    /**
     * Toggles the favourite on the server. The response decides the star image, and its "favorite"
     * value is written to the local database.
     */
    private class Favorites extends AsyncTask<String, Void, String>
	{
			ProgressDialog pdd;

			@Override
			protected void onPreExecute()
			{
				// The dialog cannot be cancelled, so the user cannot interact until onPostExecute
				// dismisses it.
				pdd = new ProgressDialog(WineryProfile.this);
		        pdd.setMessage("Please wait..");
		        pdd.setCancelable(false);
		        pdd.setIndeterminate(true);
		        pdd.show();
			}

			@Override
			protected String doInBackground(String... params)
			{
				UserFunctions userFunction = new UserFunctions();
				String user_id = null;
				// The response is kept in jsonn because onPostExecute reads the fields from it,
				// not from the returned string.
				jsonn = userFunction.setFavourite(user_id,wid);
				return jsonn.toString();
			}

			@Override
			protected void onPostExecute(String res)
			{
				String result = res;
				if(result != null)
				{
					try
					{
						// getString throws JSONException when a key is missing. The catch below
						// then only dismisses the dialog, and the star and database stay as they
						// were.
						String str=jsonn.getString("success");
						String fav=jsonn.getString("favorite");
						// The star is selected only when both success and favorite are "1". For
						// example, success "1" with favorite "0" shows the plain star and still
						// stores "0" for this winery.
						if(str.equals("1") && fav.equals("1"))
						{
		                	star.setBackgroundResource(R.drawable.star2_selected);
		                	db.updateFavorites(fav,wid);
		                	pdd.dismiss();
						}
						else
						{
							star.setBackgroundResource(R.drawable.star2);
							db.updateFavorites(fav,wid);
							pdd.dismiss();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						pdd.dismiss();
					}
				}
			}
	}
	
	/**
	 * Builds a one-button alert. AlertDialog buttons dismiss the dialog on click, so the empty
	 * CLOSE listener simply closes it.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) 
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
	
		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Stamps this winery for HomeActivity.id. On success it marks the stamp in the local database,
	 * shows the stamped date, disables the stamp button and then opens ShareVisit.
	 */
	private class StampAsync extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute()
		{
			// Assigns the shared pd field, which onPostExecute and the catch block dismiss.
			pd = new ProgressDialog(WineryProfile.this);
	        pd.setMessage("Please wait..");
	        pd.setCancelable(false);
	        pd.setIndeterminate(true);
	        pd.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			UserFunctions userfunctions = new UserFunctions();
			// Sends the stamp for the user id held in HomeActivity.id and this winery's wid.
			json = userfunctions.winery_stamp(HomeActivity.id, wid);
			return json.toString();
		}
		@Override
		protected void onPostExecute(String res) 
		{
			try
			{
				String result = res;	
				if (result != null)
				{
					// A missing "success" key throws JSONException. The outer catch handles it by
					// dismissing the dialog.
					String success = json.getString("success");					
						if (success.equals("1"))
						{
							Calendar c = Calendar.getInstance();
						    System.out.println("Current time => "+c.getTime());

						    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						    // Formats now in the input pattern of parseDateToddMMyyyy, so the
						    // shown date is the device time of the stamp, not a server value.
						    String formattedDate = df.format(c.getTime());
						    
							// The local stamp record is updated before the views change.
							db.updateStamp(wid);	
						    dateText.setVisibility(View.VISIBLE);
						    shareText.setVisibility(View.VISIBLE);
						    stampedLayout.setVisibility(View.VISIBLE);
						    shareText.setOnClickListener(new View.OnClickListener() 
						    {				
								@Override
								public void onClick(View v) 
								{
									Intent intent = new Intent();
									intent.setClass(WineryProfile.this, ShareVisit.class);
									intent.putExtra("wid", wid);
									intent.putExtra("nm", wname);
									intent.putExtra("st1", wstreet);
									intent.putExtra("city", wcity);
									intent.putExtra("stid", wstid);
									intent.putExtra("zip", wzipcode);
									intent.putExtra("lat",wlat);
									intent.putExtra("lon",wlon);
									intent.putExtra("phn",wphone);
									intent.putExtra("site",wsite);
									intent.putExtra("eml",wemail);				
									intent.putExtra("feat",wis_feat);
									intent.putExtra("auth",wis_auth);
									intent.putExtra("logo",wlogo);
									intent.putExtra("fb",wfb);
									intent.putExtra("tw",wtw);
									intent.putExtra("info",winfo);
									intent.putExtra("bnnr",wbanner);
									intent.putExtra("phto",wphoto);
									intent.putExtra("is_visited",wisVisit);
									intent.putExtra("is_favorite",wisFav);				
									startActivity(intent);
								}
							});
						    
						    String strDate = parseDateToddMMyyyy(formattedDate);
						    dateText.setText("Stamped: " + strDate);
						    
							stampPassport.setImageResource(R.drawable.logo_trans);
							android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(5, 5, 5, 5);
							stampPassport.setLayoutParams(params);
							// Disabling clicks stops a second stamp request from this screen after
							// a successful one.
							stampPassport.setClickable(false);
							pd.dismiss();
						}
					else
					{pd.dismiss();
					return;}
					// This runs only after a successful stamp, once the dialog was dismissed above.
					Intent intent = new Intent();
				    intent.setClass(WineryProfile.this, ShareVisit.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("city", wcity);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("stid", wstid);
					intent.putExtra("lat",wlat);
					intent.putExtra("lon",wlon);
					intent.putExtra("phn",wphone);
					intent.putExtra("site",wsite);
					intent.putExtra("eml",wemail);				
					intent.putExtra("feat",wis_feat);
					intent.putExtra("auth",wis_auth);
					intent.putExtra("logo",wlogo);
					intent.putExtra("fb",wfb);
					intent.putExtra("tw",wtw);
					intent.putExtra("info",winfo);
					intent.putExtra("bnnr",wbanner);
					intent.putExtra("phto",wphoto);
					intent.putExtra("is_visited",wisVisit);
					intent.putExtra("is_favorite",wisFav);
				startActivity(intent);
				}				
			}
			catch (Exception ae)
			{
				ae.printStackTrace();
				pd.dismiss();
			}	
		}	
	}
	
	private class StampDetailAsync extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute()
		{
			// Assigns the same pd field StampAsync uses. The dismiss calls in this task act on
			// whichever dialog pd holds when they run.
			pd = new ProgressDialog(WineryProfile.this);
	        pd.setMessage("Please wait..");
	        pd.setCancelable(false);
	        pd.setIndeterminate(true);
	        pd.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			UserFunctions userfunctions = new UserFunctions();
			// Requests every stamp recorded for the user id in HomeActivity.id.
			jso = userfunctions.user_stamp(HomeActivity.id);
			return jso.toString();
		}
		@Override
		protected void onPostExecute(String res) 
		{
			try
			{
				String result = res;	
				if (result != null)
				{
					String success = jso.getString("success");					
					if (success.equals("1"))
					{
						// optJSONArray returns null when "stamps" is missing or is not an array.
						// The loop is then skipped and no stamp is shown.
						JSONArray jsonarr=jso.optJSONArray("stamps");
						if (jsonarr!=null)
						{
							for(int i=0;i<jsonarr.length();i++)
							{
								// This local json hides the field of the same name inside the
								// loop.
								JSONObject  json=jsonarr.optJSONObject(i);
								String wiid=json.getString("wid");
								String sd=json.getString("sd");

								// Compares winery ids as strings. When several entries match, each
								// one overwrites the date text, so the last match in the array is
								// the one shown.
								if (wiid.equals(wid))
								{
									dateText.setVisibility(View.VISIBLE);
								    shareText.setVisibility(View.VISIBLE);
								    stampedLayout.setVisibility(View.VISIBLE);
								    
								    // The "sd" value must be in "yyyy-MM-dd HH:mm:ss" form;
								    // otherwise the date text reads "Stamped: null".
								    String strDate = parseDateToddMMyyyy(sd);
								    dateText.setText("Stamped: " + strDate);
								    
									stampPassport.setImageResource(R.drawable.logo_trans);
									shareText.setOnClickListener(new View.OnClickListener() 
								    {				
										@Override
										public void onClick(View v) 
										{
											Intent intent = new Intent();
											intent.setClass(WineryProfile.this, ShareVisit.class);
											intent.putExtra("wid", wid);
											intent.putExtra("nm", wname);
											intent.putExtra("st1", wstreet);
											intent.putExtra("city", wcity);
											intent.putExtra("zip", wzipcode);
											intent.putExtra("stid", wstid);
											intent.putExtra("lat",wlat);
											intent.putExtra("lon",wlon);
											intent.putExtra("phn",wphone);
											intent.putExtra("site",wsite);
											intent.putExtra("eml",wemail);				
											intent.putExtra("feat",wis_feat);
											intent.putExtra("auth",wis_auth);
											intent.putExtra("logo",wlogo);
											intent.putExtra("fb",wfb);
											intent.putExtra("tw",wtw);
											intent.putExtra("info",winfo);
											intent.putExtra("bnnr",wbanner);
											intent.putExtra("phto",wphoto);
											intent.putExtra("is_visited",wisVisit);
											intent.putExtra("is_favorite",wisFav);				
											startActivity(intent);
										}
									});
								}
								
							}
						}
						
					}
					// Runs whenever the response string is non-null, whether success was "1" or
					// not, so the header and address appear even when no stamps come back.
					headerText.setText(wname);
					wineryName.setText(wname);
					streetName.setText(wstreet);
					cityName.setText(wcity +", "+ state_code +" "+ wzipcode);
					// A null or "0" wisFav shows the plain star, and any other value shows the
					// selected star.
					if (wisFav==null)
					{star.setBackgroundResource(R.drawable.star2);}
					else if (wisFav.equals("0"))
					{star.setBackgroundResource(R.drawable.star2);}
					else{star.setBackgroundResource(R.drawable.star2_selected);}					
					// The dialog is dismissed only on this path or in the catch. A null response
					// string leaves it showing.
					pd.dismiss();
				}				
			}
			catch (Exception ae)
			{
				ae.printStackTrace();
				pd.dismiss();
			}	
		}	
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Starts the analytics session and reports the activity start. onStop ends both, so the
		// two calls stay paired across the visible lifetime.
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
	@Override
	protected void onDestroy() 
	{
		// Closes the database opened in onCreate before the activity is torn down.
		db.close();
		super.onDestroy();
	}

}
