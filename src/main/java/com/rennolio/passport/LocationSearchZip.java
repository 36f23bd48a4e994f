/*
 * Lists the wineries of one state, ordered by zip code, with a featured-winery banner and a search
 * box that filters by zip. When a connection is found at start, ZipCodeAsync fetches the state's
 * wineries from the server and adds, updates or deletes each one in the local database by its
 * status. It then rebuilds the map list from that database, so every list shown here is read back
 * from the database. Typing queries the database into list11, and an empty box reloads the full
 * list. Row and banner taps copy a winery into the w* or f* fields and open a profile for a
 * result, and onActivityResult uses wid and listArg to refresh that row.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationSearchZip extends Activity{

	/**
	 * Created and opened in onCreate and closed in onDestroy; the zip search, the full reload and
	 * the server sync all go through it.
	 */
	DataBaseHelper db;
	/**
	 * Both hold one String-valued map per winery under the keys "wid", "nm", "st1", "st2", "city",
	 * "stid", "zip", "lat", "lon", "feat", "auth", "logo", "phn", "site", "eml", "fb", "tw",
	 * "info", "bnnr", "phto", "is_visited" and "is_favorite". Numbers are stored as text, so flags
	 * are compared with "1". list is the whole state, replaced as a new object by
	 * getWineriesfromDatabase, and list11 holds the zip search results.
	 */
	ArrayList<HashMap<String, String>> list, list11;
	TextView featWinery, featWineryName, linear, featWineryCity;
	/**
	 * The featured winery. getWineriesfromDatabase writes it from a stored row with feat 1, and
	 * doInBackground writes it from a server row with feat "1". The banner text, the logo download
	 * and the banner tap all read these fields.
	 */
	String fid, fstid, fzipcode, fcity, flat, flon, fname, fstreet, flogo, fphone, fsite, femail, ffb, ftw, finfo, fbnner, fphoto, fisFav, fisVisit;
	/**
	 * The winery last opened from a row or a ribbon; onActivityResult matches wid against the
	 * reloaded list to find which row to refresh.
	 */
	String wtw, winfo, wbnner, wphoto, wisFav, wisVisit , wphone, wsite, wname, wstreet,wcity,wzipcode,wstid,wemail, wfb;
	String state_code, state_id, state_name,user_id,wlat, wlon ,wid, wlogo;
	/**
	 * Featured logo decoded in doInBackground and set on the banner image in onPostExecute; it
	 * stays null if no logo URL is known or the first download fails.
	 */
	Bitmap bmp;
	/**
	 * listposition is the position of the opened winery (wid) in list, looked up again in
	 * onActivityResult.
	 */
	int count, is_auth, is_feat, listposition, fis_feat, fis_auth;
	Button zipBtn, nameBtn, cityBtn, clearText , cancel;
	RelativeLayout layout1;
	ImageButton wineryBtn, passportBtn, detailsBtn;
	ImageLoader imageLoader;
    ConnectionDetector cd;
    /**
     * Only arr1 is assigned, to the server's "wl" array.
     */
    JSONArray arr1, arr2, arr3;
	/**
	 * Set once in onCreate; the plus button reads this stored value rather than checking the
	 * connection again.
	 */
	Boolean isInternetPresent = false;
	LinearLayout lint;
	List<GetterSetter> values  ;  
	/**
	 * Created only in ZipCodeAsync.onPreExecute, so it stays null when no connection was found;
	 * the search, the reload and case 21 therefore dismiss it only when it is non-null.
	 */
	private ProgressDialog pd;
	
	/**
	 * Built by onPostExecute and case 21; the search paths use a local adapter instead, so
	 * listview.getAdapter() is what tells which list is being shown.
	 */
	CustomAdapter adapter;
	ImageView img;
	/**
	 * Row view of the last list tap; onActivityResult repaints its background and star in place
	 * instead of rebuilding the adapter.
	 */
	View listArg;
	ListView listview;
	EditText searchText;
	private ImageButton plus;
    private com.google.android.gms.ads.AdView mAdView;
    
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.locationsearch);
	      
	        imageLoader = new ImageLoader(getApplicationContext()); 
	        cd = new ConnectionDetector(getApplicationContext());
	        
	        // Google advertisement display
	        plus = (ImageButton) findViewById(R.id.plus);
	        // The ad is always requested, but onPostExecute makes the view visible only when no
	        // featured winery was found, hiding the banner image and lint in that case.
	        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
		  	mAdView.setAdListener(new ToastAdListener(this));
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			
	        
	        // Capture text by user
	        searchText = (EditText) findViewById(R.id.autoText);
	        listview = (ListView) findViewById(R.id.listview);
			nameBtn = (Button) findViewById(R.id.name_button);
			cityBtn = (Button) findViewById(R.id.city_button);
			zipBtn = (Button) findViewById(R.id.zip_button);
			clearText = (Button) findViewById(R.id.clearable_button_clear);
			cancel = (Button)findViewById(R.id.cancel_button_clear);
			layout1 = (RelativeLayout) findViewById(R.id.layout);
			img = (ImageView) findViewById(R.id.logo);
			lint  = (LinearLayout) findViewById(R.id.lint);
		    featWinery  = (TextView) findViewById(R.id.fname);
		    featWineryName  = (TextView) findViewById(R.id.wname);
		    featWineryCity  = (TextView) findViewById(R.id.wcity);
			
			
			// Highlight the zip button
			nameBtn.setBackgroundResource(R.drawable.segment_button_left);
    		nameBtn.setTextColor(Color.BLACK);
    		cityBtn.setBackgroundResource(R.drawable.segment_button_center);
    		cityBtn.setTextColor(Color.BLACK);
    		zipBtn.setBackgroundResource(R.drawable.segment_button_right_on);
    		zipBtn.setTextColor(Color.WHITE);
			
    		// createDataBase must run before openDataBase. An IOException from creating becomes an
    		// Error thrown out of onCreate, and an SQLException from opening is thrown on
    		// unchanged.
    		db = new DataBaseHelper(this);
    		
    		//  Create an database 	
    		try {
    			db.createDataBase();
    		} catch (IOException ioe) {
    			throw new Error("Unable to create database");
    		}
    		// Open database
    		try {
    			db.openDataBase();
    		} catch (SQLException sqle) {
    			throw sqle;
    		}
    		
    		// Get state id, name and code from the intent
    		state_id = getIntent().getStringExtra("STATE_ID");
    		// The three state extras read here are forwarded unchanged to the name and city
    		// screens; STATE_ID must be a decimal integer string, since the search, the reload and
    		// the task all pass it to Integer.parseInt.
    		state_name = getIntent().getStringExtra("state_name");
    		state_code = getIntent().getStringExtra("state_code");
    		
			// Checked once. Without a connection no sync runs, list stays null and the list view
			// has no adapter until the search box text changes.
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				new ZipCodeAsync().execute();
		    }
		else
		    {
			showAlertDialog(LocationSearchZip.this, "No Connection ?",
				"Please make sure thatyou have a connection to the Internet.",
				false);
		}
    		
    		// bottom navigation
    		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
    		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
    		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);
    		
    		searchText.setHint("Search"+" "+state_name);
    		// The text watcher is attached only further down, so this call triggers no search or
    		// reload.
    		searchText.setText("");
    		
    		// Open the online form in the browser
    		plus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				try{
						// A failure to open the browser, such as no app accepting the view intent,
						// is caught and printed instead of ending the activity.
						if (isInternetPresent) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/winery-suggestion"));
				        	startActivity(browserIntent);
				        }
					    else
					    {
					     showAlertDialog(LocationSearchZip.this, "No Connection ?", "Please make sure thatyou have a connection to the Internet.", false);
					    }
			        }
			        catch(Exception ex)
			        {
			       	 ex.printStackTrace();
			        }
				
				}
			});
    		
    		// Open the featured winery's profile
			layout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// count becomes 1 only once some featured winery was seen, so before that the
					// banner ignores taps. Request code 21 makes onActivityResult rebuild the
					// whole list on return.
					if (count == 1) {
						Intent intent = new Intent();
						intent.setClass(LocationSearchZip.this,
								WineryAuthProfile.class);
						intent.putExtra("wid", fid);
						intent.putExtra("nm", fname);
						intent.putExtra("st1", fstreet);
						intent.putExtra("city", fcity);
						intent.putExtra("zip", fzipcode);
						intent.putExtra("stid", fstid);
						intent.putExtra("lat", flat);
						intent.putExtra("lon", flon);
						intent.putExtra("phn", fphone);
						intent.putExtra("site", fsite);
						intent.putExtra("eml", femail);
						// The int flags are turned into text so these extras carry Strings as the
						// row taps do; for example fis_feat 1 becomes "1".
						intent.putExtra("feat", fis_feat + "");
						intent.putExtra("auth", fis_auth + "");
						intent.putExtra("logo", flogo);
						intent.putExtra("fb", ffb);
						intent.putExtra("tw", ftw);
						intent.putExtra("info", finfo);
						intent.putExtra("bnnr", fbnner);
						intent.putExtra("phto", fphoto);
						intent.putExtra("is_favorite", fisFav);
						intent.putExtra("is_visited", fisVisit);
						startActivityForResult(intent, 21);

					}
				}
			});
    		
    		// Passport click
    		passportBtn.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				// CLEAR_TOP together with finish means this screen is not left under the
    				// passport screen.
    				Intent dashboard = new Intent(getApplicationContext(),
    						MyPassport.class);
    				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(dashboard);
    				finish();
    			}
    		});
    		
    		// details button
    		detailsBtn.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				Intent dashboard = new Intent(getApplicationContext(),
    						DetailsActivity.class);
    				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(dashboard);
    				finish();
    			}
    		});
    		
			// Name click
			nameBtn.setOnClickListener(new OnClickListener() {
    		@Override
    		 public void onClick(View arg0) {
    			 
    			// The segment colours are switched before leaving, then the name search screen
    			// opens for the same state and this one finishes; state_id+"" sends "null" when
    			// the extra was missing.
    			nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
    			nameBtn.setTextColor(Color.WHITE);
    			cityBtn.setBackgroundResource(R.drawable.segment_button_center);
        		cityBtn.setTextColor(Color.BLACK);
        		zipBtn.setBackgroundResource(R.drawable.segment_button_right);
        		zipBtn.setTextColor(Color.BLACK);
        		 
    			 Intent intent = new Intent(LocationSearchZip.this, LocationSearch.class);
    		 	 intent.putExtra("STATE_ID", state_id+"");
    		 	 intent.putExtra("state_name", state_name);
    		 	 intent.putExtra("state_code", state_code);
    			 startActivity(intent);
    			 finish();
    			 
    		}
    		});
			
			// setting text area on hand click
			searchText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// This local is a LinearLayout with id layout1 in the activity layout,
					// distinct from the RelativeLayout field layout1 that holds the banner.
					LinearLayout layout1 = (LinearLayout)findViewById(R.id.layout1);
					layout1.setBackgroundColor(Color.parseColor("#8A0829")); 
					cancel.setVisibility(View.VISIBLE); 
				}
			}); 
			
			// Text area - set text change listener
	        searchText.addTextChangedListener(new TextWatcher(){
	            @Override
	            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
	            	// Fires on every change, including setText("") from the clear and cancel
	            	// buttons; those handlers set their buttons to GONE after their setText call,
	            	// so their GONE wins over the VISIBLE set here.
	            	cancel.setVisibility(View.VISIBLE);
	            	clearText.setVisibility(View.VISIBLE);
	            }
	            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
	            @Override
	             public void afterTextChanged(Editable arg0) {
	            	 	 // Each change queries the database synchronously on the UI thread and
	            	 	 // replaces the adapter.
	            	 	 final String  text_value = searchText.getText().toString();
	            	 	 if(!text_value.equals("")){ 
	                     // Parsed again on every change; a missing or non-numeric state id throws
	                     // NumberFormatException here.
	                     int stid = Integer.parseInt(state_id);
	                    
					 	 List<GetterSetter> values = db.getZipWineries(text_value, stid);
					     // str is used only for its length, which equals values.size().
					     String[] str = new String[values.size()];
							list11 = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < str.length; i++) {
								GetterSetter gs = values.get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("wid", gs.getWId() + "");
								map.put("nm", gs.getWname());
								map.put("st1", gs.getWstreet1());
								map.put("st2", gs.getWstreet2());
								map.put("city", gs.getWcity());
								map.put("stid", gs.getWstate() + "");
								map.put("zip", gs.getWzip());
								map.put("lat", gs.getWlat() + "");
								map.put("lon", gs.getWlon() + "");
								map.put("feat", gs.getWfeat() + "");
								map.put("auth", gs.getWauth() + "");
								map.put("logo", gs.getWlogo());
								map.put("phn", gs.getWphone());
								map.put("site", gs.getWwebsite());
								map.put("eml", gs.getWemail());
								map.put("fb", gs.getWfb());
								map.put("tw", gs.getWtw());
								map.put("info", gs.getWinfo());
								map.put("bnnr", gs.getWbanner());
								map.put("phto", gs.getWphoto());
								map.put("is_visited", gs.getWisvisited());
								map.put("is_favorite", gs.getWisfavorite());
								list11.add(map);
							}
					 	  // The adapter keeps the list11 object itself and reads it when rows are
					 	  // drawn, which happens after this handler returns, so the sort below
					 	  // still decides the row order.
					 	  CustomAdapter adapter = new CustomAdapter(LocationSearchZip.this, list11);
						  listview.setAdapter(adapter);
						  if (pd != null) pd.dismiss();
						  
						  // sort by zip code
						  Collections.sort(list11, new Comparator<HashMap<String, String>>()
						  {
								// String.compareTo orders zips as text, character by character.
								// For example, "95014" comes before "9502" because '1' is less
								// than '2' at the fourth character. A row whose zip is null throws
								// NullPointerException.
								public int compare(HashMap<String, String> one,
										HashMap<String, String> two) {
									return one.get("zip").compareTo(
											two.get("zip"));
								}
							});

						  // This listener indexes list11, so it must be replaced whenever list11
						  // is rebuilt. Every keystroke installs a new one. Like the listener set
						  // in onPostExecute, it records listArg for onActivityResult.
						  listview.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									listArg = arg1;
									
									// Rows whose "auth" is "1" open WineryAuthProfile with request
									// code 2, and all others open WineryProfile with code 1. Both
									// carry the same extras, and onActivityResult treats both
									// codes alike.
									if (list11.get(arg2).get("auth")
											.equals("1")) {
										Intent intent1 = new Intent();
										intent1.setClass(LocationSearchZip.this,
												WineryAuthProfile.class);
										wid = list11.get(arg2).get("wid");
										wname = list11.get(arg2).get("nm");
										wstreet = list11.get(arg2).get("st1");
										wcity = list11.get(arg2).get("city");
										wzipcode = list11.get(arg2).get("zip");
										wstid = list11.get(arg2).get("stid");
										wlat = list11.get(arg2).get("lat");
										wlon = list11.get(arg2).get("lon");
										wphone = list11.get(arg2).get("phn");
										wsite = list11.get(arg2).get("site");
										wemail = list11.get(arg2).get("eml");
										// These local Strings shadow the int fields of the same
										// names, which stay unchanged.
										String is_feat = list11.get(arg2).get("feat");
										String is_auth = list11.get(arg2).get("auth");

										wlogo = list11.get(arg2).get("logo");
										wfb = list11.get(arg2).get("fb");
										wtw = list11.get(arg2).get("tw");
										winfo = list11.get(arg2).get("info");
										wbnner = list11.get(arg2).get("bnnr");
										wphoto = list11.get(arg2).get("phto");
										wisFav = list11.get(arg2).get("is_favorite");
										wisVisit = list11.get(arg2).get("is_visited");

										intent1.putExtra("wid", wid);
										intent1.putExtra("nm", wname);
										intent1.putExtra("st1", wstreet);
										intent1.putExtra("city", wcity);
										intent1.putExtra("zip", wzipcode);
										intent1.putExtra("stid", wstid);
										intent1.putExtra("lat", wlat);
										intent1.putExtra("lon", wlon);
										intent1.putExtra("phn", wphone);
										intent1.putExtra("site", wsite);
										intent1.putExtra("eml", wemail);
										intent1.putExtra("feat", is_feat);
										intent1.putExtra("auth", is_auth);

										intent1.putExtra("logo", wlogo);
										intent1.putExtra("fb", wfb);
										intent1.putExtra("tw", wtw);
										intent1.putExtra("info", winfo);
										intent1.putExtra("bnnr", wbnner);
										intent1.putExtra("phto", wphoto);
										intent1.putExtra("is_favorite", wisFav);
										intent1.putExtra("is_visited", wisVisit);
										startActivityForResult(intent1, 2);
									} else {
										Intent intent = new Intent();
										intent.setClass(LocationSearchZip.this,
												WineryProfile.class);
										wid = list11.get(arg2).get("wid");
										wname = list11.get(arg2).get("nm");
										wstreet = list11.get(arg2).get("st1");
										wcity = list11.get(arg2).get("city");
										wzipcode = list11.get(arg2).get("zip");
										wstid = list11.get(arg2).get("stid");
										wlat = list11.get(arg2).get("lat");
										wlon = list11.get(arg2).get("lon");
										wphone = list11.get(arg2).get("phn");
										wsite = list11.get(arg2).get("site");
										wemail = list11.get(arg2).get("eml");
										String is_feat = list11.get(arg2).get("feat");
										String is_auth = list11.get(arg2).get("auth");

										wlogo = list11.get(arg2).get("logo");
										wfb = list11.get(arg2).get("fb");
										wtw = list11.get(arg2).get("tw");
										winfo = list11.get(arg2).get("info");
										wbnner = list11.get(arg2).get("bnnr");
										wphoto = list11.get(arg2).get("phto");
										wisFav = list11.get(arg2).get("is_favorite");
										wisVisit = list11.get(arg2).get("is_visited");

										intent.putExtra("wid", wid);
										intent.putExtra("nm", wname);
										intent.putExtra("st1", wstreet);
										intent.putExtra("city", wcity);
										intent.putExtra("zip", wzipcode);
										intent.putExtra("stid", wstid);
										intent.putExtra("lat", wlat);
										intent.putExtra("lon", wlon);
										intent.putExtra("phn", wphone);
										intent.putExtra("site", wsite);
										intent.putExtra("eml", wemail);
										intent.putExtra("feat", is_feat);
										intent.putExtra("auth", is_auth);

										intent.putExtra("logo", wlogo);
										intent.putExtra("fb", wfb);
										intent.putExtra("tw", wtw);
										intent.putExtra("info", winfo);
										intent.putExtra("bnnr", wbnner);
										intent.putExtra("phto", wphoto);
										intent.putExtra("is_favorite", wisFav);
										intent.putExtra("is_visited", wisVisit);

										startActivityForResult(intent, 1);

									}
								}
							});
						  
	            	 	 }
	            	 	 
	            	 	 else{
	            	 		// getWineriesfromDatabase rebuilds list; a state without stored rows
	            	 		// gives an empty list.
	            	 		getWineriesfromDatabase();
				            // The whole-state list was replaced just above, so a new adapter and a
				            // new listener over that new object are needed; ones still bound to
				            // the old list would index stale rows.
				            CustomAdapter adapter = new CustomAdapter(LocationSearchZip.this, list);
					   		listview.setAdapter(adapter);
					   		if (pd != null) pd.dismiss();
					   		// sort by zip code
					   		Collections.sort(list, new Comparator<HashMap<String, String>>()
							{
								public int compare(HashMap<String, String> one,
										HashMap<String, String> two) {
									return one.get("zip").compareTo(
											two.get("zip"));
								}
							});
					   		
					   		listview.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									listArg = arg1;
									
									if (list.get(arg2).get("auth")
											.equals("1")) {
										Intent intent1 = new Intent();
										intent1.setClass(LocationSearchZip.this,WineryAuthProfile.class);
										wid = list.get(arg2).get("wid");
										wname = list.get(arg2).get("nm");
										wstreet = list.get(arg2).get("st1");
										wcity = list.get(arg2).get("city");
										wzipcode = list.get(arg2).get("zip");
										wstid = list.get(arg2).get("stid");
										wlat = list.get(arg2).get("lat");
										wlon = list.get(arg2).get("lon");
										wphone = list.get(arg2).get("phn");
										wsite = list.get(arg2).get("site");
										wemail = list.get(arg2).get("eml");
										String is_feat = list.get(arg2).get("feat");
										String is_auth = list.get(arg2).get("auth");

										wlogo = list.get(arg2).get("logo");
										wfb = list.get(arg2).get("fb");
										wtw = list.get(arg2).get("tw");
										winfo = list.get(arg2).get("info");
										wbnner = list.get(arg2).get("bnnr");
										wphoto = list.get(arg2).get("phto");
										wisFav = list.get(arg2).get("is_favorite");
										wisVisit = list.get(arg2).get("is_visited");
										
										intent1.putExtra("wid", wid);
										intent1.putExtra("nm", wname);
										intent1.putExtra("st1", wstreet);
										intent1.putExtra("city", wcity);
										intent1.putExtra("zip", wzipcode);
										intent1.putExtra("stid", wstid);
										intent1.putExtra("lat", wlat);
										intent1.putExtra("lon", wlon);
										intent1.putExtra("phn", wphone);
										intent1.putExtra("site", wsite);
										intent1.putExtra("eml", wemail);
										intent1.putExtra("feat", is_feat );
										intent1.putExtra("auth", is_auth);

										intent1.putExtra("logo", wlogo);
										intent1.putExtra("fb", wfb);
										intent1.putExtra("tw", wtw);
										intent1.putExtra("info", winfo);
										intent1.putExtra("bnnr", wbnner);
										intent1.putExtra("phto", wphoto);
										intent1.putExtra("is_favorite", wisFav);
										intent1.putExtra("is_visited", wisVisit);
										startActivityForResult(intent1, 2);
									} 
								
									else {
										Intent intent = new Intent();
										intent.setClass(LocationSearchZip.this,WineryProfile.class);
										wid = list.get(arg2).get("wid");
										wname = list.get(arg2).get("nm");
										wstreet = list.get(arg2).get("st1");
										wcity = list.get(arg2).get("city");
										wzipcode = list.get(arg2).get("zip");
										wstid = list.get(arg2).get("stid");
										wlat = list.get(arg2).get("lat");
										wlon = list.get(arg2).get("lon");
										wphone = list.get(arg2).get("phn");
										wsite = list.get(arg2).get("site");
										wemail = list.get(arg2).get("eml");
										String is_feat = list.get(arg2).get("feat");
										String is_auth = list.get(arg2).get("auth");

										wlogo = list.get(arg2).get("logo");
										wfb = list.get(arg2).get("fb");
										wtw = list.get(arg2).get("tw");
										winfo = list.get(arg2).get("info");
										wbnner = list.get(arg2).get("bnnr");
										wphoto = list.get(arg2).get("phto");
										wisFav = list.get(arg2).get("is_favorite");
										wisVisit = list.get(arg2).get("is_visited");
										
										intent.putExtra("wid", wid);
										intent.putExtra("nm", wname);
										intent.putExtra("st1", wstreet);
										intent.putExtra("city", wcity);
										intent.putExtra("zip", wzipcode);
										intent.putExtra("stid", wstid);
										intent.putExtra("lat", wlat);
										intent.putExtra("lon", wlon);
										intent.putExtra("phn", wphone);
										intent.putExtra("site", wsite);
										intent.putExtra("eml", wemail);
										intent.putExtra("feat", is_feat );
										intent.putExtra("auth", is_auth);

										intent.putExtra("logo", wlogo);
										intent.putExtra("fb", wfb);
										intent.putExtra("tw", wtw);
										intent.putExtra("info", winfo);
										intent.putExtra("bnnr", wbnner);
										intent.putExtra("phto", wphoto);
										intent.putExtra("is_favorite", wisFav);
										intent.putExtra("is_visited", wisVisit);
										
										startActivityForResult(intent, 1);

									}
								}
							});
					   		 
	            	 	 }
	            	 
	             }
	         }); 
	         
	         
	         // setText("") triggers the watcher, which reloads the whole state list and shows both
	         // buttons; the GONE below then hides the clear button again.
	         clearText.setOnClickListener(new OnClickListener() {

		 			@Override
		 			public void onClick(View arg0) {
		 				searchText.setText("");
		 				clearText.setVisibility(View.GONE);

		 			}
		 		});
		 		
		 		cancel.setOnClickListener(new OnClickListener() {
		 	        @Override
		 	        public void onClick(View v) {

		 	        	 searchText.setText("");
		 	        	 clearText.setVisibility(View.GONE);
		 	        	 cancel.setVisibility(View.GONE);
		 	        	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 	        	 // The keyboard is hidden, whether or not it is showing.
		 	        	 imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);


		 	        }
		 	    });
    		
	        	cityBtn.setOnClickListener(new OnClickListener() {
	        		
	        		@Override
	        		public void onClick(View arg0) {
	        			
	        			 nameBtn.setBackgroundResource(R.drawable.segment_button_left);
	        			 nameBtn.setTextColor(Color.BLACK);
	        			 cityBtn.setBackgroundResource(R.drawable.segment_button_center_on);
	                	 cityBtn.setTextColor(Color.WHITE);
	                	 zipBtn.setBackgroundResource(R.drawable.segment_button_right);
		        		 zipBtn.setTextColor(Color.BLACK);
		        		 // Same as the name button, but for the city search screen.
		        		 Intent intent = new Intent(LocationSearchZip.this, LocationSearchCity.class);
				         intent.putExtra("STATE_ID", state_id+"");
				         intent.putExtra("state_name", state_name);
				         intent.putExtra("state_code", state_code);
				         startActivity(intent);
				         finish();
				         
	        		}
	        	});
	        	
	        	// This screen is already the zip search, so the button only restores its own
	        	// highlight.
	        	zipBtn.setOnClickListener(new OnClickListener() {
	        		
	        		@Override
	        		public void onClick(View arg0) {
	        			
	        			 nameBtn.setBackgroundResource(R.drawable.segment_button_left);
	        			 nameBtn.setTextColor(Color.BLACK);
	        			 cityBtn.setBackgroundResource(R.drawable.segment_button_center);
	                	 cityBtn.setTextColor(Color.BLACK);
	                	 zipBtn.setBackgroundResource(R.drawable.segment_button_right_on);
		        		 zipBtn.setTextColor(Color.WHITE);
		        		
				         
	        		}
	        	});

	    }
	 
	 // get winery records from database
	public void getWineriesfromDatabase() {
	    	// Rebuilds list from the stored wineries of the current state and, as a side effect,
	    	// refreshes the featured fields. It runs on the UI thread from the watcher and
	    	// onActivityResult, and on the worker thread from doInBackground. It always assigns a
	    	// new list object, so adapters built earlier keep the old one. count is only ever set
	    	// to 1 here, never back to 0.
	    	int stid = Integer.parseInt(state_id);
	    	 Boolean isStId = db
	 				.DoesWineryStateExist(stid);
	    	 if (isStId) {
	    		 
	    	 List<GetterSetter> values = db.getAllWineries(stid);
	    	 String[] str = new String[values.size()];
	    	 list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < str.length; i++) {
					GetterSetter gs = values.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// featured winery from database
					if (gs.getWfeat() == 1) {
						// Each row with feat 1 overwrites the featured fields, so when several are
						// stored the last one in query order wins; this happens before the sort,
						// which reorders only the list.
						count = 1;
						fid = gs.getWId() + "";
						fname = gs.getWname();
					    fcity = gs.getWcity();
						flogo = gs.getWlogo();
						fstreet = gs.getWstreet1();
						fstid = gs.getWstate() + "";
						fzipcode = gs.getWzip();
						flat = gs.getWlat() + "";
						flon = gs.getWlon() + "";
						fis_feat = gs.getWfeat();
						fis_auth = gs.getWauth();

						fphone = gs.getWphone();
						fsite = gs.getWwebsite();
						femail = gs.getWemail();
						ffb = gs.getWfb();
						ftw = gs.getWtw();
						finfo = gs.getWinfo();
						fbnner = gs.getWbanner();
						fphoto = gs.getWphoto();
						fisFav = gs.getWisfavorite();
						fisVisit = gs.getWisvisited();

					}

					map.put("wid", gs.getWId() + "");
					map.put("nm", gs.getWname());
					map.put("st1", gs.getWstreet1());
					map.put("st2", gs.getWstreet2());
					map.put("city", gs.getWcity());
					map.put("stid", gs.getWstate() + "");
					map.put("zip", gs.getWzip());
					map.put("lat", gs.getWlat() + "");
					map.put("lon", gs.getWlon() + "");
					map.put("feat", gs.getWfeat() + "");
					map.put("auth", gs.getWauth() + "");
					map.put("logo", gs.getWlogo());
					map.put("phn", gs.getWphone());
					map.put("site", gs.getWwebsite());
					map.put("eml", gs.getWemail());
					map.put("fb", gs.getWfb());
					map.put("tw", gs.getWtw());
					map.put("info", gs.getWinfo());
					map.put("bnnr", gs.getWbanner());
					map.put("phto", gs.getWphoto());
					map.put("is_visited", gs.getWisvisited());
					map.put("is_favorite", gs.getWisfavorite());
					// One Flurry event is logged per row with the row map as its parameters, on
					// every reload, including each one after a profile returns.
					FlurryAgent.logEvent("Winery_Location_Zip", map);
					list.add(map);
				}
				
	
				  // sort by zip code
				  Collections.sort(list, new Comparator<HashMap<String, String>>()
				  {
						// list leaves this method already sorted by zip. Collections.sort is
						// stable, so the callers' later sorts with the same comparator leave the
						// order unchanged.
						public int compare(HashMap<String, String> one,
								HashMap<String, String> two) {
							return one.get("zip").compareTo(two.get("zip"));
						}
				  });
				
	      } else {
	    	 // An empty list instead of null lets callers build an adapter and take its size
	    	 // without a null check.
	    	 list = new ArrayList<HashMap<String, String>>();
	      }
	 }
	 
	// show alert dialog
		public void showAlertDialog(Context context, String title,
				String message, Boolean status) {
			// Builds and shows a dialog with a title, a message and one button; the button's
			// handler is empty because an AlertDialog closes itself after a button click.
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			// Set Dialog Title
			alertDialog.setTitle(title);

			// Set Dialog Message
			alertDialog.setMessage(message);

			// Set Close Button
			alertDialog.setButton("CLOSE",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			// Showing Alert Message
			alertDialog.show();
		}

	 
	 /**
	  * Serves one row per map of the list it is given and keeps that list object. Changes made to
	  * that list later, such as the sorts that follow setAdapter or the putAll in
	  * onActivityResult, show up on the next redraw without a new adapter.
	  */
	 public class CustomAdapter extends BaseAdapter {
			LayoutInflater inflater;

			ArrayList<HashMap<String, String>> data;
			Context contxt;
			ImageView image, imageview;

			public CustomAdapter(Context ctx, ArrayList<HashMap<String, String>> list) {
				contxt = ctx;
				data = list;
			}

			public int getCount() {

				return data.size();
			}

			public Object getItem(int arg0) {

				return data.get(arg0);
			}

			/**
			 * Every row reports id 0; the click handlers here work from positions, never ids.
			 */
			public long getItemId(int arg0) {
				return 0;
			}

			public View getView(final int position, View arg1, ViewGroup arg2) {
				// A new row view is inflated on every call and the recycled view in arg1 is
				// ignored. No view is reused for another row, so listArg keeps showing the same
				// winery while its profile is open.
				View vi = ((Activity) contxt).getLayoutInflater().inflate(
						R.layout.locationzip, null);
				LinearLayout heading = (LinearLayout) vi
						.findViewById(R.id.header);
				heading.setVisibility(View.GONE);
				// linear is the activity's field and is overwritten with each row's text view, so
				// it ends up holding the last row drawn.
				linear = (TextView) vi.findViewById(R.id.text);
				ImageButton authImg = (ImageButton) vi.findViewById(R.id.authImg);
				ImageButton favImg = (ImageButton) vi.findViewById(R.id.star);
				RelativeLayout layout1 = (RelativeLayout) vi
						.findViewById(R.id.layout1);
				// Flags are compared with the text "1"; a map without "auth", "is_visited" or
				// "is_favorite" throws NullPointerException here.
				if (data.get(position).get("auth").equals("1")) {
					authImg.setVisibility(View.VISIBLE);
					authImg.setImageResource(R.drawable.ribbon);
				} else {

					authImg.setVisibility(View.GONE);
				}
				
			
				// Visited rows get the tint and others white; onActivityResult uses the same two
				// colours when it repaints a row.
				if (data.get(position).get("is_visited").equals("1")) {
					layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));
				} else {
					layout1.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				
				
				if (data.get(position).get("is_favorite").equals("1")) {
					favImg.setVisibility(View.VISIBLE);
					favImg.setImageResource(R.drawable.star);
				} else {
					favImg.setVisibility(View.GONE);
				}
				
		     
				// The ribbon opens WineryAuthProfile with startActivity rather than for a result,
				// so onActivityResult does not run and this row is not repainted on return; the
				// tap still overwrites the w* fields.
				authImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
							
								// The winery is this adapter's row (the search results or the whole list).
								ArrayList<HashMap<String, String>> list = data;
								Intent intent = new Intent();
								intent.setClass(LocationSearchZip.this,WineryAuthProfile.class);
								wid = list.get(position).get("wid");
								wname = list.get(position).get("nm");
								wstreet = list.get(position).get("st1");
								wcity = list.get(position).get("city");
								wzipcode = list.get(position).get("zip");
								wstid = list.get(position).get("stid");
								wlat = list.get(position).get("lat");
								wlon = list.get(position).get("lon");
								wphone = list.get(position).get("phn");
								wsite = list.get(position).get("site");
								wemail = list.get(position).get("eml");
								String is_feat = list.get(position).get("feat");
								String is_auth = list.get(position).get("auth");
								wlogo = list.get(position).get("logo");
								wfb = list.get(position).get("fb");
								wtw = list.get(position).get("tw");
								winfo = list.get(position).get("info");
								wbnner = list.get(position).get("bnnr");
								wphoto = list.get(position).get("phto");
								wisFav = list.get(position).get("is_favorite");
								wisVisit = list.get(position).get("is_visited");
								intent.putExtra("wid", wid);
								intent.putExtra("nm", wname);
								intent.putExtra("st1", wstreet);
								intent.putExtra("city", wcity);
								intent.putExtra("zip", wzipcode);
								intent.putExtra("stid", wstid);
								intent.putExtra("lat", wlat);
								intent.putExtra("lon", wlon);
								intent.putExtra("phn", wphone);
								intent.putExtra("site", wsite);
								intent.putExtra("eml", wemail);
								intent.putExtra("feat", is_feat);
								intent.putExtra("auth", is_auth);
								intent.putExtra("logo", wlogo);
								intent.putExtra("fb", wfb);
								intent.putExtra("tw", wtw);
								intent.putExtra("info", winfo);
								intent.putExtra("bnnr", wbnner);
								intent.putExtra("phto", wphoto);
								intent.putExtra("is_favorite", wisFav);
								intent.putExtra("is_visited", wisVisit);
								LocationSearchZip.this.startActivity(intent);
								
						}
					

				});
				
				TextView nameText = (TextView) vi.findViewById(R.id.nameText);
				nameText.setText(data.get(position).get("nm"));
				
				TextView locationText = (TextView) vi
						.findViewById(R.id.locationText);
				locationText.setText(data.get(position).get("city"));

				return vi;
			}

		}
	 
		/**
		 * Codes 1 and 2 come from row taps. They reload the list and repaint only the tapped row
		 * through the view saved in listArg, from the opened winery's (wid) entry, which the shown
		 * adapter's entry for it takes too. Code 21 comes from the featured banner and rebuilds
		 * the whole adapter.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			 
			case 1:
				// Nothing is refreshed unless the profile finished with RESULT_OK.
				if (resultCode == RESULT_OK) {

					getWineriesfromDatabase();
					// Keeps the last index whose wid matches; if none matches, listposition keeps
					// its earlier value.
					for (int i = 0; i < list.size(); i++) if (list.get(i).get("wid").equals(wid)) listposition = i;
					// getWineriesfromDatabase has just replaced list with a new object while the
					// adapter still holds the old list or list11, so the fresh values are copied
					// into its matching rows for later redraws.
					for (HashMap<String, String> row : ((CustomAdapter) listview.getAdapter()).data) if (row.get("wid").equals(wid)) row.putAll(list.get(listposition));
					RelativeLayout layout1 = (RelativeLayout) listArg
							.findViewById(R.id.layout1);
					ImageButton star = (ImageButton) listArg.findViewById(R.id.star);
					// For example, a winery returned with is_visited "1" and is_favorite "0" gets
					// the tint and a hidden star, matching what getView draws for it.
					if (list.get(listposition).get("is_visited").equals("1")) {

						layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));
					} else {
						layout1.setBackgroundColor(Color.parseColor("#ffffff"));
					}

					if (list.get(listposition).get("is_favorite").equals("1")) {

						star.setVisibility(View.VISIBLE);
						star.setImageResource(R.drawable.star);
					} else {

						star.setVisibility(View.GONE);
					}

				}
				break;

			case 2:
				if (resultCode == RESULT_OK) {
			
					// Same steps as case 1, for rows that opened WineryAuthProfile.
					getWineriesfromDatabase();
					for (int i = 0; i < list.size(); i++) if (list.get(i).get("wid").equals(wid)) listposition = i;
					for (HashMap<String, String> row : ((CustomAdapter) listview.getAdapter()).data) if (row.get("wid").equals(wid)) row.putAll(list.get(listposition));
					RelativeLayout layout1 = (RelativeLayout) listArg
							.findViewById(R.id.layout1);
					ImageButton star = (ImageButton) listArg.findViewById(R.id.star);
					if (list.get(listposition).get("is_visited").equals("1")) {

						layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));
					} else {
						layout1.setBackgroundColor(Color.parseColor("#ffffff"));
					}

					if (list.get(listposition).get("is_favorite").equals("1")) {

						star.setVisibility(View.VISIBLE);
						star.setImageResource(R.drawable.star);
					} else {

						star.setVisibility(View.GONE);
					}

				}
				break;
				
				
			case 21:
				if (resultCode == RESULT_OK) {
			
					// Here the adapter is rebuilt over the new list, so no per-row copy or listArg
					// repaint is needed.
					getWineriesfromDatabase();
				
					adapter = new CustomAdapter(LocationSearchZip.this, list);
					listview.setAdapter(adapter);
					if (pd != null) pd.dismiss();

					  // sort by zip code
					  Collections.sort(list, new Comparator<HashMap<String, String>>()
					  {
							public int compare(HashMap<String, String> one,
									HashMap<String, String> two) {
								return one.get("zip").compareTo(two.get("zip"));
							}
					  });
	       }
	       break;
		}
	}
		
		// Back button click
		@Override
		public void onBackPressed() {
				// super.onBackPressed already finishes this activity; the intent then brings
				// SearchByLocation forward with the activities above it cleared.
				super.onBackPressed();
				Intent intent = new Intent(LocationSearchZip.this, SearchByLocation.class);
				// Clear the activities above it
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         startActivity(intent);
		         finish();
		}

	  @Override
		 protected void onStart() {
		  super.onStart();
		  
	      // Flurry session and Urban Airship activity tracking start here and are ended in onStop.
	      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	      UAirship.shared().getAnalytics().activityStarted(this);
	  }
	  
	  @Override
	  protected void onStop() {
	      super.onStop();
	      
	        FlurryAgent.onEndSession(this);
	        UAirship.shared().getAnalytics().activityStopped(this);
	  }
	  
	  @Override
	  protected void onDestroy() {
	      // The database is closed before super.onDestroy; nothing may query it after this point.
	      db.close();
	      super.onDestroy();
	  }
	  
	  
	  /**
	   * Downloads an image over HTTP on the calling thread, and Android rejects network access on
	   * the UI thread; doInBackground performs the same steps inline for the featured logo.
	   */
	  static class FetchImage {

		    /**
		     * A malformed URL or any connection or read failure is an IOException and yields null;
		     * BitmapFactory.decodeStream also returns null when the bytes are not an image.
		     */
		    public static Bitmap getBitmapFromURL(String src) {
		        try {
		        	
		        	Log.e("src",src);
		            URL url = new URL(src);
		            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		            connection.setDoInput(true);
		            connection.connect();
		            InputStream input = connection.getInputStream();
		            Bitmap myBitmap = BitmapFactory.decodeStream(input);   
		            input.close();
		            connection.disconnect();
		            Log.e("Bitmap","returned");
		            return myBitmap;
		        } catch (IOException e) {
		            e.printStackTrace();
		            Log.e("Exception","" + e.getMessage());
		            return null;
		        }
		    }

		    /**
		     * Returns null whatever the argument.
		     */
		    public static Bitmap getBitmapFromURL(int whiteTextbox) {

		       return null;   
		    }
		  
		}
	  
	  // get state wineries from api
	  class ZipCodeAsync extends AsyncTask<String, Void, String>
	  {
		/**
		 * Runs once, from onCreate. onPreExecute and onPostExecute run on the UI thread and
		 * doInBackground on a worker thread, where it writes the shared list, count, bmp and
		 * featured fields that onPostExecute then reads.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(LocationSearchZip.this);
		    pd.setMessage("Please wait..");
		    // Not cancelable, so the screen waits until onPostExecute dismisses it.
		    pd.setCancelable(false);
		    pd.setIndeterminate(true);
		    pd.show();

		}

		@Override
		protected String doInBackground(String... params) {
			int stid = Integer.parseInt(state_id);
			UserFunctions userFunction = new UserFunctions();
			JSONObject json = userFunction.location_search(stid,HomeActivity.id,DashBoardScreen.uniqueID+"");
			 // optJSONArray gives null when "wl" is missing or is not an array, which sends the
			 // task straight to the database reload.
			 arr1 = json.optJSONArray("wl");
			if (arr1 != null ) {
				// This fresh list is not filled by the loop, which writes to the database;
				// getWineriesfromDatabase replaces it after the loop.
				list = new ArrayList<HashMap<String, String>>();
				
				for (int i = 0; i < arr1.length(); i++) {
					JSONObject jsonOb;
					// Each row has its own try, so a missing key or an unparsable number skips
					// only that row after printing the exception; rows already written stay
					// written.
					try {
						jsonOb = arr1.getJSONObject(i);
						// A non-numeric wid throws here, before anything is written for the row.
						Boolean wineryExists = db
								.doesWineryExist(Integer.parseInt(jsonOb
										.getString("wid")));

						int id = Integer.parseInt(jsonOb.getString("wid"));
						int st_id = Integer.parseInt(jsonOb
								.getString("stid"));
						float lat = Float.parseFloat(jsonOb
								.getString("lat"));
						float lon = Float.parseFloat(jsonOb
								.getString("lon"));

						// is_feat and is_auth are fields shared by all rows: "" and "0" set 0, "1"
						// sets 1, and any other text keeps the previous row's value. For example,
						// a row with feat "1" followed by one with feat "2" stores both with
						// is_feat 1.
						if (jsonOb.getString("feat").equals("")) {
							is_feat = 0;
						}
						if (jsonOb.getString("feat").equals("0")) {
							is_feat = 0;
						}
						if (jsonOb.getString("feat").equals("1")) {
							// Taken from the server row; the database reload after the loop can
							// overwrite these with a stored featured row.
							count = 1;
							fid = jsonOb.getString("wid");
							fname = jsonOb.getString("nm");
							fcity =  jsonOb.getString("city");
							flogo = jsonOb.getString("logo");
							fstreet = jsonOb.getString("st1");
							fstid =  jsonOb.getString("stid");
							fzipcode = jsonOb.getString("zip");
							flat =	jsonOb.getString("lat");
							flon =	jsonOb.getString("lon");
							
							fphone = jsonOb.getString("phn");
							fsite = jsonOb.getString("site");
							ffb = jsonOb.getString("fb");
							ftw = jsonOb.getString("tw");
							finfo = jsonOb.getString("info");
							fbnner = jsonOb.getString("bnnr");
							fphoto = jsonOb.getString("phto");
							fisFav = jsonOb.getString("is_favorite");
							fisVisit = jsonOb.getString("is_visited");
							
							 is_feat = Integer.parseInt(jsonOb
										.getString("feat"));

						}

						if (jsonOb.getString("auth").equals("")) {
							is_auth = 0;
						}

						if (jsonOb.getString("auth").equals("0")) {
							is_auth = 0;
						}

						if (jsonOb.getString("auth").equals("1")) {
							is_auth = Integer.parseInt(jsonOb
									.getString("auth"));
						}

					// Status "1" inserts or updates the stored row, and any other status deletes
					// it. For example, a row with wid 12 and status "0" is removed and so does not
					// appear after the reload.
					if (jsonOb.getString("status").equals("1")) {

						// wineryExists decides between update and add; both calls take the same
						// arguments in the same order.
						if (wineryExists) {

							db.updateWinery(
									id,
									jsonOb.getString("nm"),
									jsonOb.getString("st1"),
									jsonOb.getString("st2"),
									jsonOb.getString("city"),
									st_id,
									jsonOb.getString("zip"),
									lat,
									lon,
									is_feat,
									is_auth,
									jsonOb.getString("logo"),
									jsonOb.getString("phn"),
									jsonOb.getString("site"),
									jsonOb.getString("eml"),
									jsonOb.getString("fb"),
									jsonOb.getString("tw"),
									jsonOb.getString("info"),
									jsonOb.getString("bnnr"),
									jsonOb.getString("phto"),
									jsonOb.getString("is_visited"),
									jsonOb.getString("is_favorite"));

						} else {

							db.AddWinery(
									id,
									jsonOb.getString("nm"),
									jsonOb.getString("st1"),
									jsonOb.getString("st2"),
									jsonOb.getString("city"),
									st_id,
									jsonOb.getString("zip"),
									lat,
									lon,
									is_feat,
									is_auth,
									jsonOb.getString("logo"),
									jsonOb.getString("phn"),
									jsonOb.getString("site"),
									jsonOb.getString("eml"),
									jsonOb.getString("fb"),
									jsonOb.getString("tw"),
									jsonOb.getString("info"),
									jsonOb.getString("bnnr"),
									jsonOb.getString("phto"),
									jsonOb.getString("is_visited"),
									jsonOb.getString("is_favorite"));
						}
					} else {

						db.deleteWineryForStatusZero(id);

					}
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				}
				// Reading back from the database makes the list and the featured fields reflect
				// the merged data, including stored rows of this state that the response did not
				// mention.
				getWineriesfromDatabase();

			  } 
			
			else {
				// Without a "wl" array the list comes only from what is already stored.
				getWineriesfromDatabase();
			}
			
			// flogo is null only when no featured winery has been seen. The logo is fetched here,
			// off the UI thread, and an IOException leaves bmp unchanged.
			if (flogo != null) {

				try {

					String src = flogo;
					URL url = new URL(src);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					bmp = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					Log.e("Bitmap", "returned");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", "" + e.getMessage());
				}
			}

			return json.toString();
		}
		
		@Override
	     protected void onPostExecute(String result){
	    
			// Runs on the UI thread after doInBackground; the adapter keeps the list object, so
			// the sort below still orders the rows drawn.
			adapter = new CustomAdapter(LocationSearchZip.this, list);
			listview.setAdapter(adapter);
		
				 // sort by zip code
				 Collections.sort(list, new Comparator<HashMap<String, String>>()
				    {
						public int compare(HashMap<String, String> one,
								HashMap<String, String> two) {
							return one.get("zip").compareTo(two.get("zip"));
						}
				  });
				
	          // pd was always created in onPreExecute for this task, so no null check is needed
	          // here.
	          pd.dismiss();
	          // The banner is filled only when a featured winery and its logo URL are known; with
	          // no featured winery, the ad takes the banner's place.
	          if (count == 1) {
		          
		        	if(flogo != null){
		        		img.setImageBitmap(bmp);
		        		featWinery.setText("Featured Winery");
		        		featWineryName.setText(fname);
		        		featWineryCity.setText(fcity);
		        	}
	          }
	          
	          else {
	        	  mAdView.setVisibility(View.VISIBLE);  
	        	  img.setVisibility(View.GONE); 
	        	  lint.setVisibility(View.GONE); 
	          }
				
			listview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					listArg = arg1;
					// listposition is set from the tap here, but onActivityResult recomputes it
					// from wid after the reload.
					listposition = arg2;

					if (list.get(arg2).get("auth").equals("1")) {
						Intent intent1 = new Intent();
						intent1.setClass(LocationSearchZip.this,
								WineryAuthProfile.class);
						wid = list.get(arg2).get("wid");
						wname = list.get(arg2).get("nm");
						wstreet = list.get(arg2).get("st1");
						wcity = list.get(arg2).get("city");
						wzipcode = list.get(arg2).get("zip");
						wstid = list.get(arg2).get("stid");
						wlat = list.get(arg2).get("lat");
						wlon = list.get(arg2).get("lon");
						wphone = list.get(arg2).get("phn");
						wsite = list.get(arg2).get("site");
						wemail = list.get(arg2).get("eml");
						String is_feat = list.get(arg2).get("feat");
						String is_auth = list.get(arg2).get("auth");

						wlogo = list.get(arg2).get("logo");
						wfb = list.get(arg2).get("fb");
						wtw = list.get(arg2).get("tw");
						winfo = list.get(arg2).get("info");
						wbnner = list.get(arg2).get("bnnr");
						wphoto = list.get(arg2).get("phto");
						wisFav = list.get(arg2).get("is_favorite");
						wisVisit = list.get(arg2).get("is_visited");

						intent1.putExtra("wid", wid);
						intent1.putExtra("nm", wname);
						intent1.putExtra("st1", wstreet);
						intent1.putExtra("city", wcity);
						intent1.putExtra("zip", wzipcode);
						intent1.putExtra("stid", wstid);
						intent1.putExtra("lat", wlat);
						intent1.putExtra("lon", wlon);
						intent1.putExtra("phn", wphone);
						intent1.putExtra("site", wsite);
						intent1.putExtra("eml", wemail);
						intent1.putExtra("feat", is_feat );
						intent1.putExtra("auth", is_auth);

						intent1.putExtra("logo", wlogo);
						intent1.putExtra("fb", wfb);
						intent1.putExtra("tw", wtw);
						intent1.putExtra("info", winfo);
						intent1.putExtra("bnnr", wbnner);
						intent1.putExtra("phto", wphoto);
						intent1.putExtra("is_favorite", wisFav);
						intent1.putExtra("is_visited", wisVisit);
						startActivityForResult(intent1, 2);
					} 
				
					else {
						Intent intent = new Intent();
						intent.setClass(LocationSearchZip.this,
								WineryProfile.class);
						wid = list.get(arg2).get("wid");
						wname = list.get(arg2).get("nm");
						wstreet = list.get(arg2).get("st1");
						wcity = list.get(arg2).get("city");
						wzipcode = list.get(arg2).get("zip");
						wstid = list.get(arg2).get("stid");
						wlat = list.get(arg2).get("lat");
						wlon = list.get(arg2).get("lon");
						wphone = list.get(arg2).get("phn");
						wsite = list.get(arg2).get("site");
						wemail = list.get(arg2).get("eml");
						String is_feat = list.get(arg2).get("feat");
						String is_auth = list.get(arg2).get("auth");

						wlogo = list.get(arg2).get("logo");
						wfb = list.get(arg2).get("fb");
						wtw = list.get(arg2).get("tw");
						winfo = list.get(arg2).get("info");
						wbnner = list.get(arg2).get("bnnr");
						wphoto = list.get(arg2).get("phto");
						wisFav = list.get(arg2).get("is_favorite");
						wisVisit = list.get(arg2).get("is_visited");

						intent.putExtra("wid", wid);
						intent.putExtra("nm", wname);
						intent.putExtra("st1", wstreet);
						intent.putExtra("city", wcity);
						intent.putExtra("zip", wzipcode);
						intent.putExtra("stid", wstid);
						intent.putExtra("lat", wlat);
						intent.putExtra("lon", wlon);
						intent.putExtra("phn", wphone);
						intent.putExtra("site", wsite);
						intent.putExtra("eml", wemail);
						intent.putExtra("feat", is_feat );
						intent.putExtra("auth", is_auth);

						intent.putExtra("logo", wlogo);
						intent.putExtra("fb", wfb);
						intent.putExtra("tw", wtw);
						intent.putExtra("info", winfo);
						intent.putExtra("bnnr", wbnner);
						intent.putExtra("phto", wphoto);
						intent.putExtra("is_favorite", wisFav);
						intent.putExtra("is_visited", wisVisit);

						startActivityForResult(intent, 1);
					}
				}
			});

		  }
	  }
}
