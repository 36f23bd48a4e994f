// Stand-in for Google Play services' utilities.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	/**
	 * Returns an empty string, not the library's license text.
	 */
	public static String getOpenSourceSoftwareLicenseInfo(Context context) {
		return "";
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
