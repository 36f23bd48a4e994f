/*
 * Shows nearby wineries as markers on a Google map and opens a winery's profile when its marker's
 * info window is tapped. onCreate reads the device position from GPSTracker into lat and lon and,
 * when a connection is present, starts WineriesListAsync, while onResume obtains the map and
 * centres the camera. The task fetches the list off the UI thread and keeps entries whose status
 * is "1" in arl. onPostExecute turns arl into the parallel arrays la, lo and WineryName, which the
 * markers and the click handler index by the same position. A profile opened with request code
 * flag that returns RESULT_OK triggers a fresh position read and fetch, and the segment and
 * passport buttons switch to sibling screens and finish this one.
 */
package com.rennolio.passport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMapActivity extends FragmentActivity {
	// request code for the winery profile screens
	public final static int flag = 1;

	// GPSTracker class
	GPSTracker gpsTracker;

	// My Passport Buttons
	ImageButton wineryBtn,passportBtn,detailsBtn;

	// My Winery Buttons
	Button nearBtn, locationBtn, mapBtn;

	// Refresh Button for latitude/longitude
	ImageButton refreshBtn;

	/**
	 * Winery rows keyed by the server's JSON keys, holding only entries with status "1". The list
	 * is rebuilt on each fetch, and its order defines the index used by la, lo and WineryName.
	 */
	ArrayList<HashMap<String, String>> arl;

	// Internet detector
	ConnectionDetector cd;
	/**
	 * Boxed Boolean, refreshed from cd before each fetch in onCreate and onActivityResult.
	 */
	Boolean isInternetPresent = false;

	/**
	 * lat and lon hold the device position as decimal text and stay null when GPSTracker has no
	 * fix; they are sent to the search call and parsed back in initilizeMap.
	 */
	String user_id, nb, lat, lon, state_code, state_name;

	/**
	 * Rebuilt for each winery in onPostExecute before it is added to the map.
	 */
	MarkerOptions marker;

	/**
	 * Raw "wl" array from the last response; it is null when that key is absent, in which case arl
	 * stays empty.
	 */
	JSONArray arr;

	/**
	 * Obtained in initilizeMap; stays null until the map fragment yields a map, and every later
	 * call reuses it.
	 */
	private GoogleMap googleMap;

	//
	// ################### WINERY JSON KEYS ############################ //
	//
	String wid, wname, wstreet, wcity, wzipcode, wstid, wlat, wlon, wphone,
			wsite, wemail, wlogo, wfb, wtw, wfeat, winfo, wbnner, wphoto,wauth,wisVisit,wisFav;

	/**
	 * Marker titles, parallel to arl; the info window click finds a winery by matching a marker
	 * title against this array.
	 */
	String[] WineryName;

	//
	// ########## Favorites vars ############### //
	//
	String fid, fname, fstreet, fcity, fzipcode, fstid, flat, flon, fphone,
			fsite, femail, flogo, ffb, ftw, finfo, fbnner, fphoto,fisVisit,fisFav;

	/**
	 * Boxed so that an entry whose coordinates fail to parse stays null and is skipped when
	 * markers are placed; same length and order as arl.
	 */
	private Double[] la;
	private Double[] lo;
	/**
	 * Screen width in pixels, measured in onCreate before onResume runs and passed to
	 * calculateZoomLevel.
	 */
	int width;
	/**
	 * Scratch text for one entry's coordinates while onPostExecute parses them.
	 */
	String lati, loni;

	/**
	 * Sets up the screen in order: read the position, start the fetch or warn about no connection,
	 * measure the width, then wire the buttons. The fetch runs asynchronously, so its result
	 * arrives after onResume has already tried to set up the map.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap);

		//
		// ################### Searching Wineries attributes Initialization
		// ############################ //
		//
		cd = new ConnectionDetector(getApplicationContext());
		// A position is read only when GPSTracker reports it can get one; otherwise lat and lon
		// remain null and the camera is not moved.
		gpsTracker = new GPSTracker(this);
		if (gpsTracker.canGetLocation()) {
			lat = "" + gpsTracker.getLatitude();
			lon = "" + gpsTracker.getLongitude();
		}

		//
		// #################### Internet Connection Checking
		// ############################## //
		//
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection no fetch starts, so no progress dialog is created and the map shows
		// no markers.
		if (isInternetPresent) {
			new WineriesListAsync().execute();
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			showAlertDialog(ShowMapActivity.this, "No Connection ?",
					"Please make sure thatyou have a connection to the Internet.", false);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored for calculateZoomLevel; onResume runs after onCreate, so width is set before the
		// first zoom is computed.
		width = metrics.widthPixels;
		//
		// ########################### Retrieve segment Buttons
		// ###################### //
		//
		nearBtn = (Button) findViewById(R.id.near_button);
		locationBtn = (Button) findViewById(R.id.location_button);
		mapBtn = (Button) findViewById(R.id.map_button);

		//
		// ############## Retrieve MyPassport Buttons
		// ##################### //
		//
		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);

		// refresh button for refreshing the Map Activity
		refreshBtn = (ImageButton) findViewById(R.id.refresh);

		// Reloads by starting a fresh copy of this screen with CLEAR_TOP and finishing the current
		// one, so onCreate reads the position and fetches again.
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShowMapActivity.this, ShowMapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		//
		// ########################## Handling My Passport Buttons OnClick
		// ############################## //
		//

		passportBtn.setOnClickListener(new View.OnClickListener() {

			// Leaves for MyPassport and closes the map screen so it is not kept behind the new
			// one.
			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);

				// Close this screen

				finish();
			}
		});
		
		// Same pattern as the passport button, leading to DetailsActivity.
		detailsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);

				// Close this screen

				finish();
				
			}
		});

		//
		// ########################## Set Active Buttons
		// ####################################//
		//

		nearBtn.setBackgroundResource(R.drawable.segment_button_left);
		nearBtn.setTextColor(Color.BLACK);
		locationBtn.setBackgroundResource(R.drawable.segment_button_center);
		locationBtn.setTextColor(Color.BLACK);
		// Only the map segment gets the _on drawable and white text, marking this screen as the
		// selected segment.
		mapBtn.setBackgroundResource(R.drawable.segment_button_right_on);
		mapBtn.setTextColor(Color.WHITE);

		//
		// ######################## Handling Buttons OnClick
		// ###################################### //
		//

		nearBtn.setOnClickListener(new View.OnClickListener() {

			// Highlights the near segment, then switches to SearchWineries and finishes this
			// screen.
			@Override
			public void onClick(View arg0) {
				nearBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				nearBtn.setTextColor(Color.WHITE);
				locationBtn
						.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right);
				mapBtn.setTextColor(Color.BLACK);

				Intent intent = new Intent();
				intent.setClass(ShowMapActivity.this, SearchWineries.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});

		locationBtn.setOnClickListener(new View.OnClickListener() {

			// Same as the near button, but selects the centre segment and opens SearchByLocation.
			@Override
			public void onClick(View arg0) {
				nearBtn.setBackgroundResource(R.drawable.segment_button_left);
				nearBtn.setTextColor(Color.BLACK);
				locationBtn
						.setBackgroundResource(R.drawable.segment_button_center_on);
				locationBtn.setTextColor(Color.WHITE);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right);
				mapBtn.setTextColor(Color.BLACK);

				Intent intent = new Intent();
				intent
						.setClass(ShowMapActivity.this,
								SearchByLocation.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});

		mapBtn.setOnClickListener(new View.OnClickListener() {
			// The map segment is this screen, so tapping it only reasserts the selected styling
			// and navigates nowhere.
			@Override
			public void onClick(View v) {
				nearBtn.setBackgroundResource(R.drawable.segment_button_left);
				nearBtn.setTextColor(Color.BLACK);
				locationBtn
						.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right_on);
				mapBtn.setTextColor(Color.WHITE);

			}
		});
	}

	/**
	 * Runs on every return to the foreground; initilizeMap does real work only while googleMap is
	 * still null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initilizeMap();
	}

	@SuppressWarnings("deprecation")
	private void initilizeMap() {

		// After the first successful pass this whole block is skipped, so the camera is centred
		// once per screen instance and later fetches from onActivityResult do not move it.
		if (googleMap == null) {
			// Try to obtain the map from the SupportMapFragment.

			GooglePlayServicesUtil
					.getOpenSourceSoftwareLicenseInfo(getApplicationContext());

			// The result of getMap is checked just below; a null leaves googleMap null so a later
			// call tries again.
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// lat and lon hold strings built from doubles by GPSTracker, so they are parsed back
			// here. Without a fix they are null and the camera is left where it is.
			if (lat == null)
				return;
			// lon is written together with lat everywhere they are set, so a non-null lat means
			// lon can be parsed too.
			LatLng myLaLn = new LatLng(Double.parseDouble(lat), Double
					.parseDouble(lon));
			
			// The zoom comes from the screen width, using the formula in calculateZoomLevel.
			CameraPosition camPos = new CameraPosition.Builder().target(myLaLn).zoom(calculateZoomLevel(width)).build();
			CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
			googleMap.animateCamera(camUpd3);
		}
	}
	
	
	/**
	 * Finds the first zoom at which the screen width covers 80467 meters or less, starting from
	 * equatorLength / 256 meters per pixel at zoom 1 and halving it per level. For a 1080-pixel
	 * width, 156543 m/px gives about 169 million meters; twelve halvings reach about 38.2 m/px, or
	 * 41276 meters, so the result is 13, while eleven would still give about 82554 meters. A width
	 * of 0 or less returns 1.
	 */
	private int calculateZoomLevel(int screenWidth) {
		double equatorLength = 40075004; // in meters

	    double widthInPixels = screenWidth;
	    double metersPerPixel = equatorLength / 256;
	    int zoomLevel = 1;
	    while ((metersPerPixel * widthInPixels) > 80467) {
	        metersPerPixel /= 2;
			++zoomLevel;
		}
		return zoomLevel;
	}

	/**
	 * The default back handling finishes this screen first, then HomeActivity is started, so back
	 * from the map leads to HomeActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	//
	// ################### onActivity Result
	// ###############################//
	//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the profile screens use request code flag; any other code, or a result other than
		// RESULT_OK, leaves the map as it is.
		switch (requestCode) {
		case flag:
			if (resultCode == RESULT_OK) {
				// A new local GPSTracker shadows the field; if it has no fix, the earlier lat and
				// lon are kept.
				GPSTracker gpsTracker = new GPSTracker(this);
				if (gpsTracker.canGetLocation()) {
					lat = "" + gpsTracker.getLatitude();
					lon = "" + gpsTracker.getLongitude();

				}
				
				//
				// #################### Internet Connection Checking
				// ############################## //
				//
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					// A new task rebuilds arl and the arrays; the click handler reads these
					// fields, so it works on the latest list once onPostExecute has run.
					new WineriesListAsync().execute();
				} else {
					// Internet connection is not present
					// Ask user to connect to Internet
					showAlertDialog(ShowMapActivity.this,
							"No Connection ?",
							"Please make sure thatyou have a connection to the Internet.",
							false);
				}
			}
			break;
		}
	}

	//
	// #################### Show Alert Dailog Method
	// ############################//
	//

	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title

		alertDialog.setTitle(title);

		// Setting Dialog Message

		alertDialog.setMessage(message);

		// Setting Close Button

		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			// Nothing to do here; an AlertDialog button closes the dialog after its listener
			// returns.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message

		alertDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session and screen tracking that onStop ends, so the two methods
		// stay paired across each visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}

	//
	// ########## Async Inner Class to retrive JSON object from serverside
	// ########## //
	//

	class WineriesListAsync extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute and dismissed at the end of onPostExecute in both branches; it
		 * cannot be cancelled, so the screen stays blocked until the fetch finishes.
		 */
		ProgressDialog pd ;
		
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ShowMapActivity.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		/**
		 * Runs off the UI thread. It replaces arl with a new list, asks UserFunctions for wineries
		 * near lat and lon, and copies each entry of the "wl" array into a map under the same keys
		 * it arrived with.
		 */
		@Override
		protected String doInBackground(String... params) {
			// UserFunctions class Instance
			UserFunctions userFunction = new UserFunctions();

			// Initiaze Arraylist for saving data from Internet
			arl = new ArrayList<HashMap<String, String>>();

			// Getting JSON Object
			JSONObject json = userFunction.wineries_Search(lat, lon, nb);
			// optJSONArray gives null when "wl" is missing or not an array, which leaves arl empty
			// and sends onPostExecute to its empty branch.
			arr = json.optJSONArray("wl");

			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					// Each entry is parsed in its own try, so an entry missing any key below is
					// skipped with a stack trace while the rest still load.
					try {
						JSONObject jsonOb = arr.getJSONObject(i);

						// Intialize Map to store data from JSONObject
						HashMap<String, String> map = new HashMap<String, String>();

						// The w-prefixed fields are only scratch for the current entry; the map
						// built below is what is kept.
						wid = jsonOb.getString("wid");
						wname = jsonOb.getString("nm");
						wstreet = jsonOb.getString("st1");
						wcity = jsonOb.getString("city");
						wzipcode = jsonOb.getString("zip");
						wstid = jsonOb.getString("stid");
						wlat = jsonOb.getString("lat");
						wlon = jsonOb.getString("lon");
						wphone = jsonOb.getString("phn");
						wsite = jsonOb.getString("site");
						wfeat = jsonOb.getString("feat");
						wauth = jsonOb.getString("auth");
						wemail = jsonOb.getString("eml");
						wlogo = jsonOb.getString("logo");
						wfb = jsonOb.getString("fb");
						wtw = jsonOb.getString("tw");
						winfo = jsonOb.getString("info");
						wbnner = jsonOb.getString("bnnr");
						wphoto = jsonOb.getString("phto");
						wisFav = jsonOb.getString("is_favorite");
						wisVisit = jsonOb.getString("is_visited");

						// Adding winery attributes to HashMap by JSON key
						map.put("wid", wid);
						map.put("nm", wname);
						map.put("st1", wstreet);
						map.put("city", wcity);
						map.put("zip", wzipcode);
						map.put("stid", wstid);
						map.put("lat", wlat);
						map.put("lon", wlon);
						map.put("feat", wfeat);
						map.put("auth", wauth);
						map.put("phn", wphone);
						map.put("site", wsite);
						map.put("eml", wemail);
						map.put("fb", wfb);
						map.put("tw", wtw);
						map.put("info", winfo);
						map.put("logo", wlogo);
						map.put("bnnr", wbnner);
						map.put("phto", wphoto);
						map.put("is_visited", wisVisit);
						map.put("is_favorite", wisFav);
						// prox_dist goes straight into the map with no scratch field; if it is
						// missing, the entry is skipped like the others.
						map.put("prox_dist", jsonOb.getString("prox_dist"));

						

						// Every parsed entry is logged, including those dropped below for their
						// status, because the status check comes after the event.
						FlurryAgent.logEvent("Winery_Map_Listing",map);
	
						//
						// ###################### Only wineries with status 1 are listed
						// ####################### //
						//

						String winery_status = jsonOb.getString("status");

						// Compared as text, so only the exact string "1" passes; a value such as
						// "01" is dropped.
						if (winery_status.equals("1")) {

							arl.add(map);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return json.toString();
		}

		/**
		 * Runs on the UI thread after doInBackground. With results, it builds the parallel arrays,
		 * sets up the map and places one marker per winery with usable coordinates; with none, it
		 * only sets up the map.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			// An empty arl means there was no "wl" array, or no entry both parsed and had status
			// "1".
			if (arl.size() != 0) {
				la = new Double[arl.size()];
				lo = new Double[arl.size()];

				WineryName = new String[arl.size()];
				// Index i here matches the row in arl, which the click handler relies on when it
				// maps a title back to a row.
				for (int i = 0; i < arl.size(); i++) {
					lati = arl.get(i).get("lat");
					loni = arl.get(i).get("lon");
					wname = arl.get(i).get("nm");

					WineryName[i] = wname;

					// An entry whose lat or lon is empty or not a number keeps null here and gets
					// no marker.
					try {
						la[i] = Double.parseDouble(lati);
						lo[i] = Double.parseDouble(loni);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

				try {

					// Retries getting the map in case onResume could not, and then centres the
					// camera. If the map is still null, the first call below throws and the catch
					// skips marker placement.
					initilizeMap();
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					// Shows the device's own location on the map, and the next settings add the
					// button that recentres on it.
					googleMap.setMyLocationEnabled(true);
					googleMap.getUiSettings().setZoomControlsEnabled(false);
					googleMap.getUiSettings().setMyLocationButtonEnabled(true);
					googleMap.getUiSettings().setCompassEnabled(true);
					googleMap.getUiSettings().setRotateGesturesEnabled(true);
					googleMap.getUiSettings().setZoomGesturesEnabled(true);					
					// A reload after a profile returns adds every marker again, so the old ones go first.
					googleMap.clear();

					// Walks la rather than arl; both have the same length because la was sized
					// from arl.
					for (int j = 0; j < la.length; j++) {
						if (la[j] == null || lo[j] == null)
							continue;
						// The title is the winery name, which the click handler later uses to find
						// the row.
						marker = new MarkerOptions().position(
								new LatLng(la[j], lo[j])).title(
								WineryName[j]);


						//
						// ################### Winery Authentication Checking for Marker
						// Color ############################# //
						//

						if (arl.get(j).get("auth").equals("1")) {
							// Entries whose auth is "1" get red markers and all others rose; the
							// same value later chooses WineryAuthProfile over WineryProfile.
							marker.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_RED));
						} else {
							marker
									.icon(BitmapDescriptorFactory
											.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));

						}

						// adding marker
						googleMap.addMarker(marker);
						// The adapter is set again on every pass of the loop; each one replaces
						// the last and all behave the same, so one adapter serves every marker.
						googleMap
								.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
									// Custom contents inside the default info
									// window frame

									@Override
									public View getInfoWindow(Marker arg0) {
										// Returning null here keeps the default info window frame
										// and asks getInfoContents for what goes inside it.
										return null;
									}

									// Inflates markerlayout for the tapped marker and shows the
									// marker's title in its TextView.
									@Override
									public View getInfoContents(final Marker arg0) {
										// Getting view from the layout file
										// markerlayout
										final View v = getLayoutInflater()
												.inflate(R.layout.markerlayout, null);

										// Getting the title from the marker
										String name = arg0.getTitle();

										// Getting reference to the
										// TextView to set the winery name
										final TextView tvName = (TextView) v
												.findViewById(R.id.textView);

										// Setting the winery name
										tvName.setText(name);

										// The click listener is installed again each time an info
										// window is drawn. tvName therefore refers to the view of
										// the window shown most recently.
										googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

										@SuppressWarnings("deprecation")
										@Override
										public void onInfoWindowClick(Marker arg0) {
											
											// Greys the name view before the profile opens.
											tvName.setBackgroundColor(Color.parseColor("#d9d7d8"));
											for (int j = 0; j < la.length; j++) {
												// The marker is matched to its winery by title
												// alone. The loop stops at the first match, so one
												// profile screen starts even when wineries share
												// that name.
												if (arg0
														.getTitle()
														.equals(
																WineryName[j])) {

													// Both branches pass the same extras, each copied
													// from the row under the key it was parsed with;
													// only the profile class differs.
													if (arl.get(j).get("auth").equals(
															"1")) {
														// Starting Winery
														// Authorized Activity
														Intent intent = new Intent();
														intent
																.setClass(
																		ShowMapActivity.this,
																		WineryAuthProfile.class);

														intent
																.putExtra(
																		"wid",
																		arl
																				.get(
																						j)
																				.get(
																						"wid"));
														intent
																.putExtra(
																		"nm",
																		arl
																				.get(
																						j)
																				.get(
																						"nm"));
														intent
																.putExtra(
																		"st1",
																		arl
																				.get(
																						j)
																				.get(
																						"st1"));
														intent
																.putExtra(
																		"city",
																		arl
																				.get(
																						j)
																				.get(
																						"city"));
														intent
																.putExtra(
																		"stid",
																		arl
																				.get(
																						j)
																				.get(
																						"stid"));
														intent
																.putExtra(
																		"zip",
																		arl
																				.get(
																						j)
																				.get(
																						"zip"));
														intent
																.putExtra(
																		"lat",
																		arl
																				.get(
																						j)
																				.get(
																						"lat"));
														intent
																.putExtra(
																		"lon",
																		arl
																				.get(
																						j)
																				.get(
																						"lon"));
														intent
																.putExtra(
																		"phn",
																		arl
																				.get(
																						j)
																				.get(
																						"phn"));
														intent
																.putExtra(
																		"site",
																		arl
																				.get(
																						j)
																				.get(
																						"site"));
														intent
																.putExtra(
																		"eml",
																		arl
																				.get(
																						j)
																				.get(
																						"eml"));
														intent
																.putExtra(
																		"feat",
																		arl
																				.get(
																						j)
																				.get(
																						"feat"));
														intent
																.putExtra(
																		"auth",
																		arl
																				.get(
																						j)
																				.get(
																						"auth"));
														intent
																.putExtra(
																		"logo",
																		arl
																				.get(
																						j)
																				.get(
																						"logo"));
														intent
																.putExtra(
																		"fb",
																		arl
																				.get(
																						j)
																				.get(
																						"fb"));
														intent
																.putExtra(
																		"tw",
																		arl
																				.get(
																						j)
																				.get(
																						"tw"));
														intent
																.putExtra(
																		"info",
																		arl
																				.get(
																						j)
																				.get(
																						"info"));
														intent
																.putExtra(
																		"bnnr",
																		arl
																				.get(
																						j)
																				.get(
																						"bnnr"));
														intent
																.putExtra(
																		"phto",
																		arl
																				.get(
																						j)
																				.get(
																						"phto"));
														intent
																.putExtra(
																		"is_favorite",
																		arl
																				.get(
																						j)
																				.get(
																						"is_favorite"));
														intent
																.putExtra(
																		"is_visited",
																		arl
																				.get(
																						j)
																				.get(
																						"is_visited"));

														// Started for a result with code flag, so an OK
														// result brings this screen back through
														// onActivityResult, which reloads the wineries.
														startActivityForResult(
																intent,
																flag);
													} else {
														// Starting Winery Normal
														// Activity

														Intent intent = new Intent();
														intent
																.setClass(
																		ShowMapActivity.this,
																		WineryProfile.class);

														intent
																.putExtra(
																		"wid",
																		arl
																				.get(
																						j)
																				.get(
																						"wid"));
														intent
																.putExtra(
																		"nm",
																		arl
																				.get(
																						j)
																				.get(
																						"nm"));
														intent
																.putExtra(
																		"st1",
																		arl
																				.get(
																						j)
																				.get(
																						"st1"));
														intent
																.putExtra(
																		"city",
																		arl
																				.get(
																						j)
																				.get(
																						"city"));
														intent
																.putExtra(
																		"stid",
																		arl
																				.get(
																						j)
																				.get(
																						"stid"));
														intent
																.putExtra(
																		"zip",
																		arl
																				.get(
																						j)
																				.get(
																						"zip"));
														intent
																.putExtra(
																		"lat",
																		arl
																				.get(
																						j)
																				.get(
																						"lat"));
														intent
																.putExtra(
																		"lon",
																		arl
																				.get(
																						j)
																				.get(
																						"lon"));
														intent
																.putExtra(
																		"phn",
																		arl
																				.get(
																						j)
																				.get(
																						"phn"));
														intent
																.putExtra(
																		"site",
																		arl
																				.get(
																						j)
																				.get(
																						"site"));
														intent
																.putExtra(
																		"eml",
																		arl
																				.get(
																						j)
																				.get(
																						"eml"));
														intent
																.putExtra(
																		"feat",
																		arl
																				.get(
																						j)
																				.get(
																						"feat"));
														intent
																.putExtra(
																		"auth",
																		arl
																				.get(
																						j)
																				.get(
																						"auth"));
														intent
																.putExtra(
																		"logo",
																		arl
																				.get(
																						j)
																				.get(
																						"logo"));
														intent
																.putExtra(
																		"fb",
																		arl
																				.get(
																						j)
																				.get(
																						"fb"));
														intent
																.putExtra(
																		"tw",
																		arl
																				.get(
																						j)
																				.get(
																						"tw"));
														intent
																.putExtra(
																		"info",
																		arl
																				.get(
																						j)
																				.get(
																						"info"));
														intent
																.putExtra(
																		"bnnr",
																		arl
																				.get(
																						j)
																				.get(
																						"bnnr"));
														intent
																.putExtra(
																		"phto",
																		arl
																				.get(
																						j)
																				.get(
																						"phto"));
														intent
																.putExtra(
																		"is_favorite",
																		arl
																				.get(
																						j)
																				.get(
																						"is_favorite"));
														intent
																.putExtra(
																		"is_visited",
																		arl
																				.get(
																						j)
																				.get(
																						"is_visited"));

														startActivityForResult(
																intent,
																flag);
													}
													break;

												}
											}
											
										}
									});
										// Returning the view containing
										// InfoWindow contents
										return v;
									}
								});

					}
				}catch(Exception e )
				{
					// Any failure while setting up the map or adding markers lands here, including
					// a map that is still null, so the progress dialog below still closes.
					e.printStackTrace();
				}

				// Closes the dialog from onPreExecute whether or not the markers were placed.
				pd.dismiss();
			} else {
				// With no wineries to show, the map is still prepared so the user sees it and
				// their own location.
				try {					
				
				// If the map was not ready during onResume, this call obtains it and centres the
				// camera on the position read earlier.
				initilizeMap();
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				googleMap.getUiSettings().setCompassEnabled(true);
				googleMap.getUiSettings().setRotateGesturesEnabled(true);
				googleMap.getUiSettings().setZoomGesturesEnabled(true);
				
				}catch(Exception e )
				{
					e.printStackTrace();
				}
				
				// Same dismissal as in the other branch, so both ways out of onPostExecute close
				// pd.
				pd.dismiss();
			}

		}
	}

}
