/*
 * Shows the wineries the user has visited as a sectioned list, with three stat texts, and lets the
 * user re-sort that list by "wn", by "wct" or by rating. The rows and stat texts come from static
 * fields of MyPassport. The name and location sorts reorder MyPassport.list in place, while the
 * rating sort works on merged copies kept in newlist. Each sort installs its own adapter, which
 * draws a header only where the section key changes between neighbouring rows, and its own click
 * listener. A tap stores the row's "wid" in winery_id and, when a connection is present, NameAsync
 * fetches that winery's detail and opens one of two profile screens.
 */
package com.rennolio.passport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineryVisits extends Activity {
	
	/**
	 * Opened in onCreate and closed in onDestroy; NameAsync.onPostExecute reads
	 * getFavValueforWinery from it for the tapped winery.
	 */
	DataBaseHelper db;
	/**
	 * Checked on every row tap; with no connection the tap shows a dialog instead of starting
	 * NameAsync.
	 */
	ConnectionDetector cd;
	Button detailsBtn,statsBtn,frndsBtn,wishBtn,nameBtn,locationBtn,ratingBtn;
	ImageButton detailsBtnn;
    ListView listview;
    TextView text1,text2,text3,linear;
    /**
     * Result of db.getFavValueforWinery for the tapped winery, passed on as the "is_favorite"
     * extra to whichever profile opens.
     */
    String is_fav;
    Boolean isInternetPresent = false;
    /**
     * Created and shown in NameAsync.onPreExecute and dismissed in onPostExecute; it is
     * non-cancelable, so back cannot close it while the request runs.
     */
    ProgressDialog pd;
    String wineryid,jwid,rating = null;
    /**
     * Set by NameAsync to the "wl" array of the latest reply, or null when that reply has none.
     */
    JSONArray jsonarr1;
    HashMap<String, String> map1;
    /**
     * list holds the rows NameAsync parsed and onPostExecute reads; newlist holds the rows the
     * rating sort shows, which its click listener indexes by position.
     */
    ArrayList<HashMap<String,String>> list,newlist;
    int index1 = 0;
    /**
     * Set by a row tap before NameAsync is executed, and read by its doInBackground as the winery
     * to fetch.
     */
    String winery_id;
    /**
     * Request code for the profile started with startActivityForResult; onActivityResult acts only
     * on this value.
     */
    public static final int flag = 1;
    ImageButton wineryBtn,passportBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winery_visits);
        
        // The database is created and opened here, before any row can be tapped, because
        // NameAsync.onPostExecute queries it.
        db = new DataBaseHelper(this);
        try {
			db.createDataBase();
		} catch (IOException e) {
			// A failed create becomes an unchecked Error, so the activity cannot start without its
			// database.
			throw new Error("Unable to create database");
		}
        try {
			db.openDataBase();
		}catch(SQLException sqle){
			throw sqle;
		}

 
        cd = new ConnectionDetector(getApplicationContext());
        detailsBtn = (Button) findViewById (R.id.details_button);
		statsBtn = (Button) findViewById (R.id.stats_button);
		frndsBtn = (Button) findViewById (R.id.friends_button);
		wishBtn = (Button) findViewById (R.id.wish_button);
		nameBtn = (Button) findViewById(R.id.name_button);
		locationBtn= (Button) findViewById(R.id.location_button);
		ratingBtn = (Button) findViewById(R.id.rating_button);
	    listview = (ListView) findViewById(R.id.listview);
	    
	    text1 = (TextView) findViewById (R.id.text1);
	    text2 = (TextView) findViewById (R.id.text2);
	    text3 = (TextView) findViewById (R.id.text3);
	        
	    // The stat texts come straight from MyPassport's static fields, so they show whatever
	    // MyPassport last stored there.
	    text1.setText(MyPassport.stat30day);
	    text2.setText(MyPassport.statyear);
	    text3.setText(MyPassport.statalltime);

	    // Starting state: the stats tab and the name sort are highlighted, matching the
	    // name-sorted list set up below.
	    detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
		detailsBtn.setTextColor(Color.BLACK);
	    statsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
		statsBtn.setTextColor(Color.WHITE);
		frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
		frndsBtn.setTextColor(Color.BLACK);
		wishBtn.setBackgroundResource(R.drawable.segment_button_right);
		wishBtn.setTextColor(Color.BLACK);
		
		nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
		nameBtn.setTextColor(Color.WHITE);
		locationBtn.setBackgroundResource(R.drawable.segment_button_center);
		locationBtn.setTextColor(Color.BLACK);
		ratingBtn.setBackgroundResource(R.drawable.segment_button_right);
		ratingBtn.setTextColor(Color.BLACK);
		
        // The adapter keeps a reference to MyPassport.list itself, not a copy, and rows are drawn
        // after onCreate returns, so sorting the list after setAdapter still sets the order shown;
        // every sort below relies on the same thing.
        CustomAdapter adapter1 = new CustomAdapter(WineryVisits.this, MyPassport.list);
	    listview.setAdapter(adapter1);
	    Collections.sort(MyPassport.list, new Comparator<HashMap<String, String>>() {
		     @Override
		     public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
		    	 // This log call runs on every comparison the sort makes, passing the first map of
		    	 // each pair as the event parameters.
		    	 FlurryAgent.logEvent("MyPassport_Visits",object1);
		    	 // compareTo is case-sensitive: "Zeta" sorts before "apple" because 'Z' is 90 and
		    	 // 'a' is 97. A row without "wn" makes this throw NullPointerException.
		    	 return (object1.get("wn").compareTo( object2.get("wn") )); // To compare string values
		     }} );

	   //---- calling of list of winery the user visited---
	
	   listview.setOnItemClickListener(new OnItemClickListener(){
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The position indexes MyPassport.list directly, which lines up with the rows
					// only because the adapter shows that same list in that order.
					winery_id = MyPassport.list.get(position).get("wid");
					
					// Connectivity is read again on each tap rather than kept from onCreate.
					isInternetPresent = cd.isConnectingToInternet(); // true or false
					if(isInternetPresent){
						 
						// A fresh task is created for each tap, since an AsyncTask instance can be
						// executed only once.
						new NameAsync().execute();
		        
					}
					
					else{
		        	
						showAlertDialog(WineryVisits.this, "No Connection ?",
		                               "Please make sure that" +
		                               "you have a connection to the Internet.", false);
		     
					}
				}});
				     
	    // Stays on this screen and only repaints the tab highlights to the state set in onCreate.
	    statsBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("MyPassport_Visits");
				detailsBtn.setBackgroundResource(R.drawable.segment_button_left);
				detailsBtn.setTextColor(Color.BLACK);
			    statsBtn.setBackgroundResource(R.drawable.segment_button_center_on);
				statsBtn.setTextColor(Color.WHITE);
				frndsBtn.setBackgroundResource(R.drawable.segment_button_center);
				frndsBtn.setTextColor(Color.BLACK);
				wishBtn.setBackgroundResource(R.drawable.segment_button_right);
				wishBtn.setTextColor(Color.BLACK);
				}
		 			});
	    detailsBtn.setOnClickListener(new OnClickListener(){

			@Override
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
				
				Intent intent = new Intent();
			    intent.setClass(WineryVisits.this, MyPassport.class);
			    // With FLAG_ACTIVITY_CLEAR_TOP, if MyPassport is already in the task the
			    // activities above it, this one included, are closed and that instance comes
			    // forward instead of a new one being stacked.
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
			}
			
			});
	    
	    frndsBtn.setOnClickListener(new OnClickListener(){

			@Override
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
				
				// Friends and wish list open on top of this activity without finishing it, so back
				// returns here with the tab highlight they set.
				Intent intent = new Intent(WineryVisits.this, MyPassport_friends.class);
	            startActivity(intent);
			}
			
			});
	    
	    wishBtn.setOnClickListener(new OnClickListener(){

			@Override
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
				
				Intent intent = new Intent(WineryVisits.this, WishList.class);
	            startActivity(intent);
			}
			
			});
	    
	    nameBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Stats_Sort_Name");
	          
				
				nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
				nameBtn.setTextColor(Color.WHITE);
				locationBtn.setBackgroundResource(R.drawable.segment_button_center);
				locationBtn.setTextColor(Color.BLACK);
				ratingBtn.setBackgroundResource(R.drawable.segment_button_right);
				ratingBtn.setTextColor(Color.BLACK);
				
				// Rebuilds the name view from scratch: a new CustomAdapter, the "wn" sort, and a
				// listener that indexes MyPassport.list again, replacing whatever listener the
				// location or rating sort left behind.
				CustomAdapter adapter1 = new CustomAdapter(WineryVisits.this, MyPassport.list);
			    listview.setAdapter(adapter1);
			    Collections.sort(MyPassport.list, new Comparator<HashMap<String, String>>() {
				     @Override
				     public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
				       return (object1.get("wn").compareTo( object2.get("wn") )); // To compare string values
				     }} );
			    
			    //---- calling of list of winery the user visited---
			    
			    listview.setOnItemClickListener(new OnItemClickListener(){
						
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								winery_id = MyPassport.list.get(position).get("wid");
								
								isInternetPresent = cd.isConnectingToInternet(); // true or false
								if(isInternetPresent){
									 
									new NameAsync().execute();
					        
								}
								
								else{
					        	
									showAlertDialog(WineryVisits.this, "No Connection ?",
					                               "Please make sure that" +
					                               "you have a connection to the Internet.", false);
					     
								}
							}});
	    
			}
			
			});
	    
	    
	    locationBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("MyPassport_Stats_Sort_State");
				
				
				nameBtn.setBackgroundResource(R.drawable.segment_button_left);
				nameBtn.setTextColor(Color.BLACK);
				locationBtn.setBackgroundResource(R.drawable.segment_button_center_on);
				locationBtn.setTextColor(Color.WHITE);
				ratingBtn.setBackgroundResource(R.drawable.segment_button_right);
				ratingBtn.setTextColor(Color.BLACK);
				
				//	calling the sorted winery place in Alphabetical order
					CustomAdapter1 adapter1 = new CustomAdapter1(WineryVisits.this, MyPassport.list);
				    // CustomAdapter1 titles each row with "wct" and groups by its first letter, so
				    // the list must be sorted on "wct" to keep equal letters next to each other.
				    listview.setAdapter(adapter1);
				    Collections.sort(MyPassport.list, new Comparator<HashMap<String, String>>() {
					     @Override
					     public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
					       // A row without "wct" makes this compareTo throw NullPointerException.
					       return (object1.get("wct").compareTo( object2.get("wct") )); // To compare string values
					     }} );
				    
				    //---- calling of list of winery the user visited---
				    
				    listview.setOnItemClickListener(new OnItemClickListener(){
							
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
									// The location order still lives in MyPassport.list, so this
									// listener indexes that list just like the name one.
									winery_id = MyPassport.list.get(position).get("wid");
									
									isInternetPresent = cd.isConnectingToInternet(); // true or false
									if(isInternetPresent){
										 
										new NameAsync().execute();
						        
									}
									
									else{
						        	
										showAlertDialog(WineryVisits.this, "No Connection ?",
						                               "Please make sure that" +
						                               "you have a connection to the Internet.", false);
						     
									}
								}});
				    
			}
			
			});
	    
	    
	    
	    
	    ratingBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					FlurryAgent.logEvent("MyPassport_Stats_Sort_Rating");
			
					
					nameBtn.setBackgroundResource(R.drawable.segment_button_left);
					nameBtn.setTextColor(Color.BLACK);
					locationBtn.setBackgroundResource(R.drawable.segment_button_center);
					locationBtn.setTextColor(Color.BLACK);
					ratingBtn.setBackgroundResource(R.drawable.segment_button_right_on);
					ratingBtn.setTextColor(Color.WHITE);
					
					// Sized to the visit count but left empty when there are no ratings; the
					// merged branch replaces it with merge's result.
					newlist = new ArrayList<HashMap<String, String>> (MyPassport.list.size());
				     int ratingsize = MyPassport.ratinglist.size();
				     
				     // With no ratings every row would fall in the same "No Rating" section, so
				     // the rows are kept in "wn" order under one header drawn by CustomAdapter3.
				     if(ratingsize == 0){
				    	 CustomAdapter3 adapter1 = new CustomAdapter3(WineryVisits.this, MyPassport.list);
						    listview.setAdapter(adapter1);
						    Collections.sort(MyPassport.list, new Comparator<HashMap<String, String>>() {
							     @Override
							     public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
							       return (object1.get("wn").compareTo( object2.get("wn") )); // To compare string values
							     }} );
						    //---- calling of list of winery the user visited---
						    
						    listview.setOnItemClickListener(new OnItemClickListener(){
									
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
											winery_id = MyPassport.list.get(position).get("wid");
											
											isInternetPresent = cd.isConnectingToInternet(); // true or false
											if(isInternetPresent){
												 
												new NameAsync().execute();
								        
											}
											
											else{
								        	
												showAlertDialog(WineryVisits.this, "No Connection ?",
								                               "Please make sure that" +
								                               "you have a connection to the Internet.", false);
								     
											}
										}});
				    	 
				     }
				     
					
					
					 else {
						// merge returns new maps in a new list, so the descending sort below
						// reorders newlist and leaves MyPassport.list in its current order.
						newlist = merge(MyPassport.list, MyPassport.ratinglist);
					     
						
					     CustomAdapter2 adapter1 = new CustomAdapter2(WineryVisits.this, newlist);
						    		    listview.setAdapter(adapter1);
						    		    // reverseOrder makes the order descending on "rt": rows
						    		    // with "3", "0", "5" become "5", "3", "0". The comparison
						    		    // is on strings, which agrees with numeric order for the
						    		    // single characters "0" to "5" that CustomAdapter2 labels.
						    		    Collections.sort(newlist,Collections.reverseOrder(new Comparator<HashMap<String, String>>() {
						    			     @Override
						    			     public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
						    			       return (object1.get("rt").compareTo( object2.get("rt"))); // To compare string values
						    			     }} ));
						    		    
						    		    
						    		    listview.setOnItemClickListener(new OnItemClickListener(){
													
														@Override
														public void onItemClick(AdapterView<?> parent, View view, int position,
																long id) {
															// Rows now come from newlist, so the tapped position
															// must index newlist, not MyPassport.list.
															winery_id = newlist.get(position).get("wid");
															
															isInternetPresent = cd.isConnectingToInternet(); // true or false
															if(isInternetPresent){
																 
																new NameAsync().execute();
												        
															}
															
															else{
												        	
																showAlertDialog(WineryVisits.this, "No Connection ?",
												                               "Please make sure that" +
												                               "you have a connection to the Internet.", false);
												     
															}
														}});
					}
				    
				   }
			
			});
	    
	    
	    // Bottom bar: each image button starts its target with CLEAR_TOP and then finishes this
	    // activity, so it is not left in the back stack.
	    wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtnn = (ImageButton) findViewById(R.id.thirdBtn);
		 //setting up button click listener

		wineryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent dashboard = new Intent(getApplicationContext(), HomeActivity.class);
                dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		
		detailsBtnn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		
		});
     }
   
    /**
     * Builds a copy of each visited winery map and overlays the rating map with the same "wid", so
     * every result row carries "rt". Rows with no matching rating get "rt" = "0". This is only
     * called when ratings is non-empty. With an empty list the inner loop never runs, rows get no
     * "rt" key, and the rating sort would then call compareTo on null.
     */
    public static ArrayList<HashMap<String, String>> merge(ArrayList<HashMap<String, String>> wineries, ArrayList<HashMap<String, String>> ratings) {

        // Merged results
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        // Build base result set from wineries
        for (HashMap<String, String> winery : wineries) {
        	
            // Create map for wineries
            HashMap<String, String> item = new HashMap<String, String>();
            // Copying into a new map keeps the maps in MyPassport.list free of the "rt" key added
            // below.
            item.putAll(winery);
            String id = winery.get("wid");
      	    // look for 'matching' rating
            for (HashMap<String, String> ratingMap : ratings) {
            	// Every rating map needs a non-null "wid" and "rt", or these equals calls throw
            	// NullPointerException; the match is on the string form, so "7" and "07" differ.
            	if(ratingMap.get("wid").equals(id)) 
            	{
                // Found it
            		if(ratingMap.get("rt").equals("")) 
            		{
            			// This writes "0" into the rating map itself, so the shared rating list
            			// changes as well as the merged row.
            			ratingMap.put("rt", "0");
            		}
                // putAll copies every key of the rating map and overwrites any winery key with the
                // same name; "wid" is equal on both sides, so it stays the same.
                item.putAll(ratingMap);
                // Only the first rating with this "wid" counts. Example: with ratings [{wid 9, rt
                // 2}, {wid 7, rt 4}], winery 7 gets "rt" = "0" on the first pass, then "4" from
                // the match.
                break;
            	}
            	else
            	{
            		// Each non-matching rating rewrites "0"; a later match overwrites it, and if
            		// no rating matches, "0" stays.
            		item.put("rt", "0");
            	}
            }
            // One row per winery, in input order, so the result has exactly as many rows as
            // wineries.
            result.add(item);
            
            
        }

        return result;
    }



	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the profile started with request code flag reports here; WineryProfile is started
        // without asking for a result.
        switch(requestCode) {
        case (flag) : {
            // On RESULT_OK the view goes back to the name sort; any other result code leaves the
            // current sort and listener as they are.
            if (resultCode == Activity.RESULT_OK) {
            	nameBtn.setBackgroundResource(R.drawable.segment_button_left_on);
            	nameBtn.setTextColor(Color.WHITE);
            	locationBtn.setBackgroundResource(R.drawable.segment_button_center);
            	locationBtn.setTextColor(Color.BLACK);
            	ratingBtn.setBackgroundResource(R.drawable.segment_button_right);
            	ratingBtn.setTextColor(Color.BLACK);
            	CustomAdapter adapter1 = new CustomAdapter(WineryVisits.this, MyPassport.list);
        	    listview.setAdapter(adapter1);
        	    Collections.sort(MyPassport.list, new Comparator<HashMap<String, String>>() {
        		     @Override
        		     public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
        		       return (object1.get("wn").compareTo( object2.get("wn") )); // To compare string values
        		     }} );
        	    // A listener left by the rating sort reads newlist, which now holds the rows shown.
        	    newlist = MyPassport.list;
            }
        }
    }}
    
    
    /**
     * Name-view adapter: rows in "wn" order, each showing "wn" above "wct, wst", with a letter
     * header where the first letter changes.
     */
    public class CustomAdapter extends BaseAdapter {
    	
		ImageView imageview,image;
		LayoutInflater inflater;
		Context contxt;
		ArrayList<HashMap<String, String>> data;
		
		public CustomAdapter(Context ctx, ArrayList<HashMap<String, String>> list) {
			
			 contxt = ctx;
			 data = list;
			
        }
		
		public int getCount() {

            return data.size();
        }

        public Object getItem(int position) {

            return data.get(position);
        }

        /**
         * Every row reports id 0; the click listeners look rows up by position instead.
         */
        public long getItemId(int position) {

            return 0;
        }

        
        /**
         * convertView is never reused: each call inflates a new row, so a header hidden on one row
         * can never carry over to another.
         */
        public View getView(final int position,View convertView,ViewGroup parent){
        	View vi;
        	vi = ((Activity) contxt)
            .getLayoutInflater().inflate( R.layout.locationlist, null );
        	final LinearLayout header = (LinearLayout) vi.findViewById(R.id.header);
        	// linear is a field of the outer activity that each getView points at this row's
        	// header text; setSection writes through it, so it must be assigned before setSection
        	// runs.
        	linear = (TextView)vi.findViewById(R.id.text);
        	
        	String preString;
			  String currentStrin;
			  char preLetter;
			  char currentLetter;
        	currentStrin =  data.get(position).get("wn");
			// Needs a non-empty "wn": charAt(0) throws StringIndexOutOfBoundsException on an empty
			// string.
			currentLetter = currentStrin.toUpperCase().charAt(0); 
			String label = currentStrin.
			substring(0, 1).toUpperCase();
			
			// a section header is shown only where the first letter changes
			if(position == 0){
				setSection(label);
			}
			else{
				preString = data.get(position-1).get("wn");
				preLetter = preString.toUpperCase().charAt(0); 
				
				// Example: "Alto", "Ash", "Birch" get headers "A", none, "B".
				if(currentLetter == preLetter)
				{
					header.setVisibility(View.GONE);
				}
				else
				{
					setSection(label);
				}
			}
        	
        	TextView nameText = (TextView)vi.findViewById(R.id.nameText);
		    nameText.setText(data.get(position).get("wn"));
		    TextView locationText = (TextView)vi.findViewById(R.id.locationText);
		    // String concatenation turns a missing "wct" or "wst" into the text "null".
		    locationText.setText(data.get(position).get("wct") + ", " + data.get(position).get("wst"));
		    return vi;
        }
        
        /**
         * label is already the upper-cased first letter, so this mostly leaves it as it is, then
         * writes it into the current row's header through linear.
         */
        private void setSection(String label) {
			String first = label.substring(0, 1).toUpperCase();
			linear.setText(first);
			}
        }
    
    /**
     * Location-view adapter: same sectioning as CustomAdapter but keyed on "wct", with "wct" as
     * the title and "wn" below it.
     */
    public class CustomAdapter1 extends BaseAdapter {
    	
		ImageView imageview,image;
		LayoutInflater inflater;
		Context contxt;
		ArrayList<HashMap<String, String>> data;
		
		public CustomAdapter1(Context ctx, ArrayList<HashMap<String, String>> list) {
			
			 contxt = ctx;
			 data = list;
			
        }
		
		public int getCount() {

            return data.size();
        }

        public Object getItem(int position) {

            return data.get(position);
        }

        public long getItemId(int position) {

            return 0;
        }

        
        public View getView(final int position,View convertView,ViewGroup parent){
        	View vi;
        	vi = ((Activity) contxt)
            .getLayoutInflater().inflate( R.layout.locationlist, null );
        	final LinearLayout header = (LinearLayout) vi.findViewById(R.id.header);
        	linear = (TextView)vi.findViewById(R.id.text);
        	
        	String preString;
			  String currentStrin;
			  char preLetter;
			  char currentLetter;
        	currentStrin =  data.get(position).get("wct");
			// Needs a non-empty "wct" for charAt(0), and the list must already be sorted on "wct"
			// for the letter comparison to group rows.
			currentLetter = currentStrin.toUpperCase().charAt(0); 
			String label = currentStrin.
			substring(0, 1).toUpperCase();
			
			if(position == 0){
				setSection(label);
			}
			else{
				preString = data.get(position-1).get("wct");
				preLetter = preString.toUpperCase().charAt(0); 
				
				// Example: "Avon", "Ayr", "Bath" get headers "A", none, "B".
				if(currentLetter == preLetter)
				{
					header.setVisibility(View.GONE);
				}
				else
				{
					setSection(label);
				}
			}
        	
        	TextView nameText = (TextView)vi.findViewById(R.id.nameText);
		    nameText.setText(data.get(position).get("wct"));
		    TextView locationText = (TextView)vi.findViewById(R.id.locationText);
		    locationText.setText(data.get(position).get("wn"));
		    return vi;
        }
        
        /**
         * Writes the letter into the header of the row being built, through linear.
         */
        private void setSection(String label) {
			String first = label.substring(0, 1).toUpperCase();
			linear.setText(first);
			}
        }
    
    /**
     * Rating-view adapter over the rows from merge; sections are keyed on the whole "rt" string
     * rather than a first letter, and each row shows "wn" above "wct".
     */
    public class CustomAdapter2 extends BaseAdapter {
    	
		ImageView imageview,image;
		LayoutInflater inflater;
		Context contxt;
		ArrayList<HashMap<String, String>> data;
		
		public CustomAdapter2(Context ctx, ArrayList<HashMap<String, String>> list) {
			
			 contxt = ctx;
			 data = list;
			
        }
		
		public int getCount() {

            return data.size();
        }

        public Object getItem(int position) {

            return data.get(position);
        }

        public long getItemId(int position) {

            return 0;
        }

        
        public View getView(final int position,View convertView,ViewGroup parent){
        	View vi;
        	vi = ((Activity) contxt)
            .getLayoutInflater().inflate( R.layout.locationlist, null );
        	final LinearLayout header = (LinearLayout) vi.findViewById(R.id.header);
        	linear = (TextView)vi.findViewById(R.id.text);
        	   String currentRating;
        	   String preRating;
        	   
        	   // Every row from merge carries "rt", so this is non-null when data comes from
        	   // merge.
        	   currentRating = data.get(position).get("rt");
        	   
			if (position == 0) {
				setSection(currentRating);
			} else {
				preRating = data.get(position - 1).get("rt");
				// Example: "5", "5", "3", "0" get headers "5", none, "3", "No Rating".
				if (currentRating.equals(preRating)) {
					
					header.setVisibility(View.GONE);
				}

				else {
					setSection(currentRating);
				}
			}
        	
        	TextView nameText = (TextView)vi.findViewById(R.id.nameText);
		    nameText.setText(data.get(position).get("wn"));
		    TextView locationText = (TextView)vi.findViewById(R.id.locationText);
		    locationText.setText(data.get(position).get("wct"));
		    return vi;
        }
        
        /**
         * Labels "1" to "5" show as they are and "0" shows "No Rating"; any other value leaves the
         * header text as the layout inflated it.
         */
        private void setSection(String label) {
			String first = label;
			if(first.equals("5")){
				linear.setText(first);
			}
			else if(first.equals("4")){
				linear.setText(first);
			}
			
			else if(first.equals("3")){
				linear.setText(first);
			}
			
			else if(first.equals("2")){
				linear.setText(first);
			}
			
			else if(first.equals("1")){
				linear.setText(first);
			}
			
			else if(first.equals("0")){
				linear.setText("No Rating");
			}
			
			}
        }
    
    /**
     * Adapter for the rating view when there are no ratings at all: rows stay in "wn" order and
     * show "wn" above "wct".
     */
    public class CustomAdapter3 extends BaseAdapter {
    	
		ImageView imageview,image;
		LayoutInflater inflater;
		Context contxt;
		ArrayList<HashMap<String, String>> data;
		
		public CustomAdapter3(Context ctx, ArrayList<HashMap<String, String>> list) {
			
			 contxt = ctx;
			 data = list;
			
        }
		
		public int getCount() {

            return data.size();
        }

        public Object getItem(int position) {

            return data.get(position);
        }

        public long getItemId(int position) {

            return 0;
        }

        
        public View getView(final int position,View convertView,ViewGroup parent){
        	View vi;
        	vi = ((Activity) contxt)
            .getLayoutInflater().inflate( R.layout.locationlist, null );
        	final LinearLayout header = (LinearLayout) vi.findViewById(R.id.header);
        	linear = (TextView)vi.findViewById(R.id.text);
        	
			  String currentStrin;
			  char currentLetter;
        	currentStrin =  data.get(position).get("wct");
			// charAt(0) needs a non-empty "wct" here, even though the header text does not depend
			// on it.
			currentLetter = currentStrin.toUpperCase().charAt(0); 
			String label = currentStrin.
			substring(0, 1).toUpperCase();
			
			// no ratings yet: a single "No Rating" header above the first row
			if(position == 0){
				setSection(label);
			}
			else{
				header.setVisibility(View.GONE);
			}
        	
        	TextView nameText = (TextView)vi.findViewById(R.id.nameText);
		    nameText.setText(data.get(position).get("wn"));
		    TextView locationText = (TextView)vi.findViewById(R.id.locationText);
		   
		    locationText.setText(data.get(position).get("wct"));
		    return vi;
        }
        
        private void setSection(String label) {
				// Every header this adapter draws reads "No Rating", whatever label is passed in.
				linear.setText("No Rating");
			}
		}
        
    
   
	/**
	 * Shows a one-button dialog; the button's listener does nothing, and the dialog closes on the
	 * press by itself.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
 
        // Setting Dialog Message
        alertDialog.setMessage(message);
        
        // Setting OK Button
        alertDialog.setButton("CLOSE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
    }
	/**
	 * Fetches the tapped winery's detail off the UI thread and opens a profile screen for it.
	 * doInBackground fills list, which onPostExecute then reads on the UI thread; winery_id must
	 * be set before execute is called.
	 */
	class NameAsync extends AsyncTask<String, Void, String>
	{
	 	@Override
		protected void onPreExecute() {
			// Each run makes a new dialog and replaces pd with it.
			pd= new ProgressDialog(WineryVisits.this);
	        pd.setMessage("Please wait..");
	        pd.setCancelable(false);
	        pd.setIndeterminate(true);
	        pd.show();
	 	}
	 	
	 	@Override
		protected String doInBackground(String... params) {
			UserFunctions userFunction = new UserFunctions();		
			// No params are passed to execute; the winery comes from winery_id as set by the tap.
			JSONObject json = userFunction.winery_detail(winery_id);
		
			// A reply without "wl" must not leave the previous winery's entry in list.
			list = null;
			// optJSONArray gives null when "wl" is absent or not an array, which leaves list null.
			jsonarr1 = json.optJSONArray("wl");
			if(jsonarr1!=null){
				list = new ArrayList<HashMap<String, String>>();
	 			for(int i=0;i<jsonarr1.length();i++)
	 			{
	 				JSONObject jsonOb;
	 				try {
						jsonOb = jsonarr1.getJSONObject(i);
						
						HashMap<String,String> map = new HashMap<String, String>();
		 		 
						// getString throws JSONException when a key is missing, so an object
						// lacking any of these keys is skipped as a whole and the loop moves on to
						// the next one.
						map.put("wid", jsonOb.getString("wid"));
						map.put("nm", jsonOb.getString("nm"));
						map.put("st1",jsonOb.getString("st1"));
						map.put("st2",jsonOb.getString("st2"));
						map.put("city", jsonOb.getString("city"));
						map.put("stid", jsonOb.getString("stid"));
						map.put("zip", jsonOb.getString("zip"));
						map.put("lat",jsonOb.getString("lat"));
						map.put("lon",jsonOb.getString("lon"));
						map.put("feat",jsonOb.getString("feat"));
						map.put("auth",jsonOb.getString("auth"));
						map.put("logo",jsonOb.getString("logo"));
						map.put("phn", jsonOb.getString("phn"));
						map.put("site", jsonOb.getString("site"));
						map.put("eml", jsonOb.getString("eml"));
						map.put("fb", jsonOb.getString("fb"));
						map.put("tw", jsonOb.getString("tw"));
						map.put("info", jsonOb.getString("info"));
						map.put("bnnr", jsonOb.getString("bnnr"));
						map.put("phto", jsonOb.getString("phto"));

						list.add(map);
						} 
					
					
	 				 catch (JSONException e) {
					         e.printStackTrace();
					 }}}
			// The returned string goes to onPostExecute, which works from list instead.
			return json.toString();
			
		}
		
	 
	 	@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so an empty or missing reply ends here with nothing
			// else shown.
			pd.dismiss();
			if (list == null || list.isEmpty()) {
				return;
			}
			// Only the first entry of "wl" is used.
			String wid = list.get(0).get("wid");
			
			// parseInt needs a numeric "wid"; anything else throws NumberFormatException on the UI
			// thread.
			is_fav = db.getFavValueforWinery(Integer.parseInt(wid));
			
			// "auth" equal to "1" opens WineryAuthProfile and asks for a result with request code
			// flag; any other value opens WineryProfile without one.
			if(list.get(0).get("auth").equals("1"))
		     {
			     Intent intent = new Intent();
			     intent.setClass(WineryVisits.this, WineryAuthProfile.class);
			     intent.putExtra("wid", list.get(0).get("wid"));
			     intent.putExtra("nm",list.get(0).get("nm"));
			     intent.putExtra("st1",list.get(0).get("st1"));
			     intent.putExtra("city",list.get(0).get("city"));
			     intent.putExtra("zip",list.get(0).get("zip"));
			     intent.putExtra("stid",list.get(0).get("stid"));
			     intent.putExtra("lat",list.get(0).get("lat"));
			     intent.putExtra("lon", list.get(0).get("lon"));
			     intent.putExtra("phn", list.get(0).get("phn"));
			     intent.putExtra("site", list.get(0).get("site"));
			     intent.putExtra("eml", list.get(0).get("eml"));
			     intent.putExtra("feat", list.get(0).get("feat"));
			     intent.putExtra("auth", list.get(0).get("auth"));
			     intent.putExtra("logo", list.get(0).get("logo"));
			     intent.putExtra("fb", list.get(0).get("fb"));
			     intent.putExtra("tw", list.get(0).get("tw"));
				 intent.putExtra("info", list.get(0).get("info"));
				 intent.putExtra("bnnr", list.get(0).get("bnnr"));
				 intent.putExtra("phto", list.get(0).get("phto"));
			     intent.putExtra("is_favorite", is_fav);
			     // The result comes back through onActivityResult, which resets the list to the
			     // name sort on RESULT_OK.
			     startActivityForResult(intent, flag);
	            
		     }
		     else{
		         Intent intent = new Intent();
		         intent.setClass(WineryVisits.this, WineryProfile.class);
		         intent.putExtra("wid", list.get(0).get("wid"));
	             intent.putExtra("nm",list.get(0).get("nm"));
	             intent.putExtra("st1",list.get(0).get("st1"));
	             intent.putExtra("city",list.get(0).get("city"));
		         intent.putExtra("zip",list.get(0).get("zip"));
		         intent.putExtra("stid",list.get(0).get("stid"));
		         intent.putExtra("lat",list.get(0).get("lat"));
		         intent.putExtra("lon", list.get(0).get("lon"));
		         intent.putExtra("phn", list.get(0).get("phn"));
		         intent.putExtra("site", list.get(0).get("site"));
		         intent.putExtra("eml", list.get(0).get("eml"));
		         intent.putExtra("feat", list.get(0).get("feat"));
		         intent.putExtra("auth", list.get(0).get("auth"));
		         intent.putExtra("logo", list.get(0).get("logo"));
		         intent.putExtra("fb", list.get(0).get("fb"));
		         intent.putExtra("tw", list.get(0).get("tw"));
				 intent.putExtra("info", list.get(0).get("info"));
				 intent.putExtra("bnnr", list.get(0).get("bnnr"));
				 intent.putExtra("phto", list.get(0).get("phto"));
			     intent.putExtra("is_favorite", is_fav);
	         	// No result is requested here, so returning from WineryProfile keeps the current
	         	// sort.
	         	startActivity(intent);
				
		     }
		}
		}
	 	@Override
	 	protected void onStart() {
	 		super.onStart();
	 		// Starts the FlurryAgent session and UAirship activity tracking; onStop ends both, so
	 		// each start is paired with a stop.
	 		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		 	UAirship.shared().getAnalytics().activityStarted(this);
	 	}
	 	
	 	@Override
	 	protected void onStop() {
	 		super.onStop();
	 		FlurryAgent.onEndSession(this);
		 	UAirship.shared().getAnalytics().activityStopped(this);
	 	}

	 	@Override
	 	protected void onDestroy() {
	 		// Closes the database opened in onCreate before the activity is torn down.
	 		db.close();
	 		super.onDestroy();
	 	}
}
