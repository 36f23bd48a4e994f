/*
 * Lists the wineries of one state, received as the STATE_ID, state_name and state_code extras, and
 * lets the user filter them by name. When a connection is found at start, NameAsync fetches the
 * state's wineries from the server, writes or deletes each one in the local database, then
 * rebuilds list from that database and shows it sorted by name, with a banner for a winery flagged
 * as featured. Typing runs a local database search into list11, and clearing the text shows list
 * again. Tapping a row, its ribbon or the banner opens a profile screen, and onActivityResult
 * reloads the database so the row's visited and favourite marks follow any change. The w* fields
 * hold the last opened winery and the f* fields the featured one, and these paths share them.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.google.android.gms.ads.AdView;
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

public class LocationSearch extends Activity {
	/**
	 * Written by NameAsync from state_id just before the server call. The other methods parse
	 * state_id into locals of the same name and do not read this field.
	 */
	static int stid;
	/**
	 * Opened in onCreate before any query and closed in onDestroy. Every list load, search and
	 * server sync goes through this helper.
	 */
	DataBaseHelper db;
	EditText searchText;
	ConnectionDetector cd;
	List<GetterSetter> values;
	TextView linear,featWinery,featWineryName,featWineryCity;
	/**
	 * Fields of the winery last opened from a row or its ribbon. wid is read again in
	 * onActivityResult to find that winery in the reloaded list, so it is set before the profile
	 * screen starts.
	 */
	String wid,wname,wcity,wstreet,wzipcode,wphone,wlat,wstid,wlon,wsite, 
	wemail,wlogo,wfb,winfo, wbnner,wphoto,wisFav,wisVisit,wtw;
	/**
	 * Fields of the featured winery. Each entry with feat "1" in the server reply or the database
	 * overwrites them, so they hold the last such entry. They are sent as extras when the banner
	 * is tapped.
	 */
	String fid,fname,fcity,fstreet,fzipcode,fphone,flat, fstid,flon,fsite, 
	femail,flogo,ffb,ftw,finfo, fbnner,fphoto,fisFav,fisVisit;
	/**
	 * Featured logo, downloaded in NameAsync.doInBackground and shown in onPostExecute. It stays
	 * unchanged if the download fails and becomes null if the data cannot be decoded.
	 */
	Bitmap bmp;
	Button nameBtn,cityBtn,zipBtn,clearText,cancel;
	/**
	 * Extras from the launching intent. state_id must hold a decimal integer because every load
	 * parses it with Integer.parseInt, and the city and ZIP screens receive all three unchanged.
	 */
	String state_id,state_name,state_code;
	private AdView mAdView;
	/**
	 * list holds every winery of the state as string maps keyed "wid", "nm", "city" and so on, and
	 * list11 holds the current search results in the same shape. Adapters keep a reference to
	 * these lists, so reordering them or editing their maps changes what the rows show.
	 */
	ArrayList<HashMap<String, String>> list,list11;
	RelativeLayout layout11;
	JSONArray arr1, arr2, arr3;
	private ProgressDialog pd;
	ListView listview;
	CustomAdapter adapter;
	/**
	 * count becomes 1 once any featured winery is seen, and no code in this class sets it back to
	 * 0. is_feat and is_auth are per-entry scratch values for the database write, while fis_feat
	 * and fis_auth belong to the featured winery.
	 */
	int count,is_feat,is_auth,fis_feat,fis_auth;
	ImageView img;
	private ImageButton plus;
	ImageButton wineryBtn,passportBtn,detailsBtn;
	/**
	 * The row view and list position of the last opened winery. onActivityResult uses them to
	 * restyle that single row without rebuilding the list.
	 */
	View listArg;
	int listposition;
	ImageLoader imageLoader;
	LinearLayout lint;
	String user_id;
	/**
	 * Set once in onCreate. The plus button reads this stored value and does not check the
	 * connection again.
	 */
	Boolean isInternetPresent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsearch);
		
		imageLoader=new ImageLoader(getApplicationContext());
		
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));
        // The banner ad loads at once. onPostExecute makes it visible when no featured winery was
        // found, in place of the featured banner.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        cd = new ConnectionDetector(getApplicationContext());
        plus = (ImageButton)findViewById(R.id.plus);
		searchText = (EditText) findViewById(R.id.autoText);
		listview = (ListView) findViewById(R.id.listview);
		nameBtn = (Button)findViewById(R.id.name_button);
		cityBtn=(Button)findViewById(R.id.city_button);
		zipBtn=(Button)findViewById(R.id.zip_button);
		clearText=(Button)findViewById(R.id.clearable_button_clear);
		cancel=(Button)findViewById(R.id.cancel_button_clear);
		layout11 = (RelativeLayout)findViewById(R.id.layout);
		img = (ImageView)findViewById(R.id.logo);
		lint = (LinearLayout)findViewById(R.id.lint);
		featWinery=(TextView)findViewById(R.id.fname);
		featWineryName=(TextView)findViewById(R.id.wname);
		featWineryCity=(TextView)findViewById(R.id.wcity);
		
		// Name is the selected segment on entry, since this screen searches by name. The city and
		// ZIP segments start in their off style.
		nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		nameBtn.setTextColor(Color.WHITE);
		cityBtn.setBackgroundResource(R.drawable.segment_button_center);
		cityBtn.setTextColor(Color.BLACK);
		zipBtn.setBackgroundResource(R.drawable.segment_button_right);
        zipBtn.setTextColor(Color.BLACK);
        
        nameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
        		nameBtn.setTextColor(Color.WHITE);
        		cityBtn.setBackgroundResource(R.drawable.segment_button_center);
        		cityBtn.setTextColor(Color.BLACK);
        		zipBtn.setBackgroundResource(R.drawable.segment_button_right);
                zipBtn.setTextColor(Color.BLACK);
            }
        });
        
        cityBtn.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View arg0) { 
            	nameBtn.setBackgroundResource(R.drawable.segment_button_left);
        		nameBtn.setTextColor(Color.BLACK);
        		cityBtn.setBackgroundResource(R.drawable.segment_button_center_on);
        		cityBtn.setTextColor(Color.WHITE);
        		zipBtn.setBackgroundResource(R.drawable.segment_button_right);
                zipBtn.setTextColor(Color.BLACK);
            	// Switching to city search replaces this screen. The state extras are passed on
            	// and finish removes this activity from the back stack.
            	Intent intent = new Intent(LocationSearch.this,
  						LocationSearchCity.class);
  						intent.putExtra("STATE_ID", state_id+"");
  					intent.putExtra("state_name", state_name);
  					intent.putExtra("state_code", state_code);
  					startActivity(intent);
  			        finish();
            } 
        }); 
        
        zipBtn.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View arg0) { 
            	nameBtn.setBackgroundResource(R.drawable.segment_button_left);
        		nameBtn.setTextColor(Color.BLACK);
        		cityBtn.setBackgroundResource(R.drawable.segment_button_center);
        		cityBtn.setTextColor(Color.BLACK);
        		zipBtn.setBackgroundResource(R.drawable.segment_button_right_on);
                zipBtn.setTextColor(Color.WHITE);
            	// Same hand-off as the city segment, but to the ZIP search screen.
            	Intent intent = new Intent(LocationSearch.this,
  						LocationSearchZip.class);
  						intent.putExtra("STATE_ID", state_id+"");
  					intent.putExtra("state_name", state_name);
  					intent.putExtra("state_code", state_code);
  					startActivity(intent);
  			        finish();
            } 
        });
        
        db = new DataBaseHelper(this);
    	// createDataBase must run before openDataBase. An IOException there is rethrown as an
    	// Error, which nothing here catches, so the activity stops.
    	try {
		db.createDataBase();
	 
	} catch (IOException ioe) {
		throw new Error("Unable to create database");
	}
	try 
	{
		// An SQLException while opening is rethrown unchanged.
		db.openDataBase();
	}
	catch(SQLException sqle)
	{
		throw sqle;
	}
        
		state_id = getIntent().getStringExtra("STATE_ID");
		state_name = getIntent().getStringExtra("state_name");
		state_code = getIntent().getStringExtra("state_code");
		
		// With no connection nothing is loaded at start. The list view gets no adapter until the
		// search text changes and the watcher runs a database load.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
		new NameAsync().execute();
		}
		else{
			showAlertDialog(LocationSearch.this, "No Connection ?",
					"Please make sure that"+ "you have a connection to the Internet.", false);
		}
		
		wineryBtn = (ImageButton)findViewById(R.id.firstBtn);
		passportBtn = (ImageButton)findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton)findViewById(R.id.thirdBtn);
		
		// The text watcher is attached further down, so clearing the text here does not start a
		// search.
		searchText.setHint("Search "+state_name);
		searchText.setText("");
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The URI opens in whatever app handles ACTION_VIEW. Any exception, such as no app
				// being able to handle it, is printed and ignored.
				try {

					if (isInternetPresent) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://docs.google.com/forms/d/YOUR_FORM_ID/viewform"));
						startActivity(browserIntent);
					} else {
						showAlertDialog(LocationSearch.this, "No Connection ?",
								"Please make sure that" + "you have a connection to the Internet.", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		layout11.setOnClickListener(new View.OnClickListener() {
	        @Override
			public void onClick(View v) {
				// The banner opens only after a featured winery has been loaded. It opens the
				// authorised profile with request code 21 and does not set listArg or
				// listposition, so onActivityResult rebuilds the whole list for that code.
				if (count == 1) {
						Intent intent = new Intent();
						intent.setClass(LocationSearch.this,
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
						intent.putExtra("feat", fis_feat+"");
						intent.putExtra("auth", fis_auth+"");
						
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
		
		passportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings back an existing MyPassport instance by clearing the activities
				// above it, and finish also removes this screen.
				Intent dashboard = new Intent(getApplicationContext(), MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		
		detailsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same navigation pattern as the passport tab, but to DetailsActivity.
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
	
		//SearchText Click
		searchText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the field colours the search bar and offers cancel. Cancel hides its own
				// button but leaves this colour in place.
				LinearLayout layout1=(LinearLayout)findViewById(R.id.layout1);
				layout1.setBackgroundColor(Color.parseColor("#8A0829"));
				cancel.setVisibility(View.VISIBLE);
			}
		});//searchText.Click()

		// SearchText text change listener
		searchText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

				// When user changed the Text
				cancel.setVisibility(View.VISIBLE);
				clearText.setVisibility(View.VISIBLE);

			}//onTextChanged()

			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}//beforeTextChanged()

			public void afterTextChanged(Editable arg0) {
				// Runs after every edit, including the setText calls from the clear and cancel
				// buttons. Non-empty text searches the local database for this state, and empty
				// text reloads the full list. Each branch installs a new adapter and a click
				// listener bound to its own list.
				String searchtxt = searchText.getText().toString();
				if (!searchtxt.equals("")) {
				int stid = Integer.parseInt(state_id);
				// The search is local only. The server is not queried while typing, so results
				// reflect the last sync stored in the database.
				List<GetterSetter> values = db.getSearchWineries(searchtxt,stid);
				int size = values.size();
				String[] id = new String[size];
				GetterSetter gs;
				list11 = new ArrayList<HashMap<String, String>>();
				// Each GetterSetter is flattened into a string map with the same keys
				// getWineriesfromDatabase uses, so the adapter, the click handlers and
				// onActivityResult can treat both lists alike. Numbers become strings, for example
				// feat 1 becomes "1".
				for (int m = 0; m < id.length; m++) {
					gs = values.get(m);
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("wid", gs.getWId() + "");
					map1.put("nm", gs.getWname());
					map1.put("st1", gs.getWstreet1());
					map1.put("st2", gs.getWstreet2());
					map1.put("city", gs.getWcity());
					map1.put("stid", gs.getWstate() + "");
					map1.put("zip", gs.getWzip());
					map1.put("lat", gs.getWlat() +"");
					map1.put("lon", gs.getWlon() +"");
					map1.put("feat", gs.getWfeat() + "");
					map1.put("auth", gs.getWauth() + "");
					map1.put("logo", gs.getWlogo());
					map1.put("phn", gs.getWphone());
					map1.put("site", gs.getWwebsite());
					map1.put("eml", gs.getWemail());
					map1.put("fb", gs.getWfb());
					map1.put("tw", gs.getWtw());
					map1.put("info", gs.getWinfo());
					map1.put("bnnr", gs.getWbanner());
					map1.put("phto", gs.getWphoto());
					map1.put("is_visited", gs.getWisvisited());
					map1.put("is_favorite", gs.getWisfavorite());

					list11.add(map1);
				} //for(m=0;m<id.length;m++)

				// This local adapter wraps list11 without copying it. The sort below still sets
				// the visible order because it finishes before the list view next lays out its
				// rows.
				CustomAdapter adapter = new CustomAdapter(LocationSearch.this, list11);
				listview.setAdapter(adapter);
				// pd is null if no NameAsync has run, for example when there was no connection at
				// start.
				if (pd != null) pd.dismiss();
				// String.compareTo orders by character codes and is case-sensitive, so every
				// uppercase initial sorts before any lowercase one: "Zebra" comes before "apple".
				// A null name would throw here, so every row needs an "nm" value.
				Collections.sort(list11, new Comparator<HashMap<String, String>>() {
		            @Override
		            public int compare(HashMap<String, String> mapping1,
		                    HashMap<String, String> mapping2) {
		                return mapping1.get("nm").compareTo(mapping2.get("nm"));
		            }
		        });
				// The listener is replaced on every search so that positions index list11, the
				// list this adapter shows.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, final View arg1,
							final int arg2, long arg3) {
						
						listArg = arg1;
						listposition = arg2;
						// Rows with auth "1" open WineryAuthProfile with request code 2, and all
						// others open WineryProfile with code 1. The chosen values are kept in the
						// w* fields as well as the extras so that the result handler knows which
						// winery was opened.
						if (list11.get(arg2).get("auth").equals("1"))
						{
							Intent intent = new Intent();
						intent.setClass(LocationSearch.this,
								WineryAuthProfile.class);
						wid = list11.get(arg2).get(
								"wid");
						wname = list11.get(arg2).get(
								"nm");
						wstreet = list11.get(arg2).get(
								"st1");
						wcity = list11.get(arg2).get(
								"city");
						wzipcode = list11.get(arg2).get(
								"zip");
						wlat = list11.get(arg2).get(
								"lat");
						wstid = list11.get(arg2).get(
								"stid");
						wlon = list11.get(arg2).get(
								"lon");
						wphone = list11.get(arg2).get(
								"phn");
						wsite = list11.get(arg2).get(
								"site");
						wemail = list11.get(arg2).get(
								"eml");
						String feat = list11.get(arg2).get(
								"feat");
						String auth = list11.get(arg2).get(
								"auth");
						wlogo = list11.get(arg2).get(
								"logo");
						wfb = list11.get(arg2).get(
								"fb");
						wtw = list11.get(arg2).get(
								"tw");
						winfo = list11.get(arg2).get(
								"info");
						wbnner = list11.get(arg2).get(
								"bnnr");
						wphoto = list11.get(arg2).get(
								"phto");
						wisFav = list11.get(arg2).get(
								"is_favorite");
						wisVisit = list11.get(arg2).get(
								"is_visited");
						intent.putExtra("wid", wid);
						intent.putExtra("nm", wname);
						intent.putExtra("st1", wstreet);
						intent.putExtra("city", wcity);
						intent.putExtra("zip", wzipcode);
						intent.putExtra("lat", wlat);
						intent.putExtra("lon", wlon);
						intent.putExtra("stid", wstid);
						intent.putExtra("phn", wphone);
						intent.putExtra("site", wsite);
						intent.putExtra("eml", wemail);
						intent.putExtra("feat", feat);
						intent.putExtra("auth", auth);
						intent.putExtra("logo", wlogo);
						intent.putExtra("fb", wfb);
						intent.putExtra("tw", wtw);
						intent.putExtra("info", winfo);
						intent.putExtra("bnnr", wbnner);
						intent.putExtra("phto", wphoto);
						intent.putExtra("is_favorite", wisFav);
						intent.putExtra("is_visited", wisVisit);
						startActivityForResult(intent, 2);
						}
						else
						{
							// Non-authorised branch: the same fields and extras, sent to
							// WineryProfile with request code 1.
							Intent intent = new Intent();
							intent.setClass(LocationSearch.this,
									WineryProfile.class);
							wid = list11.get(arg2).get(
									"wid");
							wname = list11.get(arg2).get(
									"nm");
							wstreet = list11.get(arg2).get(
									"st1");
							wcity = list11.get(arg2).get(
									"city");
							wzipcode = list11.get(arg2).get(
									"zip");
							wlat = list11.get(arg2).get(
									"lat");
							wlon = list11.get(arg2).get(
									"lon");
							wstid = list11.get(arg2).get(
									"stid");
							wphone = list11.get(arg2).get(
									"phn");
							wsite = list11.get(arg2).get(
									"site");
							wemail = list11.get(arg2).get(
									"eml");
							String feat = list11.get(arg2).get(
									"feat");
							String auth = list11.get(arg2).get(
									"auth");
							wlogo = list11.get(arg2).get(
									"logo");
							wfb = list11.get(arg2).get(
									"fb");
							wtw = list11.get(arg2).get(
									"tw");
							winfo = list11.get(arg2).get(
									"info");
							wbnner = list11.get(arg2).get(
									"bnnr");
							wphoto = list11.get(arg2).get(
									"phto");
							wisFav = list11.get(arg2).get(
									"is_favorite");
							wisVisit = list11.get(arg2).get(
									"is_visited");
							intent.putExtra("wid", wid);
							intent.putExtra("nm", wname);
							intent.putExtra("st1", wstreet);
							intent.putExtra("city", wcity);
							intent.putExtra("zip", wzipcode);
							intent.putExtra("lat", wlat);
							intent.putExtra("stid", wstid);
							intent.putExtra("lon", wlon);
							intent.putExtra("phn", wphone);
							intent.putExtra("site", wsite);
							intent.putExtra("eml", wemail);
							intent.putExtra("feat", feat);
							intent.putExtra("auth", auth);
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

				});//listview.setOnItemClickListener()

				}//if (!searchtxt.equals(""))
				else{
					// TO Display all Names
					getWineriesfromDatabase();
					// getWineriesfromDatabase has just replaced list with a new object, so this
					// adapter must be built after that call. An adapter made earlier would still
					// point at the old list.
					CustomAdapter adapter = new CustomAdapter(LocationSearch.this, list);
					listview.setAdapter(adapter);
					if (pd != null) pd.dismiss();
					// getWineriesfromDatabase already sorted list, so this sort leaves the order
					// unchanged.
					Collections.sort(list, new Comparator<HashMap<String, String>>() {
						
				            @Override
				            public int compare(HashMap<String, String> map1,
				                    HashMap<String, String> map2) {
				                return map1.get("nm").compareTo(map2.get("nm"));
				            }
				        });
					
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, final View arg1,
								final int arg2, long arg3) {
							
							listArg = arg1;
							listposition = arg2;
							// Same auth split as the search branch, but indexing list because that
							// is the list this adapter shows.
							if (list.get(arg2).get("auth").equals("1"))
							{
								Intent intent = new Intent();
								intent.setClass(LocationSearch.this,
										WineryAuthProfile.class);
								wid = list.get(arg2).get(
										"wid");
								wname = list.get(arg2).get(
										"nm");
								wstreet = list.get(arg2).get(
										"st1");
								wcity = list.get(arg2).get(
										"city");
								wzipcode = list.get(arg2).get(
										"zip");
								wstid = list.get(arg2).get(
										"stid");
								wlat = list.get(arg2).get(
										"lat");
								wlon = list.get(arg2).get(
										"lon");
								wphone = list.get(arg2).get(
										"phn");
								wsite = list.get(arg2).get(
										"site");
								wemail = list.get(arg2).get(
										"eml");
								String feat = list.get(arg2).get(
										"feat");
								String auth = list.get(arg2).get(
										"auth");
								wlogo = list.get(arg2).get(
										"logo");
								wfb = list.get(arg2).get(
										"fb");
								wtw = list.get(arg2).get(
										"tw");
								winfo = list.get(arg2).get(
										"info");
								wbnner = list.get(arg2).get(
										"bnnr");
								wphoto = list.get(arg2).get(
										"phto");
								wisFav = list.get(arg2).get(
										"is_favorite");
								wisVisit = list.get(arg2).get(
										"is_visited");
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
								intent.putExtra("feat", feat);
								intent.putExtra("auth", auth);
								intent.putExtra("logo", wlogo);
								intent.putExtra("fb", wfb);
								intent.putExtra("tw", wtw);
								intent.putExtra("info", winfo);
								intent.putExtra("bnnr", wbnner);
								intent.putExtra("phto", wphoto);
								intent.putExtra("is_favorite", wisFav);
								intent.putExtra("is_visited", wisVisit);
								startActivityForResult(intent, 2);
							}
							else 
							{
								// Non-authorised rows of the full list go to WineryProfile with
								// request code 1.
								Intent intent = new Intent();
								intent.setClass(LocationSearch.this,
										WineryProfile.class);
								wid = list.get(arg2).get(
										"wid");
								wname = list.get(arg2).get(
										"nm");
								wstreet = list.get(arg2).get(
										"st1");
								wcity = list.get(arg2).get(
										"city");
								wzipcode = list.get(arg2).get(
										"zip");
								
								wstid = list.get(arg2).get(
										"stid");
								wlat = list.get(arg2).get(
										"lat");
								wlon = list.get(arg2).get(
										"lon");
								wphone = list.get(arg2).get(
										"phn");
								wsite = list.get(arg2).get(
										"site");
								wemail = list.get(arg2).get(
										"eml");
								String feat = list.get(arg2).get(
										"feat");
								String auth = list.get(arg2).get(
										"auth");
								wlogo = list.get(arg2).get(
										"logo");
								wfb = list.get(arg2).get(
										"fb");
								wtw = list.get(arg2).get(
										"tw");
								winfo = list.get(arg2).get(
										"info");
								wbnner = list.get(arg2).get(
										"bnnr");
								wphoto = list.get(arg2).get(
										"phto");
								wisFav = list.get(arg2).get(
										"is_favorite");
								wisVisit = list.get(arg2).get(
										"is_visited");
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
								intent.putExtra("feat", feat);
								intent.putExtra("auth", auth);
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
						}//onItemClick()

					});//listView.setOnItemClickListener()

					
				}//else
			}//afterTextChanged()


		});//searchText.addTextChangedListener()

		
		
		clearText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// setText fires the watcher, which reloads the full list and, through
				// onTextChanged, makes clearText visible again. Hiding the button after setText is
				// what leaves it hidden.
				searchText.setText("");
				clearText.setVisibility(View.GONE);
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As with clear, both buttons are hidden only after setText, because onTextChanged
				// shows them both.
				searchText.setText("");
				clearText.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden, whether or not it is showing.
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		});
				
	}//onCreate()

	
	
	/**
	 * Syncs the state's wineries from the server into the local database on a background thread,
	 * then shows them. onPreExecute and onPostExecute run on the UI thread around doInBackground.
	 * list, the f* fields, count and bmp pass between them through the activity's fields.
	 */
	class NameAsync extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute or a
			// later list load dismisses it.
			pd = new ProgressDialog(LocationSearch.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			
			// state_id must be a decimal integer. A NumberFormatException here is not caught
			// inside the task, and no request is made.
			stid = Integer.parseInt(state_id);
			UserFunctions userFunction = new UserFunctions();
			JSONObject json = userFunction.location_search(stid,
					HomeActivity.id, DashBoardScreen.uniqueID+"");
			// optJSONArray returns null when "wl" is missing or is not an array. In that case the
			// task falls back to the rows already stored in the database.
			arr1 = json.optJSONArray("wl");
			if (arr1 != null) {

				list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < arr1.length(); i++) {
					// Each entry is parsed inside its own try. A missing key or a non-numeric wid,
					// stid, lat or lon skips only that entry, and the error is printed. Fields
					// already assigned for that entry before the failure, such as the f* values,
					// keep their new values.
					try {
						JSONObject jsonOb = arr1.getJSONObject(i);
						Boolean wineryExists = db.doesWineryExist(Integer.parseInt(jsonOb.getString("wid")));
						int id = Integer.parseInt(jsonOb.getString("wid"));
						int st_id = Integer.parseInt(jsonOb.getString("stid"));
						float lat = Float.parseFloat(jsonOb.getString("lat"));
						float lon = Float.parseFloat(jsonOb.getString("lon"));
						// feat "" and "0" both give 0, and "1" gives 1. Any other text leaves
						// is_feat at the value an earlier entry set. The auth checks below follow
						// the same pattern for is_auth.
						if (jsonOb.getString("feat").equals(""))
							is_feat = 0;
						if (jsonOb.getString("feat").equals("0"))
							is_feat = 0;
						// Each entry with feat "1" overwrites every f* field and sets count. After
						// the loop these fields describe the last featured entry in the array,
						// until the database load below overwrites them.
						if (jsonOb.getString("feat").equals("1")){
							count = 1;
							fid = jsonOb.getString("wid");
							fname = jsonOb.getString("nm");
							 fcity = jsonOb.getString("city");
							 flogo = jsonOb.getString("logo");
							 fstreet = jsonOb.getString("st1");
							 fstid = jsonOb.getString("stid");
							 fzipcode = jsonOb.getString("zip");
							 flat = jsonOb.getString("lat");
							 flon = jsonOb.getString("lon");
							 fphone=(jsonOb.getString("phn"));
							 fsite = (jsonOb.getString("site"));
							 femail = (jsonOb.getString("eml"));
							 ffb = jsonOb.getString("fb");
							 ftw = jsonOb.getString("tw");
							 finfo = jsonOb.getString("info");
							 fbnner = jsonOb.getString("bnnr");
							 fphoto = jsonOb.getString("phto");
							 fisFav = jsonOb.getString("is_favorite");
							 fisVisit = jsonOb.getString("is_visited");
							 fis_feat = Integer.parseInt(jsonOb.getString("feat"));
							 fis_auth = Integer.parseInt(jsonOb.getString("auth"));
							 is_feat = Integer.parseInt(jsonOb.getString("feat"));}
						if (jsonOb.getString("auth").equals(""))
							is_auth = 0;
						if(jsonOb.getString("auth").equals("0"))
							is_auth = 0;
						if (jsonOb.getString("auth").equals("1"))
							is_auth = Integer.parseInt(jsonOb.getString("auth"));
						
						// Status "1" writes the row, updating it when wineryExists is true and adding it
						// otherwise. Any other status deletes the winery by id, so the local table
						// follows the server for this state.
						if (jsonOb.getString("status").equals("1"))
						{
							 if(wineryExists == true){
								 db.updateWinery(id,jsonOb.getString("nm"),
											jsonOb.getString("st1"),jsonOb.getString("st2"),jsonOb.getString("city"),
											st_id, jsonOb.getString("zip"),lat,lon, is_feat,is_auth,jsonOb.getString("logo"),
											jsonOb.getString("phn"), jsonOb.getString("site"),jsonOb.getString("eml"),
											jsonOb.getString("fb"), jsonOb.getString("tw"),
											jsonOb.getString("info"), jsonOb.getString("bnnr")
											, jsonOb.getString("phto"), jsonOb.getString("is_visited"), jsonOb.getString("is_favorite"));
							 }
							 else {
								 db.AddWinery(id,jsonOb.getString("nm"),
											jsonOb.getString("st1"),jsonOb.getString("st2"),jsonOb.getString("city"),
											st_id, jsonOb.getString("zip"),lat,lon, is_feat,is_auth,jsonOb.getString("logo"),
											jsonOb.getString("phn"), jsonOb.getString("site"),jsonOb.getString("eml"),
											jsonOb.getString("fb"), jsonOb.getString("tw"), jsonOb.getString("info"), jsonOb.getString("bnnr")
											, jsonOb.getString("phto"), jsonOb.getString("is_visited"), jsonOb.getString("is_favorite"));
								}
						 }
						else{
							db.deleteWineryForStatusZero(id);
						}
					} 
				catch (Exception e) {
					e.printStackTrace();
					}
				}//for (int i = 0; i < arr1.length(); i++)
				//get data from database
				getWineriesfromDatabase();
				
			}//if(arr1 != null)
			else{
				
				getWineriesfromDatabase();
			}
			// This runs in the background because Android blocks network calls on the main thread.
			// flogo may come from the database load just above, which sets the f* fields from the
			// last featured row it reads. On an IOException bmp stays as it was and the error is
			// only logged.
			if(flogo != null)
			{
		        try {
		              HttpURLConnection conn= (HttpURLConnection)new URL(flogo).openConnection();
		              conn.setDoInput(true);
		              conn.connect();
		              InputStream is = conn.getInputStream();
		              // decodeStream returns null for data it cannot decode, which leaves the
		              // banner image empty.
		              bmp = BitmapFactory.decodeStream(is);
		              is.close();
		              conn.disconnect();
		              Log.e("Bitmap","returned");
		      } catch (IOException e) {
		              e.printStackTrace();
		              Log.e("Exception","" + e.getMessage());           
		      }

		}
			// onPostExecute does not read the returned text. It works from list, count and the f*
			// fields instead.
			return json.toString();
		}//doInBackground()

		protected void onPostExecute(String result) {
			
			// list is the one built in doInBackground. The adapter shares it, so the sort below
			// sets the row order.
			adapter = new CustomAdapter(LocationSearch.this, list);
			listview.setAdapter(adapter);
			pd.dismiss();
			Collections.sort(list, new Comparator<HashMap<String, String>>() {
				
	            @Override
	            public int compare(HashMap<String, String> map1,
	                    HashMap<String, String> map2) {
	                return map1.get("nm").compareTo(map2.get("nm"));
	            }
	        });
			
			// With a featured winery and a logo URL, the banner is filled in. Without a featured
			// winery, the banner area, logo and lint are hidden and the ad takes their place. A
			// featured winery with no logo URL leaves the layout as inflated.
			if (count == 1) {
				
				if (flogo != null) {
					img.setImageBitmap(bmp);
					featWinery.setText("Featured Winery");
					featWineryName.setText(fname);
					featWineryCity.setText(fcity);
				}
			}
			
			else{
				layout11.setVisibility(View.GONE);
				mAdView.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				lint.setVisibility(View.GONE);
				
			}
			
			// Same row handling as in the text watcher, bound to list: code 2 for authorised
			// wineries and code 1 for the rest.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, final View arg1,
						final int arg2, long arg3) {
					
					listArg = arg1;
					listposition = arg2;
					if (list.get(arg2).get("auth").equals("1"))
					{
						Intent intent = new Intent();
						intent.setClass(LocationSearch.this,
								WineryAuthProfile.class);
						wid = list.get(arg2).get(
								"wid");
						wname = list.get(arg2).get(
								"nm");
						wstreet = list.get(arg2).get(
								"st1");
						wcity = list.get(arg2).get(
								"city");
						wstid = list.get(arg2).get(
								"stid");
						wzipcode = list.get(arg2).get(
								"zip");
						wlat = list.get(arg2).get(
								"lat");
						wlon = list.get(arg2).get(
								"lon");
						wphone = list.get(arg2).get(
								"phn");
						wsite = list.get(arg2).get(
								"site");
						wemail = list.get(arg2).get(
								"eml");
						String feat = list.get(arg2).get(
								"feat");
						String auth = list.get(arg2).get(
								"auth");
						wlogo = list.get(arg2).get(
								"logo");
						wfb = list.get(arg2).get(
								"fb");
						wtw = list.get(arg2).get(
								"tw");
						winfo = list.get(arg2).get(
								"info");
						wbnner = list.get(arg2).get(
								"bnnr");
						wphoto = list.get(arg2).get(
								"phto");
						wisFav = list.get(arg2).get(
								"is_favorite");
						wisVisit = list.get(arg2).get(
								"is_visited");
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
						intent.putExtra("feat", feat);
						intent.putExtra("auth", auth);
						intent.putExtra("logo", wlogo);
						intent.putExtra("fb", wfb);
						intent.putExtra("tw", wtw);
						intent.putExtra("info", winfo);
						intent.putExtra("bnnr", wbnner);
						intent.putExtra("phto", wphoto);
						intent.putExtra("is_favorite", wisFav);
						intent.putExtra("is_visited", wisVisit);
						startActivityForResult(intent, 2);
					}
					else 
					{
						// Non-authorised rows open WineryProfile with request code 1, and
						// onActivityResult restyles the remembered row when it returns RESULT_OK.
						Intent intent = new Intent();
						intent.setClass(LocationSearch.this,
								WineryProfile.class);
						wid = list.get(arg2).get(
								"wid");
						wname = list.get(arg2).get(
								"nm");
						wstreet = list.get(arg2).get(
								"st1");
						wcity = list.get(arg2).get(
								"city");
						wzipcode = list.get(arg2).get(
								"zip");
						wlat = list.get(arg2).get(
								"lat");
						wstid = list.get(arg2).get(
								"stid");
						wlon = list.get(arg2).get(
								"lon");
						wphone = list.get(arg2).get(
								"phn");
						wsite = list.get(arg2).get(
								"site");
						wemail = list.get(arg2).get(
								"eml");
						String feat = list.get(arg2).get(
								"feat");
						String auth = list.get(arg2).get(
								"auth");
						wlogo = list.get(arg2).get(
								"logo");
						wfb = list.get(arg2).get(
								"fb");
						wtw = list.get(arg2).get(
								"tw");
						winfo = list.get(arg2).get(
								"info");
						wbnner = list.get(arg2).get(
								"bnnr");
						wphoto = list.get(arg2).get(
								"phto");
						wisFav = list.get(arg2).get(
								"is_favorite");
						wisVisit = list.get(arg2).get(
								"is_visited");
						intent.putExtra("wid", wid);
						intent.putExtra("nm", wname);
						intent.putExtra("st1", wstreet);
						intent.putExtra("city", wcity);
						intent.putExtra("zip", wzipcode);
						intent.putExtra("lat", wlat);
						intent.putExtra("stid", wstid);
						intent.putExtra("lon", wlon);
						intent.putExtra("phn", wphone);
						intent.putExtra("site", wsite);
						intent.putExtra("eml", wemail);
						intent.putExtra("feat", feat);
						intent.putExtra("auth", auth);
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
																						
				}//onItemClick(AdapterView)
			});//listView.setOnItemClickListener
		}//onPostExecute(String)
	}//NameAsync

	/**
	 * Rebuilds list from the local database for the current state. When DoesWineryStateExist
	 * returns false, list is emptied.
	 */
	public void getWineriesfromDatabase()
	{
		
		// state_id must parse as an integer. DoesWineryStateExist decides whether any rows are
		// read; when it is false, list is empty and the f* fields keep their earlier values.
		int stid = Integer.parseInt(state_id);
		Boolean stateHasWineries = db.DoesWineryStateExist(stid);

		if (stateHasWineries == true) {
			List<GetterSetter> values = db.getAllWineries(stid);
			int size = values.size();
			String[] id = new String[size];
			GetterSetter gs;
			// list is replaced, not cleared, so an adapter built earlier keeps the old list. Most
			// callers build a new adapter afterwards, while cases 1 and 2 of onActivityResult copy
			// the changed values into the shown rows instead.
			list = new ArrayList<HashMap<String, String>>();
			for (int m = 0; m < id.length; m++) {
				gs = values.get(m);
				HashMap<String, String> map1 = new HashMap<String, String>();
				// A row with feat 1 replaces every f* field and sets count, so the banner shows
				// the last featured row in the order getAllWineries returns.
				if(gs.getWfeat() == 1){
					count = 1;
					fid = gs.getWId() + "";
					fname = gs.getWname();
					 fcity = gs.getWcity();
					 flogo = gs.getWlogo();
					 fstreet = gs.getWstreet1();
					 fstid = gs.getWstate() + "";
					 fzipcode = gs.getWzip();
					 flat = gs.getWlat() +"";
					 flon = gs.getWlon() +"";
					 fis_feat = gs.getWfeat();
					 fis_auth = gs.getWauth();
					 fphone = gs.getWphone();
					 femail = gs.getWemail();
					 fsite = gs.getWwebsite();
					 ffb = gs.getWfb();
					 ftw = gs.getWtw();
					 finfo = gs.getWinfo();
					 fbnner = gs.getWbanner();
					 fphoto = gs.getWphoto();
					 fisFav = gs.getWisfavorite();
					 fisVisit = gs.getWisvisited();
							
				}				
				map1.put("wid", gs.getWId() + "");
				map1.put("nm", gs.getWname());
				map1.put("st1", gs.getWstreet1());
				map1.put("st2", gs.getWstreet2());
				map1.put("city", gs.getWcity());
				map1.put("stid", gs.getWstate() + "");
				map1.put("zip", gs.getWzip());
				map1.put("lat", gs.getWlat() +"");
				map1.put("lon", gs.getWlon() +"");
				map1.put("feat", gs.getWfeat() + "");
				map1.put("auth", gs.getWauth() + "");
				map1.put("logo", gs.getWlogo());
				map1.put("phn", gs.getWphone());
				map1.put("site", gs.getWwebsite());
				map1.put("eml", gs.getWemail());
				map1.put("fb", gs.getWfb());
				map1.put("tw", gs.getWtw());
				map1.put("info", gs.getWinfo());
				map1.put("bnnr", gs.getWbanner());
				map1.put("phto", gs.getWphoto());
				map1.put("is_visited", gs.getWisvisited());
				map1.put("is_favorite", gs.getWisfavorite());
				// Logs one analytics event for each listed winery, with the row map as its
				// parameters.
				FlurryAgent.logEvent("Winery_Location_Listing_Name", map1);
				list.add(map1);
				
			}// for(m=0;m<id.length;m++)
			// Sorting here means every caller receives list already in name order.
			Collections.sort(list, new Comparator<HashMap<String, String>>() {
				
	            @Override
	            public int compare(HashMap<String, String> map1,
	                    HashMap<String, String> map2) {
	                return map1.get("nm").compareTo(map2.get("nm"));
	            }
	        });
		} else {
			list = new ArrayList<HashMap<String, String>>();
		}
	}//getWineriesFromDatabase()
	
	/**
	 * Shows a list of winery maps as rows with a letter section header, an authorised ribbon, a
	 * visited background and a favourite star. It keeps the list it was given, not a copy, so the
	 * activity's sorts and onActivityResult's edits reach the rows.
	 */
	public class CustomAdapter extends BaseAdapter{
		public ImageLoader imageLoader; 
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		Context contxt;
		ImageView image, imageview;
		
		public CustomAdapter(Context ctx,  ArrayList<HashMap<String, String>> list)
		{	
			contxt = ctx;
			data = list;
			imageLoader=new ImageLoader(ctx.getApplicationContext());
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0, so rows are identified by position alone.
			return 0;
		}

		@Override
		public View getView(final int pos, View arg1, ViewGroup arg2) {
			// arg1 is not reused, so a fresh row is inflated for every position. The styling below
			// therefore always starts from the layout's defaults, where the header is visible.
			LayoutInflater inflater = ((Activity)contxt).getLayoutInflater();
			
			View row = inflater.inflate(R.layout.locationlist, null);
			RelativeLayout layout1=(RelativeLayout)row.findViewById(R.id.layout1);
			LinearLayout header=(LinearLayout)row.findViewById(R.id.header);
			// linear must point at this row's section text before setSection runs, because
			// setSection writes through that field.
			linear = (TextView)row.findViewById(R.id.text);
			final ImageButton authImgBtn = (ImageButton)row.findViewById(R.id.authImg);
			ImageButton star = (ImageButton)row.findViewById(R.id.star);
			char firstChar,preFirstChar;
			String selectString="";
			String name = data.get(pos).get("nm");
			// The name must be non-empty, because charAt(0) and substring(0,1) throw on an empty
			// string.
			firstChar = name.toUpperCase().charAt(0);
			selectString = name.substring(0,1).toUpperCase();
			
			// Section header only shown when the first letter changes
			if(pos == 0){
				
				setSection(selectString);
			}else {
				// Headers rely on the list being sorted. With "7 Hills", "9 Lives", "Alder", row 1
				// differs from row 0 but both start with a digit, so they share "#" and row 1's
				// header is hidden. Row 2 then shows "A".
				String preName = data.get(pos-1).get("nm");
				preFirstChar = preName.toUpperCase().charAt(0);
				if(firstChar != preFirstChar){
					selectString = name.substring(0,1).toUpperCase();
					setSection(selectString);
					String name2 = preName.substring(0,1).toUpperCase();
					String name1 = name.substring(0,1).toUpperCase();
					if(name2.matches("[0-9]") && name1.matches("[0-9]"))
					{
						header.setVisibility(View.GONE);
					}
				}else {
					header.setVisibility(View.GONE);
				}
			}
			
			// Every map must contain auth, is_visited and is_favorite, because equals is called on
			// the stored value and a missing key throws.
			if (data.get(pos).get("auth").equals("1"))
			{
				authImgBtn.setVisibility(View.VISIBLE);
				authImgBtn.setImageResource(R.drawable.ribbon);

			}//if (data.get(pos).get("auth").equals("1"))
			else{
				authImgBtn.setVisibility(View.GONE);
			}
			
			if (data.get(pos).get("is_visited").equals("1"))
			{
				// Visited rows get a tinted background and all others white. onActivityResult
				// applies the same two colours to a reopened row.
				layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));
			}
			else{
				layout1.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			if (data.get(pos).get("is_favorite").equals("1"))
			{
				star.setVisibility(View.VISIBLE);
				star.setImageResource(R.drawable.star);
			}
			else
			{
				star.setVisibility(View.GONE);
			}
			authImgBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The winery is this adapter's row (the search results or the whole list), and
					// the row is kept for onActivityResult as a row tap keeps it.
					ArrayList<HashMap<String, String>> list = data;
					listArg = row;
					listposition = pos;
					Intent intent = new Intent();
					intent.setClass(LocationSearch.this,
							WineryAuthProfile.class);
					wid = list.get(pos).get(
							"wid");
					wname = list.get(pos).get(
							"nm");
					wstreet = list.get(pos).get(
							"st1");
					wcity = list.get(pos).get(
							"city");
					wzipcode = list.get(pos).get(
							"zip");
					wstid = list.get(pos).get(
							"stid");
					wlat = list.get(pos).get(
							"lat");
					wlon = list.get(pos).get(
							"lon");
					wphone = list.get(pos).get(
							"phn");
					wsite = list.get(pos).get(
							"site");
					wemail = list.get(pos).get(
							"eml");
					String feat = list.get(pos).get(
							"feat");
					String auth = list.get(pos).get(
							"auth");
					wlogo = list.get(pos).get(
							"logo");
					wfb = list.get(pos).get(
							"fb");
					wtw = list.get(pos).get(
							"tw");
					winfo = list.get(pos).get(
							"info");
					wbnner = list.get(pos).get(
							"bnnr");
					wphoto = list.get(pos).get(
							"phto");
					wisFav = list.get(pos).get(
							"is_favorite");
					wisVisit = list.get(pos).get(
							"is_visited");
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("city", wcity);
					intent.putExtra("stid", wstid);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("lat", wlat);
					intent.putExtra("lon", wlon);
					intent.putExtra("phn", wphone);
					intent.putExtra("site", wsite);
					intent.putExtra("eml", wemail);
					intent.putExtra("feat", feat);
					intent.putExtra("auth", auth);
					intent.putExtra("logo", wlogo);
					intent.putExtra("fb", wfb);
					intent.putExtra("tw", wtw);
					intent.putExtra("info", winfo);
					intent.putExtra("bnnr", wbnner);
					intent.putExtra("phto", wphoto);
					intent.putExtra("is_favorite", wisFav);
					intent.putExtra("is_visited", wisVisit);
					// Ribbon taps always use request code 2, the same as row taps on authorised
					// wineries, so onActivityResult treats them alike.
					startActivityForResult(intent, 2);
				}
			});
			TextView tv = (TextView)row.findViewById(R.id.nameText);
			tv.setText(data.get(pos).get("nm"));	
			TextView tv1 = (TextView)row.findViewById(R.id.locationText);
			tv1.setText(data.get(pos).get("city"));
			return row;
		}//getView()
		
		/**
		 * All digits share one "#" section, and other characters appear as their uppercase form.
		 * The text goes into whichever row linear last pointed at.
		 */
		private void setSection(String selectString) {
		     String name = selectString.substring(0,1).toUpperCase();
				if (name.matches("[0-9]")) {
					  linear.setText("#");
				} else {
					  linear.setText(name);
				}
		   }
		
	}//CustomAdapter
	
	/**
	 * Shows a message dialog whose single CLOSE button only dismisses it.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Close Button
		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}//onClick(Dialog)
		});	
		// Showing Alert Message
		alertDialog.show();
	}//showAlertDialog
	
	/**
	 * Results matter only when the profile screen returns RESULT_OK, and any other result leaves
	 * the list untouched. Codes 1 and 2 come from rows and ribbons and restyle the remembered row
	 * in place. Code 21 comes from the banner and rebuilds the adapter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK){
            getWineriesfromDatabase();
            // Only the remembered row view is restyled. listposition is looked up by the opened
            // winery's wid in the freshly reloaded list, so its new is_visited and is_favorite
            // values are read. The shown adapter's entry for it takes them too, so a redraw keeps them.
            for (int i = 0; i < list.size(); i++) if (list.get(i).get("wid").equals(wid)) listposition = i;
            for (HashMap<String, String> row : ((CustomAdapter) listview.getAdapter()).data) if (row.get("wid").equals(wid)) row.putAll(list.get(listposition));
            RelativeLayout layout1=(RelativeLayout)listArg.findViewById(R.id.layout1);
			ImageButton star = (ImageButton)listArg.findViewById(R.id.star);
			// These are the same two states getView applies: the visited tint or white, and the
			// star shown or hidden.
			if (list.get(listposition).get("is_visited").equals("1"))
			{
				layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));
			}
			else{
				layout1.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			if (list.get(listposition).get("is_favorite").equals("1"))
			{
				star.setVisibility(View.VISIBLE);
				star.setImageResource(R.drawable.star);
			}
			else
			{
				star.setVisibility(View.GONE);
			}
            }
            break;
            
        // Identical handling for results from WineryAuthProfile opened from a row or its ribbon.
        case 2:
        	if (resultCode == Activity.RESULT_OK){
        	getWineriesfromDatabase();
        	for (int i = 0; i < list.size(); i++) if (list.get(i).get("wid").equals(wid)) listposition = i;
        	for (HashMap<String, String> row : ((CustomAdapter) listview.getAdapter()).data) if (row.get("wid").equals(wid)) row.putAll(list.get(listposition));
        	RelativeLayout layout1=(RelativeLayout)listArg.findViewById(R.id.layout1);
			ImageButton star = (ImageButton)listArg.findViewById(R.id.star);
			if (list.get(listposition).get("is_visited").equals("1"))
			{
				layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));
			}
			else{
				layout1.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			if (list.get(listposition).get("is_favorite").equals("1"))
			{
				star.setVisibility(View.VISIBLE);
				star.setImageResource(R.drawable.star);
			}
			else
			{
				star.setVisibility(View.GONE);
			}
        	}
        	break;
        	
        // The banner does not record listArg or listposition, so the whole list is reloaded and
        // bound to a new adapter.
        case 21:
        	if (resultCode == Activity.RESULT_OK){
        	getWineriesfromDatabase();
        	adapter = new CustomAdapter(LocationSearch.this, list);
			listview.setAdapter(adapter);
			if (pd != null) pd.dismiss();
			Collections.sort(list, new Comparator<HashMap<String, String>>() {
				
	            @Override
	            public int compare(HashMap<String, String> map1,
	                    HashMap<String, String> map2) {
	                return map1.get("nm").compareTo(map2.get("nm"));
	            }
	        });
            }
            break;
		}	
	}
	
	@Override
    public void onBackPressed() {
        // super finishes the activity. The explicit start then brings SearchByLocation forward and
        // clears any screens above it.
        super.onBackPressed();
        
        Intent intent = new Intent(LocationSearch.this,
				SearchByLocation.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
    }
	
	@Override 
    protected void onPause() { 
      // The ad pauses before the activity's own pause and resumes after its resume. It is
      // destroyed in onDestroy, where the database is also closed.
      mAdView.pause(); 
      super.onPause(); 
    }
	@Override 
    protected void onResume() { 
      super.onResume(); 
      mAdView.resume(); 
    } 
  		
	 @Override 
    protected void onDestroy() { 
      mAdView.destroy(); 
      db.close();
      super.onDestroy(); 
     
    } 
	 
	 @Override
	    protected void onStart()
	    {
	        super.onStart();
	        // The Flurry session opened here pairs with onEndSession in onStop, and the Urban
	        // Airship analytics calls are paired the same way.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        UAirship.shared().getAnalytics().activityStarted(this);
	    }
	 @Override
     protected void onStop() {
         super.onStop();
         FlurryAgent.onEndSession(this);
         UAirship.shared().getAnalytics().activityStopped(this);
     }
	
	 /**
	  * Static helper that downloads and decodes an image over HTTP. It blocks on the network, so
	  * callers must run it off the main thread. It returns null when the connection fails or the
	  * data cannot be decoded.
	  */
	 static class FetchImage
	 {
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
		 * This overload ignores its argument and always returns null.
		 */
		public static Bitmap getBitmapFromURL(int whiteTextbox) {
			return null;
		}
	 }
}//LocationSearch
