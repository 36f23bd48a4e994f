/*
 * Fetches a list of other apps from a server and shows them in a list, where tapping a row opens
 * that app's URL. onCreate checks connectivity and only then starts MoreAppsAsync. In the
 * background it calls UserFunctions.getmoreapps, and afterwards it copies each entry of the
 * response's "data" array into the shared list field as a string map, then binds AppsAdapter. The
 * adapter draws each row's name, caption and logo, and reuses row views through Holder tags. The
 * bottom buttons jump to the home or passport screen.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

/**
 * this class loads the list of more apps from the server
 * and displays it to users
 */

public class MoreApps extends Activity{
	ImageButton wineryBtn;
	ImageButton passportBtn;
	ImageButton detailsBtn;
	ListView listView;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * The same instance is filled by MoreAppsAsync and handed to AppsAdapter, and the click
	 * listener reads it too, so rows, positions and URLs stay in step.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Set in doInBackground and read in onPostExecute, which parses the object itself rather than
	 * the returned string.
	 */
	JSONObject jso;
	HashMap<String, String> app;
	Holder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.more_apps);	
		listView = (ListView) findViewById(R.id.listview);
		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// With no connection the task never runs, so the list view never gets an adapter and stays
		// empty.
		if (isInternetPresent) {
			new MoreAppsAsync().execute();
		}
		/**
		 * event for winery button at the bottom of the screen to go to the home activity
		 */
		wineryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent dashboard = new Intent(getApplicationContext(),
						HomeActivity.class);
				// CLEAR_TOP removes any activities above an existing HomeActivity in the task, and
				// finish also drops this screen, so back does not return here.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();				
			}
		});
		
		/**
		 * event for passport button at the bottom of the screen to go to the passport activity
		 */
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
	}

	public class AppsAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public AppsAdapter(Activity parentActivity,
				ArrayList<HashMap<String, String>> items) {
			activity = parentActivity;
			data = items;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row's map, so code that needs row data indexes
			// the list directly, as the item click listener does.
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
			
			// A newly inflated row stores its child views in a Holder kept as the view's tag, and
			// a recycled row takes that Holder back from its tag, so findViewById runs only once
			// per row view.
			holder = new Holder();
			if (vi == null){
				vi = inflater.inflate(R.layout.moreappslist, null);
				holder.headerText = (TextView) vi.findViewById(R.id.HeaderText);
				holder.smallText = (TextView) vi.findViewById(R.id.smallText);
				holder.appIcon = (ImageView) vi.findViewById(R.id.appImg);
				vi.setTag(holder);
			}else {
				holder = (Holder) vi.getTag();
			}
			app = new HashMap<String, String>();
			app = data.get(position);
			holder.headerText.setText(app.get("app_name"));
			holder.smallText.setText(app.get("app_caption"));
			// Spaces in the logo path are encoded so the string works as a URL, for example "my
			// logo.png" becomes "my%20logo.png".
			imageLoader.DisplayImage(app.get("logo_path").replace(" ", "%20"), holder.appIcon);
			return vi;
		}
	}

	class Holder {
		TextView headerText;
		TextView smallText;
		ImageView appIcon;		
	}
	

	private class MoreAppsAsync extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pd = new ProgressDialog(MoreApps.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			UserFunctions userfunctions = new UserFunctions();
			// Runs off the UI thread, and the returned string is used only for the null check in
			// onPostExecute.
			jso = userfunctions.getmoreapps();
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				
				try {
			
					// The list is refreshed only when "success" is "1"; otherwise it keeps its
					// earlier contents, which are empty on the first load, and the adapter is
					// still bound.
					if (jso.getString("success").equals("1")) {
						JSONArray jsonarr = jso.optJSONArray("data");
						
						if (list != null) {
							// Clearing before refilling keeps entries from doubling if the task
							// runs again.
							list.clear();
						}
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonOb = jsonarr.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// getString throws JSONException if any of the four keys is missing,
							// which jumps to the catch; entries already added stay in the list.
							map.put("app_name", jsonOb.getString("app_name"));
							map.put("app_url", jsonOb.getString("app_url"));
							map.put("app_caption", jsonOb.getString("app_caption"));
							map.put("logo_path", jsonOb.getString("logo_path"));
							// Logs one event per app, with that app's four fields as event
							// parameters.
							FlurryAgent.logEvent("Details_MoreApps",map);
							list.add(map);
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
				}
				
				// The adapter is built even after a parse error, so any rows parsed before the
				// failure are still shown.
				AppsAdapter adapter = new AppsAdapter(MoreApps.this, list);
				listView.setAdapter(adapter);
				pd.dismiss();

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the tapped row's position, and getView reads the same list by
						// position, so the URL belongs to the row the user saw.
						String url=list.get(arg2).get("app_url");
						Uri uri = Uri.parse(url); 
				        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				        startActivity(intent); 
					}
				});
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This session is closed by onEndSession in onStop, so each visible period of the screen
		// counts as one session.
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
