/*
 * Gathers credentials by one of four routes (the email form, the registration form, a Facebook
 * session or a Google Plus connection) into shared fields, then hands a route code to loginTask,
 * which checks the network and runs LoginAsync. LoginAsync shows a blocking progress dialog and
 * calls the matching UserFunctions method in the background. When the answer's success is "1", it
 * passes the returned user to signedIn, which writes the session and database and moves on to
 * HomeActivity. Facebook reaches loginTask through connectToFB, onActivityResult and
 * onSessionStateChange. Google reaches it through the client's connect and onConnected, gated by
 * mSignInClicked.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen: email and password, a new passport, Facebook or Google. The user the server
 * answers is kept in the session and the local users table, then HomeActivity opens.
 */
public class NewLoginActivity extends Activity implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Route codes for LoginAsync; doInBackground tests the first three in turn, so any other value
	 * takes the Google branch.
	 */
	static final int EMAIL = 0, REGISTER = 1, FACEBOOK = 2, GOOGLE = 3;

	Button signInBtn, registerBtn;
	ImageButton fbBtn, gmailBtn, signBtn, submitBtn;
	EditText emailTxt, pswdTxt, regEmailTxt, nameTxt, cityTxt, regPswdTxt, confirmPswdTxt;
	TextView stateTxt, forgotTxt;
	CheckBox rememberCheck;
	LinearLayout signInLayout, registerLayout;
	DataBaseHelper db;
	SessionManager session;
	ConnectionDetector cd;
	/**
	 * Shared between LoginAsync.onPreExecute, which creates and shows it, and onPostExecute, which
	 * dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * Written by doInBackground and read by onPostExecute, which uses this field rather than the
	 * string result.
	 */
	JSONObject json;
	ArrayList<String> state_list;
	List<GetterSetter> values1;
	/**
	 * Filled by the click handlers and social callbacks before loginTask, then read on the
	 * background thread by LoginAsync.doInBackground.
	 */
	String statename, email, password, name, city, fbid, fbname, fbemail, fbtoken, gid, gname, gemail;
	/**
	 * Set only by the state dialog, from db.getStateId of the chosen name, and sent with the
	 * REGISTER call.
	 */
	int state_id1;
	private GoogleApiClient mGoogleApiClient;
	private SharedPreferences mSharedPreferences;
	private Session currentSession;
	private Session.StatusCallback sessionStatusCallback;
	/**
	 * Set by the Google button and cleared in onConnected, so a connection without a press, such
	 * as the reconnect in onConnectionSuspended, starts no sign-in.
	 */
	private boolean mSignInClicked;

	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_loginscreen);

		// Built here but not connected; connecting waits for the Google button.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API, null)
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.build();

		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);
		session = new SessionManager(getApplicationContext());
		cd = new ConnectionDetector(getApplicationContext());

		db = new DataBaseHelper(this);
		// The database must be created before it is opened; an IOException becomes an Error, so
		// the screen cannot come up without it.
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

		signInBtn = (Button) findViewById(R.id.signIn);
		registerBtn = (Button) findViewById(R.id.register);
		fbBtn = (ImageButton) findViewById(R.id.fbSignIn);
		gmailBtn = (ImageButton) findViewById(R.id.btn_sign_in);
		signInLayout = (LinearLayout) findViewById(R.id.lin1);
		registerLayout = (LinearLayout) findViewById(R.id.lin2);
		emailTxt = (EditText) findViewById(R.id.emailId);
		pswdTxt = (EditText) findViewById(R.id.password);
		rememberCheck = (CheckBox) findViewById(R.id.rememberCheck);
		signBtn = (ImageButton) findViewById(R.id.signBtn);
		forgotTxt = (TextView) findViewById(R.id.forgotpassword);
		regEmailTxt = (EditText) findViewById(R.id.edit_email);
		nameTxt = (EditText) findViewById(R.id.edit_name);
		cityTxt = (EditText) findViewById(R.id.edit_city);
		stateTxt = (TextView) findViewById(R.id.edit_state);
		regPswdTxt = (EditText) findViewById(R.id.edit_pswd);
		confirmPswdTxt = (EditText) findViewById(R.id.edit_confirmpswd);
		submitBtn = (ImageButton) findViewById(R.id.submitBtn);

		signInBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		signInBtn.setTextColor(Color.WHITE);
		registerBtn.setBackgroundResource(R.drawable.segment_button_right);
		registerBtn.setTextColor(Color.BLACK);

		// "remember" is set by the last email sign-in; the local users row of the session's email
		// gives the email and password back.
		if (mSharedPreferences.getBoolean("remember", false)) {
			// Only a row whose email equals the session email fills the form; with no match both
			// fields stay empty, and with several matches the last one wins.
			String em = session.getUserDetails().get("email");
			for (GetterSetter user : db.getUserCredentials()) {
				if (user.getEmail() != null && user.getEmail().equals(em)) {
					emailTxt.setText(user.getEmail());
					pswdTxt.setText(user.getPassword());
					rememberCheck.setChecked(true);
				}
			}
		}

		signInBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signInBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				signInBtn.setTextColor(Color.WHITE);
				registerBtn.setBackgroundResource(R.drawable.segment_button_right);
				registerBtn.setTextColor(Color.BLACK);
				signInLayout.setVisibility(View.VISIBLE);
				registerLayout.setVisibility(View.GONE);
			}
		});

		// The privacy screen (a question by email, terms, privacy) comes before a new passport.
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signInBtn.setBackgroundResource(R.drawable.segment_button_left);
				signInBtn.setTextColor(Color.BLACK);
				registerBtn.setBackgroundResource(R.drawable.segment_button_right_on);
				registerBtn.setTextColor(Color.WHITE);
				signInLayout.setVisibility(View.GONE);
				registerLayout.setVisibility(View.VISIBLE);
				FlurryAgent.logEvent("Sign_Up");
				Intent intent = new Intent(NewLoginActivity.this, LockScreen.class);
				startActivity(intent);
			}
		});

		signBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = emailTxt.getText().toString();
				password = pswdTxt.getText().toString();
				// Only exact empty strings are refused; a value of spaces passes on to the server.
				if (email.equals("") || password.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please enter your email address and password.",
							Toast.LENGTH_LONG).show();
				} else {
					FlurryAgent.logEvent("Sign_In_Email");
					loginTask(EMAIL);
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				email = regEmailTxt.getText().toString();
				name = nameTxt.getText().toString();
				city = cityTxt.getText().toString();
				password = regPswdTxt.getText().toString();
				// The state counts as filled only once the state dialog has set stateTxt, since
				// nothing else in this screen writes it.
				if (email.equals("") || name.equals("") || city.equals("")
						|| stateTxt.getText().toString().equals("") || password.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please fill in all the fields.",
							Toast.LENGTH_LONG).show();
				} else if (!password.equals(confirmPswdTxt.getText().toString())) {
					// On a mismatch only the two password fields are cleared; email, name, city
					// and state are kept for the next try.
					Toast.makeText(NewLoginActivity.this, "Passwords do not match. Please try again.", Toast.LENGTH_LONG).show();
					regPswdTxt.setText("");
					confirmPswdTxt.setText("");
				} else {
					FlurryAgent.logEvent("Sign_Up_Passport");
					loginTask(REGISTER);
				}
			}
		});

		stateTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStateList();
			}
		});

		cityTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing Next in the city field opens the state list; returning false leaves the
				// action unconsumed, so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					showStateList();
				}
				return false;
			}
		});

		forgotTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewLoginActivity.this, ForgotPassword.class);
				startActivity(intent);
			}
		});

		fbBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					FlurryAgent.logEvent("Sign_In_FB");
					connectToFB();
				} else {
					showAlertDialog(NewLoginActivity.this, "No Connection ?",
							"Please make sure that you have a connection to the Internet.", false);
				}
			}
		});

		gmailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					FlurryAgent.logEvent("Sign_In_Google");
					mSignInClicked = true;
					// An already connected client will not call onConnected again, so it is called
					// directly here to reach the same sign-in path.
					if (mGoogleApiClient.isConnected()) {
						onConnected(null);
					} else {
						mGoogleApiClient.connect();
					}
				} else {
					showAlertDialog(NewLoginActivity.this, "No Connection ?",
							"Please make sure that you have a connection to the Internet.", false);
				}
			}
		});

		// connectToFB attaches this callback to each new session, so every state change reaches
		// onSessionStateChange.
		sessionStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
	}

	/**
	 * The "State List" dialog of EditPassport: the local states that are not "soon" (2), by name.
	 */
	private void showStateList() {
		// Rebuilt from the database on each opening, so the dialog always reflects the current
		// states table.
		state_list = new ArrayList<String>();
		values1 = db.getAllStates();
		for (int m = 0; m < values1.size(); m++) {
			// Example: states A with active 1, B with active 2 and C with active 0 give the list
			// [A, C], which is then sorted by name.
			if (values1.get(m).getSActive() != 2) {
				state_list.add(values1.get(m).getSName());
			}
		}
		Collections.sort(state_list);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewLoginActivity.this, android.R.layout.simple_dropdown_item_1line, state_list);

		AlertDialog.Builder builder = new AlertDialog.Builder(NewLoginActivity.this);
		builder.setTitle("State List");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// The position indexes the sorted names held by the adapter, not values1, so the
				// id is looked up by name rather than by position.
				statename = adapter.getItem(position);
				state_id1 = db.getStateId(statename);
				stateTxt.setText(statename);
				// Focus jumps to the password field, the next empty field once a state is chosen.
				regPswdTxt.requestFocus();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loginTask(int type) {
		// Every route checks the network again here, including Facebook and Google, which were
		// already checked at their buttons.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new LoginAsync(type).execute();
		} else {
			showAlertDialog(NewLoginActivity.this, "No Connection ?",
					"Please make sure that you have a connection to the Internet.", false);
		}
	}

	public void connectToFB() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		// A new session on each press replaces currentSession, so onSessionStateChange ignores
		// callbacks that still arrive from an older session.
		currentSession = new Session.Builder(this).build();
		currentSession.addCallback(sessionStatusCallback);
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		// The login activity answers with this code; onActivityResult forwards every result to
		// currentSession, which must see it for the session to open.
		openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		openRequest.setPermissions(permissions);
		currentSession.openForRead(openRequest);
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only an opened state of the current session goes on; closed or failed states do nothing.
		if (session == currentSession && state.isOpened()) {
			// The token is kept now, before the profile request returns, because the FACEBOOK call
			// sends it together with the profile fields.
			fbtoken = session.getAccessToken();
			Request.executeMeRequestAsync(session, new GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					// With no user, for example when the profile request fails, the sign-in stops
					// without a message.
					if (user != null) {
						fbid = user.getId();
						fbname = user.getName();
						// "email" is in the map only when that permission was granted.
						fbemail = (String) user.asMap().get("email");
						loginTask(FACEBOOK);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// currentSession is null until the Facebook button has been pressed once.
		if (currentSession != null) {
			currentSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		if (mSignInClicked) {
			mSignInClicked = false;
			// If the current person is null, nothing is sent and the gate flag is already cleared.
			Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
			if (person != null) {
				gid = person.getId();
				gname = person.getDisplayName();
				gemail = Plus.AccountApi.getAccountName(mGoogleApiClient);
				loginTask(GOOGLE);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnecting does not sign in again, because onConnected acts only while mSignInClicked
		// is set.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only failures without a resolution get the error dialog; failures that have one are not
		// acted on here.
		if (!result.hasResolution()) {
			// Show a localized error dialog.
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					this, 0).show();
		}
	}

	/**
	 * Keeps the signed-in user as the other screens read it, then opens HomeActivity.
	 */
	private void signedIn(JSONObject user) throws JSONException {
		// Any missing key makes getString throw a JSONException, which onPostExecute catches, so
		// the screen stays open. For example, a state_id of "5" is saved as 5, and a missing
		// is_certified is saved as 0.
		String id = user.getString("user_id");
		String em = user.getString("email");
		// The session keeps the email and the user id through two separate calls.
		session.createLoginSession(em);
		session.createLoginSession1(id);
		db.saveUser(Integer.parseInt(id), user.getString("name"), em, user.getString("passwd"),
				user.getString("city"), Integer.parseInt(user.getString("state_id")),
				Integer.parseInt(user.optString("is_certified", "0")));
		// The static id is set before HomeActivity starts, so it is in place when that screen
		// reads it.
		HomeActivity.id = id;
		Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(dashboard);
		// Finishing keeps the login screen out of the back stack behind HomeActivity.
		finish();
	}

	/**
	 * Every caller shows the same no-connection text; the CLOSE button does nothing beyond
	 * dismissing the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog button
		alertDialog.setButton("CLOSE",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * One server call of the four ways in; the server answers the user, or error_msg.
	 */
	private class LoginAsync extends AsyncTask<String, Void, String> {

		/**
		 * Fixed at construction, so one task always makes the call of the route that was chosen
		 * when it started.
		 */
		int type;

		LoginAsync(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(NewLoginActivity.this);
			pd.setMessage("Please wait..");
			// Back cannot dismiss it, so the form stays blocked until onPostExecute runs.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
			if (type == EMAIL) {
				json = userFunction.login(email, password);
			} else if (type == REGISTER) {
				// The empty-string concatenation turns DashBoardScreen.uniqueID into text,
				// whatever its type.
				json = userFunction.registerUser(name, email, password, city, state_id1, DashBoardScreen.uniqueID + "");
			} else if (type == FACEBOOK) {
				// The last Facebook argument is always sent empty from this screen.
				json = userFunction.saveFBWlcme(fbname, fbemail, fbid, fbtoken, "");
			} else {
				json = userFunction.saveGmailWlcme(gname, gemail, gid);
			}
			return json.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			try {
				// success is compared as the text "1"; any other value shows the server's
				// error_msg.
				if (json.getString("success").equals("1")) {
					if (type == EMAIL) {
						// Only an email sign-in updates the remember choice that onCreate reads;
						// the other routes leave it as it was.
						session.remember(rememberCheck.isChecked());
					}
					signedIn(json.getJSONObject("user"));
				} else {
					Toast.makeText(getApplicationContext(), json.getString("error_msg"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// A parse or key error is only printed, so the user sees no message and stays on
				// this screen.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opened here and closed in onStop, so the analytics sessions follow the screen's
		// visibility.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The client is let go on stop; the next Google press connects it again.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}
}
