/*
 * Links the user's Facebook and Twitter accounts to their server profile, sending the user id,
 * name, city and state from the launching Intent along with each account's id and tokens. For
 * Facebook, connectToFB opens a publish session whose status callback reaches
 * onSessionStateChange, which fetches the user's id and email and runs SaveFbId. For Twitter,
 * twittAsy gets a request token and starts Twittera for a result. onActivityResult then takes the
 * returned verifier and runs TwitterAccessToken, which exchanges it, saves the tokens in
 * preferences and runs SaveTwId. Each background task starts only after a connectivity check, and
 * an alert dialog is shown when offline.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ConnectSociallyActivity extends Activity {
	TextView home;

	ImageButton fbBtn, twBtn;
	ConnectionDetector cd;
	/**
	 * state goes through Integer.parseInt before each save, so it must hold a decimal number such
	 * as "5".
	 */
	String id, name, city, state, fbtoken, fbid, fbemail, oauthVerifier;
	Session session;
	JSONObject jso, jso2;
	long twid;
	/**
	 * Request token from twittAsy; TwitterAccessToken must pair this same token with the verifier
	 * returned by Twittera.
	 */
	private RequestToken mRequestToken;
	/**
	 * Overwritten from ConnectionDetector before each network step, so it holds only the latest
	 * check.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Request code that marks the Twitter login result in onActivityResult.
	 */
	private final int TWITTER_AUTH = 4;
	/**
	 * Session made by the latest connectToFB call; onSessionStateChange ignores other sessions,
	 * and onActivityResult forwards results to this one.
	 */
	private Session currentSession;

	private SharedPreferences mSharedPreferences;

	static String PREFERENCE_NAME = "twitter_oauth";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * Access token from TwitterAccessToken; it stays null until an exchange succeeds.
	 */
	AccessToken at = null;
	/**
	 * Created by twittAsy and reused by TwitterAccessToken, so the Twitter flow has to start with
	 * twittAsy.
	 */
	private Twitter twitter;
	static User user;
	private Session.StatusCallback sessionStatusCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_socially);
		cd = new ConnectionDetector(getApplicationContext());
		id = getIntent().getStringExtra("userId");
		name = getIntent().getStringExtra("name");
		city = getIntent().getStringExtra("city");
		state = getIntent().getStringExtra("state");

		home = (TextView) findViewById(R.id.home);
		fbBtn = (ImageButton) findViewById(R.id.linear5);
		twBtn = (ImageButton) findViewById(R.id.linear6);

		// The Twitter tokens go into "MyPref", not into PREFERENCE_NAME.
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);

		fbBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Connectivity is checked on each tap, so a connection lost after onCreate is
				// still caught.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					FlurryAgent.logEvent("Sign_In_FB_Connect");
					connectToFB();
				} else {
					showAlertDialog(
							ConnectSociallyActivity.this,
							"No Connection ?",
							"Please make sure that you have a connection to the Internet.",
							false);
				}

			}
		});

		twBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					FlurryAgent.logEvent("Sign_In_TW_Connect");
					new twittAsy().execute();

				} else {
					showAlertDialog(
							ConnectSociallyActivity.this,
							"No Connection ?",
							"Please make sure that you have a connection to the Internet.",
							false);
				}
			}
		});

		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(
						getApplicationContext(),
						com.rennolio.passport.HomeActivity.class);
				dashboard.putExtra("userId", id);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				ConnectSociallyActivity.this.finish();
			}
		});

		// Built in onCreate so that it exists before any tap can reach connectToFB, which
		// registers it on each new session.
		sessionStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
	}

	/**
	 * For the session that connectToFB made, an opened state marks the button connected and
	 * requests the current Graph user asynchronously. The reply fills fbid and fbemail and, when
	 * online, starts SaveFbId. A closed state only shows a toast.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// The token is read before the session check, so a callback from an older session still
		// overwrites fbtoken.
		fbtoken = session.getAccessToken();
		if (session == currentSession) {
			if (state.isOpened()) {
				fbBtn.setImageResource(R.drawable.facebook_connected_selected);
				Request.executeMeRequestAsync(session,
						new GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {
									ConnectSociallyActivity.this.fbid = user
											.getId();
									// The email has no typed getter, so it is read from the raw
									// property map and is null when the key is absent.
									ConnectSociallyActivity.this.fbemail = (String) user
											.asMap().get("email");

									isInternetPresent = cd
											.isConnectingToInternet();
									if (isInternetPresent) {
										new SaveFbId().execute();

									} else {
										showAlertDialog(
												ConnectSociallyActivity.this,
												"No Connection ?",
												"Please make sure that"
														+ "you have a connection to the Internet.",
												false);
									}
								}
							}
						});
			} else if (state.isClosed()) {
				Toast.makeText(getApplicationContext(), "session closed", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook's login activity also returns here, so the session gets the result first to
		// finish its login and fire the status callback.
		if (currentSession != null) {
			currentSession.onActivityResult(this, requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			// Only the Twitter request code is handled below; a Facebook result with RESULT_OK
			// passes through untouched.
			if (data != null && requestCode== TWITTER_AUTH) {
				// The verifier is kept in a field because TwitterAccessToken reads it from there
				// rather than from its parameters.
				oauthVerifier = (String) data.getExtras().get("oauth_verifier");
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					new TwitterAccessToken().execute();

				} else {
					showAlertDialog(
							ConnectSociallyActivity.this,
							"No Connection ?",
							"Please make sure that"
									+ "you have a connection to the Internet.",
							false);
				}

			}
		}
	}

	/**
	 * Shows a dialog whose single CLOSE button has an empty handler, so pressing it only dismisses
	 * the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);

		alertDialog.setMessage(message);

		alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	/**
	 * A fresh session is built on each tap and becomes currentSession, so callbacks from an
	 * earlier session stop passing the identity check.
	 */
	public void connectToFB() {
		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_stream");
		permissions.add("email");
		permissions.add("user_photos");
		permissions.add("publish_actions");
		currentSession = new Session.Builder(this).build();
		currentSession.addCallback(sessionStatusCallback);
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		// SUPPRESS_SSO skips the installed Facebook app and logs in through a web dialog instead.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		openRequest.setPermissions(permissions);
		currentSession.openForPublish(openRequest);
	}

	/**
	 * Sends the profile fields with the Facebook id, email and token to the server through
	 * UserFunctions, off the UI thread.
	 */
	private class SaveFbId extends AsyncTask<String, Void, String> {
		UserFunctions userfunctions;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Saving data to remote server
			userfunctions = new UserFunctions();
			jso2 = userfunctions.saveFBInfo(id, name, city,
					Integer.parseInt(state), fbid, fbemail, fbtoken);
			// The returned string only needs to be non-null; onPostExecute reads the saved reply
			// from jso2.
			return jso2.toString();

		}

		@Override
		protected void onPostExecute(String result) {
			String res = result;
			if (res != null) {
				try {
					// Success is the string "1"; getString throws for a missing key, and that
					// exception is caught below.
					if (jso2.getString("success").equals("1")) {
						Toast.makeText(ConnectSociallyActivity.this,
								"FB detail saved", Toast.LENGTH_SHORT).show();
						session = Session.getActiveSession();
						if (session == null) {
							session = Session
									.openActiveSessionFromCache(ConnectSociallyActivity.this);
						}
						if (session != null) {
							session.isOpened();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Works like SaveFbId but for Twitter: it sends the Twitter id and the access token pair, then
	 * marks the button connected on success.
	 */
	private class SaveTwId extends AsyncTask<String, Void, String> {
		UserFunctions userfunctions;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// Saving data to remote server
			userfunctions = new UserFunctions();
			jso = userfunctions.saveTWInfo(id, name, city,
					Integer.parseInt(state), "" + twid, at.getTokenSecret(),
					at.getToken());
			return jso.toString();

		}

		@Override
		protected void onPostExecute(String result) {
			String res = result;
			if (res != null) {
				try {
					if (jso.getString("success").equals("1")) {
						Toast.makeText(ConnectSociallyActivity.this,
								"TW detail saved", Toast.LENGTH_SHORT).show();
						twBtn.setImageResource(R.drawable.twitter_connected_selected);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Exchanges the request token and verifier for an access token in the background, then on the
	 * UI thread stores the token pair and login flag and starts SaveTwId.
	 */
	class TwitterAccessToken extends AsyncTask<String, Integer, String> {
		String s1;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				Log.i("FOLLOWED------", "followed is being executed");
				// Without a verifier nothing is fetched, and at keeps whatever value it had.
				if (oauthVerifier != null) {

					at = twitter.getOAuthAccessToken(mRequestToken,
							oauthVerifier);
					Long userId = at.getUserId();
					try {
						Log.i("NOW FOLLOWING------", "followed is being executed");
						// If this lookup fails, twid is the access token's own user id, and at is
						// still set, so the tokens are still saved.
						user = twitter.showUser(userId);

						twid = user.getId();
					} catch (Exception e) {
						e.printStackTrace();
						twid = userId;
					}
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return oauthVerifier;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// the access token is missing when the exchange failed
			if (oauthVerifier != null && at != null) {
				Editor e = mSharedPreferences.edit();
				e.putString(PREF_KEY_OAUTH_TOKEN, at.getToken());
				e.putString(PREF_KEY_OAUTH_SECRET, at.getTokenSecret());
				e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
				e.commit(); // save changes
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					new SaveTwId().execute();

				} else {
					showAlertDialog(
							ConnectSociallyActivity.this,
							"No Connection ?",
							"Please make sure that you have a connection to the Internet.",
							false);
				}
				// The button is marked connected even when offline, since the tokens are already
				// stored locally.
				twBtn.setImageResource(R.drawable.twitter_connected_selected);

			}
		}

	}

	/**
	 * Gets a request token for the callback URL and opens Twittera with its authentication URL for
	 * a TWITTER_AUTH result, showing a non-cancelable progress dialog meanwhile.
	 */
	class twittAsy extends AsyncTask<String, Integer, String> {
		ProgressDialog progress;

		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(ConnectSociallyActivity.this);
			progress.setMessage("Loading..");
			progress.show();
			progress.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {

			// A new Twitter instance is made for each attempt and kept in the field, so
			// TwitterAccessToken uses the same consumer setup.
			twitter = new TwitterFactory().getInstance();

			// Cleared first so that onPostExecute can spot a failed fetch by the null.
			mRequestToken = null;
			twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

			String CALLBACK_URL = getResources()
					.getString(R.string.twitter_callback);
			try {
				mRequestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				Log.i("Twitter------", "followed is being executed");
				Intent intent = new Intent(ConnectSociallyActivity.this,
						Twittera.class);
				intent.putExtra("URL", mRequestToken.getAuthenticationURL());
				startActivityForResult(intent, TWITTER_AUTH);
			} catch (TwitterException e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mRequestToken == null) {
				Toast.makeText(ConnectSociallyActivity.this,
						"Network not available", 3000).show();
			}
			progress.dismiss();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry and Urban Airship tracking start here and end in onStop, matching the visible
		// lifetime.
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
