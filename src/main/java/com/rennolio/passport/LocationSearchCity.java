/*
 * Lists the wineries of one state, stored in the local database, for searching by city, and opens
 * a winery's profile when a row is tapped. onCreate reads the state extras, opens the database
 * and, when online, starts CityAsync. CityAsync calls the server, rebuilds list from the database,
 * fetches the featured winery's logo, and then binds CustomAdapter and shows or hides the featured
 * banner. Typing in the search box swaps in list11, the database matches for that city text, and
 * clearing it restores the full list. Row taps store the tapped view and the winery's values in
 * fields, which onActivityResult uses to reload and repaint that row.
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

public class LocationSearchCity extends Activity {

	// connection detect class
	ConnectionDetector cd;

	/**
	 * Read once in onCreate and not refreshed afterwards, so the plus button goes by the
	 * connection state at launch.
	 */
	Boolean isInternetPresent = false;

	/**
	 * Set by every row listener and the ribbon. onActivityResult reads it for request codes 11
	 * and 22 and is null until such a tap.
	 */
	View listArg;

	/**
	 * Position of the opened winery (wid) in list, looked up again by onActivityResult.
	 */
	int listposition;

	// featured winery values
	String fid;
	/**
	 * Filled by getWineriesfromDatabase from the last row whose featured flag is 1, and sent as
	 * extras when the featured banner is tapped.
	 */
	String fname;
	String fcity;
	String flogo;
	String fstreet;
	String fstid;
	String fzipcode;
	String flat;
	String flon;
	int fis_feat;
	int fis_auth;
	String fphone;
	String femail;
	String fsite;
	String ffb;
	String ftw;
	String finfo;
	String fbnner;
	String fphoto;
	String fisFav;
	String fisVisit;
	/**
	 * Created in CityAsync.onPreExecute, so it stays null when there was no connection at launch;
	 * the other dismiss calls check for null for that reason.
	 */
	private ProgressDialog pd;

	private ImageButton plus;

	private AdView mAdView;
	/**
	 * Whole-state winery list, sorted by city. It is replaced with a new object on every reload,
	 * so an adapter built earlier keeps the older list.
	 */
	ArrayList<HashMap<String, String>> list;
	/**
	 * Rows matching the current search text, rebuilt on each non-empty edit.
	 */
	ArrayList<HashMap<String, String>> list11;

	ImageButton wineryBtn;
	ImageButton passportBtn;
	ImageButton detailsBtn;

	RelativeLayout layout11;
	ImageView img;

	/**
	 * Featured logo decoded in CityAsync.doInBackground; it keeps its old value if the download
	 * throws.
	 */
	Bitmap bmp;

	ImageLoader imageLoader;

	// JSONobject
	JSONArray arr1, arr2, arr3;

	/**
	 * Must be a numeric string, because every search and reload runs Integer.parseInt on it and a
	 * null or non-numeric extra throws.
	 */
	String state_id;
	String state_name, state_code;

	// user variables
	String user_id;

	EditText searchText;
	ListView listview;
	CustomAdapter adapter;

	DataBaseHelper db;

	List<GetterSetter> values;

	Button clearText;
	Button cancel;

	Button nameBtn;
	Button cityBtn;
	Button zipBtn;

	TextView linear;
	TextView featWinery;
	TextView featWineryName;
	TextView featWineryCity;

	LinearLayout lint;

	/**
	 * Written by CityAsync from state_id; the search and reload code use local variables of the
	 * same name instead.
	 */
	static int stid;
	/**
	 * Values of the winery opened last. onActivityResult uses wid to find that winery again after
	 * the reload.
	 */
	String wcity, wstreet, wlat, wlogo, wlon, wname, wstid, wzipcode, wphone,
			wsite, wemail, wid;
	int is_feat, is_auth;
	String wtw, wfb, winfo, wbnner, wphoto, wisFav, wisVisit;
	/**
	 * Becomes 1 once a featured row is read; nothing here sets it back to 0, so after that the
	 * banner stays clickable and shown.
	 */
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsearch);

		// Created with the application context, which does not hold onto this activity.
		imageLoader = new ImageLoader(getApplicationContext());

		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new ToastAdListener(this));

		// A default request with no targeting; the listener gets the load callbacks.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		cd = new ConnectionDetector(getApplicationContext());

		plus = (ImageButton) findViewById(R.id.plus);

		searchText = (EditText) findViewById(R.id.autoText);
		listview = (ListView) findViewById(R.id.listview);

		nameBtn = (Button) findViewById(R.id.name_button);
		cityBtn = (Button) findViewById(R.id.city_button);
		zipBtn = (Button) findViewById(R.id.zip_button);
		clearText = (Button) findViewById(R.id.clearable_button_clear);
		cancel = (Button) findViewById(R.id.cancel_button_clear);
		layout11 = (RelativeLayout) findViewById(R.id.layout);
		img = (ImageView) findViewById(R.id.logo);

		lint = (LinearLayout) findViewById(R.id.lint);

		featWinery = (TextView) findViewById(R.id.fname);
		featWineryName = (TextView) findViewById(R.id.wname);
		featWineryCity = (TextView) findViewById(R.id.wcity);

		// Starts with the centre City segment selected, because this screen is the city search.
		nameBtn.setBackgroundResource(R.drawable.segment_button_left);
		nameBtn.setTextColor(Color.BLACK);

		cityBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		cityBtn.setTextColor(Color.WHITE);

		zipBtn.setBackgroundResource(R.drawable.segment_button_right);
		zipBtn.setTextColor(Color.BLACK);

		// The Name segment restyles the buttons and then opens the name search for the same state.
		nameBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				nameBtn.setTextColor(Color.WHITE);

				cityBtn.setBackgroundResource(R.drawable.segment_button_center);
				cityBtn.setTextColor(Color.BLACK);

				zipBtn.setBackgroundResource(R.drawable.segment_button_right);
				zipBtn.setTextColor(Color.BLACK);
				// state_id + "" turns a null id into the text "null" instead of passing null.
				Intent intent = new Intent(LocationSearchCity.this,
						LocationSearch.class);
				intent.putExtra("STATE_ID", state_id + "");
				intent.putExtra("state_name", state_name);
				intent.putExtra("state_code", state_code);
				startActivity(intent);
			}

		});

		// Only restyles the buttons, because the city search is already on screen.
		cityBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				nameBtn.setBackgroundResource(R.drawable.segment_button_left);
				nameBtn.setTextColor(Color.BLACK);

				cityBtn.setBackgroundResource(R.drawable.segment_button_center_on);
				cityBtn.setTextColor(Color.WHITE);

				zipBtn.setBackgroundResource(R.drawable.segment_button_right);
				zipBtn.setTextColor(Color.BLACK);

			}

		});
		// The Zip segment restyles the buttons and then opens the zip search with the same three
		// state extras.
		zipBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				nameBtn.setBackgroundResource(R.drawable.segment_button_left);
				nameBtn.setTextColor(Color.BLACK);

				cityBtn.setBackgroundResource(R.drawable.segment_button_center);
				cityBtn.setTextColor(Color.BLACK);

				zipBtn.setBackgroundResource(R.drawable.segment_button_right_on);
				zipBtn.setTextColor(Color.WHITE);

				Intent zip = new Intent(LocationSearchCity.this,
						LocationSearchZip.class);
				zip.putExtra("STATE_ID", state_id + "");
				zip.putExtra("state_name", state_name);
				zip.putExtra("state_code", state_code);
				startActivity(zip);

			}

		});

		db = new DataBaseHelper(this);
		try {
			// A failure here is turned into an Error that ends the activity; there is no offline
			// fallback.
			db.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			// The SQLException is thrown on unchanged, so opening failures crash as well.
			db.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		Intent i1 = getIntent();
		state_id = i1.getStringExtra("STATE_ID");
		state_name = i1.getStringExtra("state_name");
		state_code = i1.getStringExtra("state_code");

		// Check if Internet present
		isInternetPresent = cd.isConnectingToInternet();
		// Offline, no task runs, so list stays null and pd is never created; only the dialog
		// appears.
		if (isInternetPresent) {

			CityAsync asyncTask = new CityAsync();
			asyncTask.execute();
		} else {
			showAlertDialog(LocationSearchCity.this, "No Connection ?",
					"Please make sure that"
							+ "you have a connection to the Internet.", false);
		}

		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);

		searchText.setHint("Search " + state_name);

		// The text watcher is added further down, so clearing the field here does not start a
		// search.
		searchText.setText("");

		// Opens a web form in the browser, going by the connection flag from launch.
		plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					// Check if Internet present
					if (isInternetPresent) {
						// Internet Connection is Present
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://docs.google.com/forms/d/FORM_ID/viewform"));
						startActivity(browserIntent);

					} else {
						showAlertDialog(LocationSearchCity.this,
								"No Connection ?",
								"Please make sure that"
										+ "you have a connection to the Internet.",
								false);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The featured banner opens the featured winery only when a featured row was found (count
		// is 1); otherwise a tap does nothing.
		layout11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (count == 1) {
					Intent authWinery = new Intent();
					authWinery.setClass(LocationSearchCity.this,
							WineryAuthProfile.class);

					authWinery.putExtra("wid", fid);
					authWinery.putExtra("nm", fname);
					authWinery.putExtra("st1", fstreet);
					authWinery.putExtra("city", fcity);
					authWinery.putExtra("zip", fzipcode);
					authWinery.putExtra("stid", fstid);
					authWinery.putExtra("lat", flat);
					authWinery.putExtra("lon", flon);
					authWinery.putExtra("phn", fphone);
					authWinery.putExtra("site", fsite);
					authWinery.putExtra("eml", femail);
					authWinery.putExtra("feat", fis_feat + "");
					authWinery.putExtra("auth", fis_auth + "");
					authWinery.putExtra("logo", flogo);
					authWinery.putExtra("fb", ffb);
					authWinery.putExtra("tw", ftw);
					authWinery.putExtra("info", finfo);
					authWinery.putExtra("bnnr", fbnner);
					authWinery.putExtra("phto", fphoto);
					authWinery.putExtra("is_favorite", fisFav);
					authWinery.putExtra("is_visited", fisVisit);
					// Request 221 makes onActivityResult rebuild the whole list, since the banner
					// has no row view to repaint.
					startActivityForResult(authWinery, 221);

				}

			}
		});

		// CLEAR_TOP together with finish() drops this screen, so back does not return to the
		// search.
		passportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent passport_intent = new Intent(getApplicationContext(),
						MyPassport.class);
				passport_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(passport_intent);
				finish();

			}
		});


		detailsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent details_intent = new Intent(getApplicationContext(),
						DetailsActivity.class);
				details_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(details_intent);
				finish();
			}
		});


		// Tapping the box gives the header bar its search colour and shows the cancel button.
		searchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);

				layout1.setBackgroundColor(Color.parseColor("#8A0829"));

				cancel.setVisibility(View.VISIBLE);

			}
		});
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

				// Runs on every change, clearing included, so the clear and cancel buttons show
				// even when the field becomes empty.
				cancel.setVisibility(View.VISIBLE);
				clearText.setVisibility(View.VISIBLE);

			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Re-queries on every edit. A non-empty text filters through the database, and an
				// empty one reloads the whole state list.
				String text = searchText.getText().toString();

				if (!text.equals("")) {
					// wineries of this state matching the searched city
					int stid = Integer.parseInt(state_id);
					// Shadows the field values. The query filters by both the typed city text and
					// this state's id.
					List<GetterSetter> values = db.getCityWineries(text, stid);

					// Only its length is used, as the loop bound.
					String[] values1 = new String[values.size()];

					list11 = new ArrayList<HashMap<String, String>>();

					for (int m = 0; m < values1.length; m++) {
						GetterSetter gs = values.get(m);

						HashMap<String, String> map1 = new HashMap<String, String>();

						map1.put("wid", gs.getWId() + "");
						map1.put("nm", gs.getWname());
						map1.put("st1", gs.getWstreet1());
						map1.put("st2", gs.getWstreet2());
						map1.put("city", gs.getWcity());
						map1.put("stid", gs.getWstate() + "");
						map1.put("zip", gs.getWzip());
						map1.put("lat", gs.getWlat() + "");
						map1.put("lon", gs.getWlon() + "");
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
					}

					// A local adapter, so the adapter field still points to the full-list adapter.
					CustomAdapter adapter = new CustomAdapter(LocationSearchCity.this, list11);
					listview.setAdapter(adapter);

					// Dismisses the loading dialog in case an edit arrives while CityAsync is
					// still running.
					if (pd != null) {
						pd.dismiss();
					}

					// The adapter holds this same list object, so sorting it in place after
					// setAdapter still reorders the rows it draws.
					Collections.sort(list11,
							new Comparator<HashMap<String, String>>() {
								@Override
								public int compare(HashMap<String, String> a,
										HashMap<String, String> b) {

									// compareToIgnoreCase keeps cities of one initial together,
									// as the letter headers need. A null city throws here.
									int str = a.get("city").compareToIgnoreCase(
											b.get("city"));

									return str;

								}
							});

				
					// Unlike the full-list listener, it does not record listposition;
					// onActivityResult finds the winery again by wid.
					listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							listArg = arg1;

							// An auth value of "1" picks the authorised profile (request 22), and
							// any other value picks the plain profile (request 11). A row without
							// "auth" throws here.
							if (list11.get(arg2).get("auth").equals("1")) {
								Intent authWinery = new Intent();
								authWinery.setClass(LocationSearchCity.this,
										WineryAuthProfile.class);

								wid = list11.get(arg2).get("wid");
								wname = list11.get(arg2).get("nm");
								wstreet = list11.get(arg2).get("st1");
								wcity = list11.get(arg2).get("city");
								wzipcode = list11.get(arg2).get("zip");
								wlat = list11.get(arg2).get("lat");
								wstid = list11.get(arg2).get("stid");
								wlon = list11.get(arg2).get("lon");
								wphone = list11.get(arg2).get("phn");
								wsite = list11.get(arg2).get("site");
								wemail = list11.get(arg2).get("eml");
								String feat = list11.get(arg2).get("feat");
								String auth = list11.get(arg2).get("auth");
								wlogo = list11.get(arg2).get("logo");
								wfb = list11.get(arg2).get("fb");
								wtw = list11.get(arg2).get("tw");
								winfo = list11.get(arg2).get("info");
								wbnner = list11.get(arg2).get("bnnr");
								wphoto = list11.get(arg2).get("phto");
								wisFav = list11.get(arg2).get("is_favorite");
								wisVisit = list11.get(arg2).get("is_visited");

								authWinery.putExtra("wid", wid);
								authWinery.putExtra("nm", wname);
								authWinery.putExtra("st1", wstreet);
								authWinery.putExtra("city", wcity);
								authWinery.putExtra("zip", wzipcode);
								authWinery.putExtra("lat", wlat);
								authWinery.putExtra("lon", wlon);
								authWinery.putExtra("stid", wstid);
								authWinery.putExtra("phn", wphone);
								authWinery.putExtra("site", wsite);
								authWinery.putExtra("eml", wemail);
								authWinery.putExtra("feat", feat);
								authWinery.putExtra("auth", auth);
								authWinery.putExtra("logo", wlogo);
								authWinery.putExtra("fb", wfb);
								authWinery.putExtra("tw", wtw);
								authWinery.putExtra("info", winfo);
								authWinery.putExtra("bnnr", wbnner);
								authWinery.putExtra("phto", wphoto);
								authWinery.putExtra("is_favorite", wisFav);
								authWinery.putExtra("is_visited", wisVisit);
								startActivityForResult(authWinery, 22);

							} else {

								Intent winery = new Intent();
								winery.setClass(LocationSearchCity.this,
										WineryProfile.class);

								wid = list11.get(arg2).get("wid");
								wname = list11.get(arg2).get("nm");
								wstreet = list11.get(arg2).get("st1");
								wcity = list11.get(arg2).get("city");
								wzipcode = list11.get(arg2).get("zip");
								wlat = list11.get(arg2).get("lat");
								wlon = list11.get(arg2).get("lon");
								wstid = list11.get(arg2).get("stid");
								wphone = list11.get(arg2).get("phn");
								wsite = list11.get(arg2).get("site");
								wemail = list11.get(arg2).get("eml");
								String feat = list11.get(arg2).get("feat");
								String auth = list11.get(arg2).get("auth");
								wlogo = list11.get(arg2).get("logo");
								wfb = list11.get(arg2).get("fb");
								wtw = list11.get(arg2).get("tw");
								winfo = list11.get(arg2).get("info");
								wbnner = list11.get(arg2).get("bnnr");
								wphoto = list11.get(arg2).get("phto");
								wisFav = list11.get(arg2).get("is_favorite");
								wisVisit = list11.get(arg2).get("is_visited");

								winery.putExtra("wid", wid);
								winery.putExtra("nm", wname);
								winery.putExtra("st1", wstreet);
								winery.putExtra("city", wcity);
								winery.putExtra("zip", wzipcode);
								winery.putExtra("lat", wlat);
								winery.putExtra("stid", wstid);
								winery.putExtra("lon", wlon);
								winery.putExtra("phn", wphone);
								winery.putExtra("site", wsite);
								winery.putExtra("eml", wemail);
								winery.putExtra("feat", feat);
								winery.putExtra("auth", auth);
								winery.putExtra("logo", wlogo);
								winery.putExtra("fb", wfb);
								winery.putExtra("tw", wtw);
								winery.putExtra("info", winfo);
								winery.putExtra("bnnr", wbnner);
								winery.putExtra("phto", wphoto);
								winery.putExtra("is_favorite", wisFav);
								winery.putExtra("is_visited", wisVisit);
								startActivityForResult(winery, 11);

							}

						}
					});

				} else {

					
					// An empty box rebuilds list from the database instead of reusing the list
					// from CityAsync, so earlier changes show up.
					getWineriesfromDatabase();

					CustomAdapter adapter = new CustomAdapter(LocationSearchCity.this, list);
					listview.setAdapter(adapter);

					if (pd != null) {
						pd.dismiss();
					}

					Collections.sort(list,
							new Comparator<HashMap<String, String>>() {
								@Override
								public int compare(HashMap<String, String> a,
										HashMap<String, String> b) {

									int str = a.get("city").compareToIgnoreCase(
											b.get("city"));

									return str;

								}
							});

				

					// Same routing as the search listener, but it reads from list, the reloaded
					// full list.
					listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							listArg = arg1;

							if (list.get(arg2).get("auth").equals("1")) {
								Intent authWinery = new Intent();
								authWinery.setClass(LocationSearchCity.this,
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
								String feat = list.get(arg2).get("feat");
								String auth = list.get(arg2).get("auth");
								wlogo = list.get(arg2).get("logo");
								wfb = list.get(arg2).get("fb");
								wtw = list.get(arg2).get("tw");
								winfo = list.get(arg2).get("info");
								wbnner = list.get(arg2).get("bnnr");
								wphoto = list.get(arg2).get("phto");
								wisFav = list.get(arg2).get("is_favorite");
								wisVisit = list.get(arg2).get("is_visited");

								authWinery.putExtra("wid", wid);
								authWinery.putExtra("nm", wname);
								authWinery.putExtra("st1", wstreet);
								authWinery.putExtra("city", wcity);
								authWinery.putExtra("zip", wzipcode);
								authWinery.putExtra("stid", wstid);
								authWinery.putExtra("lat", wlat);
								authWinery.putExtra("lon", wlon);
								authWinery.putExtra("phn", wphone);
								authWinery.putExtra("site", wsite);
								authWinery.putExtra("eml", wemail);
								authWinery.putExtra("feat", feat);
								authWinery.putExtra("auth", auth);
								authWinery.putExtra("logo", wlogo);
								authWinery.putExtra("fb", wfb);
								authWinery.putExtra("tw", wtw);
								authWinery.putExtra("info", winfo);
								authWinery.putExtra("bnnr", wbnner);
								authWinery.putExtra("phto", wphoto);
								authWinery.putExtra("is_favorite", wisFav);
								authWinery.putExtra("is_visited", wisVisit);
								startActivityForResult(authWinery, 22);
							} else {

								Intent winery = new Intent();
								winery.setClass(LocationSearchCity.this,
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
								String feat = list.get(arg2).get("feat");
								String auth = list.get(arg2).get("auth");
								wlogo = list.get(arg2).get("logo");
								wfb = list.get(arg2).get("fb");
								wtw = list.get(arg2).get("tw");
								winfo = list.get(arg2).get("info");
								wbnner = list.get(arg2).get("bnnr");
								wphoto = list.get(arg2).get("phto");
								wisFav = list.get(arg2).get("is_favorite");
								wisVisit = list.get(arg2).get("is_visited");

								winery.putExtra("wid", wid);
								winery.putExtra("nm", wname);
								winery.putExtra("st1", wstreet);
								winery.putExtra("city", wcity);
								winery.putExtra("zip", wzipcode);
								winery.putExtra("stid", wstid);
								winery.putExtra("lat", wlat);
								winery.putExtra("lon", wlon);
								winery.putExtra("phn", wphone);
								winery.putExtra("site", wsite);
								winery.putExtra("eml", wemail);
								winery.putExtra("feat", feat);
								winery.putExtra("auth", auth);
								winery.putExtra("logo", wlogo);
								winery.putExtra("fb", wfb);
								winery.putExtra("tw", wtw);
								winery.putExtra("info", winfo);
								winery.putExtra("bnnr", wbnner);
								winery.putExtra("phto", wphoto);
								winery.putExtra("is_favorite", wisFav);
								winery.putExtra("is_visited", wisVisit);
								startActivityForResult(winery, 11);

							}

						}
					});
				}

			}
		});

		// Clearing the text triggers the watcher's empty-text branch, which reloads the full list.
		clearText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				searchText.setText("");
				clearText.setVisibility(View.GONE);

			}
		});

		// Also hides the keyboard and the cancel button, which the clear button leaves showing.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				searchText.setText("");
				clearText.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// This hides the keyboard, whether or not it is showing.
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

			}
		});

	}



	/**
	 * Rebuilds list from the local database for this state. If the state has no wineries stored,
	 * list is empty. It is called from
	 * doInBackground on a worker thread as well as from the UI thread.
	 */
	public void getWineriesfromDatabase() {

		// Throws NumberFormatException when state_id is null or not numeric.
		int stid = Integer.parseInt(state_id);
		
		
		// Checks whether any winery rows exist for this state; if none do, list becomes empty.
		Boolean exist=db.DoesWineryStateExist(stid);
		
		
		if (exist)
		{

		// get all wineries db methods
		List<GetterSetter> values = db.getAllWineries(stid);

		String[] values1 = new String[values.size()];

		list = new ArrayList<HashMap<String, String>>();

		// Turns each GetterSetter into a string map using the same keys that the row listeners and
		// the adapter read.
		for (int m = 0; m < values1.length; m++) {
			GetterSetter gs = values.get(m);

			HashMap<String, String> map1 = new HashMap<String, String>();

			// code to find the featured winery
			if (gs.getWfeat() == 1) {
				// If several rows are featured, each one overwrites the f fields, so the last one
				// in query order fills the banner.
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
			map1.put("lat", gs.getWlat() + "");
			map1.put("lon", gs.getWlon() + "");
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

			// Sends each winery's map as the parameters of one analytics event, so a state with n
			// wineries logs n events per reload.
			FlurryAgent.logEvent("Winery_Location_city", map1);
			list.add(map1);
		}

		// Case-insensitive order, for example "Acton" before "alpine" because 'c' comes before
		// 'l'. The adapter's letter headers depend on this order.
		Collections.sort(list, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> a,
					HashMap<String, String> b) {

				int str = a.get("city").compareToIgnoreCase(b.get("city"));

				return str;

			}
		});
	} else {
		// A new empty list, so the adapter and the loops see zero rows instead of a null list.
		list = new ArrayList<HashMap<String, String>>();
	}

	}

	/**
	 * Shows a dialog with a single CLOSE button; the status argument is not read.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting CLOSE Button
		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			// Empty on purpose: pressing an AlertDialog button dismisses the dialog on its own.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread.
	 * It must finish before the full list and its listener exist.
	 */
	class CityAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(LocationSearchCity.this);

			pd.setMessage("Please wait..");

			// Not cancelable, so the user waits until onPostExecute or a search edit dismisses it.
			pd.setCancelable(false);

			pd.setIndeterminate(true);

			pd.show();

			// Showing progress dialog before sending http request

		}

		@Override
		protected String doInBackground(String... params) {

			stid = Integer.parseInt(state_id);

			UserFunctions userFunction = new UserFunctions();

			// A network call on the worker thread. A null response throws later, in optJSONArray
			// or toString.
			JSONObject json = userFunction.location_search(stid,
					HomeActivity.id, DashBoardScreen.uniqueID + "");

			// Whether or not the response carries "wl", list is built afresh from the database,
			// which LocationSearch and LocationSearchZip sync from the same request.
			arr1 = json.optJSONArray("wl");

			// Replaced again right away by getWineriesfromDatabase, which always assigns a new
			// list.
			list = new ArrayList<HashMap<String, String>>();
			getWineriesfromDatabase();

			// flogo is set only when a featured winery was read, in this call or an earlier one.
			if (flogo != null) {

				try {

					URL url = new URL(flogo);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null for data it cannot decode, leaving bmp null.
					bmp = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					Log.e("Bitmap", "returned");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", "" + e.getMessage());
				}

			}

			// The returned text is not read by onPostExecute.
			return (json.toString());

		}

		@Override
		protected void onPostExecute(String result) {

			// Stored in the adapter field so that request 221 can replace it later.
			adapter = new CustomAdapter(LocationSearchCity.this, list);
			listview.setAdapter(adapter);

			pd.dismiss();

			// Sorts the list already sorted by getWineriesfromDatabase; the adapter shares the
			// object, so the order it draws stays the same.
			Collections.sort(list, new Comparator<HashMap<String, String>>() {
				@Override
				public int compare(HashMap<String, String> a,
						HashMap<String, String> b) {

					int str = a.get("city").compareToIgnoreCase(b.get("city"));

					return str;

				}
			});

			// With count at 1 but no logo URL, neither branch runs, and the banner keeps its
			// layout defaults.
			if (count == 1) {
				if (flogo != null) {

					img.setImageBitmap(bmp);
					featWinery.setText("Featured Winery");
					featWineryName.setText(fname);
					featWineryCity.setText(fcity);
				}

			} else {

				// Without a featured winery, the banner, logo and container are hidden and the ad
				// is shown.
				layout11.setVisibility(View.GONE);
				mAdView.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				lint.setVisibility(View.GONE);

			}

			// Like the search-result listeners, this one records the tapped view for
			// onActivityResult.
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					listArg = arg1;
					// Position in list, which getView also uses for that row.
					listposition = arg2;

					if (list.get(arg2).get("auth").equals("1")) {
						Intent authWinery = new Intent();
						authWinery.setClass(LocationSearchCity.this,
								WineryAuthProfile.class);

						wid = list.get(arg2).get("wid");
						wname = list.get(arg2).get("nm");
						wstreet = list.get(arg2).get("st1");
						wcity = list.get(arg2).get("city");
						wstid = list.get(arg2).get("stid");
						wzipcode = list.get(arg2).get("zip");
						wlat = list.get(arg2).get("lat");
						wlon = list.get(arg2).get("lon");
						wphone = list.get(arg2).get("phn");
						wsite = list.get(arg2).get("site");
						wemail = list.get(arg2).get("eml");
						String feat = list.get(arg2).get("feat");
						String auth = list.get(arg2).get("auth");
						wlogo = list.get(arg2).get("logo");
						wfb = list.get(arg2).get("fb");
						wtw = list.get(arg2).get("tw");
						winfo = list.get(arg2).get("info");
						wbnner = list.get(arg2).get("bnnr");
						wphoto = list.get(arg2).get("phto");
						wisFav = list.get(arg2).get("is_favorite");
						wisVisit = list.get(arg2).get("is_visited");

						authWinery.putExtra("wid", wid);
						authWinery.putExtra("nm", wname);
						authWinery.putExtra("st1", wstreet);
						authWinery.putExtra("city", wcity);
						authWinery.putExtra("zip", wzipcode);
						authWinery.putExtra("stid", wstid);
						authWinery.putExtra("lat", wlat);
						authWinery.putExtra("lon", wlon);
						authWinery.putExtra("phn", wphone);
						authWinery.putExtra("site", wsite);
						authWinery.putExtra("eml", wemail);
						authWinery.putExtra("feat", feat);
						authWinery.putExtra("auth", auth);
						authWinery.putExtra("logo", wlogo);
						authWinery.putExtra("fb", wfb);
						authWinery.putExtra("tw", wtw);
						authWinery.putExtra("info", winfo);
						authWinery.putExtra("bnnr", wbnner);
						authWinery.putExtra("phto", wphoto);
						authWinery.putExtra("is_favorite", wisFav);
						authWinery.putExtra("is_visited", wisVisit);
						startActivityForResult(authWinery, 22);
					} else {

						Intent winery = new Intent();
						winery.setClass(LocationSearchCity.this,
								WineryProfile.class);

						wid = list.get(arg2).get("wid");
						wname = list.get(arg2).get("nm");
						wstreet = list.get(arg2).get("st1");
						wcity = list.get(arg2).get("city");
						wzipcode = list.get(arg2).get("zip");
						wlat = list.get(arg2).get("lat");
						wlon = list.get(arg2).get("lon");
						wphone = list.get(arg2).get("phn");
						wstid = list.get(arg2).get("stid");
						wsite = list.get(arg2).get("site");
						wemail = list.get(arg2).get("eml");
						String feat = list.get(arg2).get("feat");
						String auth = list.get(arg2).get("auth");
						wlogo = list.get(arg2).get("logo");
						wfb = list.get(arg2).get("fb");
						wtw = list.get(arg2).get("tw");
						winfo = list.get(arg2).get("info");
						wbnner = list.get(arg2).get("bnnr");
						wphoto = list.get(arg2).get("phto");
						wisFav = list.get(arg2).get("is_favorite");
						wisVisit = list.get(arg2).get("is_visited");

						winery.putExtra("wid", wid);
						winery.putExtra("nm", wname);
						winery.putExtra("st1", wstreet);
						winery.putExtra("city", wcity);
						winery.putExtra("zip", wzipcode);
						winery.putExtra("lat", wlat);
						winery.putExtra("stid", wstid);
						winery.putExtra("lon", wlon);
						winery.putExtra("phn", wphone);
						winery.putExtra("site", wsite);
						winery.putExtra("eml", wemail);
						winery.putExtra("feat", feat);
						winery.putExtra("auth", auth);
						winery.putExtra("logo", wlogo);
						winery.putExtra("fb", wfb);
						winery.putExtra("tw", wtw);
						winery.putExtra("info", winfo);
						winery.putExtra("bnnr", wbnner);
						winery.putExtra("phto", wphoto);
						winery.putExtra("is_favorite", wisFav);
						winery.putExtra("is_visited", wisVisit);
						startActivityForResult(winery, 11);

					}

				}

			});
		}

	}

	/**
	 * Draws one row per winery map, with a letter header, an authorised ribbon, a favourite star
	 * and a visited tint. It reads the map keys filled by the loaders.
	 */
	public class CustomAdapter extends BaseAdapter {

		Context contxt;
		ArrayList<HashMap<String, String>> data;
		public ImageLoader imageLoader;

		LayoutInflater inflater;
		ImageView imageview, image;

		public CustomAdapter(Context context,
				ArrayList<HashMap<String, String>> arrayList) {

			contxt = context;
			data = arrayList;
			
			// Each adapter makes its own loader; the rows shown here do not use it.
			imageLoader = new ImageLoader(context.getApplicationContext());

		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {

			// Every row reports id 0, so ListView item ids cannot tell rows apart.
			return 0;
		}
		

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflate = ((Activity) contxt).getLayoutInflater();

			// A fresh view is inflated on every call and convertView is ignored, so each row view
			// is built anew.
			View vi = inflate.inflate(R.layout.locationcity, null);

			// winery name auth image star
			
			RelativeLayout layout1 =(RelativeLayout) vi.findViewById(R.id.layout1);
			
			LinearLayout header = (LinearLayout) vi.findViewById(R.id.header);
			// Points the activity field at this row's header text, so that setSection, called
			// next, writes into this row.
			linear = (TextView) vi.findViewById(R.id.text);

			ImageButton authImgBtn = (ImageButton) vi.findViewById(R.id.authImg);

			ImageButton star = (ImageButton) vi.findViewById(R.id.star);
			
			
		

			String cityName = data.get(position).get("city");

			// Throws for a null city or an empty one, since charAt(0) needs at least one
			// character.
			char firstChar1 = cityName.toUpperCase().charAt(0);

			String firstLetter1 = cityName.substring(0, 1).toUpperCase();

			// show the section header only where the first letter changes
			if (position == 0) {
				// The first row always shows its header.
				setSection(firstLetter1);
			} else {
				// Compares with the entry above, so the headers are only correct when data is
				// sorted by city. Example: "Acton", "alpine" share "A" and the second header is
				// hidden; "Brea" next shows "B".
				String previousItem = data.get(position - 1).get("city");
				char previousItemInitial = previousItem.toUpperCase().charAt(0);
				if (firstChar1 != previousItemInitial) {

					setSection(firstLetter1);

					String firstLetter2 = previousItem.substring(0, 1)
							.toUpperCase();
					String firstLetter3 = cityName.substring(0, 1)
							.toUpperCase();

					// Both initials are digits, for example "1 Oak" then "7 Hills", so the header
					// is hidden and all digit-led cities share the "#" header of the first one.
					if (firstLetter2.matches("[0-9]")
							&& firstLetter3.matches("[0-9]")) {

						header.setVisibility(View.GONE);

					}

				} else {

					// Same initial as the previous row, so this row joins the header above.
					header.setVisibility(View.GONE);

				}
			}

			// The ribbon shows only for authorised wineries, and only its tap opens the authorised
			// profile from within the row.
			if (data.get(position).get("auth").equals("1")) {

				authImgBtn.setVisibility(View.VISIBLE);
				authImgBtn.setImageResource(R.drawable.ribbon);

			} else {

				authImgBtn.setVisibility(View.GONE);

			}

			// Visited wineries get the visited tint and the others white; onActivityResult
			// repaints with the same colours.
			if (data.get(position).get("is_visited").equals("1")) {

				layout1.setBackgroundColor(Color.parseColor("#1A8C0034"));

			} else {

				layout1.setBackgroundColor(Color.parseColor("#ffffff"));

			}

			if (data.get(position).get("is_favorite").equals("1")) {

				
				star.setVisibility(View.VISIBLE);
				star.setImageResource(R.drawable.star);

			} else {

				star.setVisibility(View.GONE);

			}
			
			
			

			// on click listener
			authImgBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The winery is this adapter's row (the search results or the whole list), and
					// the row is kept for onActivityResult as a row tap keeps it.
					ArrayList<HashMap<String, String>> list = data;
					// Keeps this row's view and position as a row tap would, so onActivityResult
					// can repaint the same row.
					listArg = vi;
					listposition = position;
					Intent authWinery = new Intent();
					authWinery.setClass(LocationSearchCity.this,
							WineryAuthProfile.class);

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
					String feat = list.get(position).get("feat");
					String auth = list.get(position).get("auth");
					wlogo = list.get(position).get("logo");
					wfb = list.get(position).get("fb");
					wtw = list.get(position).get("tw");
					winfo = list.get(position).get("info");
					wbnner = list.get(position).get("bnnr");
					wphoto = list.get(position).get("phto");
					wisFav = list.get(position).get("is_favorite");
					wisVisit = list.get(position).get("is_visited");

					authWinery.putExtra("wid", wid);
					authWinery.putExtra("nm", wname);
					authWinery.putExtra("st1", wstreet);
					authWinery.putExtra("city", wcity);
					authWinery.putExtra("stid", wstid);
					authWinery.putExtra("zip", wzipcode);
					authWinery.putExtra("lat", wlat);
					authWinery.putExtra("lon", wlon);
					authWinery.putExtra("phn", wphone);
					authWinery.putExtra("site", wsite);
					authWinery.putExtra("eml", wemail);
					authWinery.putExtra("feat", feat);
					authWinery.putExtra("auth", auth);
					authWinery.putExtra("logo", wlogo);
					authWinery.putExtra("fb", wfb);
					authWinery.putExtra("tw", wtw);
					authWinery.putExtra("info", winfo);
					authWinery.putExtra("bnnr", wbnner);
					authWinery.putExtra("phto", wphoto);
					authWinery.putExtra("is_favorite", wisFav);
					authWinery.putExtra("is_visited", wisVisit);
					// Request 22, like an authorised row tap.
					startActivityForResult(authWinery, 22);

				}
			});
			
		

			TextView name1 = (TextView) vi.findViewById(R.id.nameText);
			name1.setText(data.get(position).get("nm"));

			TextView city = (TextView) vi.findViewById(R.id.locationText);
			city.setText(data.get(position).get("city"));

		

			return vi;

		}

		/**
		 * Writes into the field linear, so it must run after getView has pointed it at the current
		 * row. A leading digit becomes "#".
		 */
		private void setSection(String firstLetter1) {

			String firstLetter2 = firstLetter1.substring(0, 1).toUpperCase();

			if (firstLetter2.matches("[0-9]")) {

				linear.setText("#");

			} else {

				linear.setText(firstLetter2);

			}

		}

	}

	/**
	 * A static helper that downloads and decodes an image from a URL, on the calling thread.
	 */
	static class FetchImage {

		/**
		 * Returns the decoded bitmap, or null when the connection or the read throws an
		 * IOException.
		 */
		public static Bitmap getBitmapFromURL(String src) {

			Bitmap bmp;
			try {
				Log.e("src", src);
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
				bmp = null;
			}
			return bmp;
		}

		/**
		 * Always returns null.
		 */
		public static Bitmap getBitmapFromURL(int whiteTextbox) {
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first; the search-by-location screen is then started with
		// CLEAR_TOP.
		super.onBackPressed();
		
		Intent onBackIntent = new Intent(this, SearchByLocation.class);
		onBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(onBackIntent);
		finish();

	}

	/**
	 * Codes 11 and 22 come from the row listeners; 221 comes from the featured banner. For 11 and
	 * 22 only the tapped row view (listArg) is repainted, from the entry of the opened winery
	 * (wid) in the reloaded list, which the shown adapter's entry for it takes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 11: {
			if (resultCode == RESULT_OK) {
				// Rebuilds list from the database, so it holds the visited and favourite flags the
				// profile may have changed.
				getWineriesfromDatabase();
				// With several matches the last one wins; if none match, listposition keeps its
				// old value.
				for (int i = 0; i < list.size(); i++) if (list.get(i).get("wid").equals(wid)) listposition = i;
				// Copies the fresh values into the shown adapter's entries for this wid, whether
				// it holds list11 or an older list, so later redraws match. The cast assumes a
				// CustomAdapter is set.
				for (HashMap<String, String> row : ((CustomAdapter) listview.getAdapter()).data) if (row.get("wid").equals(wid)) row.putAll(list.get(listposition));
				
				// listArg must be the tapped row; it is null if no row tap or ribbon tap has
				// happened yet.
				RelativeLayout layout1 =(RelativeLayout) listArg.findViewById(R.id.layout1);
				
				
				ImageButton star = (ImageButton) listArg.findViewById(R.id.star);

				// The same visited and favourite rules as getView, applied to this one row only.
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
		}
		// The same handling as request 11, for the authorised profile.
		case 22: {
			if (resultCode == RESULT_OK) {
				getWineriesfromDatabase();
				for (int i = 0; i < list.size(); i++) if (list.get(i).get("wid").equals(wid)) listposition = i;
				for (HashMap<String, String> row : ((CustomAdapter) listview.getAdapter()).data) if (row.get("wid").equals(wid)) row.putAll(list.get(listposition));
				
				RelativeLayout layout1 =(RelativeLayout) listArg.findViewById(R.id.layout1);
				
				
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
		}
		case 221: {
			if (resultCode == RESULT_OK) {
				// The banner does not record a row, so the whole list is rebuilt and a new adapter
				// is set.
				getWineriesfromDatabase();

				adapter = new CustomAdapter(LocationSearchCity.this, list);
				listview.setAdapter(adapter);

				if (pd != null) {
					pd.dismiss();
				}

				// Sorts the list that the new adapter holds, in place.
				Collections.sort(list,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> a,
									HashMap<String, String> b) {

								int str = a.get("city").compareToIgnoreCase(
										b.get("city"));

								return str;

							}
						});

			}
			break;
		}
		 default:
   break;
		}

	}
	

	
	@Override
	protected void onPause() {

		// Pauses the ad before the activity itself pauses.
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
		// Closes the database opened in onCreate, after which no reload can run.
		db.close();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {

		// Starts a Flurry session for the logEvent calls, and tells Urban Airship analytics that
		// this activity started.
		super.onStart();

		// get local application context and pass to Flurry for initialization
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// track this activity
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		// Ends the session begun in onStart, so the calls stay paired across each start and stop.
		super.onStop();

		// end the Flurry analytics session
		FlurryAgent.onEndSession(this);

		// track this activity
		UAirship.shared().getAnalytics().activityStopped(this);
	}

}
