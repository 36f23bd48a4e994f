// Stand-in for the Flurry analytics SDK: keeps the sessions and events it is given in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** Open sessions, one per started activity. */
	public static int sessions;
	/** Logged events: the name, then its parameters when given. */
	public static final List<String> events = new ArrayList<String>();

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sessions--;
	}

	public static synchronized void logEvent(String eventId) {
		events.add(eventId);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId + new HashMap<String, String>(parameters));
	}
}
