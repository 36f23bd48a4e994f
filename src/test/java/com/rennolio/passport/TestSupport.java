package com.rennolio.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.rennolio.backend.Backend;

import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** What the tests share: the backend, the device's network and position, a signed-in user. */
final class TestSupport {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the backend stand-in once and puts back its seed data. */
	static void backend() {
		Backend.start();
		Backend.reset();
	}

	static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Gives the device a GPS fix. */
	static void location(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * Lets the AsyncTasks and the main looper run until nothing is left: each round waits for the
	 * tasks queued so far, then runs what they posted to the main thread.
	 */
	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			FutureTask<Void> marker = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			marker.get();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Copies the local database and fills its states table from the backend, as the start does. */
	static DataBaseHelper database() throws Exception {
		DataBaseHelper db = new DataBaseHelper(app());
		db.createDataBase();
		db.openDataBase();
		JSONObject states = new UserFunctions().state_List();
		for (String key : new String[] { "active", "soon", "subset" }) {
			JSONArray a = states.getJSONArray(key);
			for (int i = 0; i < a.length(); i++) {
				JSONObject s = a.getJSONObject(i);
				db.addStates(s.getInt("state_id"), s.getString("state_name"), s.getString("state_code"),
						s.getInt("state_isactive"));
			}
		}
		return db;
	}

	/**
	 * Registers a user at the backend and signs the app in as that user, the way the sign-in
	 * screen leaves it: session, local users row, HomeActivity.id. Returns the user id.
	 */
	static String signIn(String name, String email, String password, String city, int stateId)
			throws Exception {
		DataBaseHelper db = database();
		DashBoardScreen.uniqueID = 1;
		JSONObject user = new UserFunctions().registerUser(name, email, password, city, stateId, "1")
				.getJSONObject("user");
		String id = user.getString("user_id");
		SessionManager session = new SessionManager(app());
		session.createLoginSession(email);
		session.createLoginSession1(id);
		db.saveUser(Integer.parseInt(id), name, email, password, city, stateId, 0);
		HomeActivity.id = id;
		HomeActivity.isCertify = "0";
		return id;
	}

	/** The device's media store as this app (target 19, storage permission) has it: it keeps a given _data path. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, 1); }
		public String getType(Uri uri) { return "image/jpeg"; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public int delete(Uri u, String s, String[] a) { return 0; }
	}

	/** Gives the device its media store and a crop app. */
	static void cropApp(Activity a) {
		ShadowContentResolver.registerProviderInternal("media", new Gallery());
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.android.gallery";
		crop.activityInfo.name = "Crop";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
	}
}
