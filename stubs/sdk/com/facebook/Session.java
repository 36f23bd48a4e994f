// Stand-in for the Facebook SDK 3.x sign-in: opening a session succeeds without any UI and gives
// the token of the Facebook user in facebook.properties on the class path (keys id, name, email,
// token; a system property facebook.<key> overrides a key). State changes reach the callbacks on
// the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Unlike the Facebook SDK, which shows a login activity or dialog, opening here happens at once
 * with no UI. The token comes from user("token"), and each status change is posted to the main
 * thread.
 */
public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String token;

	static String user(String key) {
		Properties p = new Properties();
		try {
			InputStream in = Session.class.getResourceAsStream("/facebook.properties");
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (Exception e) {
		}
		return System.getProperty("facebook." + key, p.getProperty(key));
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	/**
	 * Ignores the OpenRequest and its permissions, which the SDK uses when asking the user.
	 */
	public void openForRead(OpenRequest request) {
		open();
	}

	public void openForPublish(OpenRequest request) {
		open();
	}

	private void open() {
		token = user("token");
		setActiveSession(this);
		change(SessionState.OPENED);
	}

	private void change(final SessionState newState) {
		state = newState;
		for (final StatusCallback c : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					c.call(Session.this, newState, null);
				}
			});
		}
	}

	public String getAccessToken() {
		return token;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Always false, unlike the SDK, which handles the login result here.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		token = null;
		change(SessionState.CLOSED);
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		return active != null && active.isOpened() ? active : null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = openActiveSessionFromCache(activity);
		if (session == null && allowLoginUI) {
			session = new Session();
			if (callback != null) {
				session.addCallback(callback);
			}
			session.open();
		}
		return session;
	}
}
