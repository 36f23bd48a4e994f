// Stand-in for Urban Airship analytics: counts the activities that are in the foreground.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {

	public int started;

	public synchronized void activityStarted(Activity activity) {
		started++;
	}

	public synchronized void activityStopped(Activity activity) {
		started--;
	}
}
