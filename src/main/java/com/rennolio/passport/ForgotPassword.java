/*
 * Takes an email address, checks it is not empty and that a connection exists, then requests a
 * password reset in a background task. The click handler stores the email in a field that the task
 * reads, and the task stores the reply in the json field for onPostExecute. While the request runs
 * a non-cancelable progress dialog blocks the screen. When the reply says success is 1, or reading
 * it throws, the form is hidden and the same confirmation text is shown, so the user sees
 * identical wording either way.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import org.json.JSONObject;

public class ForgotPassword extends Activity {

	ImageButton sendpass;
	LinearLayout layout1;
	EditText emailID;
	/**
	 * Captured on each click, before PassAsync starts, and read by doInBackground.
	 */
	String email;
	TextView text, text1;
	ProgressDialog pd;
	/**
	 * Written on the background thread and read afterwards in onPostExecute.
	 */
	JSONObject json;
	ConnectionDetector cd;

	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pass);

		cd = new ConnectionDetector(getApplicationContext());

		sendpass = (ImageButton) findViewById(R.id.sendpass);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		emailID = (EditText) findViewById(R.id.emailId);
		text = (TextView) findViewById(R.id.text);
		text1 = (TextView) findViewById(R.id.text1);

		sendpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				email = emailID.getText().toString();

				// Only an empty field is rejected; any other text, spaces included, is sent.
				if (email.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please enter a valid email address.",
							Toast.LENGTH_LONG).show();
				}

				else {

					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						new PassAsync().execute();
					}

					else {
						showAlertDialog(
								ForgotPassword.this,
								"No Connection ?",
								"Please make sure that "
										+ "you have a connection to the Internet.",
								false);
					}
				}

			}
		});
	}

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

	private class PassAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot act until onPostExecute dismisses it.
			pd = new ProgressDialog(ForgotPassword.this);
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... strUrl) {

			UserFunctions userFunction = new UserFunctions();
			json = userFunction.forgot_pass(email);
			// Concatenating with "" never yields null: a null reply becomes the text "null", and
			// json.getString then throws, which the catch below handles.
			return json + "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {

				try {
					// getString throws JSONException when the key is missing, sending control to
					// the catch; a success value other than 1 leaves the form visible and only
					// dismisses the dialog.
					if (json.getString("success") != null) {

						String str = json.getString("success");

						if (Integer.parseInt(str) == 1) {

							text1.setVisibility(View.VISIBLE);

							text.setText("If Winery Passport recognizes the email address entered, your password will be reset and sent there.");
							text1.setText("Please check and then sign in again.");
							sendpass.setVisibility(View.GONE);
							layout1.setVisibility(View.GONE);

						}

					}
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					text1.setVisibility(View.VISIBLE);

					text.setText("If Winery Passport recognizes the email address entered, your password will be reset and sent there.");
					text1.setText("Please check and then sign in again.");
					sendpass.setVisibility(View.GONE);
					layout1.setVisibility(View.GONE);
					pd.dismiss();
				}
			}
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Paired with onEndSession in onStop, bracketing each visible period for analytics.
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
