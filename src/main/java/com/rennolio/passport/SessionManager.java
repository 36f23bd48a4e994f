/*
 * Keeps a login flag, the user's email or id, a numeric unique id and a remember choice in the
 * private "MyPref" SharedPreferences file, and reads them back. Every writer uses the one editor
 * made in the constructor and commits at once.
 */
package com.rennolio.passport;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;

	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	int PRIVATE_MODE = 0;
	private static final String PREF_NAME = "MyPref";
	private static final String IS_LOGIN = "IsLoggedIn";


	public static final String KEY_EMAIL = "email";
	public static final String KEY_Id = "id";
	public static final String KEY_BOOL="bool";
	public static final String UNIQ_ID="uid";
	
	
	public SessionManager(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	
	public void createLoginSession(String email){
		editor.putBoolean(IS_LOGIN, true);		

		// Storing email in pref
		editor.putString(KEY_EMAIL, email);
		
		// commit changes
		editor.commit();
	}	
	
	/**
	 * Sets the same login flag as createLoginSession but stores an id instead of the email.
	 */
	public void createLoginSession1(String id){
		editor.putBoolean(IS_LOGIN, true);		

		// Storing id in pref
		editor.putString(KEY_Id, id);
		
		// commit changes
		editor.commit();
	}
	
	public void createUnique(long uid){
		editor.putLong(UNIQ_ID, uid);		

		editor.commit();
	
	}
	public void remember(Boolean remember){
		editor.putBoolean("remember", remember);
		editor.commit();
		
	}
	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String, String>();

		// A key never written comes back as a null value in the map.
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_Id, pref.getString(KEY_Id, null));
		// return user
		return user;
	}
	
	public Boolean checkLogin(){
		// Check login status
		if(!this.isLoggedIn()){

			return false;
		}
		else
		return true;
	
	}
	public void logoutUser(){
		// Clearing the login flag from Shared Preferences
		editor.remove(IS_LOGIN);
		// Only the login flag is removed; email, id, uid and remember stay stored.
		editor.commit();

	
	}
	
	public boolean isLoggedIn(){
		return pref.getBoolean(IS_LOGIN, false);
	}
	public long GetUID(){
		
		// Returns 0 when no uid has been stored.
		long data=pref.getLong("uid",0);
		
		
		return data;
	}
	
}
