/*
 * Lets the user view and edit their tasting journal for one winery: a star rating, favourite wines
 * by type, three "other" wines, notes and one photo. On a fresh start WineriesJournalDetails loads
 * the saved entry and fills the form, and postJournalInfo sends the form back when Save is
 * pressed. A photo goes through this path: the addPhoto dialog, then the camera or gallery result,
 * then performCrop, then the CROP_PIC result, which starts ImageUploadTask, writes a private copy
 * and reloads the journal. The winery's attributes arrive as intent extras and are passed on
 * unchanged to the details, friends and preview screens. Shared state ties the steps together:
 * mCapturedImageURI carries the image across the camera and crop round trips, photo is written by
 * the crop result and by the reload task, and ratings is read when posting.
 */
package com.rennolio.passport;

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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineriesJournal extends Activity{
	
	/**
	 * The three choices of the photo-source dialog (camera, gallery, cancel); they are bound again
	 * each time the dialog is built.
	 */
	TextView text1, text2, text3;
	EditText redEdit, whiteEdt, roseEdit, sparkEdit, dessertEdit, otherEdit1,
			otherEdit2, otherEdit3, notes;
	ImageButton addPhoto,wineryBtn,passportBtn,detailsBtnn;
	ImageView rate1, rate2, rate3, rate4, rate5, imagpreview;
	TextView wineryName, save;
	Bitmap bmp;
	/**
	 * Current star rating, 0 to 5, set by the star listeners or by the loaded entry;
	 * postJournalInfo sends it as a string.
	 */
	int ratings;
	/**
	 * The photo-source dialog most recently built; onStop dismisses it so it does not outlive the
	 * visible activity.
	 */
	Dialog dialog;
	public ImageLoader imageLoader;
	/**
	 * Full download URL of the journal photo, built from the photo name of the last entry parsed.
	 */
	String winery_photo;
	String photoFile;
	/**
	 * Journal entries parsed in the background, one map per entry; the UI only ever reads index 0.
	 */
	ArrayList<HashMap<String, String>> list;
	/**
	 * Request codes that onActivityResult switches on: 1 for camera capture, 2 for gallery pick, 3
	 * for the crop step.
	 */
	public static final int CROP_PIC = 3;
	public static final int PICK_FROM_CAMERA = 1;
	public static final int RESULT_LOAD_IMAGE = 2;
	/**
	 * Image the crop step works on: the MediaStore row the camera writes into, or the URI picked
	 * from the gallery; it is kept in saved state so it survives a recreation while the camera is
	 * open.
	 */
	Uri mCapturedImageURI;
	Boolean isInternetPresent = false;
	/**
	 * Toggle state of the first star (0 off, 1 on); the friends button also passes it as its
	 * request code.
	 */
	int flag = 0;
	ConnectionDetector cd;
	/**
	 * Static, so the id and name of the winery opened last are shared by every instance of this
	 * activity.
	 */
	static String wid,wname;
	String winfo, wisVisit, wisFav, wstreet, wcity, wzipcode,wstid,wlat,wlon,wphone,wsite,wphoto,
	       wemail,wlogo,wfb,wtw,wbanner,wis_feat,wis_auth;
	/**
	 * Bitmap shown in the preview: the crop result or the downloaded journal photo; when null, the
	 * preview is hidden.
	 */
	Bitmap photo = null;
	
	Button detailsBtn,journalBtn,friendsBtn;

	/**
	 * Reads the winery extras, binds the views, wires every listener and, if online and not being
	 * recreated, starts loading the saved journal entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wineries_journal);
		
		detailsBtn=(Button) findViewById(R.id.details_button);
		journalBtn=(Button)findViewById(R.id.journal_button);
		friendsBtn=(Button) findViewById(R.id.friends_button);
		
		// Each extra key read here is written back under the same key by the details, friends and
		// preview handlers; an extra that is absent leaves its field null.
		wid=getIntent().getStringExtra("wid");
		wname=getIntent().getStringExtra("nm");
		wstreet=getIntent().getStringExtra("st1");
		wcity=getIntent().getStringExtra("city");
		wzipcode=getIntent().getStringExtra("zip");
		wstid=getIntent().getStringExtra("stid");
		wlat=getIntent().getStringExtra("lat");
		wlon=getIntent().getStringExtra("lon");
		wphone=getIntent().getStringExtra("phn");
		wsite=getIntent().getStringExtra("site");
		wemail=getIntent().getStringExtra("eml");
		wis_feat=getIntent().getStringExtra("feat");
		wis_auth=getIntent().getStringExtra("auth");
		wlogo=getIntent().getStringExtra("logo");
		wfb=getIntent().getStringExtra("fb");
		wtw=getIntent().getStringExtra("tw");
		winfo=getIntent().getStringExtra("info");
		wbanner=getIntent().getStringExtra("bnnr");
		wphoto=getIntent().getStringExtra("phto");
		wisFav=getIntent().getStringExtra("is_favorite");
		wisVisit=getIntent().getStringExtra("is_visited");
		
		cd = new ConnectionDetector(getApplicationContext());
		imageLoader = new ImageLoader(getApplicationContext());
		wineryName = (TextView) findViewById(R.id.winery_name);
		rate1 = (ImageView) findViewById(R.id.rate1);
		rate2 = (ImageView) findViewById(R.id.rate2);
		rate3 = (ImageView) findViewById(R.id.rate3);
		rate4 = (ImageView) findViewById(R.id.rate4);
		rate5 = (ImageView) findViewById(R.id.rate5);

		imagpreview = (ImageView) findViewById(R.id.imagepreviw);
		addPhoto = (ImageButton) findViewById(R.id.addPhoto);
		redEdit = (EditText) findViewById(R.id.redEdit);
		whiteEdt = (EditText) findViewById(R.id.whiteEdit);
		roseEdit = (EditText) findViewById(R.id.roseEdit);
		sparkEdit = (EditText) findViewById(R.id.sparkEdit);
		dessertEdit = (EditText) findViewById(R.id.dessertEdit);
		otherEdit1 = (EditText) findViewById(R.id.otherEdit1);
		otherEdit2 = (EditText) findViewById(R.id.otherEdit2);
		otherEdit3 = (EditText) findViewById(R.id.otherEdit3);
		notes = (EditText) findViewById(R.id.notesEdit);
		save = (TextView) findViewById(R.id.save);
		
		wineryBtn=(ImageButton) findViewById(R.id.firstBtn);
		passportBtn=(ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn=(ImageButton) findViewById(R.id.thirdBtn);
		
		// The segmented bar starts with Journal highlighted, since this screen is the journal tab.
		detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
		detailsBtn.setTextColor(Color.BLACK);
		journalBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		journalBtn.setTextColor(Color.WHITE);
		friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
		friendsBtn.setTextColor(Color.BLACK);
		
		// Bottom bar: opens MyPassport, clearing any activities above it in the task, and finishes
		// this screen.
		passportBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent dashboard=new Intent(getApplicationContext(),MyPassport.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
						
			}
		});
		
		// Bottom bar: opens DetailsActivity the same way, with no winery extras attached.
		detailsBtnn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent dashboard=new Intent(getApplicationContext(),DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
						
			}
		});
		
		// Details tab: highlights Details, then opens the profile screen matching the winery type
		// and passes along every extra this screen received.
		detailsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("Winery_Details");
                
                detailsBtn.setBackgroundResource(R.drawable.segment_button_left_on);
                detailsBtn.setTextColor(Color.WHITE);
                journalBtn.setBackgroundResource(R.drawable.segment_button_center);
                journalBtn.setTextColor(Color.BLACK);
                friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
                friendsBtn.setTextColor(Color.BLACK);
                
                Intent intent= new Intent();
    			// WineryAuthProfile is used when the auth extra is "1", otherwise WineryProfile;
    			// equals is called on wis_auth, so that extra must be non-null here.
    			intent.setClass(WineriesJournal.this, wis_auth.equals("1") ? WineryAuthProfile.class : WineryProfile.class);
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
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
			}
		});
		
		// Journal tab only re-highlights itself, and only when HomeActivity.isCertify is "1"; no
		// navigation happens because this is already the journal.
		journalBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("Winery_Journal");
				if("1".equals(HomeActivity.isCertify))
				{
				 detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
	                detailsBtn.setTextColor(Color.BLACK);
	                journalBtn.setBackgroundResource(R.drawable.segment_button_center_on);
	                journalBtn.setTextColor(Color.WHITE);
	                friendsBtn.setBackgroundResource(R.drawable.segment_button_right);
	                friendsBtn.setTextColor(Color.BLACK);
				}
			}
		});
		
		// Friends tab: highlights Friends, opens WineryFriends with the full set of winery extras
		// using flag as the request code, then finishes this screen.
		friendsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("Winery_Friends");
                detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
                detailsBtn.setTextColor(Color.BLACK);
                journalBtn.setBackgroundResource(R.drawable.segment_button_center);
                journalBtn.setTextColor(Color.BLACK);
                friendsBtn.setBackgroundResource(R.drawable.segment_button_right_on);
                friendsBtn.setTextColor(Color.WHITE);
                
                Intent intent= new Intent();
    			intent.setClass(WineriesJournal.this, WineryFriends.class);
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
    			startActivityForResult(intent, flag);
    			finish();
			}
		});
		
		// The load runs only on a fresh creation; when the activity is rebuilt from saved state,
		// for example after the camera app, the entry is not fetched again.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			if (savedInstanceState == null) {
				new WineriesJournalDetails().execute();
			}
		} else {
			showAlertDialog(WineriesJournal.this, "No Connection ?",
					"Please make sure that "
							+ "you have a connection to the Internet.", false);
		}
		
		// Tapping the photo preview opens ImagePreview with the same winery extras.
		imagpreview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentBack = new Intent(WineriesJournal.this,
						ImagePreview.class);
				intentBack.putExtra("wid", wid);
				intentBack.putExtra("nm", wname);
				intentBack.putExtra("st1", wstreet);
				intentBack.putExtra("city", wcity);
				intentBack.putExtra("zip", wzipcode);
				intentBack.putExtra("stid", wstid);
				intentBack.putExtra("lat", wlat);
				intentBack.putExtra("lon", wlon);
				intentBack.putExtra("phn", wphone);
				intentBack.putExtra("site", wsite);
				intentBack.putExtra("eml", wemail);
				intentBack.putExtra("feat", wis_feat);
				intentBack.putExtra("auth", wis_auth);
				intentBack.putExtra("logo", wlogo);
				intentBack.putExtra("fb", wfb);
				intentBack.putExtra("tw", wtw);
				intentBack.putExtra("info", winfo);
				intentBack.putExtra("bnnr", wbanner);
				intentBack.putExtra("phto", wphoto);
				intentBack.putExtra("is_visited", wisVisit);
				intentBack.putExtra("is_favorite", wisFav);
				startActivity(intentBack);
				
				
			}
		});

		// Each tap builds a new, untitled, centered dialog and stores it in the field that onStop
		// dismisses.
		addPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				dialog = new Dialog(WineriesJournal.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.image_dialog);

				text1 = (TextView) dialog.findViewById(R.id.takePhoto);
				text2 = (TextView) dialog.findViewById(R.id.galleryPic);
				text3 = (TextView) dialog.findViewById(R.id.cancel);

				WindowManager.LayoutParams params = dialog.getWindow()
						.getAttributes();
				params.gravity = Gravity.CENTER;

				dialog.getWindow().setAttributes(params);
				dialog.show();

				text1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Camera choice: the public Pictures/SpineAttachments folder must exist or
						// be creatable; otherwise the user is told and no capture starts.
						File pictureFileDir = getDir();

						if (!pictureFileDir.exists()
								&& !pictureFileDir.mkdirs()) {

							Log.d("Photo Take",
									"Can't create directory to save image.");
							Toast.makeText(WineriesJournal.this,
									"Can't create directory to save image.",
									Toast.LENGTH_LONG).show();
						} else {

							// The file name is a 14-digit timestamp, then "_User", the
							// HomeActivity.id value and "_Image.png", so each capture gets its own
							// name down to the second.
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							String date = dateFormat.format(new Date());

							photoFile = date + "_User" + HomeActivity.id
									+ "_Image.png";

							String filename = pictureFileDir.getPath()
									+ File.separator + photoFile;
							File file = new File(filename);
							// A MediaStore row is inserted before the capture so the camera can
							// write into its URI through EXTRA_OUTPUT; the file does not exist
							// yet, so the stored size is 0.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE,
									photoFile);
							values.put(
									MediaStore.Images.ImageColumns.DISPLAY_NAME,
									photoFile);
							// DATE_ADDED and DATE_MODIFIED are in seconds (millis / 1000), while
							// DATE_TAKEN stays in milliseconds.
							values.put(MediaStore.Images.ImageColumns.DATE_ADDED,
									System.currentTimeMillis() / 1000);
							values.put(
									MediaStore.Images.ImageColumns.DATE_TAKEN,
									System.currentTimeMillis());
							values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,
									System.currentTimeMillis() / 1000);
							values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
							values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
							File parent = file.getParentFile();
							String path = parent.toString().toLowerCase();
							String name = parent.getName().toLowerCase();
							// Bucket id is the hash code of the lower-cased folder path and the
							// bucket name is the lower-cased folder name.
							values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
							values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
							values.put("_size", file.length());
							values.put("_data", file.getAbsolutePath());
							// The returned URI is kept in the field because the camera result's
							// intent is not read; onActivityResult crops this stored URI.
							mCapturedImageURI = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									mCapturedImageURI);
							startActivityForResult(intent, PICK_FROM_CAMERA);
						}
					}
				});

				// Gallery choice: an ACTION_PICK over external images inside a chooser; the picked
				// URI comes back in the RESULT_LOAD_IMAGE result.
				text2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						i.setType("image/*");
						startActivityForResult(Intent.createChooser(i,
								"Complete action using"), RESULT_LOAD_IMAGE);

					}
				});

				text3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();
					}
				});

			}
		});

		// Save is refused only when all nine text fields are empty, so a rating alone cannot be
		// saved; when offline the tap does nothing and shows no message.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (redEdit.getText().toString().equals("")
						&& whiteEdt.getText().toString().equals("")
						&& roseEdit.getText().toString().equals("")
						&& sparkEdit.getText().toString().equals("")
						&& dessertEdit.getText().toString().equals("")
						&& otherEdit1.getText().toString().equals("")
						&& otherEdit2.getText().toString().equals("")
						&& otherEdit3.getText().toString().equals("")
						&& notes.getText().toString().equals("")) {
					Toast.makeText(WineriesJournal.this,
							"Please fill in at least one field.",
							Toast.LENGTH_LONG).show();
				} else {
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {

						new postJournalInfo().execute();

					}
				}
			}
		});

		// The first star toggles on the flag: with flag 0 it shows one star and sets ratings to 1;
		// otherwise it clears every star to 0. For example, tapping star 1, then star 3, then star
		// 1 again leaves flag at 1, so the last tap clears to 0 rather than setting 1.
		rate1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (flag == 0) {

					rate1.setImageResource(R.drawable.rating_on);
					rate2.setImageResource(R.drawable.rating_off);
					rate3.setImageResource(R.drawable.rating_off);
					rate4.setImageResource(R.drawable.rating_off);
					rate5.setImageResource(R.drawable.rating_off);
					ratings = 1;
					flag = 1;
				} else {
					rate1.setImageResource(R.drawable.rating_off);
					rate2.setImageResource(R.drawable.rating_off);
					rate3.setImageResource(R.drawable.rating_off);
					rate4.setImageResource(R.drawable.rating_off);
					rate5.setImageResource(R.drawable.rating_off);
					ratings = 0;
					flag = 0;
				}
			}
		});

		// Stars 2 to 5 set an exact rating and light that many stars; they leave flag unchanged.
		rate2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rate1.setImageResource(R.drawable.rating_on);
				rate2.setImageResource(R.drawable.rating_on);
				rate3.setImageResource(R.drawable.rating_off);
				rate4.setImageResource(R.drawable.rating_off);
				rate5.setImageResource(R.drawable.rating_off);
				ratings = 2;
			}
		});

		rate3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rate1.setImageResource(R.drawable.rating_on);
				rate2.setImageResource(R.drawable.rating_on);
				rate3.setImageResource(R.drawable.rating_on);
				rate4.setImageResource(R.drawable.rating_off);
				rate5.setImageResource(R.drawable.rating_off);
				ratings = 3;
			}
		});

		rate4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rate1.setImageResource(R.drawable.rating_on);
				rate2.setImageResource(R.drawable.rating_on);
				rate3.setImageResource(R.drawable.rating_on);
				rate4.setImageResource(R.drawable.rating_on);
				rate5.setImageResource(R.drawable.rating_off);
				ratings = 4;
			}
		});

		rate5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rate1.setImageResource(R.drawable.rating_on);
				rate2.setImageResource(R.drawable.rating_on);
				rate3.setImageResource(R.drawable.rating_on);
				rate4.setImageResource(R.drawable.rating_on);
				rate5.setImageResource(R.drawable.rating_on);
				ratings = 5;
			}
		});

	}

	/**
	 * Folder for camera captures: a SpineAttachments subfolder of the shared public Pictures
	 * directory.
	 */
	private File getDir() {
		File sdDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(sdDir, "SpineAttachments");
	}

	/**
	 * Shows a simple alert whose single CLOSE button only dismisses it; the status argument is not
	 * read.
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
	 * Starts the Flurry session and Urban Airship activity tracking; onStop ends both, so the
	 * calls stay paired per visible period.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dialog != null) {
			dialog.dismiss();
		}
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}

	/**
	 * Stores the pending image URI so a capture result can still be cropped if the activity was
	 * killed while the camera was open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", mCapturedImageURI);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCapturedImageURI = savedInstanceState.getParcelable("file_uri");
	}

	/**
	 * Handles only RESULT_OK. Camera and gallery results both lead to performCrop, and the crop
	 * result triggers the upload, the local save and the reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case PICK_FROM_CAMERA:

				if (mCapturedImageURI != null) {

					performCrop();
				} else {
					Toast.makeText(WineriesJournal.this, "Error getting Image",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case RESULT_LOAD_IMAGE:

				// The gallery result replaces any earlier URI with the one the user picked.
				mCapturedImageURI = data.getData();
				System.out.println("Content Path : "
						+ mCapturedImageURI);
				if (mCapturedImageURI != null) {

					performCrop();
				} else {
					Toast.makeText(WineriesJournal.this, "Error getting Image",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case CROP_PIC:

				// Because performCrop asks for return-data, the cropped image comes back as a
				// Bitmap under the "data" extra.
				Bundle extras = data.getExtras();
				photo = extras.getParcelable("data");

				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent){
					new ImageUploadTask().execute();
				} else {
					showAlertDialog(
							WineriesJournal.this,
							"No Connection ?",
							"Please make sure that "
									+ "you have a connection to the Internet.",
							false);
				}

				// The local copy is written and "Photo Uploaded" is shown straight away, apart
				// from the upload's outcome, which ImageUploadTask reports on its own.
				saveImageToInternalStorage(photo, getApplicationContext());
				
				Toast.makeText(getApplicationContext(), "Photo Uploaded",Toast.LENGTH_LONG).show();
				
				// Reloads the journal entry, so the form and preview refresh from the server.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					new WineriesJournalDetails().execute();
				} else {
					showAlertDialog(
							WineriesJournal.this,
							"No Connection ?",
							"Please make sure that "
									+ "you have a connection to the Internet.",
							false);
				}
				break;
			}
		}
	}

	/**
	 * Looks for any activity that handles the crop action and, if one exists, sends it the current
	 * image asking for a 256 by 256 scaled result returned inline; if none does, the user is told
	 * and nothing starts.
	 */
	private void performCrop() {

		try {
			//call the standard crop action intent 
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			//indicate image type
			cropIntent.setType("image/*");
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

			int size = list.size();
			if (size == 0) {

				Toast.makeText(WineriesJournal.this, "Can not find image crop app",
						Toast.LENGTH_SHORT).show();

				return;
			} else {
				cropIntent.setData(mCapturedImageURI);
				//set crop properties
				cropIntent.putExtra("scale", "true");
				cropIntent.putExtra("outputX", 256);
				cropIntent.putExtra("outputY", 256);
				cropIntent.putExtra("return-data", true);
				//start the crop activity
				startActivityForResult(cropIntent, CROP_PIC);
			}
		} catch (ActivityNotFoundException ex) {
			//display an error message if device doesn't support this functionality
			String errorMessage = "This device doesn't support the crop action!";
			Toast toast = Toast.makeText(this, errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Writes the bitmap as a PNG at quality 100 into app-private storage, named from the user id
	 * and winery id; for example user 7 and winery 12 give "7_w12_Winery_12.png". A later save for
	 * the same pair replaces the file. Any exception is logged and returns false, and the finally
	 * block closes the stream even if compress throws.
	 */
	public boolean saveImageToInternalStorage(Bitmap image, Context context) {

        // Use the compress method on the Bitmap object to write image to
        // the OutputStream
        try {
                //Write file
        		String filename = HomeActivity.id + "_w" + wid + "_Winery_"+ wid
                                 + ".png";
        		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

                        // Writing the bitmap to the output stream
                try {
                        image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                        fos.close();
                }

                        return true;
                } catch (Exception e) {

                        Log.e("saveToInternalStorage()", "" + e.getMessage());

                        return false;

                }

        }

	/**
	 * Decodes the whole image behind the URI with default options, then returns a scaled copy at
	 * the same width and height.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException,
			IOException {
		ContentResolver cr = WineriesJournal.this.getContentResolver();

		InputStream input = cr.openInputStream(uri);
		BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

		Bitmap bm = BitmapFactory.decodeStream(input, null, btmapOptions);

		return Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(),
				true);

	}

	/**
	 * Rounds the ratio down to an int and keeps its highest set bit, giving a power of two: 5.7
	 * becomes 5 and then 4. Ratios below 1 floor to 0 and return 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Downloads images over a plain HTTP connection for the journal loader.
	 */
	static class FetchImage {

		/**
		 * Opens the URL, decodes the response stream into a bitmap and returns a same-size scaled
		 * copy; any IOException is logged and returns null.
		 */
		public static Bitmap getBitmapFromURL(String src) {
			try {
				Log.e("src", src);
				URL url = new URL(src);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(myBitmap,
						myBitmap.getWidth(), myBitmap.getHeight(), true);

				Log.e("Bitmap", "returned");
				return scaledBitmap;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Exception", "" + e.getMessage());
				return null;
			}
		}

		/**
		 * Returns null whatever the argument.
		 */
		public static Bitmap getBitmapFromURL(int whiteTextbox) {
			return null;
		}

	}

	/**
	 * Uploads the cropped photo in the background as a browser-compatible multipart POST and hands
	 * the first line of the server's reply to onPostExecute.
	 */
	class ImageUploadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... unsued) {
			String strUrl = "http://www.api-host.example/mobile/winerypassport/upload.php";

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(strUrl);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// The bitmap is encoded at quality 100 into memory and sent as the "fl" part,
				// along with the user id, winery id and the type "journal".
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();

				entity.addPart("fl", new ByteArrayBody(data, "Winery_"+ wid + ".png"));
				entity.addPart("uid", new StringBody(HomeActivity.id));
				entity.addPart("wid", new StringBody(wid));
				entity.addPart("tp", new StringBody("journal"));

				httpPost.setEntity(entity);

				HttpResponse respons = httpClient.execute(httpPost,
						localContext);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(respons.getEntity().getContent(),
								"UTF-8"));

				String sResponse = reader.readLine();

				return sResponse;

			} catch (Exception e) {
				final String message = e.getMessage();
				// toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
								.show();
					}
				});
				Log.e(e.getClass().getName(), e.getMessage(), e);
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected void onPostExecute(String sResponse) {
			try {
				if (sResponse != null) {
					JSONObject resp = new JSONObject(sResponse);
					int success = resp.getInt("success");
					if (success == 0) {

						Toast.makeText(getApplicationContext(), "Not Uploaded",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"Photo uploaded successfully", Toast.LENGTH_SHORT).show();

					}
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG)
						.show();
				Log.e(e.getClass().getName(), e.getMessage(), e);

			}

		}
	}

	/**
	 * Sets RESULT_OK with an empty intent before the default back handling, so a caller that
	 * started this screen for a result gets OK.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Loads the user's saved journal entry for this winery behind a blocking progress dialog, then
	 * fills the form, the stars and the photo preview.
	 */
	private class WineriesJournalDetails extends AsyncTask<String, Void, String> {

        ProgressDialog pdd;
        JSONObject json1,json;

        @Override
        protected void onPreExecute() {
            pdd = new ProgressDialog(WineriesJournal.this);
            pdd.setMessage("Please wait..");
            pdd.setCancelable(false);
            pdd.setIndeterminate(true);
            pdd.show();
        }

        /**
         * Fetches the journal through UserFunctions and reads its "data" object; if that object is
         * missing it returns null. An is_present of "0" means no entry, so the list stays empty.
         * Otherwise each entry becomes a map of its fields, is logged to Flurry and is added to
         * the list, and the photo is downloaded when the first entry names one.
         */
        @Override
        protected String doInBackground(String... params) {

           UserFunctions userFunction = new UserFunctions();
           String user_id = null;
           json = userFunction.getWineryJournal(user_id, wid);
            list = new ArrayList<HashMap<String, String>>();
                try {
                	json1 = json.optJSONObject("data");
                	if (json1 == null) return null;
                	String isPresent = json1.getString("is_present");
                	if(!isPresent.equals("0")){
                    JSONArray jsonarr = json1.optJSONArray("journal");
                    for (int i = 0; i < jsonarr.length(); i++) {
                       JSONObject jso = jsonarr.optJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                            map.put("rating", jso.optString("rating"));
                            map.put("fav_red", jso.optString("fav_red"));
                            map.put("fav_white", jso.optString("fav_white"));
                            map.put("fav_blush",jso.optString("fav_blush"));
                            map.put("fav_sparkling",jso.optString("fav_sparkling"));
                            map.put("fav_dessert",jso.optString("fav_dessert"));
                            map.put("tasted_other1",jso.optString("tasted_other1"));
                            map.put("tasted_other2",jso.optString("tasted_other2"));
                            map.put("tasted_other3",jso.optString("tasted_other3"));
                            map.put("tasted_other4",jso.optString("tasted_other4"));
                            map.put("tasted_other5",jso.optString("tasted_other5"));
                            map.put("tasted_other6",jso.optString("tasted_other6"));
                            map.put("winery_notes",jso.optString("winery_notes"));
                            map.put("winery_photo",jso.optString("winery_photo"));
                            // The URL is overwritten on each pass, so it ends up built from the
                            // last entry's photo name, while the download check reads the first
                            // entry.
                            winery_photo = "http://www.api-host.example/mobile/winerypassport/user_uploads/journal/"+jso.optString("winery_photo");
                            
                            FlurryAgent.logEvent("Winery_Journal",map);
                            
                            list.add(map);
                    }
                    if (!list.get(0).get("winery_photo").equals("")) {
    		  			photo = FetchImage.getBitmapFromURL(winery_photo);
    					}
                }
                	}catch (JSONException e) {
                        e.printStackTrace();
                }
            // The "data" object is returned as text; onPostExecute only checks it for null and
            // reads the parsed values from list.
            return json1.toString();
        }

        /**
         * The preview is hidden when no photo is held, or shown with it. A non-null result with at
         * least one entry copies that entry's nine text fields into the form and sets the stars.
         * The winery name and the dialog dismissal run in every case.
         */
        @Override
        protected void onPostExecute(String result) {

        	
        	if(photo == null){	
            imagpreview.setVisibility(View.INVISIBLE);
        	}
            else
            {
            	imagpreview.setImageBitmap(photo);
            	imagpreview.setVisibility(View.VISIBLE);
            }
            if (result != null) {
                
               if (list.size() > 0) {
                
            	   if(list.get(0).get("fav_red").equals("")){
                   	redEdit.setText("");
                   }else{
                   	redEdit.setText(list.get(0).get("fav_red"));
                   }
                   if(list.get(0).get("fav_white").equals("")){
                   	whiteEdt.setText("");
                   }else{
                   	whiteEdt.setText(list.get(0).get("fav_white"));
                   }
                   if(list.get(0).get("fav_blush").equals("")){
                   	roseEdit.setText("");
                   }else{
                   	roseEdit.setText(list.get(0).get("fav_blush"));
                   }
                   if(list.get(0).get("fav_sparkling").equals("")){
                   	sparkEdit.setText("");
                   }else{
                   	sparkEdit.setText(list.get(0).get("fav_sparkling"));
                   }
                   if(list.get(0).get("fav_dessert").equals("")){
                   	dessertEdit.setText("");
                   }else{
                   	dessertEdit.setText(list.get(0).get("fav_dessert"));
                   }
                   if(list.get(0).get("tasted_other1").equals("")){
                       	otherEdit1.setText("");
                       }else{
                       	otherEdit1.setText(list.get(0).get("tasted_other1"));
                       }
                   if(list.get(0).get("tasted_other2").equals("")){
                       	otherEdit2.setText("");
                       }else{
                       	otherEdit2.setText(list.get(0).get("tasted_other2"));
                       }
                   if(list.get(0).get("tasted_other3").equals("")){
                       	otherEdit3.setText("");
                       }else{
                       	otherEdit3.setText(list.get(0).get("tasted_other3"));
                       }
                   if(list.get(0).get("winery_notes").equals("")){
                       	notes.setText("");
                       }else{
                       	notes.setText(list.get(0).get("winery_notes"));
                   }   
                   
                   // An empty rating leaves the stars as they are. Otherwise stars 1 through N are
                   // turned on, for example "3" lights rate1 to rate3; none are turned off, so
                   // this relies on the stars starting off. A rating outside 1 to 5 sets ratings
                   // but lights no star.
                   if (!list.get(0).get("rating").equals("")){
                
                   ratings = Integer.parseInt(list.get(0).get("rating"));
                	   if (ratings == 1) {
       					rate1.setImageResource(R.drawable.rating_on);
       				}
       				if (ratings == 2) {
       					rate1.setImageResource(R.drawable.rating_on);
       					rate2.setImageResource(R.drawable.rating_on);
       				}
       				if (ratings == 3) {
       					rate1.setImageResource(R.drawable.rating_on);
       					rate2.setImageResource(R.drawable.rating_on);
       					rate3.setImageResource(R.drawable.rating_on);
       				}
       				if (ratings == 4) {
       					rate1.setImageResource(R.drawable.rating_on);
       					rate2.setImageResource(R.drawable.rating_on);
       					rate3.setImageResource(R.drawable.rating_on);
       					rate4.setImageResource(R.drawable.rating_on);
       				}
       				if (ratings == 5) {
       					rate1.setImageResource(R.drawable.rating_on);
       					rate2.setImageResource(R.drawable.rating_on);
       					rate3.setImageResource(R.drawable.rating_on);
       					rate4.setImageResource(R.drawable.rating_on);
       					rate5.setImageResource(R.drawable.rating_on);
       				}   
                   }
                   
             }
            }
               
      wineryName.setText(wname);        
      pdd.dismiss();
        }
}
	
	/**
	 * Sends the current form to the server behind a blocking "Updating Profile.." dialog.
	 */
	private class postJournalInfo extends AsyncTask<String, Void, String> {

        ProgressDialog pd;
        JSONObject jso;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(WineriesJournal.this);
            pd.setMessage("Updating Profile..");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        /**
         * Calls setJournal with DashBoardScreen.uniqueID, the winery id, the rating as a string
         * and the nine field texts in form order, and returns the JSON reply as text.
         */
        @Override
        protected String doInBackground(String... params) {
           UserFunctions userfunctions = new UserFunctions();
           jso = userfunctions.setJournal(DashBoardScreen.uniqueID + "",
        		   wid, ratings + "", redEdit.getText().toString(),
        		   		whiteEdt.getText().toString(), roseEdit.getText().toString(),
        		   		sparkEdit.getText().toString(), dessertEdit.getText().toString(),
        		   		otherEdit1.getText().toString(), otherEdit2.getText().toString(), 
        		   		otherEdit3.getText().toString(), notes.getText().toString());

            return jso.toString();
   }


        /**
         * Dismisses the progress dialog whether or not reading "success" throws; a success of "1"
         * triggers no further action and no confirmation is shown.
         */
        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                try {
                    if (jso.getString("success") != null) {
                        if ((jso.getString("success").equals("1"))) {

                        }
                    }
                    pd.dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }
	}
}
