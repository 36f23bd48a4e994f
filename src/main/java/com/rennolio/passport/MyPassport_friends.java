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
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The passport's friends page. Three lists: the user's friends, the friend requests waiting for
 * an answer (accept or decline), and the Facebook friends and Twitter followers who have a
 * passport (send one a friend request).
 */
public class MyPassport_friends extends Activity {

	Button detailsBtn, statsBtn, frndsBtn, wishBtn, myFrndsBtn, pendingBtn, findBtn;
	ImageButton wineryBtn, passportBtn, detailsBtnn;
	ListView listview;
	TextView text;
	ArrayList<HashMap<String, String>> list;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	ProgressDialog pd;
	/** The list shown: 0 friends, 1 pending requests, 2 Facebook friends and Twitter followers. */
	int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendslist);

		cd = new ConnectionDetector(getApplicationContext());
		listview = (ListView) findViewById(R.id.listview);
		text = (TextView) findViewById(R.id.text3);

		// This screen is the friends tab, so it starts highlighted and the other three plain.
		detailsBtn = (Button) findViewById(R.id.details_button);
		statsBtn = (Button) findViewById(R.id.stats_button);
		frndsBtn = (Button) findViewById(R.id.friends_button);
		wishBtn = (Button) findViewById(R.id.wish_button);

		detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
		detailsBtn.setTextColor(Color.BLACK);
		statsBtn.setBackgroundResource(R.drawable.segment_button_center);
		statsBtn.setTextColor(Color.BLACK);
		frndsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		frndsBtn.setTextColor(Color.WHITE);
		wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		wishBtn.setTextColor(Color.BLACK);

		myFrndsBtn = (Button) findViewById(R.id.frnds_button);
		pendingBtn = (Button) findViewById(R.id.pending_button);
		findBtn = (Button) findViewById(R.id.find_button);

		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton) findViewById(R.id.thirdBtn);

		wineryBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});

		detailsBtnn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});

		detailsBtn.setOnClickListener(new OnClickListener() {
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

				Intent intent = new Intent(MyPassport_friends.this, MyPassport.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		statsBtn.setOnClickListener(new OnClickListener() {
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

				Intent intent = new Intent(MyPassport_friends.this, WineryVisits.class);
				startActivity(intent);
			}
		});

		// This is already the current tab: the handler only restyles the segments.
		frndsBtn.setOnClickListener(new OnClickListener() {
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
			}
		});

		wishBtn.setOnClickListener(new OnClickListener() {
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

				Intent intent = new Intent(MyPassport_friends.this, WishList.class);
				startActivity(intent);
			}
		});

		myFrndsBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Friends_List");
				loadList(0);
			}
		});

		pendingBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Friends_Requests");
				loadList(1);
			}
		});

		findBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Friends_Find");
				loadList(2);
			}
		});

		loadList(0);
	}

	/**
	 * Marks the given list's button selected and loads the list from the server. Without a
	 * connection the dialog is shown and the list is emptied, so no tab shows another's rows.
	 */
	void loadList(int which) {
		tab = which;
		myFrndsBtn.setBackgroundResource(which == 0 ? R.drawable.segment_button_left_on
				: R.drawable.segment_button_left);
		myFrndsBtn.setTextColor(which == 0 ? Color.WHITE : Color.BLACK);
		pendingBtn.setBackgroundResource(which == 1 ? R.drawable.segment_button_center_on
				: R.drawable.segment_button_center);
		pendingBtn.setTextColor(which == 1 ? Color.WHITE : Color.BLACK);
		findBtn.setBackgroundResource(which == 2 ? R.drawable.segment_button_right_on
				: R.drawable.segment_button_right);
		findBtn.setTextColor(which == 2 ? Color.WHITE : Color.BLACK);
		if (isOnline()) {
			new getList().execute();
		} else {
			listview.setAdapter(null);
			text.setVisibility(View.GONE);
		}
	}

	/** Tells whether a connection is present; without one it shows the dialog. */
	boolean isOnline() {
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			showAlertDialog(MyPassport_friends.this, "No Connection ?",
					"Please make sure that you have a connection to the Internet.", false);
		}
		return isInternetPresent;
	}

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
	 * One row per person: photo, name and, by list, the network the person was found on, the
	 * Accept and Decline actions of a request, or Add Friend (or where that already stands).
	 */
	public class FriendsAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		private int which;
		public ImageLoader imageLoader;

		public FriendsAdapter(Activity act, ArrayList<HashMap<String, String>> d, int w) {
			activity = act;
			data = d;
			which = w;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row every time: each starts from the layout's hidden header, icon and actions.
			View vi = inflater.inflate(R.layout.friend, null);

			TextView header = (TextView) vi.findViewById(R.id.header);
			ImageView profileImg = (ImageView) vi.findViewById(R.id.profileImage);
			TextView name = (TextView) vi.findViewById(R.id.name);
			ImageView icon = (ImageView) vi.findViewById(R.id.iconimage);
			TextView invite = (TextView) vi.findViewById(R.id.inivitetext);
			TextView invite1 = (TextView) vi.findViewById(R.id.inivitetext1);

			final HashMap<String, String> person = data.get(position);

			name.setText(person.get("name"));
			imageLoader.DisplayImage("http://www.app-host.example/mobile/winerypassport/user_uploads/"
					+ person.get("passport_photo"), profileImg);

			if (!person.get("header").equals("")) {
				header.setVisibility(View.VISIBLE);
				header.setText(person.get("header"));
			}
			if (person.get("src").equals("fb")) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.facebook);
			} else if (person.get("src").equals("tw")) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.twitter);
			}

			if (which == 1) {
				invite.setVisibility(View.VISIBLE);
				invite.setText("Accept");
				invite.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						answer(person, "1");
					}
				});
				invite1.setVisibility(View.VISIBLE);
				invite1.setText("Decline");
				invite1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						answer(person, "0");
					}
				});
			} else if (which == 2) {
				if (person.get("is_friend").equals("1")) {
					invite1.setVisibility(View.VISIBLE);
					invite1.setText("Friends");
				} else if (person.get("is_requested").equals("1")) {
					invite1.setVisibility(View.VISIBLE);
					invite1.setText("Request sent");
				} else {
					invite.setVisibility(View.VISIBLE);
					invite.setText("Add Friend");
					invite.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (isOnline()) {
								FlurryAgent.logEvent("MyPassport_Friends_Add", person);
								new sendRequest().execute(person.get("user_id"), person.get("src"));
							}
						}
					});
				}
			}
			return vi;
		}
	}

	/** Accepts ("1") or declines ("0") the friend request of the row's user. */
	void answer(HashMap<String, String> person, String choice) {
		if (isOnline()) {
			FlurryAgent.logEvent(choice.equals("1") ? "MyPassport_Friends_Accept"
					: "MyPassport_Friends_Decline", person);
			new answerRequest().execute(person.get("user_id"), choice);
		}
	}

	/** Background task that loads the list of the selected tab */
	private class getList extends AsyncTask<String, Void, String> {
		int which;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			which = tab;
			pd = new ProgressDialog(MyPassport_friends.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... args) {
			UserFunctions userfunctions = new UserFunctions();
			if (which == 0) {
				read(userfunctions.getFriends(HomeActivity.id), "friends", "", "");
			} else if (which == 1) {
				read(userfunctions.getPendingRequests(HomeActivity.id), "requests", "", "");
			} else {
				read(userfunctions.getFBFriends(HomeActivity.id), "friends", "fb", "Facebook Friends");
				read(userfunctions.getTWFriends(HomeActivity.id), "friends", "tw", "Twitter Followers");
			}
			return null;
		}

		/**
		 * Adds one map per entry of the reply's array. A request carries its own src; the found
		 * people get the network they came from, and the first of each network the header.
		 */
		void read(JSONObject jso, String key, String src, String title) {
			JSONArray jsoarr = jso.optJSONArray(key);
			if (jsoarr == null)
				return;
			for (int i = 0; i < jsoarr.length(); i++) {
				JSONObject js = jsoarr.optJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", js.optString("user_id"));
				map.put("name", js.optString("name"));
				map.put("passport_photo", js.optString("passport_photo"));
				map.put("src", js.optString("src", src));
				map.put("is_friend", js.optString("is_friend"));
				map.put("is_requested", js.optString("is_requested"));
				map.put("header", i == 0 ? title : "");
				rows.add(map);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			list = rows;
			if (list.size() == 0) {
				listview.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				if (which == 0) {
					text.setText("You have no friends yet");
				} else if (which == 1) {
					text.setText("No friend requests");
				} else {
					text.setText("None of your Facebook friends or Twitter followers has a passport yet");
				}
			} else {
				text.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(new FriendsAdapter(MyPassport_friends.this, list, which));
			}
			pd.dismiss();
		}
	}

	/** Sends a friend request (args: the user id, its source "fb" or "tw"), then reloads the list. */
	private class sendRequest extends AsyncTask<String, Void, String> {
		JSONObject jso;

		@Override
		protected String doInBackground(String... args) {
			jso = new UserFunctions().addFrnd(HomeActivity.id, args[0], args[1]);
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (jso.optString("success").equals("1")) {
				Toast.makeText(MyPassport_friends.this, "Friend request sent", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyPassport_friends.this, jso.optString("error_msg"), Toast.LENGTH_SHORT).show();
			}
			loadList(tab);
		}
	}

	/** Answers a friend request (args: the requester's user id, "1" or "0"), then reloads the list. */
	private class answerRequest extends AsyncTask<String, Void, String> {
		JSONObject jso;

		@Override
		protected String doInBackground(String... args) {
			jso = new UserFunctions().acceptandreqfrndreq(HomeActivity.id, args[0], args[1]);
			return jso.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			if (!jso.optString("success").equals("1")) {
				Toast.makeText(MyPassport_friends.this, jso.optString("error_msg"), Toast.LENGTH_SHORT).show();
			}
			loadList(tab);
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
