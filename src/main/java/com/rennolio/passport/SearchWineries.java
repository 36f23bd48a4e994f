/*
 * Shows the wineries near the device's current position and lets the user open a winery profile,
 * switch to search by location or the map, or move to other screens. onCreate reads coordinates
 * from GPSTracker into lat and lon and, when ConnectionDetector reports a connection, starts
 * WineriesListAsync. That task calls UserFunctions.wineries_Search off the main thread, turns each
 * entry of the "wl" array into a string map and keeps those with status "1" in the shared list
 * field. onPostExecute either shows a message or binds list to WineriesAdapter and opens profile
 * screens for result. A RESULT_OK return reruns the same location-and-load sequence.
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWineries extends Activity{
	Button mapBtn,locationBtn,nearBtn;
	ImageButton passportBtn,wineryBtn,detailsBtn,refreshBtn;
	ListView listView;
	/**
	 * nb is passed as the third argument of wineries_Search together with lat and lon.
	 */
	String nb,user_id;
	/**
	 * Holds the rows from the last load. It is replaced by a new list at the start of each
	 * doInBackground, then read by the adapter, the row click handler and the map button.
	 */
	ArrayList<HashMap<String, String>> list;
	ArrayList<String> list2;ArrayList<String> list3;ArrayList<String> list4;
	private ProgressDialog pd;
	/**
	 * Request code for both profile screens; onActivityResult acts only on this value.
	 */
	public static final int flag = 1;
	/**
	 * Coordinates kept as the string form of GPSTracker's doubles. They stay null on first
	 * creation if the tracker cannot give a location.
	 */
	String lat,lon;
	/**
	 * isInternetPresent is re-queried before every load, so it reflects the connection at that
	 * moment rather than at creation.
	 */
	GPSTracker gpsTracker;ConnectionDetector cd;Boolean isInternetPresent = false;
	JSONObject jsonn;
	/**
	 * The "wl" array of the last response, or null when the response has none.
	 */
	JSONArray arr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or the lookups return null.
		setContentView(R.layout.search);
		cd = new ConnectionDetector(getApplicationContext());
		listView = (ListView)findViewById(R.id.listview);
		nearBtn=(Button)findViewById(R.id.near_button);
		locationBtn=(Button)findViewById(R.id.location_button);
		mapBtn=(Button)findViewById(R.id.map_button);
		refreshBtn=(ImageButton)findViewById(R.id.refresh);
		
		//***SET BACKGROUND REGARDING ITEM CLICKED***//
		
		nearBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		nearBtn.setTextColor(Color.WHITE);
		
		// The three segment buttons act as a tab strip: the selected one gets an _on drawable and
		// white text, the other two plain drawables and black text. The screen opens with "nearby"
		// selected.
		locationBtn.setBackgroundResource(R.drawable.segment_button_center);
		locationBtn.setTextColor(Color.BLACK);
		
		mapBtn.setBackgroundResource(R.drawable.segment_button_right);
		mapBtn.setTextColor(Color.BLACK);
		
		//***GET LATITUDE AND LONGITUDE FROM GPSTRACKER***//
		
		gpsTracker=new GPSTracker(this);
		// Without a location, lat and lon keep their previous values (null on first creation), and
		// those values are what the search sends.
		if(gpsTracker.canGetLocation()){
			lat=""+gpsTracker.getLatitude();
			lon=""+gpsTracker.getLongitude();
			
		}
		
		//***ASYNC CALLED IF INTERNET CONNECTION***//
		isInternetPresent = cd.isConnectingToInternet();
		        // The load starts only with a connection. Otherwise a dialog explains the problem
		        // and no request is made, so the list stays as the layout defines it.
		        if (isInternetPresent){
		        	new WineriesListAsync().execute();
		        } else {
		            showAlertDialog(SearchWineries.this, "No Connection ?","Please make sure thatyou have a connection to the Internet.", false);
				}
		wineryBtn=(ImageButton)findViewById(R.id.firstBtn);
		passportBtn=(ImageButton)findViewById(R.id.secondBtn);
		detailsBtn=(ImageButton)findViewById(R.id.thirdBtn);
		
		//***WHEN REFRESH BUTTON CLICKED ASYNC CALLED REGARDING INTERNET CONNECTIVITY ***//
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Refresh rereads the coordinates without checking canGetLocation, so it sends
				// whatever the tracker made in onCreate returns now.
				lat=""+gpsTracker.getLatitude();
				lon=""+gpsTracker.getLongitude();
				isInternetPresent = cd.isConnectingToInternet();
				        // Same connection gate as in onCreate: each press either starts a new task
				        // or shows the dialog.
				        if (isInternetPresent){
				        	new WineriesListAsync().execute();
				        } else {
				            showAlertDialog(SearchWineries.this, "No Connection ?","Please make sure thatyou have a connection to the Internet.", false);
						}

			}
		});
		
		//***CALL MY PASSPORT ACTIVITY***//
		passportBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// CLEAR_TOP reuses an existing MyPassport instance in the task, and finish()
				// removes this screen so back does not return here.
				Intent dashboard=new Intent(getApplicationContext(),MyPassport.class);
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                finish();
				
			}
		});
		
		//***CALL DETAILSACTIVITY***//
		
		detailsBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same pattern as the passport button, with DetailsActivity as the target.
				Intent dashboard=new Intent(getApplicationContext(),DetailsActivity.class);
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                finish();
				
			}
		});
		
		//***CHANGING IMAGE WHEN NEARBY,SEARCHBYLOCATION ANDMAPVIEW BUTTON CLICKED***//
		
		nearBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Re-selecting "nearby" only restyles the tabs and does not reload the list.
				nearBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				nearBtn.setTextColor(Color.WHITE);
				locationBtn.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right);
				mapBtn.setTextColor(Color.BLACK);
			}
		});
		locationBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// The tab is restyled before leaving, but finish() removes this screen right
				// after, so the styling is only briefly visible.
				nearBtn.setBackgroundResource(R.drawable.segment_button_left);
				nearBtn.setTextColor(Color.BLACK);
				locationBtn.setBackgroundResource(R.drawable.segment_button_center_on);
				locationBtn.setTextColor(Color.WHITE);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right);
				mapBtn.setTextColor(Color.BLACK);
				
				//***CALL SEARCHBYLOCATION ACTIVITY***//
				
				Intent intent = new Intent();
                // SearchByLocation replaces this screen; CLEAR_TOP plus finish() keep the two
                // search screens from stacking.
                intent.setClass(SearchWineries.this, SearchByLocation.class);    
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SearchWineries.this.startActivity(intent);
                SearchWineries.this.finish();
			}
		});
		mapBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same restyle-then-leave sequence as the location tab, with the right segment
				// selected.
				nearBtn.setBackgroundResource(R.drawable.segment_button_left);
				nearBtn.setTextColor(Color.BLACK);
				locationBtn.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				mapBtn.setBackgroundResource(R.drawable.segment_button_right_on);
				mapBtn.setTextColor(Color.WHITE);
				
				//***CALL SHOWMAPACTIVITY ACTIVITY TO DIPLAY NEARBY LOCATIONS ON MAP***//
				
				Intent intent = new Intent();
                intent.setClass(SearchWineries.this, ShowMapActivity.class);
                // ArrayList and HashMap are Serializable, so the current rows travel as one extra.
                // The map therefore shows exactly the last loaded list, already filtered to status
                // "1".
                intent.putExtra("LIST", list); 
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SearchWineries.this.startActivity(intent);
                SearchWineries.this.finish();
			}
		}); 
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	  // Only request code flag with RESULT_OK is handled. This resets the segment buttons to
	  // "nearby", rereads the location and reloads, so visit or favourite changes made on the
	  // profile screen appear.
	  switch(requestCode){
	  // The profile screens are started with this same code from the row click handler, so only
	  // their returns reach this branch.
	  case flag:
	  if(resultCode==RESULT_OK){
		  
	  nearBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		nearBtn.setTextColor(Color.WHITE);
		
		locationBtn.setBackgroundResource(R.drawable.segment_button_center);
		locationBtn.setTextColor(Color.BLACK);
		
		mapBtn.setBackgroundResource(R.drawable.segment_button_right);
		mapBtn.setTextColor(Color.BLACK);
		// This local tracker shadows the field, so the refresh button keeps using the tracker made
		// in onCreate.
		GPSTracker gpsTracker=new GPSTracker(this);
		if(gpsTracker.canGetLocation()){
			lat=""+gpsTracker.getLatitude();
			lon=""+gpsTracker.getLongitude();
			
		}
		// The reload follows the same connection gate as onCreate and the refresh button.
		isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent){
        	new WineriesListAsync().execute();
        } else {
            showAlertDialog(SearchWineries.this, "No Connection ?","Please make sure thatyou have a connection to the Internet.", false);
		}
	  }break;
	  }}
	@Override
	public void onBackPressed() {
		 // super.onBackPressed() finishes this activity, and HomeActivity is then started
		 // explicitly so back lands on the home screen.
		 super.onBackPressed();
		 Intent intent=new Intent();
		 intent.setClass(getApplicationContext(),HomeActivity.class);
		 startActivity(intent);
		 finish();
		
	}
	
	//***FUNCTION CALLED TO SHOW ALERT DIALOG INCASE OF NO INTERNET CONNECTION***//
	
	 public void showAlertDialog(Context context, String title, String message,
	            Boolean status) {
	    	// Builds a one-button dialog. The CLOSE listener does nothing itself, because pressing
	    	// an AlertDialog button already dismisses it.
	    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	 
	        // Setting Dialog Title
	        alertDialog.setTitle(title);
	 
	        // Setting Dialog Message
	        alertDialog.setMessage(message);
	 
	        
	        // Setting Close Button
	        alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
				});
	 
	        // showing Alert Message
	        alertDialog.show();
	    }
	 
	 //*****FLURRY ANALYTICS GIVE STATISTICS ON USER'S INTRACTION TO APPLICATION**//
	 
	 @Override
		protected void onStart() {
			// Analytics sessions open here and close in onStop, so each visible period of this
			// screen counts as one session; the two methods must stay paired.
			super.onStart();
			   
			    // Id from the Flurry Developer Portal
			    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			 UAirship.shared().getAnalytics().activityStarted(this);
		}
		 
		@Override
		protected void onStop() {
			super.onStop();
			 
			// Stops the session
			 FlurryAgent.onEndSession(this);
			 UAirship.shared().getAnalytics().activityStopped(this);
		}
	 
	//***ASYNCTASK TO DISPLAY NEARBY LOCATIONS TO USER***//
	 
	class WineriesListAsync extends AsyncTask<String, Void, String>{
		/**
		 * Runs on the UI thread before the fetch. The non-cancelable dialog blocks input until
		 * onPostExecute dismisses it, which happens on both of its branches.
		 */
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SearchWineries.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			
			UserFunctions userFunction = new UserFunctions();
			// The field is reassigned on the worker thread rather than cleared. An adapter still
			// bound to the old list keeps its rows until onPostExecute binds a new adapter on the
			// UI thread.
			list=new ArrayList<HashMap<String,String>>();
			JSONObject json = userFunction.wineries_Search(lat, lon, nb);
			// optJSONArray returns null when "wl" is absent or not an array. The loop is then
			// skipped and list stays empty, which leads to the message branch.
			arr=json.optJSONArray("wl");
			
			if(arr!=null)
			{
			for (int i = 0; i < arr.length(); i++) {
				// getString throws JSONException when any of these keys is missing. The catch
				// skips only that entry, and the loop continues with the next index.
				try {
					JSONObject jsonOb = arr.getJSONObject(i);
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("wid",jsonOb.getString("wid"));
					map.put("nm",jsonOb.getString("nm"));
					map.put("st1",jsonOb.getString("st1"));
					map.put("city",jsonOb.getString("city"));
					map.put("zip",jsonOb.getString("zip"));
					map.put("stid",jsonOb.getString("stid"));
					map.put("lat",jsonOb.getString("lat"));
					map.put("lon",jsonOb.getString("lon"));
					map.put("feat",jsonOb.getString("feat"));
					map.put("auth",jsonOb.getString("auth"));
					map.put("phn",jsonOb.getString("phn"));
					map.put("site",jsonOb.getString("site"));
					map.put("eml",jsonOb.getString("eml"));
					map.put("fb",jsonOb.getString("fb"));
					map.put("tw",jsonOb.getString("tw"));
					map.put("info",jsonOb.getString("info"));
					map.put("status",jsonOb.getString("status"));
					map.put("logo",jsonOb.getString("logo"));
					map.put("bnnr",jsonOb.getString("bnnr"));
					map.put("phto",jsonOb.getString("phto"));
					map.put("prox_dist", jsonOb.getString("prox_dist"));
					map.put("is_visited",jsonOb.getString("is_visited"));
					map.put("is_favorite",jsonOb.getString("is_favorite"));
					// Every entry that parsed is logged with its full map before the status
					// filter, so entries with status other than "1" are logged too.
					FlurryAgent.logEvent("Winery_Nearby_Listing", map);
					
					// Only status "1" entries are listed. For example, three entries with status
					// "1", "0", "1" give two rows, at positions 0 and 1.
					if(jsonOb.getString("status").equals("1")){
					list.add(map);
					}
					} catch (JSONException e) {
					e.printStackTrace();
					}}
					}
	
					
			return json.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty list arises from a missing array, entries that all failed to parse, or no
			// status "1" entries. In each case the lin container's views are replaced by one text
			// message and the list is hidden.
			if(list.size() ==0){
					LinearLayout lin = (LinearLayout) findViewById(R.id.lin);
					lin.removeAllViews();
				    TextView text = new TextView(SearchWineries.this);
				    text.setText("Loading nearby wineries (may take 1 min)");
				    text.setTextColor(Color.BLACK);
				    text.setTextSize(15);
				    text.setPadding(5, 5, 5, 5);
				    lin.addView(text);
				    listView.setVisibility(View.GONE);
					pd.dismiss();
				}
			else {
				// A result with rows makes the list visible again in case an earlier load hid it.
				listView.setVisibility(View.VISIBLE);
				// A new adapter is built over the newly assigned list on each load, so rows never
				// mix with an earlier result.
				WineriesAdapter adapter = new WineriesAdapter(SearchWineries.this,list);
				listView.setAdapter(adapter);
				pd.dismiss();
				//***WHEN ROW SELECTED IN LIST CALL DETAIL ACTIVITY OF SELECTED WINERY TO DISPLAY ITS DETAIL***//
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					
					// position indexes list directly. This matches the row because the adapter
					// reads the same list in the same order.
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						
						//***IF CONDITION TO CHECK WHETHER THE SELECTED WINERY IS AUTHENTIC OR NOT***//
						if(list.get(position).get("auth").equals("1")){
							// auth "1" leads to WineryAuthProfile and any other value to
							// WineryProfile. Both receive every map field except prox_dist and
							// status, under the same keys, and are started with request code flag.
							Intent intent = new Intent();
			                intent.setClass(SearchWineries.this, WineryAuthProfile.class);
			                intent.putExtra("wid",list.get(position).get("wid")); 
			                intent.putExtra("nm",list.get(position).get("nm")); 
			                intent.putExtra("st1",list.get(position).get("st1")); 
			                intent.putExtra("city",list.get(position).get("city")); 
			                intent.putExtra("stid",list.get(position).get("stid"));
			                intent.putExtra("zip", list.get(position).get("zip"));
			                intent.putExtra("lat", list.get(position).get("lat"));
			                intent.putExtra("lon", list.get(position).get("lon"));
			                intent.putExtra("phn",list.get(position).get("phn"));
			                intent.putExtra("site",list.get(position).get("site"));
			                intent.putExtra("eml",list.get(position).get("eml"));
			                intent.putExtra("feat",list.get(position).get("feat"));
			                intent.putExtra("auth",list.get(position).get("auth"));
			                intent.putExtra("logo", list.get(position).get("logo"));
			                intent.putExtra("fb",list.get(position).get("fb"));
			                intent.putExtra("tw",list.get(position).get("tw"));
			                intent.putExtra("info", list.get(position).get("info"));
			                intent.putExtra("bnnr", list.get(position).get("bnnr"));
			                intent.putExtra("phto",list.get(position).get("phto"));
			                intent.putExtra("is_visited",list.get(position).get("is_visited"));
							intent.putExtra("is_favorite", list.get(position).get("is_favorite"));
								    // flag matches the case in onActivityResult.
								    // Returning with RESULT_OK resets the tabs and reloads the
								    // list.
								    startActivityForResult(intent, flag);
						
							
						}
						else{
						
						// Same extras as the authenticated branch; only the target class differs.
						Intent intent = new Intent();
		                intent.setClass(SearchWineries.this, WineryProfile.class);
		                intent.putExtra("wid",list.get(position).get("wid")); 
		                intent.putExtra("nm",list.get(position).get("nm")); 
		                intent.putExtra("st1",list.get(position).get("st1")); 
		                intent.putExtra("city",list.get(position).get("city")); 
		                intent.putExtra("zip",list.get(position).get("zip")); 
		                intent.putExtra("stid",list.get(position).get("stid"));
		                intent.putExtra("lat", list.get(position).get("lat"));
		                intent.putExtra("lon", list.get(position).get("lon"));
		                intent.putExtra("phn",list.get(position).get("phn"));
		                intent.putExtra("site",list.get(position).get("site"));
		                intent.putExtra("eml",list.get(position).get("eml"));
		                intent.putExtra("feat",list.get(position).get("feat"));
		                intent.putExtra("auth",list.get(position).get("auth"));
		                intent.putExtra("logo", list.get(position).get("logo"));
		                intent.putExtra("fb",list.get(position).get("fb"));
		                intent.putExtra("tw",list.get(position).get("tw"));
		                intent.putExtra("info", list.get(position).get("info"));
		                intent.putExtra("bnnr", list.get(position).get("bnnr"));
		                intent.putExtra("phto",list.get(position).get("phto"));
		                intent.putExtra("is_visited",list.get(position).get("is_visited"));
		                intent.putExtra("is_favorite", list.get(position).get("is_favorite"));
		               
		           
					    startActivityForResult(intent, flag);
						}
						
						
					}
				});
			}
		}	
	}
	
	//***SETTING LIST ADAPTER IN WINERY LISTING LISTVIEW***//
	
	public class WineriesAdapter extends BaseAdapter{
		
		private Activity activity;
		private ArrayList<HashMap<String,String>> data;
		private LayoutInflater inflater=null;
		
		/**
		 * The adapter keeps the list it was given and reads it on every getCount and getView, so
		 * it shows the rows of the load that created it.
		 */
		public WineriesAdapter(Activity activity,ArrayList<HashMap<String,String>> data) {
			this.activity = activity;
			this.data = data;
			inflater = (LayoutInflater)activity.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		//***GET NUMBER OF ROWS***//
		
		public int getCount() {
			// The row count equals the number of status "1" entries kept by doInBackground.
			return data.size();
		}

		
		//***GET ITEM FROM PARICULAR POSITION***//
		
		public Object getItem(int position) {
			// Returns the position itself rather than the row's map. The click handler reads list
			// by position instead of calling getItem.
			return position;
		}

		
		//***GET ID OF AT PARICULAR POSITION***//
		
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a non-null convertView is reused as it is. That is why each
			// branch below sets the background, star and ribbon explicitly, so a reused row never
			// keeps the state of the row it showed before.
			View vi = convertView;
			if(convertView == null)
			vi = inflater.inflate(R.layout.winerieslist_item, null);
			RelativeLayout real=(RelativeLayout)vi.findViewById(R.id.relative);
			TextView name = (TextView)vi.findViewById(R.id.nameText);
			TextView loaction = (TextView)vi.findViewById(R.id.locationText);
			TextView distance=(TextView)vi.findViewById(R.id.distanceText);
			ImageButton starbtn=(ImageButton)vi.findViewById(R.id.star);
			ImageButton authbtn=(ImageButton)vi.findViewById(R.id.auth);
			HashMap<String, String> winery =new HashMap<String, String>();
			// The new HashMap above is discarded; winery is the shared map from data at this
			// position.
			winery = data.get(position);
			
			//***IF COLOR CHANGED TO *#8C0034* WHEN WINERIES VISITED BY USER***//
			
			if(winery.get("is_visited").equals("1")){
			// is_visited "1" gives the row a translucent tinted background, and any other value
			// gives white.
			real.setBackgroundColor(Color.parseColor("#1A8C0034"));
			}
			else{
				real.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			
			//***IF STAR DISPLAYED WHEN SELECTED WINERY MARKED AS FAVORITE***//
			
			if(winery.get("is_favorite").equals("1")){
				// The star shows only for is_favorite "1"; GONE, not INVISIBLE, removes its space
				// for other rows.
				starbtn.setVisibility(View.VISIBLE);
				starbtn.setImageResource(R.drawable.star);
			}
			else{
				starbtn.setVisibility(View.GONE);
			}
			
			//***IF RIBBON DISPLAYED WHEN SELECTED WINERY MARKED AS AUTHENTIC***//
			
			if(winery.get("auth").equals("1")){
				// The ribbon follows the same auth "1" test that picks WineryAuthProfile on click.
				authbtn.setVisibility(View.VISIBLE);
				authbtn.setImageResource(R.drawable.ribbon);
						
			}
			else{
				authbtn.setVisibility(View.GONE);
				
			}

			//***SETTING NAME, CITY AND DISTANCE ACCORDING TO POSITION***//
			
			name.setText(winery.get("nm"));
			// prox_dist is shown exactly as the server sent it, with no unit or rounding added.
			distance.setText(winery.get("prox_dist"));
			loaction.setText(winery.get("city"));
			
			return vi;		
		}
		
	
	}
	
}
