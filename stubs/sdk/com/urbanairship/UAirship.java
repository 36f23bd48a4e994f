// Stand-in for the Urban Airship SDK: only the analytics that the activities report to.
package com.urbanairship;

import com.urbanairship.analytics.Analytics;

public final class UAirship {

	private static final UAirship shared = new UAirship();
	private final Analytics analytics = new Analytics();

	public static UAirship shared() {
		return shared;
	}

	public Analytics getAnalytics() {
		return analytics;
	}
}
