/*
 * Opens the local database, makes sure the session holds a user identifier, and fetches the state
 * list when a connection exists; offline it shows an alert instead. A background thread waits two
 * seconds, finishes this screen and starts either the login screen or the home screen, depending
 * on the session's login check. The state list arrives as a JSON reply with three arrays, which
 * are joined and written row by row, each state updated if it already exists and added if not. The
 * database opened here is closed in onDestroy.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardScreen extends Activity {

	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Static so other screens can read it: taken from the session when an email is stored,
	 * otherwise set to the current time in milliseconds and saved through createUnique.
	 */
	static long uniqueID;
	/**
	 * Set on the splash thread from the stored email just before HomeActivity starts, so it stays
	 * unset on the path to login.
	 */
	static String id;

	/**
	 * Milliseconds the splash thread waits before moving on.
	 */
	protected int _splashTime = 2000;

	private Thread splashThread;

	ArrayList<HashMap<String, String>> list;
	DataBaseHelper db;
	Boolean loggedIn;
	SessionManager session;

	String pkgname = "com.passport.winery";

	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.dashboard);

		cd = new ConnectionDetector(getApplicationContext());

		db = new DataBaseHelper(getApplicationContext());

		// The database must be created and then opened before SessionManager lookups or state
		// writes; a failed creation becomes an Error that ends the activity.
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

		session = new SessionManager(getApplicationContext());
		loggedIn = session.checkLogin();
		map = session.getUserDetails();
		String em = map.get("email");

		// A stored email means an earlier session, so its identifier is reused; otherwise a fresh
		// one, for example 1700000000000 ms, is generated and persisted.
		if (em != null) {

			uniqueID = session.GetUID();

		}

		else {
			uniqueID = System.currentTimeMillis();
			session.createUnique(uniqueID);
		}

		// Connectivity only decides whether the state list is fetched; the splash thread below
		// runs in both cases.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {

			new StateListAsync().execute();
		}

		else {
			showAlertDialog(
					DashBoardScreen.this,
					"No Connection ?",
					"Please make sure that you have a connection to the Internet.",
					false);
		}

		final DashBoardScreen screen = this;

		// Show the splash for a while, then go to login or home
		splashThread = new Thread() {
			@Override
			public void run() {
				try {

					// wait(long) requires holding this thread object's monitor; with no notify it
					// returns after _splashTime, 2000 ms.
					synchronized (this) {

						wait(_splashTime);
					}

				} catch (InterruptedException e) {
				} finally {
					// Being in finally, navigation happens on timeout and on interruption alike;
					// finishing first keeps the splash out of the back stack.
					finish();
					if (!loggedIn) {

						Intent i = new Intent();
						i.setClass(screen, NewLoginActivity.class);

						startActivity(i);
					}

					else {

						// User details are read again here so the email used for the database
						// lookup is the one stored when the wait ends.
						map = session.getUserDetails();
						String emailId = map.get("email");

						id = db.getUserID(emailId);

						Intent i = new Intent();
						i.setClass(screen, HomeActivity.class);

						startActivity(i);
					}

				}
			}
		};

		splashThread.start();

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Starts the analytics sessions that onStop ends, so each visible period is counted once.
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

		super.onDestroy();
		// The splash finishes itself: the alert it may show and its database go with it.
		if (alertDialog != null)
			alertDialog.dismiss();
		db.close();
	}

	/**
	 * Downloads the state list off the UI thread and writes it to the local database in
	 * onPostExecute, which runs on the UI thread.
	 */
	private class StateListAsync extends AsyncTask<String, Void, String> {

		JSONObject jsonn;
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();
			jsonn = userFunction.state_List();
			// The string only signals completion; onPostExecute reads the parsed jsonn field, not
			// this text.
			return jsonn.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				JSONArray arr1 = jsonn.optJSONArray("active");
				JSONArray arr2 = jsonn.optJSONArray("soon");
				JSONArray arr3 = jsonn.optJSONArray("subset");

				list = new ArrayList<HashMap<String, String>>();
				try {
					// Order is active, then soon, then subset; an array missing from the reply is
					// skipped by concatArray.
					JSONArray jsonArray = concatArray(arr1, arr2, arr3);
					for (int k = 0; k < jsonArray.length(); k++) {
						JSONObject jsonObject = jsonArray.optJSONObject(k);

						String sta_id = jsonObject.optString("state_id");

						// doesStateExists returns an int that is compared with the parsed id: for
						// state_id "5", a result of 5 updates row 5, and any other result adds it.
						int a = db.doesStateExists(sta_id);

						if (a == Integer.parseInt(sta_id)) {
							db.updateStates(
									Integer.parseInt(jsonObject
											.optString("state_id")),
									jsonObject.optString("state_name"),
									jsonObject.optString("state_code"),
									Integer.parseInt(jsonObject
											.optString("state_isactive")));
						}

						else {
							db.addStates(
									Integer.parseInt(jsonObject
											.optString("state_id")),
									jsonObject.optString("state_name"),
									jsonObject.optString("state_code"),
									Integer.parseInt(jsonObject
											.optString("state_isactive")));
						}
					}
				}

				catch (JSONException e) {
					// A JSONException stops the loop; rows already written before it stay in the
					// database.
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Appends the three arrays in argument order. For example, lengths 2, 1 and 0 give a result of
	 * length 3. A null argument, an array missing from the reply, adds nothing.
	 */
	private JSONArray concatArray(JSONArray arr1, JSONArray arr2, JSONArray arr3)
			throws org.json.JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; arr1 != null && i < arr1.length(); i++) {
			result.put(arr1.get(i));
		}
		for (int i = 0; arr2 != null && i < arr2.length(); i++) {
			result.put(arr2.get(i));
		}
		for (int j = 0; arr3 != null && j < arr3.length(); j++) {
			result.put(arr3.get(j));
		}
		return result;
	}

	/**
	 * Kept in a field so onDestroy can dismiss it; the status argument is not read.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog button
		alertDialog.setButton("CLOSE",
				new DialogInterface.OnClickListener() {
					// The handler does nothing; an AlertDialog button dismisses the dialog by
					// itself when clicked.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}
}
