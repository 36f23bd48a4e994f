/*
 * Shows one winery's profile from the launching intent's extras and lets the user stamp it, mark
 * it as a favorite, reach it by map, phone, web, email or social links, and move to the journal,
 * friends or share screens. onCreate copies the extras into fields, opens the local database,
 * hides contact icons whose values are empty and, when online, starts StampDetailAsync. That task
 * fetches the user's stamps and downloads the logo, banner and photo, then fills the header, text
 * and images. StampAsync and Favorites send a change to the server and then mirror it into the
 * local database. All three tasks share the one progress dialog field, and the stamped look is set
 * in three places: StampDetailAsync, StampAsync and onActivityResult.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineryAuthProfile extends Activity {

	DataBaseHelper db;
	LinearLayout wineryphoto, layout12;
	/**
	 * Responses of StampDetailAsync, StampAsync and Favorites, in that order. They are fields
	 * because doInBackground stores them and onPostExecute reads them back on the main thread.
	 */
	JSONObject jso, json, jsonn;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and the same
	 * task's onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog pd;
	Button detailsBtn, journalBtn, friendsBtn;
	ImageView emailimg, fbimg, twimg, mapimg, phoneimg, webimg;
	/**
	 * Filled by StampDetailAsync: bmp1 from the banner URL, bmp2 from the logo URL, bmp3 from the
	 * photo URL. Each stays null if its download fails or cannot be decoded.
	 */
	Bitmap bmp1, bmp2, bmp3;
	LinearLayout stampedLayout;
	ImageButton star, passportBtn, wineryBtn, detailsBtnn;
	TextView headerText, wineryName, streetName,
			cityName, dateText, shareText, wDesc;
	ImageButton stampPassport, stampImage;
	/**
	 * Copies of the intent extras. The same set is passed on unchanged to the journal, certify,
	 * friends and share screens.
	 */
	String wid, wname, wstreet, wcity, wzipcode, wlat, wlon, wphone, wsite,
			wemail, wis_feat, wis_auth, wlogo, wfb, wtw, winfo, wbanner,
			wphoto, wisVisit, wisFav, state_code, wst, wstid;
	/**
	 * Request code given to startActivityForResult for the journal and friends screens;
	 * onActivityResult does not check it.
	 */
	public static final int flag = 1;
	ImageView Winerylogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// createDataBase must run before openDataBase. A failure to create it becomes an Error
		// that ends the activity, and an SQLException while opening is rethrown unchanged.
		db = new DataBaseHelper(this);
		try {
			db.createDataBase();
		} catch (IOException e1) {
			throw new Error("Unable to create database");
		}
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		setContentView(R.layout.auth_wineryprofile);

		wid = getIntent().getStringExtra("wid");
		wname = getIntent().getStringExtra("nm");
		wstreet = getIntent().getStringExtra("st1");
		wcity = getIntent().getStringExtra("city");
		wzipcode = getIntent().getStringExtra("zip");
		wstid = getIntent().getStringExtra("stid");
		// The state code comes from the local database, looked up by the state id extra. It is
		// used in the city line and in the map address.
		state_code = db.getStateCode(wstid);
		wlat = getIntent().getStringExtra("lat");
		wlon = getIntent().getStringExtra("lon");
		wphone = getIntent().getStringExtra("phn");
		wsite = getIntent().getStringExtra("site");
		wemail = getIntent().getStringExtra("eml");
		wis_feat = getIntent().getStringExtra("feat");
		wis_auth = getIntent().getStringExtra("auth");
		wlogo = getIntent().getStringExtra("logo");
		wfb = getIntent().getStringExtra("fb");
		wtw = getIntent().getStringExtra("tw");
		winfo = getIntent().getStringExtra("info");
		wbanner = getIntent().getStringExtra("bnnr");
		wphoto = getIntent().getStringExtra("phto");
		wisFav = getIntent().getStringExtra("is_favorite");
		wisVisit = getIntent().getStringExtra("is_visited");

		cd = new ConnectionDetector(getApplicationContext());
		wDesc = (TextView) findViewById(R.id.wDesc);
		emailimg = (ImageView) findViewById(R.id.emailImage);
		fbimg = (ImageView) findViewById(R.id.fbImage);
		twimg = (ImageView) findViewById(R.id.twImage);
		Winerylogo = (ImageView) findViewById(R.id.logo);

		wineryphoto = (LinearLayout) findViewById(R.id.photo);
		layout12 = (LinearLayout) findViewById(R.id.layout12);
		stampPassport = (ImageButton) findViewById(R.id.linear33);
		stampImage = (ImageButton) findViewById(R.id.stampImage);

		mapimg = (ImageView) findViewById(R.id.mapImage);
		phoneimg = (ImageView) findViewById(R.id.phoneImage);
		webimg = (ImageView) findViewById(R.id.webImage);

		detailsBtn = (Button) findViewById(R.id.details_button);
		journalBtn = (Button) findViewById(R.id.journal_button);
		friendsBtn = (Button) findViewById(R.id.friends_button);

		headerText = (TextView) findViewById(R.id.HeaderText);
		wineryName = (TextView) findViewById(R.id.wname);
		streetName = (TextView) findViewById(R.id.wstreet);
		cityName = (TextView) findViewById(R.id.wcity);
		star = (ImageButton) findViewById(R.id.star);
		dateText = (TextView) findViewById(R.id.dateTime);
		shareText = (TextView) findViewById(R.id.share);

		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton) findViewById(R.id.thirdBtn);
		stampedLayout = (LinearLayout) findViewById(R.id.linear10);

		// Each of these six extras must be present: a missing extra is null, and equals would then
		// throw. INVISIBLE, rather than GONE, keeps each icon's space, so the other icons do not
		// shift when one is hidden.
		if (wlat.equals("")) {
			mapimg.setVisibility(View.INVISIBLE);
		} else {
			mapimg.setVisibility(View.VISIBLE);
		}
		if (wphone.equals("")) {
			phoneimg.setVisibility(View.INVISIBLE);
		} else {
			phoneimg.setVisibility(View.VISIBLE);
		}
		if (wsite.equals("")) {
			webimg.setVisibility(View.INVISIBLE);
		} else {
			webimg.setVisibility(View.VISIBLE);
		}
		if (wfb.equals("")) {
			fbimg.setVisibility(View.INVISIBLE);
		} else {
			fbimg.setVisibility(View.VISIBLE);
		}
		if (wtw.equals("")) {
			twimg.setVisibility(View.INVISIBLE);
		} else {
			twimg.setVisibility(View.VISIBLE);
		}
		if (wemail.equals("")) {
			emailimg.setVisibility(View.INVISIBLE);
		} else {
			emailimg.setVisibility(View.VISIBLE);
		}

		// CLEAR_TOP removes any activities above an existing MyPassport in the task, and finish
		// also closes this screen.
		passportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		detailsBtnn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		// Connectivity is checked once at start. When offline, StampDetailAsync never runs, so the
		// name, address, images and description stay empty.
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			new StampDetailAsync().execute();
		} else {
			showAlertDialog(WineryAuthProfile.this, "No Connection ?",
					"Please make sure thatyou have a connection to the Internet.",
					false);
		}

		stampPassport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checked again at click time because the connection may have changed since
				// onCreate.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					FlurryAgent.logEvent("Winery_Stamped");
					new StampAsync().execute();
				} else {
					showAlertDialog(
							WineryAuthProfile.this,
							"No Connection ?",
							"Please make sure thatyou have a connection to the Internet.",
							false);
				}
			}
		});

		star.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					FlurryAgent.logEvent("Winery_Favorites");
					new Favorites().execute();
				} else {
					showAlertDialog(
							WineryAuthProfile.this,
							"No Connection ?",
							"Please make sure thatyou have a connection to the Internet.",
							false);
				}
			}
		});

		mapimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The address is built as street, city, state code and zip; for example street S,
				// city C, state ST and zip Z give "S, C, ST Z".
				FlurryAgent.logEvent("Winery_Map");
				Intent intent = new Intent();
				intent.setClass(WineryAuthProfile.this,
						ShowMapForAuthWineries.class);
				String address = wstreet + ", " + wcity + ", " + state_code
						+ " " + wzipcode;
				intent.putExtra("LAT", wlat);
				intent.putExtra("LON", wlon);
				intent.putExtra("Address", address);
				startActivity(intent);
			}
		});

		phoneimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("Winery_Call");
				// setCancelable(false) means back or a touch outside will not close the dialog;
				// only Call or Cancel does.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WineryAuthProfile.this);
				builder.setMessage(
						"Would you like to place call to " + wname + "?")
						.setCancelable(false)
						.setPositiveButton("Call",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										call();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		webimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_Website");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(wsite));
				startActivity(browserIntent);
			}
		});

		emailimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FlurryAgent.logEvent("Winery_Email");
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// Sets the MIME type to text/plain for ACTION_SEND.
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { wemail });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Winery Passport Reach Out");
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						"Sent from Winery Passport- vineyardstamps.example");
				// createChooser shows an app picker on every send instead of reusing a default
				// mail app.
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			}
		});

		fbimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_FB");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(wfb));
				startActivity(browserIntent);
			}
		});

		twimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_TW");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(wtw));
				startActivity(browserIntent);
			}
		});

		detailsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("Winery_Details");
				// Segmented control: the details segment is drawn "on" with white text and the
				// other two "off" with black text.
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				detailsBtn.setTextColor(Color.WHITE);
				journalBtn
						.setBackgroundResource(R.drawable.segment_button_center);
				journalBtn.setTextColor(Color.BLACK);
				friendsBtn
						.setBackgroundResource(R.drawable.segment_button_right);
				friendsBtn.setTextColor(Color.BLACK);
			}
		});

		// Sets the starting look of the segmented control, matching what the details click sets.
		detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		detailsBtn.setTextColor(Color.WHITE);
		journalBtn.setBackgroundResource(R.drawable.segment_button_center);
		journalBtn.setTextColor(Color.BLACK);
		friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
		friendsBtn.setTextColor(Color.BLACK);

		journalBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FlurryAgent.logEvent("Winery_Journal");

				// Comparing as "1".equals sends a null isCertify to the else branch. When it is
				// "1", the journal opens and this screen finishes; otherwise CertifyPassport opens
				// and this screen stays. In both branches the details segment stays highlighted.
				if ("1".equals(HomeActivity.isCertify)) {
					detailsBtn
							.setBackgroundResource(R.drawable.segment_button_left_on);
					detailsBtn.setTextColor(Color.WHITE);
					journalBtn
							.setBackgroundResource(R.drawable.segment_button_center);
					journalBtn.setTextColor(Color.BLACK);
					friendsBtn
							.setBackgroundResource(R.drawable.segment_button_right);
					friendsBtn.setTextColor(Color.BLACK);
					Intent intent = new Intent(WineryAuthProfile.this,
							WineriesJournal.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("stid", wstid);
					intent.putExtra("city", wcity);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("lat", wlat);
					intent.putExtra("lon", wlon);
					intent.putExtra("phn", wphone);
					intent.putExtra("site", wsite);
					intent.putExtra("eml", wemail);
					intent.putExtra("feat", wis_feat);
					intent.putExtra("auth", wis_auth);
					intent.putExtra("logo", wlogo);
					intent.putExtra("fb", wfb);
					intent.putExtra("tw", wtw);
					intent.putExtra("info", winfo);
					intent.putExtra("bnnr", wbanner);
					intent.putExtra("phto", wphoto);
					intent.putExtra("is_visited", wisVisit);
					intent.putExtra("is_favorite", wisFav);
					startActivityForResult(intent, flag);
					finish();
				} else {
					detailsBtn
							.setBackgroundResource((R.drawable.segment_button_left_on));
					detailsBtn.setTextColor(Color.WHITE);
					journalBtn
							.setBackgroundResource((R.drawable.segment_button_center));
					journalBtn.setTextColor(Color.BLACK);
					friendsBtn
							.setBackgroundResource((R.drawable.segment_button_right));
					friendsBtn.setTextColor(Color.BLACK);
					Intent intent = new Intent();
					intent.setClass(WineryAuthProfile.this,
							CertifyPassport.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("stid", wstid);
					intent.putExtra("city", wcity);
					intent.putExtra("zip", wzipcode);
					intent.putExtra("lat", wlat);
					intent.putExtra("lon", wlon);
					intent.putExtra("phn", wphone);
					intent.putExtra("site", wsite);
					intent.putExtra("eml", wemail);
					intent.putExtra("feat", wis_feat);
					intent.putExtra("auth", wis_auth);
					intent.putExtra("logo", wlogo);
					intent.putExtra("fb", wfb);
					intent.putExtra("tw", wtw);
					intent.putExtra("info", winfo);
					intent.putExtra("bnnr", wbanner);
					intent.putExtra("phto", wphoto);
					intent.putExtra("is_visited", wisVisit);
					intent.putExtra("is_favorite", wisFav);
					startActivity(intent);
				}
			}
		});

		friendsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FlurryAgent.logEvent("Winery_Friends");
				// Highlights only the friends segment, then opens WineryFriends with every extra
				// and closes this screen.
				detailsBtn
						.setBackgroundResource((R.drawable.segment_button_left));
				detailsBtn.setTextColor(Color.BLACK);
				journalBtn
						.setBackgroundResource((R.drawable.segment_button_center));
				journalBtn.setTextColor(Color.BLACK);
				friendsBtn
						.setBackgroundResource((R.drawable.segment_button_right_on));
				friendsBtn.setTextColor(Color.WHITE);
				Intent intent = new Intent();
				intent.setClass(WineryAuthProfile.this, WineryFriends.class);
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
				intent.putExtra("feat", wis_feat);
				intent.putExtra("auth", wis_auth);
				intent.putExtra("logo", wlogo);
				intent.putExtra("fb", wfb);
				intent.putExtra("tw", wtw);
				intent.putExtra("info", winfo);
				intent.putExtra("bnnr", wbanner);
				intent.putExtra("phto", wphoto);
				intent.putExtra("is_visited", wisVisit);
				intent.putExtra("is_favorite", wisFav);
				startActivityForResult(intent, flag);
				finish();
			}
		});
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer. It is reached only
	 * through the Call button of the confirm dialog. If no activity handles the intent, the error
	 * is logged and nothing is shown to the user.
	 */
	private void call() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + wphone));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("helloandroid dialing example", "Call failed", e);
		}
	}

	/**
	 * Any child result of RESULT_OK, whatever the request code, puts the screen into the stamped
	 * state. The stamp date is the current time, and neither the database nor the server is
	 * updated here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			detailsBtn.setBackgroundResource((R.drawable.segment_button_left_on));
			detailsBtn.setTextColor(Color.WHITE);
			journalBtn.setBackgroundResource((R.drawable.segment_button_center));
			journalBtn.setTextColor(Color.BLACK);
			friendsBtn.setBackgroundResource((R.drawable.segment_button_right));
			friendsBtn.setTextColor(Color.BLACK);
			headerText.setText(wname);
			wineryName.setText(wname);
			streetName.setText(wstreet);
			cityName.setText(wcity + ", " + state_code + " " + wzipcode);
			Calendar c = Calendar.getInstance();
			System.out.println("Current time => " + c.getTime());

			// The current time is formatted with the same pattern that parseDateToddMMyyyy parses.
			// This lets local times and the server's "sd" strings share one display path.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());

			dateText.setVisibility(View.VISIBLE);
			shareText.setVisibility(View.VISIBLE);
			stampedLayout.setVisibility(View.VISIBLE);
			shareText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(WineryAuthProfile.this, ShareVisit.class);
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
					intent.putExtra("feat", wis_feat);
					intent.putExtra("auth", wis_auth);
					intent.putExtra("logo", wlogo);
					intent.putExtra("fb", wfb);
					intent.putExtra("tw", wtw);
					intent.putExtra("info", winfo);
					intent.putExtra("bnnr", wbanner);
					intent.putExtra("phto", wphoto);
					intent.putExtra("is_visited", wisVisit);
					intent.putExtra("is_favorite", wisFav);
					startActivity(intent);
				}
			});
			dateText.setText("Stamped: " + parseDateToddMMyyyy(formattedDate));
			stampPassport.setVisibility(View.GONE);
			stampImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The input must match "yyyy-MM-dd HH:mm:ss". The output is the full month name, a two-digit
	 * day and a four-digit year, and the time of day is dropped. Unparsable input is logged and
	 * returns null, so callers would show "Stamped: null".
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
	 * Reports RESULT_OK with an empty intent to the caller, or to the parent activity when this
	 * one is embedded in another. This happens before super.onBackPressed closes the screen.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
		finish();
	}

	/**
	 * The CLOSE button's empty listener is enough, because AlertDialog buttons dismiss the dialog
	 * on their own.
	 */
	public void showAlertDialog(final Context context, String title,
			String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * Starts the analytics session and activity tracking that onStop ends, so the two calls stay
	 * paired per visible period.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Flurry Start on screen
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
		// Closes the database opened in onCreate before the activity is torn down.
		db.close();
		super.onDestroy();
	}

	/**
	 * Stamps this winery for HomeActivity.id. On success it updates the local database,
	 * switches the UI to the stamped state and opens ShareVisit.
	 */
	private class StampAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot use the screen while the request runs.
			pd = new ProgressDialog(WineryAuthProfile.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userfunctions = new UserFunctions();
			// Runs on a worker thread. The response is kept in json so onPostExecute can read
			// "success" from it.
			json = userfunctions.winery_stamp(HomeActivity.id, wid);
			return json.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (result != null) {
					// Only a "success" value of "1" changes anything. Any other value dismisses
					// the dialog and returns with no message. A missing key throws, and the outer
					// catch dismisses the dialog.
					if (json.getString("success").equals("1")) {

						Calendar c = Calendar.getInstance();
						System.out.println("Current time => " + c.getTime());

						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String formattedDate = df.format(c.getTime());

						dateText.setVisibility(View.VISIBLE);
						shareText.setVisibility(View.VISIBLE);
						stampedLayout.setVisibility(View.VISIBLE);
						// Records the stamp locally so other screens reading the database see it
						// without asking the server.
						db.updateStamp(wid);
						shareText.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent();
								intent.setClass(WineryAuthProfile.this,
										ShareVisit.class);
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
								intent.putExtra("feat", wis_feat);
								intent.putExtra("auth", wis_auth);
								intent.putExtra("logo", wlogo);
								intent.putExtra("fb", wfb);
								intent.putExtra("tw", wtw);
								intent.putExtra("info", winfo);
								intent.putExtra("bnnr", wbanner);
								intent.putExtra("phto", wphoto);
								intent.putExtra("is_visited", wisVisit);
								intent.putExtra("is_favorite", wisFav);
								startActivity(intent);
							}
						});
						dateText.setText("Stamped: "
								+ parseDateToddMMyyyy(formattedDate));
						stampPassport.setVisibility(View.GONE);
						stampImage.setVisibility(View.VISIBLE);
						// Also made unclickable, besides being hidden, so no second stamp request
						// can start from it.
						stampPassport.setClickable(false);
						pd.dismiss();
					} else {
						pd.dismiss();
						return;
					}
					// Reached only after a successful stamp.
					Intent intent = new Intent();
					intent.setClass(WineryAuthProfile.this, ShareVisit.class);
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
					intent.putExtra("feat", wis_feat);
					intent.putExtra("auth", wis_auth);
					intent.putExtra("logo", wlogo);
					intent.putExtra("fb", wfb);
					intent.putExtra("tw", wtw);
					intent.putExtra("info", winfo);
					intent.putExtra("bnnr", wbanner);
					intent.putExtra("phto", wphoto);
					intent.putExtra("is_visited", wisVisit);
					intent.putExtra("is_favorite", wisFav);
					startActivity(intent);
				}
			} catch (Exception e) {
				// Any exception, including JSON errors, is logged and the dialog dismissed; views
				// already changed stay changed.
				e.printStackTrace();
				pd.dismiss();
			}
		}
	}

	private class Favorites extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(WineryAuthProfile.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			String user_id = null;
			// The response is kept in jsonn for onPostExecute.
			jsonn = userFunction.setFavourite(user_id, wid);
			return jsonn.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {

				try {
					// Both "success" and "favorite" must be present, or a JSONException leaves the
					// star unchanged. The star is drawn selected only when both equal "1". In
					// every other case it is drawn unselected, and the server's favorite value is
					// still written to the database. For example, success "1" with favorite "0"
					// clears the star and stores "0".
					String str = jsonn.getString("success");
					String fav = jsonn.getString("favorite");
					if (str.equals("1") && fav.equals("1")) {
						star.setBackgroundResource(R.drawable.star2_selected);
						db.updateFavorites(fav, wid);
						pd.dismiss();
					} else {
						star.setBackgroundResource(R.drawable.star2);
						db.updateFavorites(fav, wid);
						pd.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
				}
			}
		}
	}

	private class StampDetailAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(WineryAuthProfile.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userfunctions = new UserFunctions();
			// Fetches the user's stamp list first, then downloads the three images one after
			// another on the same worker thread.
			jso = userfunctions.user_stamp(HomeActivity.id);

			// download logo, banner and photo; a failed download leaves its bitmap unset
			if (wlogo != null) {
				try {
					// Each download runs on its own: an IOException is logged and the next
					// download still runs. decodeStream returns null for data it cannot decode,
					// leaving that bitmap null.
					String url1 = wlogo;
					URL url = new URL(url1);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					bmp2 = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					Log.e("Bitmap", "returned");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", "" + e.getMessage());
				}
			}
			// The banner and photo URLs are read from the intent again; they are the same values
			// stored in wbanner and wphoto.
			if (getIntent().getStringExtra("bnnr") != null) {
				try {
					URL url = new URL(getIntent().getStringExtra("bnnr"));
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					bmp1 = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					Log.e("Bitmap", "returned");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", "" + e.getMessage());
				}
			}
			if (getIntent().getStringExtra("phto") != null) {
				try {
					URL url = new URL(getIntent().getStringExtra("phto"));
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					bmp3 = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					Log.e("Bitmap", "returned");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Exception", "" + e.getMessage());
				}
			}
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (result != null) {
					// A winery counts as stamped when any entry's "wid" equals this winery's id as
					// a string. Each match sets the date text from that entry's "sd" value.
					if (jso.getString("success").equals("1")) {
						JSONArray jsonarr = jso.optJSONArray("stamps");

						if (jsonarr != null) {

							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject json = jsonarr.optJSONObject(i);
								String wiid = json.getString("wid");
								String sd = json.getString("sd");
								// Overwritten for every entry, so after the loop it holds the last
								// entry's value, whether or not that entry matched.
								wst = json.getString("wst");

								if (wiid.equals(wid)) {
									dateText.setVisibility(View.VISIBLE);
									shareText.setVisibility(View.VISIBLE);
									stampedLayout.setVisibility(View.VISIBLE);
									dateText.setText("Stamped: "
											+ parseDateToddMMyyyy(sd));
									stampPassport.setVisibility(View.GONE);
									stampImage.setVisibility(View.VISIBLE);
									shareText
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {

													Intent intent = new Intent();
													intent.setClass(
															WineryAuthProfile.this,
															ShareVisit.class);
													intent.putExtra("wid", wid);
													intent.putExtra("nm", wname);
													intent.putExtra("st1",
															wstreet);
													intent.putExtra("city",
															wcity);
													intent.putExtra("zip",
															wzipcode);
													intent.putExtra("stid",
															wstid);
													intent.putExtra("lat", wlat);
													intent.putExtra("lon", wlon);
													intent.putExtra("phn",
															wphone);
													intent.putExtra("site",
															wsite);
													intent.putExtra("eml",
															wemail);
													intent.putExtra("feat",
															wis_feat);
													intent.putExtra("auth",
															wis_auth);
													intent.putExtra("logo",
															wlogo);
													intent.putExtra("fb", wfb);
													intent.putExtra("tw", wtw);
													intent.putExtra("info",
															winfo);
													intent.putExtra("bnnr",
															wbanner);
													intent.putExtra("phto",
															wphoto);
													intent.putExtra(
															"is_visited",
															wisVisit);
													intent.putExtra(
															"is_favorite",
															wisFav);
													startActivity(intent);
												}
											});
								}
							}
						}
					}
					// Runs whenever a response string exists, even when "success" is not "1", so
					// the profile text and images still appear without stamp data.
					headerText.setText(wname);
					wineryName.setText(wname);
					streetName.setText(wstreet);
					cityName.setText(wcity + ", " + state_code + " "
							+ wzipcode);
					// A null banner or photo bitmap gives an empty drawable, and a null logo
					// clears the image view.
					BitmapDrawable drawableBitmap = new BitmapDrawable(bmp1);
					layout12.setBackgroundDrawable(drawableBitmap);
					BitmapDrawable drawableBitmap1 = new BitmapDrawable(bmp3);
					wineryphoto.setBackgroundDrawable(drawableBitmap1);
					Winerylogo.setImageBitmap(bmp2);
					// The description marks line breaks with "-NewLine-", and each one becomes a
					// real newline here.
					wDesc.setText(winfo.replace("-NewLine-", "\n"));
					// A null or "0" favorite extra shows the empty star; any other value, such as
					// "1", shows the selected star.
					if (wisFav == null) {
						star.setBackgroundResource(R.drawable.star2);
					} else {
						if (wisFav.equals("0")) {
							star.setBackgroundResource(R.drawable.star2);
						} else {
							star.setBackgroundResource(R.drawable.star2_selected);
						}
					}
					pd.dismiss();
				}
			} catch (Exception e) {
				// Any exception, such as a missing key in a stamp entry or a null description, is
				// logged and the dialog dismissed. Views set before the failure keep their new
				// values.
				e.printStackTrace();
				pd.dismiss();
			}

		}
	}
}
