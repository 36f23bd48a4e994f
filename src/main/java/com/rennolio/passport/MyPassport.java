package com.rennolio.passport;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPassport extends Activity {
	static String email, name, city, stat30day, statyear, statalltime;
	static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	static ArrayList<HashMap<String, String>> ratinglist = new ArrayList<HashMap<String, String>>();
}
