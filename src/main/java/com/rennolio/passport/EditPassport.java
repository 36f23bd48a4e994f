/*
 * Edits the signed-in user's passport profile (name, city, state, password and photo) and two
 * server-side settings: location and friend-request notifications. On create it opens the local
 * DataBaseHelper and, if online, starts UserAsync, which fetches the user record and fills the
 * form and both toggles from the response. Save goes through validateDetails to EditAsyn, which
 * posts the profile through UserFunctions, then starts SendSettingToServer and copies the change
 * into the local database. The photo path runs from the camera or gallery through performCrop to
 * onActivityResult's CROP_PIC case, which starts ImageUploadTask and writes a private copy.
 * Sign-out runs LogOutAsyn, which clears the session, the Twitter preferences, the Facebook
 * session and the Google+ account, then opens the login screen. The tasks share the instance
 * fields jso, json, pd, pd1, loc and ntf, so each reader sees whatever the last writer stored.
 */
package com.rennolio.passport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.urbanairship.UAirship;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPassport extends Activity implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener{
	
	/**
	 * Plain text view that acts as the Save button; its click handler decides between validating
	 * directly and asking about the password change first.
	 */
	TextView save;
	ImageButton wineryBtn, passportBtn, detailsBtn, signOut;
	/**
	 * Segmented tab strip; detailsBtnn is this screen's own segment, and the other three open
	 * sibling screens.
	 */
	Button statsBtn, frndsBtn, wishBtn, detailsBtnn;
	ToggleButton locationBtn, notificationBtn;
	EditText emailTxt, nameTxt, cityTxt, pswdTxt, newpswdTxt;
	TextView stateTxt, text1, text2, text3;
	/**
	 * Local SQLite helper opened in onCreate before any listener can run; it supplies state names
	 * and ids and receives the saved profile after a successful edit.
	 */
	DataBaseHelper db;
	/**
	 * Filled from the "info" array by UserAsync; because it is static, the value stays in the
	 * process after this activity instance is gone.
	 */
	static String is_private; 
	/**
	 * jso holds the latest response from UserAsync or EditAsyn, and json the latest from
	 * LogOutAsyn or SendSettingToServer. Their onPostExecute methods read these fields rather than
	 * their string argument, so the value seen is whatever the last task to write it stored.
	 */
	JSONObject jso, json;
	/**
	 * pd is shared by UserAsync, EditAsyn, ImageAsyn and LogOutAsyn, while pd1 belongs only to
	 * SendSettingToServer. That way the settings post started from EditAsyn.onPostExecute gets its
	 * own dialog and does not replace the one EditAsyn dismisses.
	 */
	ProgressDialog pd, pd1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: camera
	 * capture, gallery pick, then crop.
	 */
	public static final int PICK_FROM_CAMERA = 1;
	public static final int RESULT_LOAD_IMAGE = 2;
	public static final int CROP_PIC = 3;
	/**
	 * photo holds the cropped bitmap from the crop result; it is uploaded, saved privately and
	 * handed to MyPassport on back.
	 */
	Bitmap bitmap, photo;
	/**
	 * Consulted before every network task; each offline case shows the same "No Connection" alert
	 * instead of starting the task.
	 */
	ConnectionDetector cd;
	private static final String PACKAGE = "spine";
	ImageButton addPhoto;
	/**
	 * Most recent custom dialog, either the password prompt or the photo source chooser; onStop
	 * dismisses it.
	 */
	Dialog dialog;
	/**
	 * Content URI for the image to crop: the MediaStore row inserted before a camera capture, or
	 * the URI returned by a gallery pick.
	 */
	Uri mCapturedImageURI;
	/**
	 * Both lists are rebuilt every time the state picker opens, so they always reflect the current
	 * contents of the states table.
	 */
	ArrayList<String> state_list;
	List<GetterSetter> values1;
	/**
	 * photoFile is the timestamped name given to the camera file; ImageAsyn rebuilds the full path
	 * from it.
	 */
	String statename, photoFile;
	/**
	 * Numeric state id matching the displayed state name; EditAsyn recomputes it from the text
	 * before sending.
	 */
	int state_id1;
	ArrayList<HashMap<String, String>> list;
	String[] paths;
	/**
	 * loc and ntf are 1/0 flags sent by SendSettingToServer; UserAsync sets them from the toggles,
	 * and each toggle dialog refreshes both before posting.
	 */
	int loc;
	int ntf;
	SessionManager sessionManager;
	private static final int ACTIVITY_PHOTOS = 0;
	/**
	 * Connected in onStart and disconnected in onStop; signOutFromGplus acts only while it is
	 * connected.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * The "MyPref" preferences file, from which callTwitterLogout removes the three Twitter keys.
	 */
	private SharedPreferences mSharedPreferences;
	
	
	/**
	 * Refreshed right before every network call instead of being trusted from onCreate, since
	 * connectivity can change while the screen is open.
	 */
	Boolean isInternetPresent = false;
	boolean hasPhotos = false;

	
	/**
	 * Profile values parsed from the first "info" element by UserAsync; they are static, so they
	 * persist across instances of this activity in the same process.
	 */
	static String id;
	static String name;
	static String email;
	static String passwd;
	static String fbtoken;
	static String twtoken;
	static String register_date;
	static String city;
	static String state_id;
	static String is_certified;
	static String certified_date;
	static String passport_photo;
	static String fb_sync;
	static String tw_sync;
	static String fb_id;
	static String tw_id;
	static String source;
	static String tw_secret;
	static String fb_email;
	static String logged_in;
	
	/**
	 * Parsed from the first element of the "setting" array; location_on and notifications_on drive
	 * the toggles.
	 */
	static String setting_id;
	static String location_on;
	static String notifications_on;
	static String sound_on;
	
	/**
	 * Parsed from the "data" object of the user-info response.
	 */
	static String statyear;
	static String stat30day;
	static String statalltime;
	
	/**
	 * Sent with every settings update; nothing here reassigns them, so each post carries setting 1
	 * and sound 0 whatever the server returned.
	 */
	int setting = 1, snd = 0;
	
	/**
	 * Preference keys that callTwitterLogout removes on sign-out.
	 */
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	private int photo_count = 0;
	    /**
	     * Setup runs in a fixed order: Google client, preferences, session and connectivity
	     * helpers, tab styling, database, views, profile load, then listeners. The database has to
	     * be open before UserAsync finishes, because its onPostExecute calls db.getStateName.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.edit_passport);
	        
	        // Requests the Plus API with the login scope; the client only connects in onStart, so
	        // it is never connected during onCreate.
	        mGoogleApiClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(Plus.API, null)
	        .addScope(Plus.SCOPE_PLUS_LOGIN)
	        .build();
	        
	        mSharedPreferences = getApplicationContext().getSharedPreferences(
			"MyPref", Context.MODE_PRIVATE);
	        sessionManager = new SessionManager(getApplicationContext());
	        
	        cd = new ConnectionDetector(getApplicationContext());

	        detailsBtnn = (Button) findViewById(R.id.details_button);
		      statsBtn = (Button) findViewById(R.id.stats_button);
		      frndsBtn = (Button) findViewById(R.id.friends_button);
		      wishBtn = (Button) findViewById(R.id.wish_button);	  
		      
		      // Draws the tab strip with Details selected: the left segment uses its "_on"
		      // drawable with white text and the rest use plain drawables with black text.
		      detailsBtnn.setBackgroundResource(R.drawable.segment_button_left_on);
		      detailsBtnn.setTextColor(Color.WHITE);
		      statsBtn.setBackgroundResource(R.drawable.segment_button_center);
			  statsBtn.setTextColor(Color.BLACK);
			  frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
			  frndsBtn.setTextColor(Color.BLACK);
			  wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		      wishBtn.setTextColor(Color.BLACK);
		        
	        db = new DataBaseHelper(this);
			 try {
				 // A failed copy or creation of the database becomes an Error, which ends the
				 // activity, while an SQLException from opening is rethrown unchanged.
				 db.createDataBase();
			 } catch (IOException ioe) {
				 throw new Error("Unable to create database");
			 }
			
			 try {
				 db.openDataBase();
			 }catch(SQLException sqle){
				 throw sqle;
			 }
	        
	        emailTxt = (EditText) findViewById(R.id.editText1);
		    nameTxt = (EditText) findViewById(R.id.editText2);
		    cityTxt = (EditText) findViewById(R.id.editText3);
		    stateTxt = (TextView) findViewById(R.id.editText4);
		    pswdTxt = (EditText) findViewById(R.id.editText5);
		    newpswdTxt = (EditText) findViewById(R.id.editText6);
		    addPhoto = (ImageButton) findViewById(R.id.addPhoto);
		    signOut = (ImageButton) findViewById(R.id.signOut);
		    save = (TextView) findViewById(R.id.saveBtn);
		    
		    locationBtn = (ToggleButton) findViewById(R.id.toggleBtn1);
			notificationBtn = (ToggleButton) findViewById(R.id.toggleBtn2);
		    
			// The profile is loaded only when online; offline, the form stays as laid out and an
			// alert explains why.
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) {

				new UserAsync().execute();

			} else {
				showAlertDialog(EditPassport.this, "No Connection ?",
						"Please make sure that " + "you have a connection to the Internet.", false);
			}
	        
			// Each tab handler restyles all four segments so only the tapped one is highlighted.
			// The Details tab only restyles, while the other three also start their screen without
			// finishing this one.
			detailsBtnn.setOnClickListener(new View.OnClickListener() {
		    		 public void onClick(View v) {
		    			 detailsBtnn.setBackgroundResource(R.drawable.segment_button_left_on);
		 		    	 detailsBtnn.setTextColor(Color.WHITE);
		    			 statsBtn.setBackgroundResource(R.drawable.segment_button_center);
		    		     statsBtn.setTextColor(Color.BLACK);
		    			 frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
		    			 frndsBtn.setTextColor(Color.BLACK);
		    			 wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		    			 wishBtn.setTextColor(Color.BLACK);
		    	        }
		    	    });
		      
		    	statsBtn.setOnClickListener(new View.OnClickListener() {
		    		 public void onClick(View v) {
		    			 detailsBtnn.setBackgroundResource(R.drawable.segment_button_left);
		 		    	 detailsBtnn.setTextColor(Color.BLACK);
		    			 statsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		    		     statsBtn.setTextColor(Color.WHITE);
		    			 frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
		    			 frndsBtn.setTextColor(Color.BLACK);
		    			 wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		    			 wishBtn.setTextColor(Color.BLACK);
		    			 Intent intent = new Intent(EditPassport.this, WineryVisits.class);
		 				 startActivity(intent); 
		    	        }
		    	    });
		    	
		    	frndsBtn.setOnClickListener(new View.OnClickListener() {
		    		 public void onClick(View v) {
		    			 detailsBtnn.setBackgroundResource(R.drawable.segment_button_left);
		 		    	 detailsBtnn.setTextColor(Color.BLACK);
		    			 statsBtn.setBackgroundResource(R.drawable.segment_button_center);
		    		     statsBtn.setTextColor(Color.BLACK);
		    			 frndsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		    			 frndsBtn.setTextColor(Color.WHITE);
		    			 wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		    			 wishBtn.setTextColor(Color.BLACK);
		    			 Intent intent = new Intent(EditPassport.this, MyPassport_friends.class);
		 				 startActivity(intent); 
		    	        }
		    	    });
		    	
		    	wishBtn.setOnClickListener(new View.OnClickListener() {
		    		 public void onClick(View v) {
		    			 detailsBtnn.setBackgroundResource(R.drawable.segment_button_left);
		 		    	 detailsBtnn.setTextColor(Color.BLACK);
		    			 statsBtn.setBackgroundResource(R.drawable.segment_button_center);
		    		     statsBtn.setTextColor(Color.BLACK);
		    			 frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
		    			 frndsBtn.setTextColor(Color.BLACK);
		    			 wishBtn.setBackgroundResource(R.drawable.segment_button_right_on);
		    			 wishBtn.setTextColor(Color.WHITE);
		    			 Intent intent = new Intent(EditPassport.this, WishList.class);
		 				 startActivity(intent); 
		    	        }
		    	    });
		    	
			    wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
			    passportBtn = (ImageButton) findViewById(R.id.secondBtn);
				detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);
			
				
				
				// When onClick runs, the toggle has already flipped, so isChecked returns the
				// state the user is asking for. Confirming sets loc to match, reads the
				// notification toggle into ntf so both flags go out together, and posts them at
				// once. Cancelling flips the toggle back to its previous state.
				locationBtn.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View arg0) 
				{
				if(locationBtn.isChecked())
				{
				// Turning location on: Yes records loc = 1; No unchecks the toggle again.
				new AlertDialog.Builder(EditPassport.this)
				.setTitle("")
				.setMessage("You will be able to see wineries nearby once you hit Save.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				loc = 1;
				
				Boolean value = notificationBtn.isChecked();;
				if(value==true)
				{
					ntf = 1;
				}
				else
				{
					ntf = 0;
				}
				
				
				isInternetPresent = cd.isConnectingToInternet();

				if (isInternetPresent) {

					new SendSettingToServer().execute();

				} else {
					showAlertDialog(EditPassport.this, "No Connection ?",
							"Please make sure that " + "you have a connection to the Internet.", false);
				}

				}})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
				{ 
				public void onClick(DialogInterface dialog, int which) {  
				
				dialog.dismiss();
				locationBtn.setChecked(false);
				
				}})
				.show();
				}
				else
				{
				// Turning location off: Yes records loc = 0; No re-checks the toggle.
				new AlertDialog.Builder(EditPassport.this)
				.setTitle("")
				.setMessage("You will no longer be able to see wineries nearby once you hit Save.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				loc = 0;
				
				Boolean value = notificationBtn.isChecked();;
				if(value==true)
				{
					ntf = 1;
				}
				else
				{
					ntf = 0;
				}
				
				isInternetPresent = cd.isConnectingToInternet();

				if (isInternetPresent) {

					new SendSettingToServer().execute();

				} else {
					showAlertDialog(EditPassport.this, "No Connection ?",
							"Please make sure that " + "you have a connection to the Internet.", false);
				}
			
				}})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
				{ 
				public void onClick(DialogInterface dialog, int which) {  
				
				dialog.dismiss();
				locationBtn.setChecked(true);
				
				}})
				.show();
				}

				}
				});
				
				// Mirrors the location handler. ntf comes from the user's choice and loc is read
				// from the location toggle, so the server always receives both current flags
				// together.
				notificationBtn.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View arg0) 
				{
				if(notificationBtn.isChecked())
				{
				// Enabling notifications: Yes records ntf = 1; No unchecks the toggle.
				new AlertDialog.Builder(EditPassport.this)
				.setTitle("")
				.setMessage("You will receive friend request notifications once you hit Save.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					ntf = 1;
					
					Boolean value = locationBtn.isChecked();
					if(value==true)
					{
						loc = 1;
					}
					else
					{
						loc = 0;
					}
					
					isInternetPresent = cd.isConnectingToInternet();

					if (isInternetPresent) {

						new SendSettingToServer().execute();

					} else {
						showAlertDialog(EditPassport.this, "No Connection ?",
								"Please make sure that " + "you have a connection to the Internet.", false);
					}

				}})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						notificationBtn.setChecked(false);
					}
				})
				.show();
				}
				else
				{
				// Disabling notifications: Yes records ntf = 0; No re-checks the toggle.
				new AlertDialog.Builder(EditPassport.this)
				.setTitle("")
				.setMessage("Friend request notifications will be turned off once you hit Save.")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						ntf = 0;
						
						Boolean value = locationBtn.isChecked();
						if(value==true)
						{
							loc = 1;
						}
						else
						{
							loc = 0;
						}

						isInternetPresent = cd.isConnectingToInternet();

						if (isInternetPresent) {

							new SendSettingToServer().execute();

						} else {
							showAlertDialog(EditPassport.this, "No Connection ?",
									"Please make sure that " + "you have a connection to the Internet.", false);
						}
					
					}})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
				{ 
				public void onClick(DialogInterface dialog, int which) {  
				
				dialog.dismiss();
				notificationBtn.setChecked(true);
				
				}})
				.show();
				
				}
				}
				});

				// Bottom navigation clears any copies above the target in the back stack, then
				// finishes this screen, so back does not return here.
				wineryBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent dashboard = new Intent(getApplicationContext(),
								HomeActivity.class);
						dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboard);
						finish();
					}
				});

				detailsBtn.setOnClickListener(new View.OnClickListener() {
				
					public void onClick(View v) {
						Intent dashboard = new Intent(getApplicationContext(),
								DetailsActivity.class);
						dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboard);
						finish();
					}
				});

				// Sign-out asks for confirmation, and only when online starts LogOutAsyn, which
				// does the actual clearing.
				signOut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(EditPassport.this)
						 .setTitle("Winery Passport")
						 .setMessage("Would like to sign out of Winery Passport?")
						 .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
						 {
							  @Override
							  public void onClick(DialogInterface dialog, int which) {

								  dialog.dismiss();
								  
								  isInternetPresent = cd.isConnectingToInternet();

									if (isInternetPresent) {

										new LogOutAsyn().execute();

									} else {
										showAlertDialog(EditPassport.this, "No Connection ?",
												"Please make sure that " + "you have a connection to the Internet.", false);
									}
								  
							  }
						 })
						 .setNegativeButton("No", new DialogInterface.OnClickListener() 
						 {
							  @Override
							  public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							  }
						 })
						 .show();
						
					}
				});

				// The state field is a tap target, not an editor: it hides the keyboard, then
				// lists every state whose getSActive() is not 2, sorted alphabetically. A pick
				// stores the name and its id from getStateId, fills the field, and moves focus to
				// the password field with the keyboard forced open.
				stateTxt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(stateTxt.getWindowToken(), 0);
						
						 state_list = new ArrayList<String>();

						 values1 = db.getAllStates();

						  // ids is never filled; its length only serves as the loop bound over
						  // values1.
						  String[] ids = new String[values1.size()];
						  for(int m=0; m<ids.length;m++){
						  
						  if(values1.get(m).getSActive()!=2){
						   state_list.add(values1.get(m).getSName());
						  }
						  
						  
						 }
						  Collections.sort(state_list);
						  final ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditPassport.this,   android.R.layout.simple_dropdown_item_1line, state_list);
						  
						  
						 AlertDialog.Builder builder = new AlertDialog.Builder(EditPassport.this);
						 builder.setTitle("State List");
						 builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int position) {


						  statename = adapter.getItem(position);

						  state_id1 = db.getStateId(statename);
							
						  stateTxt.setText(statename);
						  stateTxt.clearFocus();
						  pswdTxt.requestFocus();

						  InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						  inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

						 
						 
						 
						 }
						 });

						 AlertDialog alert = builder.create();
						 alert.show();
						
					}
				});
				
				// Pressing Next in the city field opens the same state picker. It returns false,
				// so the keyboard's default handling of the action also runs.
				cityTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            if (actionId == EditorInfo.IME_ACTION_NEXT) {
			            	
			            	InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(stateTxt.getWindowToken(), 0);
								
							state_list = new ArrayList<String>();

							values1 = db.getAllStates();

							  String[] ids = new String[values1.size()];
							  for(int m=0; m<ids.length;m++){
							  
							  if(values1.get(m).getSActive()!=2){
							   state_list.add(values1.get(m).getSName());
							  }
							  
							  
							 }
							  Collections.sort(state_list);
							  final ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditPassport.this,   android.R.layout.simple_dropdown_item_1line, state_list);
							 
							  
							 AlertDialog.Builder builder = new AlertDialog.Builder(EditPassport.this);
							 builder.setTitle("State List");
							 builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int position) {


							  statename = adapter.getItem(position);

							  state_id1 = db.getStateId(statename);
								
							  stateTxt.setText(statename);
							  stateTxt.clearFocus();
							  pswdTxt.requestFocus();

							  InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							  inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
							 
							 }
							 });

							 AlertDialog alert = builder.create();
							 alert.show();
							 
							 
			            	
			                
			            }
			            return false;
			        }
			    });
					
				// With both password fields empty, the profile is validated directly. Equal
				// non-empty passwords open a confirmation dialog, and unequal ones show a toast
				// and clear both fields.
				save.setOnClickListener(new View.OnClickListener() 
				 {
				  public void onClick(View v) 
				  {
				   if(pswdTxt.getText().toString().equals("") && newpswdTxt.getText().toString().equals(""))
				   {
					   validateDetails();
				   }
				   else
				   {
				   if(pswdTxt.getText().toString().equals(newpswdTxt.getText().toString()))
				   {
					   // The password dialog reuses the ids takePhoto, galleryPic and cancel: the
					   // first option validates and saves, the second clears the password fields,
					   // and the third just closes.
					   dialog = new Dialog(EditPassport.this);                                             
				       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				       dialog.setContentView(R.layout.pswd_dialog);
 
				       text1 = (TextView) dialog.findViewById(R.id.takePhoto);
				       text2 = (TextView) dialog.findViewById(R.id.galleryPic);
				       text3 = (TextView) dialog.findViewById(R.id.cancel);
		          
		               WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		               params.gravity = Gravity.CENTER;

		               dialog.getWindow().setAttributes(params);
		          
		               dialog.show();
		          
		               text1.setOnClickListener(new View.OnClickListener() 
		               {
		            	   public void onClick(View arg0)
		            	   {	   
		            		   validateDetails();	 
		      			       dialog.dismiss();
		            	   } 
		               } );
		          
		               text2.setOnClickListener(new View.OnClickListener() 
		               {
		            	   public void onClick(View v)
		            	   { 
		            		  pswdTxt.setText("");
		      			      newpswdTxt.setText("");
		            		   
		            		  dialog.dismiss();	   
		            	   } 
		               } );
		                  
		               text3.setOnClickListener(new View.OnClickListener() 
		               {
		            	   @Override
		            	   public void onClick(View v) 
		            	   {
		            		   dialog.dismiss();
		            	   }
		            	         
		               } );
		             
							   
				   }
				   else
				   {
					   Toast.makeText(EditPassport.this, "Passwords do not match. Please try again.", Toast.LENGTH_LONG).show();
					   pswdTxt.setText("");
					   newpswdTxt.setText("");
				   }
				   
				  } 
				   

					}
				});
				
				// Opens a chooser for the photo source: camera, gallery or cancel.
				addPhoto.setOnClickListener(new View.OnClickListener()
				{
				
				@Override
				public void onClick(View arg0) 
				{
					 dialog = new Dialog(EditPassport.this);                                             
				     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				     dialog.setContentView(R.layout.image_dialog);

				     text1 = (TextView) dialog.findViewById(R.id.takePhoto);
				     text2 = (TextView) dialog.findViewById(R.id.galleryPic);
				     text3 = (TextView) dialog.findViewById(R.id.cancel);
		          
		             WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		             params.gravity = Gravity.CENTER;

		             dialog.getWindow().setAttributes(params);
		          
		             dialog.show();
		          
		             text1.setOnClickListener(new View.OnClickListener() 
		             {
		            	 public void onClick(View v)
		            	 {	   
		      			   // Camera images go into a SpineAttachments folder under the public
		      			   // Pictures directory; if the folder is missing and cannot be created,
		      			   // the capture is refused with a toast.
		      			   final File tmpDir = getDir();   
		            	   if (!tmpDir.exists()&&!tmpDir.mkdirs()){
		    	                Log.d("Photo Take","Can't create directory to save image.");
		    	                Toast.makeText(EditPassport.this, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
		    	            }
		            	   else{
		            		   
		            		   SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		            		   String formattedDate = df.format(new Date());
		            		   
		            		   // The name is a yyyyMMddHHmmss timestamp, then "_User", the user id
		            		   // and "_Image.png"; for user id 42 it ends in "_User42_Image.png".
		            		   photoFile = formattedDate + "_User"+HomeActivity.id +"_Image.png";
		            		   String filename = tmpDir.getPath() + File.separator ;
		            		            		   
		            		   File newFile = new File(filename, photoFile);
		            		    // A MediaStore row is inserted first, with "_data" pointing at the
		            		    // target file, so the camera app writes its output to that URI.
		            		    // The bucket id is the hash of the lowercased folder path. SIZE is
		            		    // 0 because File.length returns 0 for a file that does not exist
		            		    // yet.
		            		    ContentValues values = new ContentValues();
		                        values.put(MediaStore.Images.Media.TITLE, photoFile);
		                        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile);
		                        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		                        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		                        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		                        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		                        File parent = newFile.getParentFile();
		                        String path = parent.toString().toLowerCase();
		                        String name = parent.getName().toLowerCase();
		                        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
		                        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
		                        values.put(MediaStore.Images.ImageColumns.SIZE, newFile.length());
		                        values.put("_data", newFile.getAbsolutePath());
		                        
		            		 
		            		mCapturedImageURI = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		             		// The URI from the insert is passed as EXTRA_OUTPUT, and the result
		             		// arrives under PICK_FROM_CAMERA.
		             		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		             		i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		          			startActivityForResult(i, PICK_FROM_CAMERA);
		            	   }
		            	 } 
		             } );
		          
		             text2.setOnClickListener(new View.OnClickListener() 
		             {
		            	 public void onClick(View v)
		            	 { 
		      				// Gallery pick through a chooser; the chosen URI arrives in
		      				// onActivityResult under RESULT_LOAD_IMAGE.
		      				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    				intent.setType("image/*");
		    				startActivityForResult(Intent.createChooser(intent, "Complete action using"), RESULT_LOAD_IMAGE);  
		            	 } 
		             } );
		                  
		             text3.setOnClickListener(new View.OnClickListener() 
		             {
		            	    public void onClick(View arg0) {
		      			        dialog.dismiss();
		      			    } 
		             } );
		             
				}
				});
				
								
	    }
	    
	   /**
	    * Checks run in this order: name longer than 4 characters, city longer than 4, email
	    * accepted by emailValidator, state text longer than 3. The first failure shows a toast and
	    * clears only that field. For example, a 4-letter name such as "Anna" fails, while the
	    * state "Ohio" passes. Once all pass, the same password rule as the Save handler applies
	    * before EditAsyn starts.
	    */
	   public void validateDetails()
	   {
		   if(nameTxt.getText().toString().length()>4)
		   {
			   if(cityTxt.getText().toString().length()>4)
			   {
				   if(emailValidator(emailTxt.getText().toString()))
				   {
					   if(stateTxt.getText().toString().length()>3)
					   {
						   // Empty passwords mean a profile-only update; EditAsyn then sends the
						   // request variant without a password.
						   if(pswdTxt.getText().toString().equals("") && newpswdTxt.getText().toString().equals(""))
						   {
							   isInternetPresent = cd.isConnectingToInternet();

							   if (isInternetPresent) {

						    	new EditAsyn().execute();

							   } else {
								   showAlertDialog(EditPassport.this, "No Connection ?",
									"Please make sure that " + "you have a connection to the Internet.", false);
							   }
						   }
						   else
						   {
							   if(pswdTxt.getText().toString().equals(newpswdTxt.getText().toString()))
							   {
								   isInternetPresent = cd.isConnectingToInternet();

								   if (isInternetPresent) {

							    	new EditAsyn().execute();

								   } else {
									   showAlertDialog(EditPassport.this, "No Connection ?",
										"Please make sure that " + "you have a connection to the Internet.", false);
								   }						   
							   }
							   else
							   {
								   Toast.makeText(EditPassport.this, "Passwords do not match. Please try again.", Toast.LENGTH_LONG).show();
								   pswdTxt.setText("");
								   newpswdTxt.setText("");
							   }	   
						   }
						   
					   }
					   else
					   {
						   Toast.makeText(EditPassport.this, "State is incorrect. Please try again.", Toast.LENGTH_LONG).show();
						   stateTxt.setText("");
					   }
				   }
				   else
				   {
					   Toast.makeText(EditPassport.this, "Email is formatted incorrectly. Please try again.", Toast.LENGTH_LONG).show();
					   emailTxt.setText("");
				   }
			   }
			   else
			   {
				   Toast.makeText(EditPassport.this, "City is incorrect. Please try again.", Toast.LENGTH_LONG).show();
				   cityTxt.setText("");
			   }
		   }
		   else
		   {
			   Toast.makeText(EditPassport.this, "Full Name should be at least 8 characters. Please try again.", Toast.LENGTH_LONG).show();
			   nameTxt.setText("");
		   }
	   }
	   
	   public boolean emailValidator(String email)
		{
		    Pattern pattern;
		    Matcher matcher;
		    final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		    // The pattern is compiled again on every call.
		    pattern = Pattern.compile(EMAIL_PATTERN);
		    matcher = pattern.matcher(email);
		    return matcher.matches();
		}
		
		/**
		 * Writes the bitmap as PNG into app-private storage under "<id>_User<id>_Image.png", so
		 * user 42 gets "42_User42_Image.png". MODE_PRIVATE replaces an earlier file of the same
		 * name. The finally block closes the stream even if compress throws, and any exception is
		 * logged and turns into a false return.
		 */
		@SuppressWarnings("deprecation")
		public boolean saveImageToInternalStorage(Bitmap image, Context context) {
			boolean fl = true;
			try {
				String iname=HomeActivity.id+"_User"+HomeActivity.id+"_Image.png";
				FileOutputStream fos = context.openFileOutput(iname, Context.MODE_PRIVATE);
				try {
					image.compress(CompressFormat.PNG, 100, fos);
				} finally {
					fos.close();
				}
				return fl; } catch (Exception e) { Log.e("saveToInternalStorage()", "" + e.getMessage()); return false;
			}
		}
		
		/**
		 * Asks the package manager whether any activity handles the crop action for images; with
		 * none, it shows a toast and returns without starting anything.
		 */
		private void performCrop(){
		    try {

			    Intent cropIntent = new Intent("com.android.camera.action.CROP");
			    cropIntent.setType("image/*");
			             
			    List<ResolveInfo> list = getPackageManager().queryIntentActivities( cropIntent, 0 );
			                     
			    int size = list.size();
			                     
			    if (size == 0) {
			                             
			        Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			                             
			        return;
			    } else {
			        // mCapturedImageURI must already be set by the camera or gallery branch of
			        // onActivityResult before this runs.
			        cropIntent.setData(mCapturedImageURI);
			                         
			        cropIntent.putExtra("scale", "true");
			        // Requests a 256x256 result returned inline as a bitmap extra named "data",
			        // which the CROP_PIC branch of onActivityResult reads.
			        cropIntent.putExtra("outputX", 256); //output dimensions
			        cropIntent.putExtra("outputY", 256);
			        cropIntent.putExtra("return-data", true); //pass back a bitmap
			                         
			        startActivityForResult(cropIntent, CROP_PIC);
			    }
			} catch (ActivityNotFoundException anfe) {
			    //display an error message
			    String errorMessage = "This device doesn't support the crop action!";
			    // Covers the case where a matching activity was found but could not be started.
			    Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
			    toast.show();
			}

		}
		
	   /**
	    * Results other than RESULT_OK are ignored, so cancelling the camera, picker or cropper
	    * leaves the state as it was.
	    */
	   @Override
       protected void onActivityResult(int requestCode, int resultCode, final Intent data)
       {
           super.onActivityResult(requestCode, resultCode, data);        

           if(resultCode == RESULT_OK)
           {
               switch(requestCode)
               {
               case PICK_FROM_CAMERA:
            
                   // The camera branch relies on the URI stored before the capture, because the
                   // camera result carries no data of its own here.
                   if (mCapturedImageURI != null) {
                       try {
                           performCrop();
                           
                       } catch(Exception e){
                           e.printStackTrace();
                       }
                   } else {
                       Toast.makeText(this, "Error getting Image", Toast.LENGTH_SHORT).show();
                   }
                   break;
               case RESULT_LOAD_IMAGE:
            
           	       // The gallery branch takes the picked URI from the result intent and stores it
           	       // for performCrop.
           	       mCapturedImageURI = data.getData();
           	       System.out.println("Content Path : " +mCapturedImageURI);
                        
                   if (mCapturedImageURI != null) {
                       performCrop();
                       
                   } else {
                       Toast.makeText(this, "Error getting Image", Toast.LENGTH_SHORT).show();
                   }
                   break;   
               case CROP_PIC:
            	   
            	   // The crop branch reads the returned bitmap. It starts the upload only when
            	   // online, yet always writes the private copy.
            	   Bundle extras = data.getExtras();
            	   photo = extras.getParcelable("data");
            	      
            	   isInternetPresent = cd.isConnectingToInternet();

					if (isInternetPresent) {
			
					new ImageUploadTask().execute();
			
					} else {
						showAlertDialog(EditPassport.this, "No Connection ?",
								"Please make sure that " + "you have a connection to the Internet.", false);
					}

            	   saveImageToInternalStorage(photo, getApplicationContext());
					
				   // This toast appears as soon as the upload starts, before any reply;
				   // ImageUploadTask shows its own toast when the server answers.
				   Toast.makeText(getApplicationContext(), "Photo Uploaded", Toast.LENGTH_LONG).show();
            	   
            	   break;
           	  
                       
               }
           }

       }
		
		
		/**
		 * Decodes the file at full size, or returns null when the path does not exist.
		 */
		public Bitmap getBitmap(String path) {
		    Bitmap myBitmap = null;
		    
		    File imgFile = new  File(path);
		    if(imgFile.exists()){

		    	myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		        

		    }
		    
		    return myBitmap;
		}
		
		/**
		 * Resolves a content URI to a file path through the DATA column; a null URI gives "".
		 */
		public String getPath(Uri photoUri) {
	        String filePath = "";
	        if (photoUri != null) {
	            String[] filePathColumn = { MediaColumns.DATA };
	            Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
	            cursor.moveToFirst();
	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            filePath = cursor.getString(columnIndex);
	            cursor.close();
	        }
	        return filePath;
	    }
	    
	    /**
	     * Same folder the camera branch writes to and ImageAsyn reads from; the caller creates it
	     * if it is missing.
	     */
	    private File getDir() {
	        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	          return new File(sdDir, "SpineAttachments");
	    }
        /**
         * Decodes the whole stream, then scales to the bitmap's own width and height, so the
         * result has the original dimensions.
         */
        public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
            
	        ContentResolver cr = getContentResolver();
	        
	        InputStream input = cr.openInputStream(uri);
	    
	        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
	       
	    Bitmap bm = BitmapFactory.decodeStream(input, null, btmapOptions);
	    bm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
	    
	    return bm;
	       
	    }
	    /**
	     * Rounds the ratio down to a power of two, with 1 as the floor: 5.7 floors to 5 and
	     * highestOneBit gives 4, while 0.5 floors to 0 and returns 1.
	     */
	    private static int getPowerOfTwoForSampleRatio(double ratio){
	        int k = Integer.highestOneBit((int)Math.floor(ratio));
	        if(k==0) return 1;
	        else return k;
       }
       
		
		@SuppressWarnings("deprecation")
		public void showAlertDialog(Context context, String title, String message,
				Boolean status) {
			// A one-button alert; CLOSE just returns, and the dialog dismisses itself.
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			// Setting Dialog Title
			alertDialog.setTitle(title);

			// Setting Dialog Message
			alertDialog.setMessage(message);

			

			// Setting OK Button
			alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});

			// Showing Alert Message
			alertDialog.show();
		}
		
		/**
		 * Opens the active Facebook session, then clears its token and unsets it so the next
		 * launch starts signed out.
		 */
		public static void callFacebookLogout(Activity context) { 
		     Session session = Session.openActiveSession(context, true, null);

		     if (session != null) {

		      session.closeAndClearTokenInformation();
		      Session.setActiveSession(null);
		     }

		}
		
	@SuppressLint("NewApi")
 	private void signOutFromGplus() {
 		// clearDefaultAccount needs a connected client, so nothing happens when the client is not
 		// connected. The disconnect and reconnect that follow start a fresh connection.
 		if (mGoogleApiClient.isConnected()) {
 			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
 			mGoogleApiClient.disconnect();
 			mGoogleApiClient.connect();
 		}
 	}
		
	/**
	 * Removes the stored Twitter token, secret and login flag; commit writes them synchronously
	 * before the login screen opens.
	 */
	private void callTwitterLogout(Activity context) {
		 SharedPreferences.Editor ed = mSharedPreferences.edit();
		 ed.remove(PREF_KEY_OAUTH_TOKEN);
		 ed.remove(PREF_KEY_OAUTH_SECRET);
		 ed.remove(PREF_KEY_TWITTER_LOGIN);
		 ed.commit();
		}
		
	    @Override
	    public void onBackPressed() {
	        // super finishes this screen. The new MyPassport intent carries the cropped photo,
	        // which is null if no crop finished during this visit.
	        super.onBackPressed();
	        
	    	Intent intentBack = new Intent(EditPassport.this, MyPassport.class);
	    	intentBack.putExtra("image", photo);	                
			startActivity(intentBack);
	    }
	    
		/**
		 * The Google client and both analytics sessions are opened here and closed in onStop,
		 * keeping their lifetime to the visible period.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			mGoogleApiClient.connect();
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			UAirship.shared().getAnalytics().activityStarted(this);
		}

		@Override
		protected void onStop() {
			super.onStop();
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
			FlurryAgent.onEndSession(this);
			// Dismisses any open custom dialog, so it is not left attached to a window that is
			// stopping.
			if (dialog != null) {
				dialog.dismiss();
			}

			UAirship.shared().getAnalytics().activityStopped(this);
		}
		
		@Override
		public void onConnected(Bundle arg0) {

		}

		@Override
		public void onConnectionSuspended(int arg0) {

			// A suspended Google connection is retried right away.
			mGoogleApiClient.connect();
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// Only errors without a resolution show Play services' error dialog; resolvable
			// failures are not acted on here.
			if (!result.hasResolution()) {
				// Show a localized error dialog.
				GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
				this, 0).show();
			}
		}

	/**
	 * Uploads the cropped bitmap as a multipart POST and reports the server's verdict in a toast.
	 */
	class ImageUploadTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... unsued) {
			String sResponse = null; 
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost("http://uploads.example/mobile/winerypassport/upload.php");

				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The bytes are JPEG-encoded at quality 100, while the part's file name follows
				// the "<id>_User<id>_Image.png" form.
				photo.compress(CompressFormat.JPEG, 100, bos);  
				byte[] data = bos.toByteArray();
				ByteArrayBody bab = new ByteArrayBody(data, HomeActivity.id +"_User"+ HomeActivity.id +"_Image.png");
					                                                    
				// Form fields: fl is the image, uid the user id, wid fixed at "1" and tp fixed at
				// "passport".
				entity.addPart("fl", bab);
				entity.addPart("uid", new StringBody(HomeActivity.id));
				entity.addPart("wid", new StringBody("1"));
				entity.addPart("tp", new StringBody("passport"));
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				BufferedReader reader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

				// Only the first line of the reply is kept and parsed as JSON in onPostExecute.
				sResponse = reader.readLine();
    		} catch (Exception e) {
				// Toasts must be shown on the UI thread
				final String message = e.getMessage();
				// doInBackground runs off the UI thread, so the toast is posted to it. sResponse
				// stays null, and onPostExecute then does nothing.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				});
    			Log.e(e.getClass().getName(), e.getMessage(), e);
    		}
			return sResponse;
		}

		@Override
		protected void onProgressUpdate(Void... unsued) {

		}

		protected void onPostExecute(String sResponse) {
			
			
			if(sResponse!=null){
			try {

				JSONObject json = new JSONObject(sResponse);
				// A success of 0 means rejected and any other integer means accepted; a missing or
				// non-integer key throws and shows the exception text.
				int success= json.getInt("success");
				if(success ==0){
					
					Toast.makeText(getApplicationContext(), "Not Uploaded", Toast.LENGTH_LONG).show();
					
				}else{
					Toast.makeText(getApplicationContext(), "Photo uploaded successfully", Toast.LENGTH_SHORT).show();
				}
				} catch (Exception e) {

					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					Log.e(e.getClass().getName(), e.getMessage(), e);

				}

			}
		}
	}
			
	    /**
	     * Sends the edited profile, then on success posts the settings and updates the local user
	     * row.
	     */
	    private class EditAsyn extends AsyncTask<String, Void, String> {

    		@Override
    		protected void onPreExecute() {
    			pd = new ProgressDialog(EditPassport.this);
    			pd.setMessage("Updating Profile..");
    			pd.setCancelable(false);
    			pd.setIndeterminate(true);
    			pd.show();
    		}

    		@Override
    		protected String doInBackground(String... arg0) {
    			
    			UserFunctions userfunctions = new UserFunctions();
    			// The state id is recomputed from the displayed name, so a picker choice and a
    			// name loaded by UserAsync are treated alike.
    			String statename = stateTxt.getText().toString();
      		  	state_id1 = db.getStateId(statename);
      		  	// An empty password selects edit_Info, which carries no password; otherwise
      		  	// edit_Info1 sends the new password as well.
      		  	if(pswdTxt.getText().toString().equals(""))
				{
      		  		jso = userfunctions.edit_Info(HomeActivity.id, nameTxt.getText().toString(), cityTxt.getText().toString(), state_id1);
					
				}
				else
				{
					jso = userfunctions.edit_Info1(HomeActivity.id, nameTxt.getText().toString(), pswdTxt.getText().toString(), cityTxt.getText().toString(), state_id1);
				}
      		  	return jso.toString();
    		}

    		protected void onPostExecute(String result1) {

    			try {
    				
    				String res = result1;
    				if(res!=null){
     	    	      	
    	    	      	// Only a success of "1" continues. Any other value skips the settings post
    	    	      	// and the local update, but still clears the password fields and dismisses
    	    	      	// the dialog.
    	    	      	if (jso.getString("success" )!=null) {  

    	    	      		
    	    	      		if (jso.getString("success" ).equals("1")) 
    	    	      		{ 
    	    	      			isInternetPresent = cd.isConnectingToInternet();

    							if (isInternetPresent) {

    						    	// Settings go out with the current loc and ntf, so saving the
    						    	// profile also saves the toggle states.
    						    	new SendSettingToServer().execute();

    							} else {
    								showAlertDialog(EditPassport.this, "No Connection ?",
    									"Please make sure that " + "you have a connection to the Internet.", false);
    							}
    						
    		      		  	// The local row is updated with the same overload choice as the
    		      		  	// request, keyed on whether a password was entered.
    		      		  	if(pswdTxt.getText().toString().equals(""))
    						{
    		      		  		db.updateUserInfo1(nameTxt.getText().toString(), cityTxt.getText().toString(), state_id1);
    							
    						}
    						else
    						{
    							db.updateUserInfo(nameTxt.getText().toString(), pswdTxt.getText().toString(), cityTxt.getText().toString(), state_id1);
    						}
    	    	      		}    						
    	    	      	}
    	    	      	pswdTxt.setText("");
    	    	      	newpswdTxt.setText("");
    	    	      	pd.dismiss();
    				}
    	      	    
    			}
    		catch(Exception e) 
    	      	{
    				e.printStackTrace();
    				pd.dismiss();
    			}    
    		}

    		
    	}

	    
	    /**
	     * Loads the user record and fills the form and toggles from it.
	     */
	    private class UserAsync extends AsyncTask<String, Void, String> {

    		@Override
    		protected void onPreExecute() {
    			pd = new ProgressDialog(EditPassport.this);
    			pd.setMessage("Please wait..");
    			pd.setCancelable(false);
    			pd.setIndeterminate(true);
    			pd.show();
    		}

    		@Override
    		protected String doInBackground(String... arg0) {
    			
    			UserFunctions userfunctions = new UserFunctions();
    	    	jso = userfunctions.user_info(HomeActivity.id);
      		  	return jso.toString();
    		}

    		protected void onPostExecute(String result1) {
    			
    			

    			try {
    				
    				String res = result1;
    				if(res!=null){
    				
    	    	      
    	    	      	// Only a success of "1" copies setting[0], data and info[0] into the
    	    	      	// static fields. If no earlier call filled those fields, fbtoken is still
    	    	      	// null, the equals check below throws, and the catch only dismisses the
    	    	      	// dialog.
    	    	      	if (jso.getString("success").equals("1")) 
    	    	      	{ 	
      

    	    	      		// The optJSONArray and optJSONObject calls return null instead of
    	    	      		// throwing; a missing "setting" array then throws on the next call and
    	    	      		// lands in the catch.
    	    	      		JSONObject jsonobj = jso.optJSONArray("setting").optJSONObject(0);	        				
      			     	                
    	    	      		location_on=jsonobj.optString("location_on"); 
    	    	      		notifications_on=jsonobj.optString("notifications_on"); 
    	    	      		setting_id=jsonobj.optString("setting_id"); 
    	    	      		sound_on = jsonobj.optString("sound_on");
    	   
    	    	      		
    	    	      		
    	    	      		
    	    	      		
    	    	      		JSONObject json = jso.optJSONObject("data"); 
    	    	      		
    	    	      		stat30day = json.getString("stat30day");
    	    	      		statyear= json.getString("statyear");
    	    	      		statalltime= json.getString("statalltime");
    	    	      		
    	    	      		
    	    	      		
    	    	      		JSONObject json1 = jso.getJSONArray("info").optJSONObject(0);
           		
    	    	      		id=json1.optString("user_id"); 
    	    	      		name=json1.optString("name"); 
    	    	      		email=json1.optString("email"); 
    	    	      		passwd=json1.optString("passwd"); 
    	    	      		fbtoken=json1.optString("fbtoken");
    	    	      		twtoken=json1.optString("twtoken");
    	    	      		register_date=json1.optString("register_date");
    	    	      		city=json1.optString("city");
    	    	      		state_id=json1.optString("state_id");
    	    	      		is_certified=json1.optString("is_certified");
    	    	      		certified_date=json1.optString("certified_date");
    	    	      		passport_photo=json1.optString("passport_photo");
    	    	      		fb_sync=json1.optString("fb_sync");
    	    	      		tw_sync=json1.optString("tw_sync");
    	    	      		is_private=json1.optString("is_private");
    	    	      		fb_id=json1.optString("fb_id");
    	    	      		tw_id=json1.optString("tw_id");
    	    	      		source=json1.optString("source");
    	    	      		tw_secret=json1.optString("tw_secret");
    	    	      		fb_email=json1.optString("fb_email");
    	    	      		logged_in=json1.optString("logged_in");
    	    	      	
    	    	      	}    	    	      		
    	    	    
    	    	      	// Email, name and city come from MyPassport's static fields, while the
    	    	      	// state name is looked up from the state_id just parsed.
    	    	      	emailTxt.setText(MyPassport.email);
		    	    	nameTxt.setText(MyPassport.name);
		    	    	cityTxt.setText(MyPassport.city);
		    	    	statename = db.getStateName(state_id+"");
		    	    	stateTxt.setText(statename);
		    	    	
		    	    	// The password fields are visible only when fbtoken is empty and passwd is
		    	    	// not: fbtoken "" with passwd "x" shows them, fbtoken "abc" hides them,
		    	    	// and passwd "" hides them whatever the token.
		    	    	if(fbtoken.equals(""))
		    	    	{
		    	    		pswdTxt.setVisibility(View.VISIBLE);
			    	    	newpswdTxt.setVisibility(View.VISIBLE);
		    	    	}
		    	    	else
		    	    	{
		    	    		pswdTxt.setVisibility(View.INVISIBLE);
			    	    	newpswdTxt.setVisibility(View.INVISIBLE);

		    	    	}
		    	    	if(passwd.equals(""))
		    	    	{
		    	    		pswdTxt.setVisibility(View.INVISIBLE);
			    	    	newpswdTxt.setVisibility(View.INVISIBLE);
		    	    	}

		    	    	// Toggles are checked only for the exact string "1"; any other value,
		    	    	// including "", leaves them off.
		    	    	if(location_on.equals("1"))
		    	    	{
		    	    		locationBtn.setChecked(true);
		    	    	}
		    	    	else
		    	    	{
		    	    		locationBtn.setChecked(false);
		    	    	}
		    	    	if(notifications_on.equals("1"))
		    	    	{
		    	    		notificationBtn.setChecked(true);
		    	    	}
		    	    	else
		    	    	{
		    	    		notificationBtn.setChecked(false);
		    	    	}

		    	    	// loc and ntf are synced to the toggles, so a later profile save posts the
		    	    	// state the server returned until the user changes it.
		    	    	loc = locationBtn.isChecked() ? 1 : 0; ntf = notificationBtn.isChecked() ? 1 : 0;
		    	    	
    	    	      	pd.dismiss();
    				}
    	      	    
    			}
    		catch(Exception e) 
    	      	{
    				e.printStackTrace();
    				pd.dismiss();
    			}    
    		}

    		
    	}
	    
	    
	    /**
	     * Uploads the camera file from SpineAttachments by its photoFile name as a multipart POST
	     * with the same uid, wid and tp fields as ImageUploadTask.
	     */
	    private class ImageAsyn extends AsyncTask<String, Void, String> {

    		@Override
    		protected void onPreExecute() {
    			pd = new ProgressDialog(EditPassport.this);
    			pd.setMessage("Please wait..");
    			pd.setCancelable(false);
    			pd.setIndeterminate(true);
    			pd.show();
    		}

    		@Override
    		protected String doInBackground(String... arg0) {
    			
    			HttpClient httpclient = new DefaultHttpClient();    
      		    HttpPost httppost = new HttpPost("http://uploads.example/mobile/winerypassport/upload.php");   
      		    try {  
      		    	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);    
      		    	entity.addPart("uid", new StringBody(HomeActivity.id));  
      		    	entity.addPart("wid", new StringBody("1"));
      		    	entity.addPart("tp", new StringBody("passport"));
      		    	
      		    	File file= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), "/SpineAttachments/"+photoFile);
      		    	FileBody bin1 = new FileBody(file);
      		    	
      		    	entity.addPart("fl", bin1);
      		    	
      		    	httppost.setEntity(entity);   
    	                
      		    	HttpResponse response = httpclient.execute(httppost);    
      		    	BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));   
      		    	
      		    	StringBuilder mUploadResponse = new StringBuilder();
      		    	
      		    	// Concatenates every line of the reply without separators, then only checks
      		    	// that it parses as JSON with a "response" array; failures are printed.
      		    	for(String sResponse; (sResponse = reader.readLine()) != null; 
      		    			mUploadResponse = mUploadResponse.append(sResponse));

    	            try {
      		    		new JSONObject(mUploadResponse.toString()).getJSONArray("response");
    	            } catch (JSONException e) {
      		    		e.printStackTrace();
    	            }      		    	
      		 
      		    } catch (ClientProtocolException e) {
      		    	e.printStackTrace();
      		    } catch (IOException e) {
      		    	e.printStackTrace();
      		    }
      		 
      		   
      		    
    			pd.dismiss();
    			return null;
    		}

    		protected void onPostExecute(String result1) {
    			
    			
    		}

    		
    	}
	    
	    /**
	     * Logs the user out on the server and, when it confirms, clears every local sign-in before
	     * opening the login screen.
	     */
	    private class LogOutAsyn extends AsyncTask<String, Void, String> {

    		@Override
    		protected void onPreExecute() {
    			pd = new ProgressDialog(EditPassport.this);
    			pd.setMessage("Please wait..");
    			pd.setCancelable(false);
    			pd.setIndeterminate(true);
    			pd.show();
    		}

    		@Override
    		protected String doInBackground(String... arg0) {
    			
    			UserFunctions userFunction = new UserFunctions();
    	    	json = userFunction.logout(HomeActivity.id); 
      		  	return json.toString();
    		}

    		protected void onPostExecute(String result1) {
    			
    			

    			try {
    				
    				String res = result1;
    				if(res!=null){
    				
    					if (json.getString("success" )!=null) {  
            
    						String res1 = json.getString("success" ); 
    						// A non-numeric success value makes parseInt throw; the catch
    						// dismisses the dialog and the user stays signed in.
    						int  success = Integer.parseInt(res1);
    						if(success ==1)
    						{
    							// Clears the session, deletes the stored winery info for
    							// LocationSearch.stid, drops the Twitter, Facebook and Google+
    							// sign-ins, and records the current time through createUnique.
    							sessionManager.logoutUser();
    							db.DeleteWineryInfoForState(LocationSearch.stid);
    							callTwitterLogout(EditPassport.this);
    	    					callFacebookLogout(EditPassport.this);
    	    					signOutFromGplus();
    							long n = System.currentTimeMillis();
    							sessionManager.createUnique(n);
    							Intent dashboard = new Intent(getApplicationContext(),
    									NewLoginActivity.class);
    							// CLEAR_TOP plus finish leaves the login screen as the
    							// destination, so back does not return to this signed-out screen.
    							dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							
    							startActivity(dashboard);
    							finish();
    						}
    						
    					}
    	      	    
    					pd.dismiss();
    				}
    	      	    
    			}
    		catch(Exception e) 
    	      	{
    				e.printStackTrace();
    				pd.dismiss();
    			}
   
    		}

    		
    	}
	    
	    /**
	     * Posts the four setting values and toasts "Settings not saved" when the reply's success
	     * is not 1 or the reply cannot be read.
	     */
	    private class SendSettingToServer extends AsyncTask<String, Void, String> {

    		@Override
    		protected void onPreExecute() {
    			pd1 = new ProgressDialog(EditPassport.this);
    			pd1.setMessage("Please wait..");
    			pd1.setCancelable(false);
    			pd1.setIndeterminate(true);
    			pd1.show();
    		}

    		@Override
    		protected String doInBackground(String... arg0) {
    			
    			UserFunctions userFunction = new UserFunctions();
    	    	// Argument order is user id, setting (always 1), loc, snd (always 0), then ntf.
    	    	json = userFunction.edit_Profile(HomeActivity.id, setting , loc, snd, ntf);
      		  	return json.toString();
    		}

    		protected void onPostExecute(String result1) {
    			
    			

    			try {
    				
    				String res = result1;
    				if(res!=null){
    				
    					if (json.getString("success" )!=null) {  
            
    						String res1 = json.getString("success" ); 
    						// Any value other than 1, such as 0, counts as a failure; a
    						// non-numeric value throws and the catch shows the same toast.
    						if (Integer.parseInt(res1) != 1)
    							Toast.makeText(EditPassport.this, "Settings not saved. Please try again.", Toast.LENGTH_LONG).show();
    						
    					}
    	      	    
    					pd1.dismiss();
    				}
    	      	    
    			}
    		catch(Exception e) 
    	      	{
    				e.printStackTrace();
    				Toast.makeText(EditPassport.this, "Settings not saved. Please try again.", Toast.LENGTH_LONG).show();
    				pd1.dismiss();
    			}
   
    		}

    		
    	}

	    
    
	    
	    
}
