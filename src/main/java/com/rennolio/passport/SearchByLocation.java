package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * this class fetches the active states from the local database and shows them
 * in a list sorted by name. Clicking a state opens the location search for that
 * state by passing the state id, name and code to the next activity.
 */
public class SearchByLocation extends Activity {

	ImageButton refreshBtn;
	ImageButton wineryBtn;
	ImageButton passportBtn;
	ImageButton detailsBtn;
	Button nearBtn;
	Button locationBtn;
	Button mapBtn;
	String nb;
	String state_name;
	String state_code;
	String user_id;
	int state_id;
	ListView listView;
	ArrayList<HashMap<String, String>> list;
	ArrayList<String> list2;
	ArrayList<String> list3;
	ArrayList<String> list4;
	private ProgressDialog pd;
	JSONObject jsonn;
	DataBaseHelper db;
	String lat;
	String lon;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		refreshBtn = (ImageButton) findViewById(R.id.refresh);
		refreshBtn.setVisibility(View.INVISIBLE);
		db = new DataBaseHelper(this);
		try {
			// The database must exist and be open before getStatefromDb queries it. A failure here
			// ends the activity.
			db.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		try {
			db.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;
		}

		listView = (ListView) findViewById(R.id.listview);

		nearBtn = (Button) findViewById(R.id.near_button);
		locationBtn = (Button) findViewById(R.id.location_button);
		mapBtn = (Button) findViewById(R.id.map_button);

		// Location starts as the selected segment. Each handler shows at most one "_on" drawable
		// with white text.
		nearBtn.setBackgroundResource(R.drawable.segment_button_left);
		nearBtn.setTextColor(Color.BLACK);
		locationBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		locationBtn.setTextColor(Color.WHITE);
		mapBtn.setBackgroundResource(R.drawable.segment_button_right);
		mapBtn.setTextColor(Color.BLACK);

		GPSTracker gpsTracker = new GPSTracker(this);
		// Without a location fix, lat and lon stay null and the map button passes null extras.
		if (gpsTracker.canGetLocation()) {
			lat = String.valueOf(gpsTracker.getLatitude());
			lon = String.valueOf(gpsTracker.getLongitude());
		}

		// Needs listView found above, since it sets the adapter and click listener.
		getStatefromDb();

		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);

		passportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();

			}
		});

		/**
		 * event for details button at the bottom of the screen to go to the
		 * details activity
		 */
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

		/**
		 * event for location button which is available on the top of the
		 * screen. it marks the location segment as selected.
		 */
		locationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nearBtn.setBackgroundResource(R.drawable.segment_button_left);
				nearBtn.setTextColor(Color.BLACK);
				locationBtn
						.setBackgroundResource(R.drawable.segment_button_center_on);
				locationBtn.setTextColor(Color.WHITE);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right);
				mapBtn.setTextColor(Color.BLACK);
			}
		});

		/**
		 * event for near button which is available on the top of the screen. by
		 * clicking near button it will go on near activity by starting a
		 * new activity.
		 */
		nearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				nearBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				nearBtn.setTextColor(Color.WHITE);
				locationBtn
						.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right);
				mapBtn.setTextColor(Color.BLACK);
				Intent intent = new Intent();
				intent.setClass(SearchByLocation.this, SearchWineries.class);
				startActivity(intent);
				// finish() makes the segment screens replace each other instead of stacking.
				finish();
			}
		});

		/**
		 * event for map button which is available on the top of the screen. by
		 * clicking map button it will go on map activity by starting a
		 * new activity.
		 */
		mapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nearBtn.setBackgroundResource(R.drawable.segment_button_left);
				nearBtn.setTextColor(Color.BLACK);
				locationBtn
						.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right_on);
				mapBtn.setTextColor(Color.WHITE);

				Intent intent = new Intent();
				intent.setClass(SearchByLocation.this, ShowMapActivity.class);
				intent.putExtra("LAT", lat);
				intent.putExtra("LON", lon);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * this function fetches the states from the local database and adds the
	 * active ones to the list, sorted by name. Clicking a state passes its
	 * id, name and code to the next activity, which displays the wineries of
	 * that state.
	 */
	public void getStatefromDb() {
		// Lists only states with a nonzero active flag. ids serves only for its length, equal to
		// values.size().
		List<GetterSetter> values = db.getAllStates();
		String[] ids = new String[values.size()];
		list = new ArrayList<HashMap<String, String>>();
		for (int m = 0; m < ids.length; m++) {
			if (values.get(m).getSActive() != 0) {
				GetterSetter gs = values.get(m);
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("state_id", String.valueOf(gs.getSId()));
				map1.put("state_name", gs.getSName());
				map1.put("state_code", gs.getSCode());
				map1.put("state_isactive", String.valueOf(gs.getSActive()));

				FlurryAgent.logEvent("Winery_State");
				list.add(map1);
				// Adapter and listener are reassigned for every active state. Because the adapter
				// holds the same list reference, the sort that follows is reflected in it.
				StateAdapter adapter = new StateAdapter(this, list);
				listView.setAdapter(adapter);
				// String.compareTo is case-sensitive, so "Oregon" sorts before "california". A
				// null state_name throws.
				Collections.sort(list,
						new Comparator<HashMap<String, String>>() {

							@Override
							public int compare(HashMap<String, String> obj1,
									HashMap<String, String> obj2) {
								int result = obj1.get("state_name").compareTo(
										obj2.get("state_name"));
								return result;
							}
						});
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						state_name = list.get(arg2).get("state_name");
						// The id sent on comes from db.getStateId by name, not from the map's
						// state_id entry.
						state_id = db.getStateId(state_name);
						state_code = list.get(arg2).get("state_code");
						Intent intent = new Intent();
						intent.setClass(SearchByLocation.this,
								LocationSearch.class);

						// Passed as a string, e.g. 5 becomes "5". The key is upper-case, unlike
						// state_name and state_code.
						intent.putExtra("STATE_ID", String.valueOf(state_id));

						intent.putExtra("state_name", state_name);
						intent.putExtra("state_code", state_code);
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Adapter class to display data on list view.
	 */
	public class StateAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

		public StateAdapter(Activity parentActivity,
				ArrayList<HashMap<String, String>> items) {
			activity = parentActivity;
			data = items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			// A recycled row keeps its view. Only the text is reset.
			if (convertView == null)
				vi = inflater.inflate(R.layout.statelistitem, null);

			TextView name = (TextView) vi.findViewById(R.id.textView);
			name.setText(data.get(position).get("state_name"));
			return vi;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens HomeActivity as a new launch rather than returning to the previous
		// screen.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Function to display simple Alert Dialog
	 * 
	 * @param context
	 *            - context for the dialog
	 * @param title
	 *            - alert dialog title
	 * @param message
	 *            - alert message
	 * @param status
	 *            - not used
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// status is ignored, and CLOSE only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session and activity start are closed in onStop and must stay paired.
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
		db.close();
		super.onDestroy();
	}
}
