package com.rennolio.passport;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Tells the user, in a toast, how the banner ad of the location screens loaded.
 */
public class ToastAdListener extends AdListener {

	private Context mContext;

	public ToastAdListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Toast.makeText(mContext, "Ad failed to load (" + errorCode + ")", Toast.LENGTH_SHORT).show();
	}
}
