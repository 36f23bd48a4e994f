/*
 * Keeps a prebuilt SQLite file that ships in the app's assets, copies it into the app's database
 * directory on first use, and reads and writes its users, states and winery tables. createDataBase
 * checks whether the file opens read-only and, if not, copies the asset over it. Reads go through
 * the SQLiteOpenHelper connections, while many updates open the file directly by path into the
 * shared myDataBase field; both routes act on the same file at DB_PATH + DB_NAME. Most methods
 * open and close a connection on each call and return rows as lists of GetterSetter, filled column
 * by column by position.
 */
package com.rennolio.passport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Starting value only: the constructor replaces it with the directory the platform reports for
	 * DB_NAME. Because the field is static, that replacement applies to every instance.
	 */
	private static String DB_PATH ="/data/data/com.rennolio.passport/databases/";
	/**
	 * Used both as the asset name to copy from and as the on-disk file name, so the asset and the
	 * installed database must share this name.
	 */
	private static String DB_NAME = "WineryPassportDB.sqlite";
	/**
	 * Only getUserID, getUserCredentials, getRowCount and resetTables build their SQL from this
	 * constant; other methods name the users table literally.
	 */
	private static String TABLE_NAME = "users";
	/**
	 * Connection opened by path in openDataBase and in the update and delete methods, or taken
	 * from getWritableDatabase in saveUser; each of those methods closes it before returning.
	 */
	private SQLiteDatabase myDataBase; 
	private final Context myContext;

	public DataBaseHelper(Context context) {

		// Version 1 with empty onCreate and onUpgrade, so the helper never builds or migrates
		// tables itself; the whole schema comes from the copied asset file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// The trailing slash lets DB_PATH + DB_NAME form the full file path used by checkDataBase,
		// copyDataBase and the direct opens.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (dbExist){}
		else{
			// Opening through the helper first makes it create the databases directory and an
			// empty file, so the FileOutputStream in copyDataBase has a place to write; the copy
			// then overwrites that file.
			this.getReadableDatabase();
			try {

				copyDataBase();

			} catch (IOException e) {
				// Rethrown as an unchecked Error, so a caller's catch of IOException will not see
				// a copy failure.
				throw new Error("Error copying database");
			}}
	}
	/**
	 * Existence is judged by whether SQLite can open the file read-only; any SQLiteException, such
	 * as for a missing file, counts as absent. A handle that did open is closed at once so it does
	 * not hold the file.
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
	/**
	 * Streams the asset into DB_PATH + DB_NAME in 1024-byte chunks; FileOutputStream truncates any
	 * existing file first, and the loop ends once read returns -1 at end of input.
	 */
	private void copyDataBase() throws IOException{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	/**
	 * Throws SQLException if the file is not there yet, so createDataBase has to have run first.
	 */
	public void openDataBase() throws SQLException{
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	@Override
	public synchronized void close() {
		if(myDataBase != null)
			myDataBase.close();
		super.close();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Inserts one users row from the arguments, writing null for the token, date, photo, id,
	 * source, secret and fb_email columns and 0 for the two sync flags and is_private.
	 * openDataBase runs outside the try, so a missing file raises SQLException to the caller
	 * instead of returning false; the insert itself uses the helper's writable connection.
	 */
	public boolean saveUser(int id, String name, String email, String pswd, String city, int state_id, int is_certified) {
		openDataBase();
		myDataBase.close();
		myDataBase = this.getWritableDatabase();
		try{
			ContentValues cv=new ContentValues();
			cv.put("user_id", id);
			cv.put("email", email);
			cv.put("name", name);
			cv.put("city", city);
			cv.put("state_id", state_id);
			cv.put("passwd", pswd);
			cv.putNull("fbtoken");
			cv.putNull("twtoken");
			cv.putNull("register_date");
			cv.put("is_certified", is_certified);
			cv.putNull("certified_date");
			cv.putNull("passport_photo");
			cv.put("fb_sync", 0);
			cv.put("tw_sync", 0);
			cv.put("is_private", 0);
			cv.putNull("fb_id");
			cv.putNull("tw_id");
			cv.putNull("source");
			cv.putNull("tw_secret");
			cv.putNull("fb_email");
			// insertOrThrow raises on any constraint failure; the catch below logs it and the
			// method returns false.
			myDataBase.insertOrThrow("users", null, cv);
			myDataBase.close();
			Log.d("SaveEmployee","informationsaved");
		} catch (Exception e){
			Log.d("SaveEmployee",e.toString());
			return false;}
		return true;}
	/**
	 * Returns the state_id of the last matching row, or 0 when no row matches; for example "5"
	 * yields 5 only if a states row with id 5 exists.
	 */
	public int doesStateExists(String state_ID){
		int stateId = 0;
		String selectQuery = "select state_id From states where state_id=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{state_ID});
		if (cursor.moveToFirst()) {
			do {
				stateId=cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return stateId;
	}
	/**
	 * With CONFLICT_IGNORE an existing conflicting row is left unchanged and insert returns -1,
	 * which turns saved to false. An exception is only logged, and saved stays true in that case.
	 */
	public boolean addStates(int state_id, String state_name, String state_code, int state_isactive){
		boolean saved=true;
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			ContentValues cv=new ContentValues();
			cv.put("state_id", state_id);
			cv.put("state_name", state_name);
			cv.put("state_code", state_code);
			cv.put("state_isactive", state_isactive);
			long chk=db.insertWithOnConflict("states", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			Log.d("StatesSaved","informationsaved");
			db.close();
			if (chk==-1) saved=false;
		} catch (Exception e){
			Log.d("StatesSaved",e.toString());}
		return saved;
	}
	public void updateStates(int state_id, String state_name, String state_code, int state_isactive){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// The state_id is joined into the SQL text while the other three values are bound in the
		// order of the placeholders; state_isactive is bound as its string form.
		String query="UPDATE states SET state_name =?, state_code =?, state_isactive =? WHERE state_id ="+state_id;
		myDataBase.execSQL(query, new Object[]{state_name, state_code, String.valueOf(state_isactive)});
		myDataBase.close();
	}
	/**
	 * Maps columns 0 to 3 to id, name, code and active flag by position, so this depends on the
	 * column order of the states table in the asset file.
	 */
	public ArrayList<GetterSetter> getAllStates() {
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select * From states";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				GetterSetter state = new GetterSetter();
				state.setSId(cursor.getInt(0));
				state.setSName(cursor.getString(1));
				state.setSCode(cursor.getString(2));
				state.setSActive(cursor.getInt(3));
				list.add(state);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Takes the first column of the first winery row in the given state and returns true only when
	 * that value is above zero. With no matching rows the value stays at -1 and the result is
	 * false.
	 */
	public boolean verification(int state_id) throws SQLException {
		Cursor c = null;
		int verification = -1;
		try {
			String query = "SELECT * FROM "
					+ "winery WHERE  winery_state_id=" + state_id;
			SQLiteDatabase db = this.getWritableDatabase();
			c = db.rawQuery(query, null);
			if (c.moveToFirst()){
				verification = c.getInt(0);}}
		finally {
			if (c != null)
				c.close();
		}
		if (verification > 0)
			return true;
		else
			return false;
	}
	/**
	 * Looks up by exact state_name. The last matching row wins, and 0 is returned when none
	 * matches.
	 */
	public int getStateId(String name){
		int stateId = 0;
		String selectQuery = "select state_id From states where state_name=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{name});
		if (cursor.moveToFirst()) {
			do {
				stateId=cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return stateId;
	}
	/**
	 * Returns null when no states row has this id.
	 */
	public String getStateCode(String state_id){
		String stateCode = null;
		String selectQuery = "select state_code From states where state_id=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{state_id});
		if (cursor.moveToFirst()) {
			do {
				stateCode=cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return stateCode;
	}
	/**
	 * Returns null when no states row has this id; if several match, the last row's name is kept.
	 */
	public String getStateName(String id){
		String stateName = null;
		String selectQuery = "select state_name From states where state_id=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
		if (cursor.moveToFirst()) {
			do {
				stateName=cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return stateName;
	}
	/**
	 * Copies all 20 users columns by position into one GetterSetter per row, reading each one as a
	 * string, flags and state id included; an unknown id gives an empty list.
	 */
	public ArrayList<GetterSetter> getUserDetail(String user_id){
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select * From users where user_id=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
		if (cursor.moveToFirst()) {
			do {
				GetterSetter user = new GetterSetter();
				user.setId(cursor.getString(0));
				user.setName(cursor.getString(1));
				user.setEmail(cursor.getString(2));
				user.setCity(cursor.getString(3));
				user.setState(cursor.getString(4));
				user.setPassword(cursor.getString(5));
				user.setFBToken(cursor.getString(6));
				user.setTWToken(cursor.getString(7));
				user.setRegDate(cursor.getString(8));
				user.setIsCertified(cursor.getString(9));
				user.setCertifiedDate(cursor.getString(10));
				user.setPassPhoto(cursor.getString(11));
				user.setFbSync(cursor.getString(12));
				user.setTwSync(cursor.getString(13));
				user.setIsPrivate(cursor.getString(14));
				user.setFbId(cursor.getString(15));
				user.setTwId(cursor.getString(16));
				user.setSource(cursor.getString(17));
				user.setTwSecret(cursor.getString(18));
				user.setFbMail(cursor.getString(19));
				list.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Appending "%" turns the argument into a prefix match, so "Ch" matches any name starting with
	 * Ch. SQLite LIKE ignores case for ASCII letters by default, and a % or _ inside the prefix
	 * acts as a wildcard.
	 */
	public ArrayList<GetterSetter> getSearchWineries(String prefix, int state_id){
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select * From winery where winery_state_id="+state_id+" AND winery_name LIKE ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{prefix+"%"});
		if (cursor.moveToFirst()) {
			do {
				GetterSetter winery = new GetterSetter();
				winery.setWId(cursor.getInt(0));
				winery.setWname(cursor.getString(1));
				winery.setWstreet1(cursor.getString(2));
				winery.setWstreet2(cursor.getString(3));
				winery.setWcity(cursor.getString(4));
				// State id is read as an int and latitude and longitude as floats; every other
				// column except the id and the featured and authorized flags is read as a string.
				winery.setWstate(cursor.getInt(5));
				winery.setWzip(cursor.getString(6));
				winery.setWlat(cursor.getFloat(7));
				winery.setWlon(cursor.getFloat(8));
				winery.setWfeat(cursor.getInt(9));
				winery.setWauth(cursor.getInt(10));
				winery.setWlogo(cursor.getString(11));
				winery.setWphone(cursor.getString(12));
				winery.setWwebsite(cursor.getString(13));
				winery.setWemail(cursor.getString(14));
				winery.setWfb(cursor.getString(15));
				winery.setWtw(cursor.getString(16));
				winery.setWinfo(cursor.getString(17));
				winery.setWbanner(cursor.getString(18));
				winery.setWphoto(cursor.getString(19));
				// Column 20 is taken as the favorite flag and 21 as the visited flag, so this
				// relies on that order in the winery table; the same mapping is repeated in the
				// three methods below.
				winery.setWisfavorite(cursor.getString(20));
				winery.setWisvisited(cursor.getString(21));
				list.add(winery);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Same mapping as getSearchWineries, but the prefix is matched against winery_city.
	 */
	public ArrayList<GetterSetter> getCityWineries(String prefix, int state_id){
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select * From winery where winery_state_id="+state_id+" AND winery_city LIKE ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{prefix+"%"});
		if (cursor.moveToFirst()) {
			do {
				GetterSetter winery = new GetterSetter();
				winery.setWId(cursor.getInt(0));
				winery.setWname(cursor.getString(1));
				winery.setWstreet1(cursor.getString(2));
				winery.setWstreet2(cursor.getString(3));
				winery.setWcity(cursor.getString(4));
				winery.setWstate(cursor.getInt(5));
				winery.setWzip(cursor.getString(6));
				winery.setWlat(cursor.getFloat(7));
				winery.setWlon(cursor.getFloat(8));
				winery.setWfeat(cursor.getInt(9));
				winery.setWauth(cursor.getInt(10));
				winery.setWlogo(cursor.getString(11));
				winery.setWphone(cursor.getString(12));
				winery.setWwebsite(cursor.getString(13));
				winery.setWemail(cursor.getString(14));
				winery.setWfb(cursor.getString(15));
				winery.setWtw(cursor.getString(16));
				winery.setWinfo(cursor.getString(17));
				winery.setWbanner(cursor.getString(18));
				winery.setWphoto(cursor.getString(19));
				winery.setWisfavorite(cursor.getString(20));
				winery.setWisvisited(cursor.getString(21));
				list.add(winery);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Same mapping as getSearchWineries, with the prefix matched against winery_zipcode.
	 */
	public ArrayList<GetterSetter> getZipWineries(String prefix,int state_id){
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select * From winery where winery_state_id="+state_id+" AND winery_zipcode LIKE ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{prefix+"%"});
		if (cursor.moveToFirst()) {
			do {
				GetterSetter winery = new GetterSetter();
				winery.setWId(cursor.getInt(0));
				winery.setWname(cursor.getString(1));
				winery.setWstreet1(cursor.getString(2));
				winery.setWstreet2(cursor.getString(3));
				winery.setWcity(cursor.getString(4));
				winery.setWstate(cursor.getInt(5));
				winery.setWzip(cursor.getString(6));
				winery.setWlat(cursor.getFloat(7));
				winery.setWlon(cursor.getFloat(8));
				winery.setWfeat(cursor.getInt(9));
				winery.setWauth(cursor.getInt(10));
				winery.setWlogo(cursor.getString(11));
				winery.setWphone(cursor.getString(12));
				winery.setWwebsite(cursor.getString(13));
				winery.setWemail(cursor.getString(14));
				winery.setWfb(cursor.getString(15));
				winery.setWtw(cursor.getString(16));
				winery.setWinfo(cursor.getString(17));
				winery.setWbanner(cursor.getString(18));
				winery.setWphoto(cursor.getString(19));
				winery.setWisfavorite(cursor.getString(20));
				winery.setWisvisited(cursor.getString(21));
				list.add(winery);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Returns every winery in the state with the full 22-column mapping, or an empty list if the
	 * state has none.
	 */
	public ArrayList<GetterSetter> getAllWineries(int state_id)
	{
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select * From winery where winery_state_id="+state_id;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				GetterSetter winery = new GetterSetter();
				winery.setWId(cursor.getInt(0));
				winery.setWname(cursor.getString(1));
				winery.setWstreet1(cursor.getString(2));
				winery.setWstreet2(cursor.getString(3));
				winery.setWcity(cursor.getString(4));
				winery.setWstate(cursor.getInt(5));
				winery.setWzip(cursor.getString(6));
				winery.setWlat(cursor.getFloat(7));
				winery.setWlon(cursor.getFloat(8));
				winery.setWfeat(cursor.getInt(9));
				winery.setWauth(cursor.getInt(10));
				winery.setWlogo(cursor.getString(11));
				winery.setWphone(cursor.getString(12));
				winery.setWwebsite(cursor.getString(13));
				winery.setWemail(cursor.getString(14));
				winery.setWfb(cursor.getString(15));
				winery.setWtw(cursor.getString(16));
				winery.setWinfo(cursor.getString(17));
				winery.setWbanner(cursor.getString(18));
				winery.setWphoto(cursor.getString(19));
				winery.setWisfavorite(cursor.getString(20));
				winery.setWisvisited(cursor.getString(21));
				list.add(winery);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Inserts one winery row with the columns named explicitly, so column order in the table does
	 * not matter here. A null string argument makes the replace call throw, which the catch logs
	 * before returning false. The result of insert is not checked, so true means only that no
	 * exception occurred.
	 */
	public boolean AddWinery(int id, String name, String street1, String street2, String city, int state_id, String zip, float lat, float lon, int is_feat, int is_auth, String logo, String phone, String website, String email, String fb, String tw, String info, String banner, String photo, String is_visited, String is_favorite){
		SQLiteDatabase db = this.getWritableDatabase();
		try{
			String w_name=name.replace("'", "'");
			String w_street1=street1.replace("'", "'");
			String w_street2=street2.replace("'", "'");
			String w_city=city.replace("'", "'");
			String w_zipcode=zip.replace("'", "'");
			String w_logo=logo.replace("'", "'");
			String w_phone=phone.replace("'", "'");
			String w_website=website.replace("'", "'");
			String w_email=email.replace("'", "'");
			String w_fb=fb.replace("'", "'");
			String w_tw=tw.replace("'", "'");
			String w_info=info.replace("'", "'");
			String w_banner=banner.replace("'", "'");
			String w_photo=photo.replace("'", "'");
			ContentValues cv=new ContentValues();
			cv.put("winery_id", id);
			cv.put("winery_name", w_name);
			cv.put("winery_street1", w_street1);
			cv.put("winery_street2", w_street2);
			cv.put("winery_city", w_city);
			cv.put("winery_state_id", state_id);
			cv.put("winery_zipcode", w_zipcode);
			cv.put("winery_lat", lat);
			cv.put("winery_lon", lon);
			cv.put("winery_is_featured", is_feat);
			cv.put("winery_is_authorized", is_auth);
			cv.put("winery_logo", w_logo);
			cv.put("winery_phone", w_phone);
			cv.put("winery_website", w_website);
			cv.put("winery_email", w_email);
			cv.put("winery_fb", w_fb);
			cv.put("winery_tw", w_tw);
			cv.put("winery_info", w_info);
			cv.put("winery_banner", w_banner);
			cv.put("winery_photo", w_photo);
			cv.put("winery_is_visited", is_visited);
			cv.put("winery_is_favorite", is_favorite);
			db.insert("winery", null, cv);
			db.close();
			Log.d("SaveEmployee","informationsaved");
		} catch (Exception e){
			Log.d("SaveEmployee",e.toString());
			return false;}
		return true;}
	/**
	 * Stops scanning at the first row whose id equals the argument; returns false when the query
	 * yields no rows.
	 */
	public Boolean doesWineryExist(int winery_id){
		Boolean found = false;
		String selectQuery = "select winery_id From winery where winery_id='"+winery_id+"'";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				int id=cursor.getInt(0);
				if (id==winery_id){
					found =true;
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return found;
	}
	public void updateWinery(int winery_id, String winery_name, String winery_street1, String winery_street2, String winery_city, int winery_state_id, String winery_zipcode, float winery_lat, float winery_lon, int winery_is_featured, int winery_is_authorized, String winery_logo, String winery_phone, String winery_website, String winery_email, String winery_fb, String winery_tw, String winery_info, String winery_banner, String winery_photo, String is_visited,String is_favorite){
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		// Strings are bound through placeholders, while state id, coordinates and the two int
		// flags are joined into the text; a float such as 45.5f is written as "45.5". The bound
		// array must follow the placeholder order, which puts visited and favorite before photo.
		String query="UPDATE winery SET " +
				"winery_name=?" +
				",winery_street1=?" +
				",winery_street2=?" +
				", winery_city=?" +
				", winery_state_id="+winery_state_id+"" +
				", winery_zipcode=?" +
				", winery_lat="+winery_lat+"" +
				", winery_lon="+winery_lon+"" +
				", winery_is_featured="+winery_is_featured+"" +
				", winery_is_authorized="+winery_is_authorized+"" +
				", winery_logo=?" +
				", winery_phone=?" +
				", winery_website=?" +
				", winery_email=?" +
				", winery_fb=?" +
				", winery_tw=?" +
				", winery_info=?" +
				", winery_banner=?" +
				", winery_is_visited=?" +
				", winery_is_favorite=?" +
				", winery_photo=?" +
				" WHERE winery_id="+winery_id+";";
		myDataBase.execSQL(query, new Object[]{winery_name, winery_street1, winery_street2, winery_city,
				winery_zipcode, winery_logo, winery_phone, winery_website, winery_email, winery_fb,
				winery_tw, winery_info, winery_banner, is_visited, is_favorite, winery_photo});
		myDataBase.close();
	}
	/**
	 * Removes every winery row of the given state in one statement.
	 */
	public void DeleteWineryInfoForState(int state_id) {
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		String query="DELETE FROM winery WHERE winery_state_id= "+state_id;
		myDataBase.execSQL(query);
		myDataBase.close();
	}
	/**
	 * Removes the single winery row with this id; no error is raised when no row matches.
	 */
	public void deleteWineryForStatusZero(int wid){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		String query="DELETE FROM winery WHERE winery_id= "+wid;
		myDataBase.execSQL(query);
		myDataBase.close();
	}
	/**
	 * True as soon as a winery row in this state is seen; false when the state has no wineries.
	 */
	public Boolean DoesWineryStateExist(int state_id){
		Boolean found = false;
		String selectQuery = "select winery_state_id From winery where winery_state_id="+state_id;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				int id=cursor.getInt(0);
				if (id==state_id){
					found =true;
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return found;
	}
	/**
	 * Fills only the name of each GetterSetter; all other winery fields stay at their defaults.
	 */
	public ArrayList<GetterSetter> getWineryName(int state_id){
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select winery_name From winery where winery_state_id="+state_id;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				GetterSetter winery = new GetterSetter();
				winery.setWname(cursor.getString(0));
				list.add(winery);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return list;
	}
	/**
	 * Returns whatever setId yields for the last row with this email, or null when the email is
	 * not found, because the count check skips the loop.
	 */
	public String getUserID(String email){
		Cursor cursor= null;
		String sql="select user_id From "+TABLE_NAME+" where email= ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String id=null;
		cursor = db.rawQuery(sql, new String[]{String.valueOf(email)});
		if(cursor.getCount()>0){
			if (cursor.moveToFirst()) {
				do {
					GetterSetter user = new GetterSetter();
					id=user.setId(cursor.getString(0));
				} while (cursor.moveToNext());}}
			cursor.close();
			return id;
	}
	/**
	 * Returns the stored favorite value as a string, or null when no winery has this id.
	 */
	public String getFavValueforWinery(int wid){
		String fav=null;
		String query="select winery_is_favorite From winery where winery_id = "+wid;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				fav=cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();   
		return fav;
	}
	/**
	 * Collects the email and passwd of every users row, one GetterSetter each.
	 */
	public ArrayList<GetterSetter> getUserCredentials(){
		ArrayList<GetterSetter> list=new ArrayList<GetterSetter>();
		String selectQuery = "select email,passwd From "+TABLE_NAME ;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				GetterSetter user = new GetterSetter();
				user.setEmail(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				list.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * Counts users rows by running select * and taking the cursor's count, so every row is queried
	 * just to be counted.
	 */
	public int getRowCount() {
		String countQuery = "SELECT  * FROM " + TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int rowCount = cursor.getCount();
		db.close();
		cursor.close();
		return rowCount;
	}
	/**
	 * Empties the users table only; states and winery rows are kept.
	 */
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
	public void updateFavorites(String fav,String wid){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		String query="UPDATE winery SET winery_is_favorite=? WHERE winery_id=?;";
		// The winery id is bound as a string, so the match relies on SQLite comparing it against
		// the stored id.
		myDataBase.execSQL(query, new Object[]{fav, wid});
		myDataBase.close();
	}
	/**
	 * Sets the visited flag to 1 for one winery; nothing here can set it back.
	 */
	public void updateStamp(String wid){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		String query="UPDATE winery SET winery_is_visited=1 WHERE winery_id=?;";
		myDataBase.execSQL(query, new Object[]{wid});
		myDataBase.close();
	}
	public void updateUserInfo1(String name,String city,int state_id){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// The row is chosen by HomeActivity.id joined into the SQL text, so the current user id
		// must be set before this runs; name and city are bound, while state_id is joined into the
		// text.
		String query="UPDATE users SET name=?, city=?, state_id="+state_id+" WHERE user_id="+HomeActivity.id+";";
		myDataBase.execSQL(query, new Object[]{name, city});
		myDataBase.close();
	}
	public void updateUserCertify(int certify){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// Both the certify value and HomeActivity.id go into the text unbound; the row updated
		// depends on HomeActivity.id at the time of the call.
		String query="UPDATE users SET is_certified="+certify+" WHERE user_id="+HomeActivity.id+";";
		myDataBase.execSQL(query);
		myDataBase.close();
	}
	public void updateUserInfo(String name,String password, String city,int state_id){
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// All five values, HomeActivity.id included, are bound in placeholder order, so the array
		// order must follow name, passwd, city, state_id, user_id.
		String query="UPDATE users SET name=?, passwd=?, city=?, state_id=? WHERE user_id=?;";
		myDataBase.execSQL(query, new Object[]{name, password, city, state_id, HomeActivity.id});
		myDataBase.close();}
}
