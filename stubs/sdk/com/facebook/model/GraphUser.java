// Stand-in for the Facebook SDK 3.x: a Facebook user.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	String getId();

	String getName();

	Map<String, Object> asMap();
}
