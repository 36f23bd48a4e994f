/*
 * Picks a layout by screen size, reads the signed-in user's id from the session and records a GPS
 * position. If the device is online, it fetches that user's info in the background. When the reply
 * carries a premium winery, the winery's fields and logo are kept and a tappable banner is shown;
 * that tap hands the fields to WineryAuthProfile as extras. The other buttons open other screens
 * and finish this one. The winery fields are written on the background thread and read on the UI
 * thread only after onPostExecute has shown the banner.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeActivity extends Activity {
	ConnectionDetector cd;
	ImageButton wineryBtn, passportBtn, detailsBtn, nearBtn, mapBtn,
			locationBtn;
	/**
	 * Winery fields filled only by UserAsync from the first "premium" entry; they stay null when
	 * there is no such entry, no connection, or a parse failure.
	 */
	String wid, wname, wstreet1, wcity, wzip, wstateid, wlat, wlon, wph,
			wsite, wemail, wisFeat, wisAuth, wisPre, wtw, wfb, wlogo, winfo,
			wphoto, wbanner, wstatus, lat, lon, wisfav, wisvisit;
	ImageView logoImag;
	Bitmap bmp;
	Context context;
	TextView text1, text2, text3;
	SessionManager session;
	RelativeLayout relative;
	/**
	 * Static, so the values outlive this instance; id comes from the session and isCertify is
	 * written by UserAsync.
	 */
	static String id, isCertify, userId;
	HashMap<String, String> list = new HashMap<String, String>();
	Boolean isInternetPresent = false;
	

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		System.out.println("height===" + dm.heightPixels);
		System.out.println("width===" + dm.widthPixels);
		// Only an exact 1920-pixel height with width of at least 1080 gets home1. For example,
		// 1080x1920 uses home1, while 1080x1794 falls through to home.
		if (dm.heightPixels == 1920 && (dm.widthPixels >= 1080)) {
			setContentView(R.layout.home1);
		}else{
			setContentView(R.layout.home);	
		}
		
		
		relative = (RelativeLayout) findViewById(R.id.layout);
		text1 = (TextView) findViewById(R.id.fname);
		text2 = (TextView) findViewById(R.id.wname);
		text3 = (TextView) findViewById(R.id.wcity);
		logoImag = (ImageView) findViewById(R.id.logo);
		session = new SessionManager(getApplicationContext());
		new DataBaseHelper(getApplicationContext());
		list = session.getUserDetails();
		// id must be set here before UserAsync starts, because doInBackground passes it to
		// user_info.
		id = list.get("id");
		cd = new ConnectionDetector(getApplicationContext());
		GPSTracker gpsTracker = new GPSTracker(this);
		// When no location is available, lat and lon stay null and the map button forwards null
		// extras.
		if (gpsTracker.canGetLocation()) {

			double latitude = gpsTracker.getLatitude();
			// String.valueOf gives the Double.toString form, so 45.5 becomes "45.5".
			lat = String.valueOf(latitude);
			double longitude = gpsTracker.getLongitude();
			lon = String.valueOf(longitude);
		}
		isInternetPresent = cd.isConnectingToInternet();

		// Offline shows only the alert; the banner is never filled and keeps whatever visibility
		// the layout gives it.
		if (isInternetPresent) {
			new UserAsync().execute();
		} else {
			showAlertDialog(HomeActivity.this,
					"No Connection ?",
					"Please make sure thatyou have a connection to the Internet.",
					false);
		}
		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);
		passportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						MyPassport.class);
				// CLEAR_TOP plus finish() leaves the target on top of the stack without this
				// screen beneath it.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		detailsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		nearBtn = (ImageButton) findViewById(R.id.nearby_btn);
		mapBtn = (ImageButton) findViewById(R.id.map_btn);
		locationBtn = (ImageButton) findViewById(R.id.location_btn);
		nearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Search_NearBy_Wineries");
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SearchWineries.class);
				startActivity(intent);
				finish();
			}
		});
		mapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Search_NearBy_Map");
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, ShowMapActivity.class);
				// Coordinates travel as strings in the form produced by String.valueOf, not as
				// doubles.
				intent.putExtra("LAT", lat);
				intent.putExtra("LON", lon);
				startActivity(intent);
				finish();
			}
		});
		locationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Search_NearBy_Location");
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SearchByLocation.class);
				startActivity(intent);
				finish();
			}
		});
		relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						WineryAuthProfile.class);
				// Extra keys must match what WineryAuthProfile reads; the same key set is used by
				// ImagePreview.
				intent.putExtra("wid", wid);
				intent.putExtra("nm", wname);
				intent.putExtra("st1", wstreet1);
				intent.putExtra("city", wcity);
				intent.putExtra("zip", wzip);
				intent.putExtra("stid", wstateid);
				intent.putExtra("lat", wlat);
				intent.putExtra("lon", wlon);
				intent.putExtra("phn", wph);
				intent.putExtra("site", wsite);
				intent.putExtra("eml", wemail);
				intent.putExtra("feat", wisFeat);
				intent.putExtra("auth", wisAuth);
				intent.putExtra("logo", wlogo);
				intent.putExtra("fb", wfb);
				intent.putExtra("tw", wtw);
				intent.putExtra("info", winfo);
				intent.putExtra("bnnr", wbanner);
				intent.putExtra("phto", wphoto);
				intent.putExtra("is_favorite", wisfav);
				intent.putExtra("is_visited", wisvisit);
				// Request code 2; onActivityResult returns for every code, so nothing comes back
				// from this launch.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			return;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; the HOME intent then brings the launcher forward instead of
		// any screen below.
		super.onBackPressed();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics sessions are opened here and closed in onStop, so each visible period is one
		// session.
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
	 * Builds a dialog whose single CLOSE button only dismisses it; the status argument is not
	 * read.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Setting alert dialog button
		alertDialog.setButton("CLOSE",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						return;
					}
				});
		alertDialog.show();
	}
	
	/**
	 * Fetches user info off the UI thread, fills the winery fields and downloads the logo, then
	 * shows or hides the banner.
	 */
	private class UserAsync extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		JSONObject jso;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userfunctions = new UserFunctions();
			jso = userfunctions.user_info(id);
			try {
				// getString throws JSONException when "success" is missing; the catch below then
				// skips all premium parsing.
				if (jso.getString("success").equals("1")) {
					// Certification flag is read from the first element of the "info" array.
					isCertify = jso.getJSONArray("info").optJSONObject(0)
							.optString("is_certified");
					// isNull is true both for a missing key and for JSON null, so premium parsing
					// runs only when a value is present.
					if (!jso.isNull("premium")) {

						JSONObject jsonObj = jso.optJSONArray("premium")
								.optJSONObject(0);
						// Each getString throws on a missing key; fields read before the failing
						// key keep their values and later ones stay null.
						wid = jsonObj.getString("winery_id");

						wname = jsonObj.getString("winery_name");
						wstreet1 = jsonObj.getString("winery_street1");
						wcity = jsonObj.getString("winery_city");
						wstateid = jsonObj.getString("winery_state_id");
						wzip = jsonObj.getString("winery_zipcode");
						wlat = jsonObj.getString("winery_lat");
						wlon = jsonObj.getString("winery_lon");
						wisFeat = jsonObj.getString("winery_is_featured");
						wisAuth = jsonObj.getString("winery_is_authorized");
						wisPre = jsonObj.getString("winery_is_premium");
						wlogo = jsonObj.getString("logo");
						wph = jsonObj.getString("winery_phone");
						wsite = jsonObj.getString("winery_website");
						wemail = jsonObj.getString("winery_email");
						wfb = jsonObj.getString("winery_fb");
						wtw = jsonObj.getString("winery_tw");
						winfo = jsonObj.getString("winery_info");
						wbanner = jsonObj.getString("bnnr");
						wphoto = jsonObj.getString("phto");
						wisfav = jsonObj.getString("is_favorite");
						wisvisit = jsonObj.getString("is_visited");

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-null wlogo means the premium entry was parsed at least up to "logo", so the
			// logo is downloaded.
			if (wlogo != null) {
				try {
					URL url = new URL(wlogo);

					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null for data it cannot decode, in which case the
					// banner shows an empty image.
					bmp = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					Log.e("Bitmap", "returned");

				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", "" + e.getMessage());

				}
			}
			// The result only serves as a non-null flag; onPostExecute reads the fields rather
			// than parsing this string.
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				// wlogo, not bmp, decides the banner. For example, with a logo URL but a failed
				// download, the banner still shows name and city.
				if (wlogo != null) {
					relative.setVisibility(View.VISIBLE);
					logoImag.setImageBitmap(bmp);

					text1.setText("Premium Winery");
					text2.setText(wname);
					text3.setText(wcity);
				} else
					relative.setVisibility(View.GONE);
			}
		}
	}
}
