/*
 * Shows one winery journal photo with options to close or delete it. Winery extras from the
 * incoming intent are kept and forwarded unchanged to WineriesJournal on close and after a delete.
 * On start, if online, WineriesJournalDetails loads the journal and stores the photo name (wp),
 * its full URL and the journal id (jid), then fetches the bitmap. Deleting needs jid and wp from
 * that load; DeletePhoto returns null and hides the image if jid was never set. Analytics sessions
 * bracket each visible period in onStart and onStop.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends Activity {
	ConnectionDetector cd;
	ImageButton crossBtn;
	TextView delete,text1,text2;
	/**
	 * jid and winery_photo come from the journal load; the rest are copied from intent extras in
	 * onCreate.
	 */
	String winery_photo, jid,wid,wname,wstreet,wcity,wzipcode,wstid,wlat,wlon,wphone,wsite,wemail,wis_feat,wis_auth,wlogo,wfb,wtw,winfo,wbanner,wphoto,wisFav,wisVisit;
	Bitmap photo;
	ImageView image;
	Dialog dialog;
	Boolean isInternetPresent = false;
	/**
	 * Bare photo file name from the journal entry, sent with jid to deletePic.
	 */
	String wp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepreview);
		cd = new ConnectionDetector(getApplicationContext());
		
		// These keys match those used when sending the user back to WineriesJournal, so the round
		// trip keeps the winery context.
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
		
		image = (ImageView) findViewById(R.id.image);
		crossBtn = (ImageButton) findViewById(R.id.close);
		delete = (TextView) findViewById(R.id.delete);
		crossBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent  intent= new Intent();
				intent.setClass(getApplicationContext(), WineriesJournal.class);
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
				startActivity(intent);
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is created on each tap and kept in a field so the inner listeners
				// dismiss the one currently shown.
				dialog = new Dialog(ImagePreview.this);
				// The window feature must be requested before setContentView, or the platform
				// throws.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setTitle("Delete This Photo?");
				dialog.setContentView(R.layout.deleimage);
				// In the deleimage layout, takePhoto acts as confirm and galleryPic as cancel.
				text1 = (TextView)dialog.findViewById(R.id.takePhoto);
				text2 = (TextView)dialog.findViewById(R.id.galleryPic);
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.gravity = Gravity.CENTER;
				dialog.getWindow().setAttributes(params);
				dialog.show();
				text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Connectivity is checked again at tap time; when offline, the dialog
						// stays open under the alert.
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							dialog.dismiss();
							new DeletePhoto().execute();
						} else {
							showAlertDialog(
									ImagePreview.this,
									"No Connection ?",
									"Please make sure that you have a connection to the Internet.",
									false);
						}
						
				}
			});
				text2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
		// Loading starts only after the listeners are set up; delete stays possible before it
		// finishes, but jid is then still null.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			new WineriesJournalDetails().execute();
		} else {
			showAlertDialog(ImagePreview.this,
					"No Connection ?",
					"Please make sure that you have a connection to the Internet.",
					false);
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
	
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("CLOSE",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						return;
					}
				});
		alertDialog.show();
	}
	
	/**
	 * Deletes the loaded journal photo on the server, then returns to WineriesJournal whatever the
	 * outcome.
	 */
	private class DeletePhoto extends AsyncTask<String,Void,String>{
		JSONObject jsonn;
		ProgressDialog pdd;
		String str;
		@Override
		protected void onPreExecute() {
			// Not cancelable, so the screen is blocked until onPostExecute dismisses it.
			pdd = new ProgressDialog(ImagePreview.this);
			pdd.setMessage("Please wait..");
			pdd.setCancelable(false);
			pdd.setIndeterminate(true);
			pdd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Without a loaded journal entry there is nothing to delete.
			if (jid == null) return null;
			UserFunctions userFunction = new UserFunctions();
			jsonn = userFunction.deletePic(jid,wp);
			try{
				// optString gives "" for a missing key, so str is "1", another string, or "" once
				// a reply is parsed.
				str = jsonn.optString("success");
				if(str.equals("1")){
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The result is null only when jid was missing, or when the deletePic call left str
			// unset.
			return str;
		}
		@Override
		protected void onPostExecute(String result) {
			// Only a null result hides the image. Only a success of "1" shows the toast.
			if(result==null){
				image.setVisibility(View.INVISIBLE);
			}else if(result.equals("1")){
				Toast.makeText(getApplicationContext(), "Image Deleted Successfully", Toast.LENGTH_LONG).show();
			}
			pdd.dismiss();
			// Navigation runs for every result. For example, with "0" there is no toast, the image
			// stays, and the screen still leaves for the journal.
			Intent in = new Intent(getApplicationContext(),WineriesJournal.class);
			in.putExtra("wid", wid);
			in.putExtra("nm", wname);
			in.putExtra("st1", wstreet);
			in.putExtra("city", wcity);
			in.putExtra("zip", wzipcode);
			in.putExtra("stid", wstid);
			in.putExtra("lat", wlat);
			in.putExtra("lon", wlon);
			in.putExtra("phn", wphone);
			in.putExtra("site", wsite);
			in.putExtra("eml", wemail);
			in.putExtra("feat", wis_feat);
			in.putExtra("auth", wis_auth);
			in.putExtra("logo", wlogo);
			in.putExtra("fb", wfb);
			in.putExtra("tw", wtw);
			in.putExtra("info", winfo);
			in.putExtra("bnnr", wbanner);
			in.putExtra("phto", wphoto);
			in.putExtra("is_visited", wisVisit);
			in.putExtra("is_favorite", wisFav);
			startActivity(in);
			finish();
		}
	}
	
	/**
	 * Loads the current winery's journal, keeps the last entry's photo and id, and shows the
	 * bitmap.
	 */
	private class WineriesJournalDetails extends AsyncTask<String,Void,String>{
		ProgressDialog pdd;
		JSONObject jsonn,json1;
		@Override
		protected void onPreExecute() {
			pdd = new ProgressDialog(ImagePreview.this);
			pdd.setMessage("Please wait..");
			pdd.setCancelable(false);
			pdd.setIndeterminate(true);
			pdd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();
			String user_id = null;
			// The winery id comes from WineriesJournal's static wid, not from this activity's wid
			// extra; user_id is passed as null.
			jsonn = userFunction.getWineryJournal( user_id, WineriesJournal.wid);
			try {
				json1 = jsonn.optJSONObject("data");
				// Without a "data" object the task ends early; photo stays null, so onPostExecute
				// hides the image.
				if (json1 == null) return null;
				
				// An is_present value of "0" means no journal entries, so no photo is loaded.
				if (!json1.getString("is_present").equals("0")) {
					JSONArray jsonarr = json1.optJSONArray("journal");
					// Each pass overwrites wp, winery_photo and jid. With three entries, only
					// index 2's values remain.
					for (int i = 0; i < jsonarr.length(); i++) {
						JSONObject jso = jsonarr.optJSONObject(i);
						wp = jso.optString("winery_photo");
						// optString yields "" for a missing name, so the URL then ends with the
						// folder path alone.
						winery_photo = "http://www.app-backend.example/mobile/winerypassport/user_uploads/journal/"+jso.optString("winery_photo");
								jid = jso.optString("journal_id");
					}
					if (!winery_photo.equals("")) {
						// Runs on this background thread, since it fetches the bitmap over the
						// network.
						photo = WineriesJournal.FetchImage.getBitmapFromURL(winery_photo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The returned string is not read; onPostExecute decides solely on photo.
			return json1.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
				// A missing or undecodable photo leaves the view invisible rather than empty.
				if (photo == null) {
					image.setVisibility(View.INVISIBLE);
				} else {
					image.setImageBitmap(photo);
				}
				pdd.dismiss();
			
		}	
	}
	
}
