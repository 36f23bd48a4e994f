/*
 * Shows the friends who have journaled at one winery, along with the winery's average star rating.
 * onCreate copies the winery's fields from the launching intent into string fields, wires a
 * three-segment tab bar and two image buttons for navigation, and starts getFriends only when a
 * connection is present. That task fetches JSON on a background thread, turns each journal entry
 * into a string map in the shared list field, and sets the header stars from the average. It then
 * hands list to CustomAdapter, which builds one row per map. The details and journal handlers
 * forward the same set of winery extras so the next screen shows the same winery.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WineryFriends extends Activity {

	TextView wineryName, text;
	Button detailsBtn, journalBtn, friendsBtn;
	ListView listView;
	/**
	 * Rows built by getFriends.onPostExecute, one map per journal entry; it is replaced on each
	 * run and given to CustomAdapter as the same list object.
	 */
	ArrayList<HashMap<String, String>> list;
	/**
	 * Scratch reference written by CustomAdapter.getView on every row bind, so it only describes
	 * the row currently being bound.
	 */
	HashMap<String, String> friend;
	ConnectionDetector cd;
	/**
	 * Set once in onCreate and decides whether getFriends runs at all.
	 */
	Boolean isInternetPresent = false;
	ImageButton wineryBtn, passportBtn, detailsBtnn;
	/**
	 * Header stars for the winery's average rating, left to right; only getFriends changes them,
	 * and only when an average is present and not "0.0".
	 */
	ImageView rate11,rate12,rate13,rate14,rate15;
	/**
	 * Winery fields copied from the launching intent; each is null when its extra is absent, and
	 * the details and journal handlers pass them on unchanged.
	 */
	String  wid, wname, wstreet, wcity, wstid, wlat, wlon, wzipcode,
			wemail, wsite, wphone, avgrating,wlogo,wbanner,wfb,wtw,winfo,wphoto,wis_feat,wis_auth,wisFav,wisVisit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getApplicationContext());
		setContentView(R.layout.friends);
		listView = (ListView) findViewById(R.id.listView);
		// These are the same short keys the details and journal handlers write, so winery screens
		// can hand one winery back and forth with the same extras.
		wid = getIntent().getStringExtra("wid");
		wname = getIntent().getStringExtra("nm");
		wstreet = getIntent().getStringExtra("st1");
		wcity = getIntent().getStringExtra("city");
		wzipcode = getIntent().getStringExtra("zip");
		wstid = getIntent().getStringExtra("stid");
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
		detailsBtn = (Button) findViewById(R.id.details_button);
		journalBtn = (Button) findViewById(R.id.journal_button);
		friendsBtn = (Button) findViewById(R.id.friends_button);
		text = (TextView)findViewById(R.id.text);
		rate11 = (ImageView)findViewById(R.id.rate11);
		rate12 = (ImageView)findViewById(R.id.rate12);
		rate13 = (ImageView)findViewById(R.id.rate13);
		rate14 = (ImageView)findViewById(R.id.rate14);
		rate15 = (ImageView)findViewById(R.id.rate15);
		
		
		wineryName = (TextView) findViewById(R.id.winery_name);
		// The name appears immediately from the intent, before any network result arrives.
		wineryName.setText(wname);
		wineryBtn = (ImageButton)findViewById(R.id.firstBtn);
		passportBtn = (ImageButton)findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton)findViewById(R.id.thirdBtn);

		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the target
		// in the task, and finish() also closes this screen; no winery extras are passed.
		passportBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		detailsBtnn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the details segment below, this opens DetailsActivity with no winery
				// extras.
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		// Highlights the details segment, then picks the profile screen from the auth flag and
		// finishes this screen, so back does not return here.
		detailsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_Details");
				detailsBtn
						.setBackgroundResource(R.drawable.segment_button_left_on);
				detailsBtn.setTextColor(Color.WHITE);
				journalBtn.setBackgroundResource(R.drawable.segment_button_center);
				journalBtn.setTextColor(Color.BLACK);
				friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
				friendsBtn.setTextColor(Color.BLACK);
				// Example: auth "1" opens WineryAuthProfile; "0" or any other value opens
				// WineryProfile, with identical extras in both cases.
				if(wis_auth.equals("1")){
					Intent intent = new Intent();
					intent.setClass(
						WineryFriends.this,
						WineryAuthProfile.class);
				intent.putExtra("wid", wid);
				intent.putExtra("nm", wname);
				intent.putExtra("st1",
						wstreet);
				intent.putExtra("city",
						wcity);
				intent.putExtra("zip",
						wzipcode);
				intent.putExtra("stid", wstid);
				intent.putExtra("lat",
						wlat);
				intent.putExtra("lon",
						wlon);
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
				intent.putExtra("fb",
						wfb);
				intent.putExtra("tw",
						wtw);
				intent.putExtra("info",
						winfo);
				intent.putExtra("bnnr",
						wbanner);
				intent.putExtra("phto",
						wphoto);
				intent.putExtra("is_visited", wisVisit);
			      intent.putExtra("is_favorite", wisFav);
				startActivity(intent);
				finish();
				}else{
				Intent intent = new Intent();
				intent.setClass(
					WineryFriends.this,
					WineryProfile.class);
			intent.putExtra("wid", wid);
			intent.putExtra("nm", wname);
			intent.putExtra("st1",
					wstreet);
			intent.putExtra("city",
					wcity);
			intent.putExtra("zip",
					wzipcode);
			intent.putExtra("stid", wstid);
			intent.putExtra("lat",
					wlat);
			intent.putExtra("lon",
					wlon);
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
			intent.putExtra("fb",
					wfb);
			intent.putExtra("tw",
					wtw);
			intent.putExtra("info",
					winfo);
			intent.putExtra("bnnr",
					wbanner);
			intent.putExtra("phto",
					wphoto);
			intent.putExtra("is_visited", wisVisit);
		      intent.putExtra("is_favorite", wisFav);
			startActivity(intent);
			finish();
				}
				
			}
		});

		// Journal segment: this screen is not finished here, so pressing back returns to it with
		// the journal segment still highlighted.
		journalBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_Journal");
				// Comparing with the constant first means a null isCertify takes the
				// CertifyPassport branch instead of throwing; only "1" opens WineriesJournal.
				if ("1".equals(HomeActivity.isCertify)) {
					detailsBtn
							.setBackgroundResource(R.drawable.segment_button_left);
					detailsBtn.setTextColor(Color.BLACK);
					journalBtn.setBackgroundResource(R.drawable.segment_button_center_on);
					journalBtn.setTextColor(Color.WHITE);
					friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
					friendsBtn.setTextColor(Color.BLACK);
					Intent intent = new Intent(
							WineryFriends.this,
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
					startActivity(intent);
				} else {
					detailsBtn
							.setBackgroundResource(R.drawable.segment_button_left);
					detailsBtn.setTextColor(Color.BLACK);
					journalBtn.setBackgroundResource(R.drawable.segment_button_center_on);
					journalBtn.setTextColor(Color.WHITE);
					friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
					friendsBtn.setTextColor(Color.BLACK);
					Intent intent = new Intent();
					intent.setClass(
							WineryFriends.this,
							CertifyPassport.class);
					intent.putExtra("wid", wid);
					intent.putExtra("nm", wname);
					intent.putExtra("st1", wstreet);
					intent.putExtra("stid", wstid);
					intent.putExtra("city", wcity);
					intent.putExtra("zip",wzipcode);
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

		// Friends is the segment for this screen, so the handler only logs and restyles the three
		// segments without navigating.
		friendsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Winery_Friends");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
				detailsBtn.setTextColor(Color.BLACK);
				journalBtn.setBackgroundResource(R.drawable.segment_button_center);
				journalBtn.setTextColor(Color.BLACK);
				friendsBtn
						.setBackgroundResource(R.drawable.segment_button_right_on);
				friendsBtn.setTextColor(Color.WHITE);
			}
		});

		// Connectivity is checked once at creation; without a connection only the dialog appears,
		// the list stays empty, and nothing retries.
		isInternetPresent = cd.isConnectingToInternet();

		// check for Internet status
		if (isInternetPresent) {
			// Internet Connection is Present
			new getFriends().execute();
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			showAlertDialog(WineryFriends.this, "No Connection ?",
					"Please make sure that"
							+ "you have a connection to the Internet.", false);
		}

	}

	/**
	 * Builds a dialog whose single CLOSE button has an empty handler, so tapping it only
	 * dismisses; the deprecated setButton(CharSequence, listener) form explains the warning
	 * suppression.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting CLOSE Button
		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Binds each map in data to an inflated listitem row; getItem returns the position rather than
	 * the map, so code needing a row's values must index data itself.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public CustomAdapter(Activity act,
				ArrayList<HashMap<String, String>> d) {
			activity = act;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// One ImageLoader per adapter, built from the application context and used by every
			// row's photo.
			imageLoader = new ImageLoader(activity.getApplicationContext());

		}

		public int getCount() {
			// The count follows the size of the list passed in, so it matches what getFriends put
			// into list.
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call rather than reusing convertView, so no
			// visibility state from an earlier row can carry into this one.
			View vi = inflater.inflate(R.layout.listitem, null);

			TextView profileName = (TextView) vi.findViewById(R.id.name);
			ImageView profileImg = (ImageView) vi.findViewById(R.id.image);
			ImageView rate1 = (ImageView) vi.findViewById(R.id.rate1);
			ImageView rate2 = (ImageView) vi.findViewById(R.id.rate2);
			ImageView rate3 = (ImageView) vi.findViewById(R.id.rate3);
			ImageView rate4 = (ImageView) vi.findViewById(R.id.rate4);
			ImageView rate5 = (ImageView) vi.findViewById(R.id.rate5);
			TextView red = (TextView) vi.findViewById(R.id.red);
			TextView white = (TextView) vi.findViewById(R.id.white);
			TextView rose = (TextView) vi.findViewById(R.id.rose);
			TextView spark = (TextView) vi.findViewById(R.id.sparkkling);
			TextView dessert = (TextView) vi.findViewById(R.id.dessert);

			// entry for this row
			friend = new HashMap<String, String>();
			// The map from data replaces the one created on the previous line, leaving the shared
			// friend field pointing at this row's entry.
			friend = data.get(position);

			//set_data from Position to display in TextViews and Imageviews
			profileName.setText(friend.get("name"));
			// org.json's getString turns a JSON null into the text "null", so that text hides the
			// line; example: fav_red "Merlot" shows "Red: Merlot", while null hides the red line.
			if(friend.get("fav_red").equals("null")){
				red.setVisibility(View.GONE);
			}else{
				red.setText("Red: "+friend.get("fav_red"));
			}
			if(friend.get("fav_white").equals("null")){
				white.setVisibility(View.GONE);
			}else{
				white.setText("White: "+friend.get("fav_white"));
			}
			if(friend.get("fav_blush").equals("null")){
				rose.setVisibility(View.GONE);
			}else{
				rose.setText("Blush: "+friend.get("fav_blush"));
			}
			if(friend.get("fav_sparkling").equals("null")){
				spark.setVisibility(View.GONE);
			}else{
				spark
				.setText("Sparkling: "+friend.get("fav_sparkling"));
			}
			if(friend.get("fav_dessert").equals("null")){
				dessert.setVisibility(View.GONE);
			}else{
				dessert.setText("Dessert: "+friend.get("fav_dessert"));
			}
		
			// Ratings "1" to "5" light that many stars; any other text, such as "0" or "4.5",
			// matches no branch and leaves each star at its layout default.
			if (friend.get("rating").equals("1")) {
				rate1.setVisibility(View.VISIBLE);
				rate2.setVisibility(View.GONE);
				rate3.setVisibility(View.GONE);
				rate4.setVisibility(View.GONE);
				rate5.setVisibility(View.GONE);
			}
			if (friend.get("rating").equals("2")) {
				rate1.setVisibility(View.VISIBLE);
				rate2.setVisibility(View.VISIBLE);
				rate3.setVisibility(View.GONE);
				rate4.setVisibility(View.GONE);
				rate5.setVisibility(View.GONE);
			}
			if (friend.get("rating").equals("3")) {
				rate1.setVisibility(View.VISIBLE);
				rate2.setVisibility(View.VISIBLE);
				rate3.setVisibility(View.VISIBLE);
				rate4.setVisibility(View.GONE);
				rate5.setVisibility(View.GONE);
			}
			if (friend.get("rating").equals("4")) {
				rate1.setVisibility(View.VISIBLE);
				rate2.setVisibility(View.VISIBLE);
				rate3.setVisibility(View.VISIBLE);
				rate4.setVisibility(View.VISIBLE);
				rate5.setVisibility(View.GONE);
			}
			if (friend.get("rating").equals("5")) {
				rate1.setVisibility(View.VISIBLE);
				rate2.setVisibility(View.VISIBLE);
				rate3.setVisibility(View.VISIBLE);
				rate4.setVisibility(View.VISIBLE);
				rate5.setVisibility(View.VISIBLE);
			}
			
			// The photo address is a fixed upload path plus the entry's passport_photo file name,
			// loaded into this row's image view.
			imageLoader.DisplayImage("http://www.app-host.example/mobile/winerypassport/user_uploads/"
					+ friend.get("passport_photo"), profileImg);
			return vi;
		}
	}

	/** Background task that loads the friends who journaled at this winery */
	private class getFriends extends AsyncTask<String, Void, String> {
		/**
		 * Modal progress shown before the fetch; setCancelable(false) keeps the user from
		 * dismissing it, so onPostExecute dismisses it after binding or in the catch block.
		 */
		ProgressDialog pd2;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that
		 * order, the second on the UI thread.
		 */
		JSONObject jso;
		/**
		 * Stays null unless success is "1" and data holds a journal array, and that null chooses
		 * the empty-message branch below.
		 */
		JSONArray jsoarr;

		@Override
		protected void onPreExecute() {

			pd2 = new ProgressDialog(WineryFriends.this);
			pd2.setMessage("Please wait..");
			pd2.setCancelable(false);
			pd2.setIndeterminate(true);
			pd2.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Runs off the UI thread and sends HomeActivity.id together with this winery's wid.
			UserFunctions userfunctions = new UserFunctions();
			jso = userfunctions.getWineryFriends(HomeActivity.id,
					wid);
			// The returned text only marks that a response came back; onPostExecute reads its
			// fields from jso directly.
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				String res = result;
				if (res != null) {
					// A new list on each run, so rows from an earlier run never mix with this one.
					list = new ArrayList<HashMap<String, String>>();
						if (jso.getString("success").equals("1")) {
							JSONObject json = jso.optJSONObject("data");
							if (json != null) {
								jsoarr = json.optJSONArray("journal");
								if (jsoarr != null) {
									// Each field is read with getString, so an entry missing any
									// key throws; the catch below then skips the adapter and the
									// empty message for the whole list.
									for (int i = 0; i < jsoarr.length(); i++) {
										JSONObject js = jsoarr.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("name",
												js.getString("name"));
										map.put("rating",
												 js.getString("rating"));
										map.put("fav_red",
												 js.getString("fav_red"));
										map.put("fav_white",
												 js.getString("fav_white"));
										map.put("fav_blush",
												 js.getString("fav_blush"));
										map.put("fav_sparkling",
												 js.getString("fav_sparkling"));
										map.put("fav_dessert", js
												.getString("fav_dessert"));
										
										map.put("passport_photo", js.getString("passport_photo"));
										// Each entry's map also goes to Flurry as event parameters
										// under the same event name the friends segment logs.
										FlurryAgent.logEvent("Winery_Friends",map);
										list.add(map);

									}
								}
							}
							// optString gives "" when avgrating is missing, which the check below
							// treats like "0.0".
							avgrating = json.optString("avgrating");
							// An average of exactly "0.0", or none at all, skips the star update.
							// The header stars then keep their layout defaults.
							if(!avgrating.equals("0.0") && !avgrating.equals("")){
								// The cast truncates: "3.7" becomes 3 with three stars on and two
								// off, while "0.5" becomes 0, matches no branch and leaves the
								// stars unchanged.
								int avgra = (int)Float.parseFloat(avgrating);
								if(avgra==1){
									rate11.setImageResource(R.drawable.rating_on);
									rate12.setImageResource(R.drawable.rating_off);
									rate13.setImageResource(R.drawable.rating_off);
									rate14.setImageResource(R.drawable.rating_off);
									rate15.setImageResource(R.drawable.rating_off);
								}
								if(avgra==2){
									rate11.setImageResource(R.drawable.rating_on);
									rate12.setImageResource(R.drawable.rating_on);
									rate13.setImageResource(R.drawable.rating_off);
									rate14.setImageResource(R.drawable.rating_off);
									rate15.setImageResource(R.drawable.rating_off);
								}
								if(avgra==3){
									rate11.setImageResource(R.drawable.rating_on);
									rate12.setImageResource(R.drawable.rating_on);
									rate13.setImageResource(R.drawable.rating_on);
									rate14.setImageResource(R.drawable.rating_off);
									rate15.setImageResource(R.drawable.rating_off);
								}
								if(avgra==4){
									rate11.setImageResource(R.drawable.rating_on);
									rate12.setImageResource(R.drawable.rating_on);
									rate13.setImageResource(R.drawable.rating_on);
									rate14.setImageResource(R.drawable.rating_on);
									rate15.setImageResource(R.drawable.rating_off);
								}
								if(avgra==5){
									rate11.setImageResource(R.drawable.rating_on);
									rate12.setImageResource(R.drawable.rating_on);
									rate13.setImageResource(R.drawable.rating_on);
									rate14.setImageResource(R.drawable.rating_on);
									rate15.setImageResource(R.drawable.rating_on);
								}
							}
						}
						
						// The empty state depends on whether the journal array exists, not on its
						// length: an empty array still sets an adapter with zero rows and hides
						// the message.
						if(jsoarr==null){
							text.setVisibility(View.VISIBLE);
							text.setText("No friends have journaled here");
							listView.setVisibility(View.GONE);
						}else{
							text.setVisibility(View.GONE);
							CustomAdapter adapter = new CustomAdapter(WineryFriends.this,
									list);
							listView.setAdapter(adapter);
						}
						// Dismissed only after the list or the empty message is in place.
						pd2.dismiss();
					}
			} catch (Exception e) {
				// Any JSON or number parsing error ends up here; the views keep whatever state
				// they had and only the progress dialog closes.
				e.printStackTrace();
				pd2.dismiss();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller before the default back handling closes this screen.
		Intent intent = new Intent();
		// The intent carries no extras.
		setResult(RESULT_OK,intent);
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Each analytics session opened here is closed in onStop, tying both services to when this
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Matches the session start in onStart, so each visible period counts once.
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}

}
