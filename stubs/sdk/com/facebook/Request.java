// Stand-in for the Facebook SDK 3.x Graph requests: "me" answers, on the main thread, the
// Facebook user of an opened session (see Session), or null.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		final GraphUser user = session.isOpened() ? new GraphUser() {
			final String id = Session.user("id"), name = Session.user("name"), email = Session.user("email");

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public Map<String, Object> asMap() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("email", email);
				return map;
			}
		} : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}
}
