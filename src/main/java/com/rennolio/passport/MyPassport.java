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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The passport tab: the user's name, city, photo, certification and visit counts. It keeps the
 * passport in static fields for EditPassport (email, name, city) and WineryVisits (the counts and
 * the stamped wineries). Started with "wid" from CertifyPassport, it certifies the passport, so
 * the winery's journal opens from then on.
 */
public class MyPassport extends Activity {
	static String email, name, city, stat30day, statyear, statalltime;
	static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> ratinglist = new ArrayList<HashMap<String, String>>();

	public static final int BADGES = 1;
	ConnectionDetector cd;
	DataBaseHelper db;
	ProgressDialog pd;
	Boolean isInternetPresent = false;
	Button detailsBtn, statsBtn, frndsBtn, wishBtn, editBtn;
	ImageButton wineryBtn, passportBtn, detailsBtnn;
	ImageView photoImg;
	TextView nameTxt, cityStateTxt, stampTxt, text1, text2, text3;
	LinearLayout badges;
	Bitmap bitmap;
	String wid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypassport);

		db = new DataBaseHelper(this);
		try {
			db.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		cd = new ConnectionDetector(getApplicationContext());
		wid = getIntent().getStringExtra("wid");
		bitmap = getIntent().getParcelableExtra("image");

		detailsBtn = (Button) findViewById(R.id.details_button);
		statsBtn = (Button) findViewById(R.id.stats_button);
		frndsBtn = (Button) findViewById(R.id.friends_button);
		wishBtn = (Button) findViewById(R.id.wish_button);
		editBtn = (Button) findViewById(R.id.edit);
		photoImg = (ImageView) findViewById(R.id.image);
		nameTxt = (TextView) findViewById(R.id.name);
		cityStateTxt = (TextView) findViewById(R.id.cityState);
		stampTxt = (TextView) findViewById(R.id.stamp);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		badges = (LinearLayout) findViewById(R.id.linear12);
		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton) findViewById(R.id.thirdBtn);

		detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		detailsBtn.setTextColor(Color.WHITE);
		statsBtn.setBackgroundResource(R.drawable.segment_button_center);
		statsBtn.setTextColor(Color.BLACK);
		frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
		frndsBtn.setTextColor(Color.BLACK);
		wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		wishBtn.setTextColor(Color.BLACK);

		if (bitmap != null) {
			photoImg.setImageBitmap(bitmap);
		}

		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new PassportAsync().execute();
		} else {
			showAlertDialog(MyPassport.this, "No Connection ?",
					"Please make sure that you have a connection to the Internet.", false);
		}

		detailsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Details");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				detailsBtn.setTextColor(Color.WHITE);
				statsBtn.setBackgroundResource(R.drawable.segment_button_center);
				statsBtn.setTextColor(Color.BLACK);
				frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
				frndsBtn.setTextColor(Color.BLACK);
				wishBtn.setBackgroundResource(R.drawable.segment_button_right);
				wishBtn.setTextColor(Color.BLACK);
			}
		});

		statsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Visits");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
				detailsBtn.setTextColor(Color.BLACK);
				statsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
				statsBtn.setTextColor(Color.WHITE);
				frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
				frndsBtn.setTextColor(Color.BLACK);
				wishBtn.setBackgroundResource(R.drawable.segment_button_right);
				wishBtn.setTextColor(Color.BLACK);
				Intent intent = new Intent(MyPassport.this, WineryVisits.class);
				startActivity(intent);
			}
		});

		frndsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Friends");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
				detailsBtn.setTextColor(Color.BLACK);
				statsBtn.setBackgroundResource(R.drawable.segment_button_center);
				statsBtn.setTextColor(Color.BLACK);
				frndsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
				frndsBtn.setTextColor(Color.WHITE);
				wishBtn.setBackgroundResource(R.drawable.segment_button_right);
				wishBtn.setTextColor(Color.BLACK);
				Intent intent = new Intent(MyPassport.this, MyPassport_friends.class);
				startActivity(intent);
			}
		});

		wishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Favorites");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
				detailsBtn.setTextColor(Color.BLACK);
				statsBtn.setBackgroundResource(R.drawable.segment_button_center);
				statsBtn.setTextColor(Color.BLACK);
				frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
				frndsBtn.setTextColor(Color.BLACK);
				wishBtn.setBackgroundResource(R.drawable.segment_button_right_on);
				wishBtn.setTextColor(Color.WHITE);
				Intent intent = new Intent(MyPassport.this, WishList.class);
				startActivity(intent);
			}
		});

		// EditPassport starts a new MyPassport on Back (with the new photo), so this one goes.
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyPassport.this, EditPassport.class);
				startActivity(intent);
				finish();
			}
		});

		badges.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyPassport.this, BadgetPreview.class);
				startActivityForResult(intent, BADGES);
			}
		});

		wineryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});

		detailsBtnn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
	}

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();
	}

	/**
	 * Loads the user's info and stamps, certifies the passport when a winery was passed in, and
	 * downloads the passport photo unless EditPassport passed one back.
	 */
	private class PassportAsync extends AsyncTask<String, Void, String> {
		JSONObject jso, jso1, jso2;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(MyPassport.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			UserFunctions userfunctions = new UserFunctions();
			jso = userfunctions.user_info(HomeActivity.id);
			jso1 = userfunctions.user_stamp(HomeActivity.id);
			try {
				if (jso.getString("success").equals("1")) {
					JSONObject json1 = jso.getJSONArray("info").optJSONObject(0);
					if (wid != null) {
						jso2 = userfunctions.saveCertified(HomeActivity.id, json1.optString("name"),
								json1.optString("city"), json1.optInt("state_id"), 1);
					}
					String photo = json1.optString("passport_photo");
					if (bitmap == null && !photo.equals("")) {
						URL url = new URL("http://www.app-host.example/mobile/winerypassport/user_uploads/" + photo);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						bitmap = BitmapFactory.decodeStream(input);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			boolean certified = jso2 != null && jso2.optString("success").equals("1");
			try {
				if (jso.getString("success").equals("1")) {
					JSONObject json1 = jso.getJSONArray("info").optJSONObject(0);
					email = json1.optString("email");
					name = json1.optString("name");
					city = json1.optString("city");
					String state_code = db.getStateCode(json1.optString("state_id"));
					String is_certified = json1.optString("is_certified");

					JSONObject json = jso.getJSONObject("data");
					stat30day = json.getString("stat30day");
					statyear = json.getString("statyear");
					statalltime = json.getString("statalltime");

					if (certified) {
						db.updateUserCertify(1);
						HomeActivity.isCertify = "1";
						is_certified = "1";
					}

					nameTxt.setText(name);
					cityStateTxt.setText(state_code == null ? city : city + ", " + state_code);
					stampTxt.setVisibility(is_certified.equals("1") ? View.VISIBLE : View.GONE);
					text1.setText(stat30day);
					text2.setText(statyear);
					text3.setText(statalltime);
					if (bitmap != null) {
						photoImg.setImageBitmap(bitmap);
					}
				}

				// getUserStamps.php lists every stamp; a winery stamped twice is listed once here.
				JSONArray stamps = jso1.optString("success").equals("1") ? jso1.optJSONArray("stamps") : null;
				if (stamps != null) {
					ArrayList<HashMap<String, String>> visits = new ArrayList<HashMap<String, String>>();
					ArrayList<HashMap<String, String>> ratings = new ArrayList<HashMap<String, String>>();
					ArrayList<String> wids = new ArrayList<String>();
					for (int i = 0; i < stamps.length(); i++) {
						JSONObject jsonOb = stamps.getJSONObject(i);
						if (wids.contains(jsonOb.getString("wid"))) {
							continue;
						}
						wids.add(jsonOb.getString("wid"));
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("wid", jsonOb.getString("wid"));
						map.put("wn", jsonOb.getString("wn"));
						map.put("wct", jsonOb.getString("wct"));
						map.put("wst", jsonOb.getString("wst"));
						visits.add(map);
						HashMap<String, String> rating = new HashMap<String, String>();
						rating.put("wid", jsonOb.getString("wid"));
						rating.put("rt", jsonOb.getString("rt"));
						ratings.add(rating);
					}
					list = visits;
					ratinglist = ratings;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			pd.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}
}
