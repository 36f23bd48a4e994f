// Stand-in for Google Play services: why a connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
