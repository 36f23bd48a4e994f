/*
 * Wraps each backend endpoint of the winery passport service in a method that packs its arguments
 * into name/value pairs under short keys. Each method passes those pairs and the endpoint URL to
 * one shared JSONParser and returns the parsed JSONObject unchanged. Many calls read the current
 * user id from the static HomeActivity.id and the device token from DashBoardScreen.uniqueID, so
 * they send whatever those statics hold at call time. Six profile updates share one edit endpoint
 * and differ only in the fields they send. The last two methods use the local DataBaseHelper
 * instead of the network.
 */
package com.rennolio.passport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds no per-user state of its own: every request is built fresh from method arguments and the
 * statics of other screens, so one instance can serve any number of calls.
 */
public class UserFunctions {
	
	/**
	 * Single parser reused by every request method; none of them inspect its result, so any
	 * failure handling lives in JSONParser or in the caller.
	 */
	private JSONParser jsonParser;
	
	// URL of the PHP API
    private static String registerURL = "https://www.backend-host.example/mobile/winerypassport/register.php";
    /**
     * Target of both wineries_Search and location_search, which differ only in the parameters they
     * send (coordinates versus state and device id).
     */
    private static String list_url = "https://www.backend-host.example/mobile/winerypassport/getWineriesList.php";
    private static String state_url = "https://www.backend-host.example/mobile/winerypassport/getStateList.php";
    private static String login_url = "https://www.backend-host.example/mobile/winerypassport/login.php";
    private static String winerystamp = "https://www.backend-host.example/mobile/winerypassport/wineryStamp.php";
    private static String getUserStamp = "https://www.backend-host.example/mobile/winerypassport/getUserStamps.php";
    private static String setFavourite = "https://www.backend-host.example/mobile/winerypassport/setFavorite.php";
    private static String userInfo = "https://www.backend-host.example/mobile/winerypassport/getUserInfo.php";
    /**
     * Shared by edit_Info1, edit_Profile, edit_Info, saveFBInfo, saveTWInfo and saveCertified; the
     * backend tells these requests apart only by which keys are present.
     */
    private static String editInfo = "https://www.backend-host.example/mobile/winerypassport/editprofile.php";
    private static String wineryDetails = "https://www.backend-host.example/mobile/winerypassport/getWineriesDetail.php";
    private static String fav_list = "https://www.backend-host.example/mobile/winerypassport/getFavoriteList.php";
    private static String logout_User = "https://www.backend-host.example/mobile/winerypassport/logout.php";
    private static String fb_friends = "https://www.backend-host.example/mobile/winerypassport/getFbFriends.php";
    private static String tw_friends = "https://www.backend-host.example/mobile/winerypassport/getTwitterFollowers.php";
    private static String forgot_pass = "https://www.backend-host.example/mobile/winerypassport/forgotPassword.php";
    private static String sendfrndreq = "https://www.backend-host.example/mobile/winerypassport/sendfriendRequest.php";
    private static String getWineryJournal = "https://www.backend-host.example/mobile/winerypassport/wineryJournal.php";
    private static String set_Journal = "https://www.backend-host.example/mobile/winerypassport/setJournal.php";
    private static String getJfriends = "https://www.backend-host.example/mobile/winerypassport/wineryFriends.php";
    private static String delete_pic = "https://www.backend-host.example/mobile/winerypassport/delete_image.php";
    /**
     * Used by saveFBWlcme, which sends Facebook sign-in details without a user id, unlike
     * saveFBInfo, which attaches them to an existing uid through the edit endpoint.
     */
    private static String fb_login = "https://www.backend-host.example/mobile/winerypassport/register_fb.php";
    /**
     * Used by saveGmailWlcme for Google sign-in.
     */
    private static String gmail_login = "https://www.backend-host.example/mobile/winerypassport/register_google.php";
    
    
    // constructor
	public UserFunctions(){
		// Built once per UserFunctions instance, so every call on the same instance goes through
		// the same parser object.
		jsonParser = new JSONParser();
	}
	
	/**
	 * Function to Register the User with Server
	 * */	
	public JSONObject registerUser(String name, String email, String password, String city, int state_id, String deviceId){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("em", email));
		params.add(new BasicNameValuePair("pw", password));
		params.add(new BasicNameValuePair("ct", city));
		// The int state id is sent as text by appending an empty string; for example, 5 becomes
		// "5".
		params.add(new BasicNameValuePair("st", state_id+""));
		// The device token comes from DashBoardScreen.uniqueID, not from the deviceId argument.
		// Appending "" turns it into text whatever its type, and a null reference would be sent as
		// the text "null".
		params.add(new BasicNameValuePair("dtk", DashBoardScreen.uniqueID+""));

		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);

		// return json
		return json;
	}
	
	/**
	 * Profile update that also carries a password, unlike edit_Info, which sends only name, city
	 * and state.
	 */
	public JSONObject edit_Info1(String uid, String name, String password, String city, int state_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("pw", password));
		params.add(new BasicNameValuePair("ct", city));
		params.add(new BasicNameValuePair("st", state_id+""));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(editInfo, params);

		// return json
		return json;
	}
	
	/**
	 * Sends only the four integer settings, each turned into text, to the same edit endpoint, with
	 * no name, city or state keys.
	 */
	public JSONObject edit_Profile(String uid, int setting, int loc, int snd, int ntf){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("setting", setting+""));
		params.add(new BasicNameValuePair("loc", loc+""));
		params.add(new BasicNameValuePair("snd", snd+""));
		params.add(new BasicNameValuePair("ntf", ntf+""));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(editInfo, params);

		// return json
		return json;
	}
	
	/**
	 * Minimal profile edit of name, city and state; the extended variants below add social or
	 * certification keys to this same set.
	 */
	public JSONObject edit_Info(String uid, String name, String city, int state_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("ct", city));
		params.add(new BasicNameValuePair("st", state_id+""));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(editInfo, params);

		// return json
		return json;
	}
	
	/**
	 * Same base fields as edit_Info plus the Facebook email, id and token, sent to the edit
	 * endpoint so they attach to the existing uid.
	 */
	public JSONObject saveFBInfo(String uid, String name, String city, int state_id, String fbid, String fbemail,String fbtoken){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("ct", city));
		params.add(new BasicNameValuePair("st", state_id+""));
		params.add(new BasicNameValuePair("fbemail", fbemail));
		params.add(new BasicNameValuePair("fbid", fbid));
		params.add(new BasicNameValuePair("fbtk", fbtoken));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(editInfo, params);
		Log.e("Facebook credentials------", fbemail+" , "+fbid);

		// return json
		return json;
	}
	
	/**
	 * Facebook sign-in or registration for a user without a uid yet; the location string goes
	 * under the same "ct" key that other methods use for city.
	 */
	public JSONObject saveFBWlcme(String name, String fbemail, final String fbid, final String fbtoken, String location){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("em", fbemail));
		params.add(new BasicNameValuePair("fbid", fbid));
		params.add(new BasicNameValuePair("fbtk", fbtoken));
		params.add(new BasicNameValuePair("ct", location));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(fb_login, params);
		Log.e("Facebook credentials------", fbemail+" , "+fbid);

		// return json
		return json;
	}
	
	/**
	 * Google sign-in; the Google account id goes under "guid", and the device token is taken from
	 * DashBoardScreen.uniqueID, as in registerUser and login.
	 */
	public JSONObject saveGmailWlcme(String name, String email, String id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("em", email));
		params.add(new BasicNameValuePair("guid", id));
		params.add(new BasicNameValuePair("dtk", DashBoardScreen.uniqueID+""));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(gmail_login, params);

		// return json
		return json;
	}
	
	/**
	 * Same base fields as edit_Info plus the three Twitter values, posted to the edit endpoint.
	 */
	public JSONObject saveTWInfo(String uid, String name, String city, int state_id, String twid, String twsec,String twtk){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("ct", city));
		params.add(new BasicNameValuePair("st", state_id+""));
		params.add(new BasicNameValuePair("twid", twid));
		params.add(new BasicNameValuePair("twsec", twsec));
		params.add(new BasicNameValuePair("twtk", twtk));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(editInfo, params);
		Log.e("Twitter credentials------", twid);

		// return json
		return json;
	}
	
	/**
	 * Same base fields as edit_Info plus the integer "crt" flag, turned into text, posted to the
	 * edit endpoint.
	 */
	public JSONObject saveCertified(String uid, String name, String city, int state_id, int crt){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("nm", name));
		params.add(new BasicNameValuePair("ct", city));
		params.add(new BasicNameValuePair("st", state_id+""));
		params.add(new BasicNameValuePair("crt", crt+""));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(editInfo, params);

		// return json
		return json;
	}
	
	/**
	 * Winery lookup by coordinates; the latitude and longitude strings are passed through as
	 * given, and the user id is added from HomeActivity.id.
	 */
	public JSONObject wineries_Search(String lat, String lon, String nb){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lon", lon));
		params.add(new BasicNameValuePair("nb", "1"));
		
		// set user id here
		params.add(new BasicNameValuePair("uid",  HomeActivity.id));

		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(list_url, params);
		// return json
		return json;
	}
	
	/**
	 * Sends an empty parameter list; the state list does not depend on the user.
	 */
	public JSONObject state_List(){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(state_url, params);
		// return json
		return json;
	}
	
	/**
	 * Winery lookup by state. The uid and device id sent are read from HomeActivity.id and
	 * DashBoardScreen.uniqueID at call time.
	 */
	public JSONObject location_search(int state_id, String user_id, String device_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("st", state_id+""));
		
		// set user id here
		params.add(new BasicNameValuePair("uid",  HomeActivity.id));

		// set device ID here
		params.add(new BasicNameValuePair("did",  DashBoardScreen.uniqueID+""));

		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(list_url, params);
		// return json
		return json;
	}
	
	/**
	 * Only the winery id is sent, so the details returned are the same whichever user is signed
	 * in.
	 */
	public JSONObject winery_detail(String wid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("wid", wid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(wineryDetails, params);
		// return json
		return json;
	}
	
	/**
	 * Records a stamp for the winery id against the user id held in HomeActivity.id.
	 */
	public JSONObject winery_stamp(String user_id, String wid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("wid", wid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(winerystamp, params);
		// return json
		return json;
	}
	
	/**
	 * Asks for the favourites of the user whose id is in HomeActivity.id.
	 */
	public JSONObject getFav_list(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(fav_list, params);
		// return json
		return json;
	}
	
	/**
	 * Asks for the stamps of the user whose id is in HomeActivity.id.
	 */
	public JSONObject user_stamp(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(getUserStamp, params);
		// return json
		return json;
	}
	
	/**
	 * Fetches profile data for the user whose id is in HomeActivity.id.
	 */
	public JSONObject user_info(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(userInfo, params);
		// return json
		return json;
	}
	
	/**
	 * Sends the winery id with the user id from HomeActivity.id; whether this adds or toggles a
	 * favourite is decided by the backend.
	 */
	public JSONObject setFavourite(String user_id, String wid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("wid", wid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(setFavourite, params);
		// return json
		return json;
	}
	
	/**
	 * Reads the journal entry for one winery and the user whose id is in HomeActivity.id.
	 */
	public JSONObject getWineryJournal(String user_id, String wid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("wid", wid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(getWineryJournal, params);
		// return json
		return json;
	}
	
	/**
	 * Removes a journal picture by journal id and the "wp" value, with no user id attached.
	 */
	public JSONObject deletePic(String jid, String wp){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("jid", jid));
		params.add(new BasicNameValuePair("wp", wp));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(delete_pic, params);
		// return json
		return json;
	}
	
	/**
	 * Lists the friends of the HomeActivity.id user who are linked to the given winery.
	 */
	public JSONObject getWineryFriends(String user_id, String wid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("wid", wid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(getJfriends, params);
		// return json
		return json;
	}
	
	/**
	 * Takes the sender's uid as an argument instead of reading HomeActivity.id; "src" is passed
	 * through as given.
	 */
	public JSONObject addFrnd(String uid, String ufid, String src){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("ufid", ufid));
		params.add(new BasicNameValuePair("src", src));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(sendfrndreq, params);
		// return json
		return json;
	}
	
	/**
	 * Function to login the user to Server
	 * */
	public JSONObject login(String email, String password){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The email and password are sent together with the device token from
		// DashBoardScreen.uniqueID, the same token key used at registration.
		params.add(new BasicNameValuePair("em", email));
		params.add(new BasicNameValuePair("pw", password));
		params.add(new BasicNameValuePair("dtk", DashBoardScreen.uniqueID+""));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(login_url, params);
		// return json
		return json;
	}
	
	/**
	 * Builds the full journal entry in one request: rating, five favourite fields, three free
	 * "other" fields and notes. The user id is read from HomeActivity.id.
	 */
	public JSONObject setJournal(String deviceId, String wid, String rating, String redfav, String whitefav, String rosefav, String sparkfav, String dessertfav, String other1, String other2, String other3, String notes){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("wid", wid));
		params.add(new BasicNameValuePair("rt", rating));
		params.add(new BasicNameValuePair("fvr", redfav));
		params.add(new BasicNameValuePair("fvw", whitefav));
		params.add(new BasicNameValuePair("fvb", rosefav));
		params.add(new BasicNameValuePair("fvs", sparkfav));
		params.add(new BasicNameValuePair("fvd", dessertfav));
		params.add(new BasicNameValuePair("tot1", other1));
		params.add(new BasicNameValuePair("tot2", other2));
		params.add(new BasicNameValuePair("tot3", other3));
		// Three trailing "tot" keys are always sent with fixed values, whatever the arguments.
		params.add(new BasicNameValuePair("tot4", ""));
		params.add(new BasicNameValuePair("tot5", "nbkds"));
		params.add(new BasicNameValuePair("tot6", "polik"));
		params.add(new BasicNameValuePair("notes", notes));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(set_Journal, params);
		// return json
		return json;
	}
	
	/**
	 * Fetches the Facebook friends of the user whose id is in HomeActivity.id.
	 */
	public JSONObject getFBFriends(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(fb_friends, params);
		// return json
		return json;
	}
	
	/**
	 * The endpoint is written inline here rather than kept as a field; the user id comes from
	 * HomeActivity.id.
	 */
	public JSONObject getFriends(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl("https://www.backend-host.example/mobile/winerypassport/getFriends.php", params);
		// return json
		return json;
	}
	
	/**
	 * Lists the friend requests still waiting for the user whose id is in HomeActivity.id.
	 */
	public JSONObject getPendingRequests(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
				
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl("https://www.backend-host.example/mobile/winerypassport/pendingfriendsRequests.php", params);
		// return json
		return json;
	}
	
	/**
	 * Answers the request from "reqid" with the caller's "choice" string, sent as "act"; the
	 * values it may take are defined by the backend.
	 */
	public JSONObject acceptandreqfrndreq(String user_id, String reqid, String choice){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("requid", reqid));
		params.add(new BasicNameValuePair("act", choice));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl("https://www.backend-host.example/mobile/winerypassport/setrequestAction.php", params);
		// return json
		return json;
	}
	
	/**
	 * Adds a fixed "is_android" flag of "1" to the user id, so the backend can tell which kind of
	 * client made the request.
	 */
	public JSONObject getTWFriends(String user_id){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", HomeActivity.id));
		params.add(new BasicNameValuePair("is_android", "1"));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(tw_friends, params);
		// return json
		return json;
	}
	
	/**
	 * Server-side logout for the given uid; the local tables are cleared separately by logoutUser.
	 */
	public JSONObject logout(String uid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(logout_User, params);
		// return json
		return json;
	}
	
	/**
	 * Sends only the email address; the account is identified by it alone.
	 */
	public JSONObject forgot_pass(String emailID){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("em", emailID));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(forgot_pass, params);
		// return json
		return json;
	}
	
	/**
	 * Unlike every other call, this targets Twitter's direct-message endpoint rather than the app
	 * backend. It sends the message text and the recipient's screen name through the same parser.
	 */
	public JSONObject directMsg(String text, String screenName){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("screen_name", screenName));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl("https://api.twitter.com/1.1/direct_messages/new.json", params);
		// return json
		return json;
	}
	
	/**
	 * Sends no parameters; the list it fetches does not depend on the user.
	 */
	public JSONObject getmoreapps(){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl("http://backend-host.example/mobile/winerypassport/getmoreAndrapps.php", params);
		// return json
		return json;
	}
	
	/**
	 * Function to logout user
	 * Resets the data stored in the local database
	 * */
	public boolean logoutUser(Context context){
		// A new helper is opened for each call, so nothing is cached between logoutUser and
		// isUserLoggedIn.
		DataBaseHelper db = new DataBaseHelper(context);
		// Clears only the local tables and makes no server request; the result is always true,
		// whatever resetTables did.
		db.resetTables();
		return true;
	}
	/**
	 * Function to check whether a user is stored in the local database
	 * */

	public boolean isUserLoggedIn(Context context) {
        DataBaseHelper db = new DataBaseHelper(context);
        // Login state is judged only by rows in the local database, with no check against the
        // server.
        int count = db.getRowCount();
        // Any positive count means logged in; for example, 0 rows gives false and 1 row gives
        // true, and a negative count would also give false.
        if (count > 0) {
            // user logged in
            return true;
        }
        return false;
    }


}
