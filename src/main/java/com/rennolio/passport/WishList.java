/*
 * Shows the signed-in user's favorite wineries as a list fetched from the server, under a
 * segmented tab bar that switches to the other passport screens. onCreate wires the buttons,
 * checks connectivity and starts NameAsync. NameAsync fetches the favorites on a background
 * thread, turns each JSON entry into a map in the shared list field, then on the UI thread binds
 * WineriesAdapter to that list, sorts it by name and installs a row click handler. A row click
 * opens one of two profile screens for a result, and a RESULT_OK return triggers the same fetch
 * again.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishList extends Activity {

	/**
	 * Null until a fetch yields a "favorites" array; onPostExecute reads it as the signal that
	 * list was rebuilt and can be shown.
	 */
	JSONArray jsonarr1 = null;
	/**
	 * One map per favorite, keyed by the JSON field names. It is filled on the background thread
	 * and then read by the adapter and the click handler on the UI thread. It is replaced on each
	 * fetch that returns an array.
	 */
	ArrayList<HashMap<String, String>> list;
	ArrayList<HashMap<String, String>> list1;
	ListView listview;
	ProgressDialog pd;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Request code passed to startActivityForResult for both profile screens; onActivityResult
	 * switches only on the result code, so this value is not checked on return.
	 */
	public static final int flag = 1;
	String winery_id;
	/**
	 * Scratch copies of the clicked row's fields, overwritten on every click just before they are
	 * put into the intent extras.
	 */
	String wid, wname, wstreet, wcity, wstid, wzipcode, wlat, wlon, is_feat,
			is_auth, wphone, wsite, wemail, wlogo, wfb, wtw, winfo, wbnner,
			wphoto, wisFav, wisVisit;

	/**
	 * Segmented control across the top; each segment's listener restyles all four so that only the
	 * tapped one shows the "_on" drawable with white text.
	 */
	Button detailsBtn, statsBtn, wishBtn, frndsBtn;
	/**
	 * Bottom navigation bar buttons.
	 */
	ImageButton passportBtn, wineryBtn, detailsBtnn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favlist);

		cd = new ConnectionDetector(getApplicationContext());
		listview = (ListView) findViewById(R.id.listview);

		detailsBtn = (Button) findViewById(R.id.details_button);
		statsBtn = (Button) findViewById(R.id.stats_button);
		frndsBtn = (Button) findViewById(R.id.friends_button);
		wishBtn = (Button) findViewById(R.id.wish_button);

		// Initial state highlights the wish segment, since this screen is that tab.
		detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
		detailsBtn.setTextColor(Color.BLACK);

		statsBtn.setBackgroundResource(R.drawable.segment_button_center);
		statsBtn.setTextColor(Color.BLACK);

		frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
		frndsBtn.setTextColor(Color.BLACK);

		wishBtn.setBackgroundResource(R.drawable.segment_button_right_on);
		wishBtn.setTextColor(Color.WHITE);

		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton) findViewById(R.id.thirdBtn);

		// Returns to HomeActivity with CLEAR_TOP and finishes this screen so it is not left on the
		// back stack.
		wineryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						HomeActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});

		detailsBtnn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(),
						DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});

		// Switches to MyPassport with CLEAR_TOP but, unlike the bottom bar buttons, does not
		// finish this activity.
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

				Intent intent = new Intent();
				intent.setClass(WishList.this, MyPassport.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Opens WineryVisits without flags, stacking it above this screen.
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

				Intent intent = new Intent(WishList.this, WineryVisits.class);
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

				Intent intent = new Intent(WishList.this,
						MyPassport_friends.class);
				startActivity(intent);
			}
		});

		// Only restyles the segments; no navigation happens because this screen already is the
		// wish tab.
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
			}
		});

		// The fetch runs only when a connection is reported; offline, the dialog is shown and the
		// list stays without an adapter.
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			new NameAsync().execute();
		} else {
			showAlertDialog(WishList.this, "No Connection ?",
					"Please make sure that " + "you have a connection"
							+ " to the Internet.", false);
		}

	}

	// Reload the favorites when a winery profile returns with RESULT_OK
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any activity started for a result that returns RESULT_OK causes a full refetch; other
		// result codes leave the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				new NameAsync().execute();
			} else {
				showAlertDialog(WishList.this, "No Connection ?",
						"Please make sure that " + "you have a connection"
								+ " to the Internet.", false);
			}
		}

	}

	/**
	 * Builds a dialog whose single CLOSE button has an empty listener, so pressing it only
	 * dismisses the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Run with execute() and no arguments. onPreExecute shows the progress dialog, doInBackground
	 * does the network call and parsing, and onPostExecute updates the views and dismisses the
	 * dialog.
	 */
	class NameAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(WishList.this);
			pd.setMessage("Please wait..");
			// Not cancelable, so the user cannot back out while loading; the only dismissal is at
			// the end of onPostExecute.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userFunction = new UserFunctions();

			// Network call made off the UI thread, using the user id held in HomeActivity's static
			// field.
			JSONObject json = userFunction.getFav_list(HomeActivity.id);
			// optJSONArray gives null when the key is missing or not an array, which leaves the
			// list and its adapter untouched.
			jsonarr1 = json.optJSONArray("favorites");

			if (jsonarr1 != null) {
				list = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < jsonarr1.length(); i++) {
					// The try sits inside the loop, so a JSONException from getString on a missing
					// key drops only that favorite. For example, with three entries where the
					// second lacks "tw", list ends up with two maps.
					try {

						JSONObject jsonOb = jsonarr1.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("wid", jsonOb.getString("wid"));
						map.put("nm", jsonOb.getString("nm"));
						map.put("st1", jsonOb.getString("st1"));
						map.put("st2", jsonOb.getString("st2"));
						map.put("city", jsonOb.getString("city"));
						map.put("stid", jsonOb.getString("stid"));
						map.put("zip", jsonOb.getString("zip"));
						map.put("lat", jsonOb.getString("lat"));
						map.put("lon", jsonOb.getString("lon"));
						map.put("feat", jsonOb.getString("feat"));
						map.put("auth", jsonOb.getString("auth"));
						map.put("phn", jsonOb.getString("phn"));
						map.put("site", jsonOb.getString("site"));
						map.put("eml", jsonOb.getString("eml"));
						map.put("fb", jsonOb.getString("fb"));
						map.put("tw", jsonOb.getString("tw"));
						map.put("info", jsonOb.getString("info"));
						map.put("bnnr", jsonOb.getString("bnnr"));
						map.put("phto", jsonOb.getString("phto"));
						map.put("stnm", jsonOb.getString("stnm"));
						map.put("logo", jsonOb.getString("logo"));
						map.put("is_visited", jsonOb.getString("is_visited"));
						map.put("is_favorite", jsonOb.getString("is_favorite"));
						map.put("state", jsonOb.getString("state"));

						// Sends one analytics event per parsed favorite, with the whole map as
						// event parameters.
						FlurryAgent.logEvent("MyPassport_Favorites", map);

						list.add(map);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			return json.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter is set only after a successful parse, so a failed or empty response
			// leaves any earlier list on screen.
			if (jsonarr1 != null) {

				WineriesAdapter adapter = new WineriesAdapter(WishList.this,
						list);
				listview.setAdapter(adapter);

				// Sorting after setAdapter still shows sorted rows because the adapter keeps the
				// same list object. Positions in the click handler index the sorted list.
				// String.compareTo is case sensitive, so "Zinfandel Hill" sorts before "alder
				// creek", because uppercase letters have lower code points.
				Collections.sort(list,
						new Comparator<HashMap<String, String>>() {
							public int compare(HashMap<String, String> first,
									HashMap<String, String> second) {
								int result = first.get("nm").compareTo(
										second.get("nm"));
								return result;
							}
						});

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// An "auth" value of exactly "1" opens WineryAuthProfile; any other value
						// opens WineryProfile. Both branches send the same set of extras.
						if (list.get(position).get("auth").equals("1")) {

							Intent intent = new Intent();
							intent.setClass(WishList.this,
									WineryAuthProfile.class);

							wid = list.get(position).get("wid");
							wname = list.get(position).get("nm");
							wstreet = list.get(position).get("st1");
							wcity = list.get(position).get("city");
							wstid = list.get(position).get("stid");
							wzipcode = list.get(position).get("zip");
							wlat = list.get(position).get("lat");
							wlon = list.get(position).get("lon");
							is_feat = list.get(position).get("feat");
							is_auth = list.get(position).get("auth");
							wphone = list.get(position).get("phn");
							wsite = list.get(position).get("site");
							wemail = list.get(position).get("eml");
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

							// Started for a result so that the return from the profile reaches
							// onActivityResult and can reload the favorites.
							startActivityForResult(intent, flag);

						} else {

							Intent intent = new Intent();
							intent.setClass(WishList.this, WineryProfile.class);

							wid = list.get(position).get("wid");
							wname = list.get(position).get("nm");
							wstreet = list.get(position).get("st1");
							wcity = list.get(position).get("city");
							wzipcode = list.get(position).get("zip");
							wlat = list.get(position).get("lat");
							wlon = list.get(position).get("lon");
							wphone = list.get(position).get("phn");
							wstid = list.get(position).get("stid");
							wsite = list.get(position).get("site");
							wemail = list.get(position).get("eml");
							is_feat = list.get(position).get("feat");
							is_auth = list.get(position).get("auth");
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
							intent.putExtra("lat", wlat);
							intent.putExtra("stid", wstid);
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

							startActivityForResult(intent, flag);

						}
					}
				});

			}
			pd.dismiss();

		}

	}

	/**
	 * Adapter over the shared list of favorite maps; each row shows the name, the city and, for
	 * authorized wineries, a ribbon.
	 */
	public class WineriesAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

		public WineriesAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the map; callers needing the data read list
			// directly, as the click handler does.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			// Reuses the recycled row when one is given and inflates a new one only when none is
			// available.
			if (convertView == null)
				vi = inflater.inflate(R.layout.locationlist, null);

			RelativeLayout layout = (RelativeLayout) vi
					.findViewById(R.id.layout1);
			LinearLayout header = (LinearLayout) vi.findViewById(R.id.header);
			// The row layout's header section is always hidden in this list.
			header.setVisibility(View.GONE);
			TextView name = (TextView) vi.findViewById(R.id.nameText);
			TextView loaction = (TextView) vi.findViewById(R.id.locationText);
			ImageButton authImgBtn = (ImageButton) vi.findViewById(R.id.authImg);

			HashMap<String, String> winery = new HashMap<String, String>();

			winery = data.get(position);

			// The else branch must hide the ribbon explicitly. Rows are recycled, so a view last
			// used for an authorized winery would otherwise keep showing it.
			if (data.get(position).get("auth").equals("1")) {
				authImgBtn.setVisibility(View.VISIBLE);
				authImgBtn.setImageResource(R.drawable.ribbon);
			} else {
				authImgBtn.setVisibility(View.GONE);
			}

			data.get(position).get("is_visited").equals("1");

			name.setText(winery.get("nm"));
			loaction.setText(winery.get("city"));

			return vi;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the Flurry analytics session; onStop ends it, so each visible period of this
		// screen is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// Reports the activity start to Urban Airship analytics, paired with activityStopped in
		// onStop.
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		UAirship.shared().getAnalytics().activityStopped(this);
	}

}
