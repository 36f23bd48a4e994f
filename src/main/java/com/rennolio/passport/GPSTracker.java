package com.rennolio.passport;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS or the network provider, whichever is enabled
 * and has one, read afresh on every call so that a screen holding one tracker sees the device move.
 * canGetLocation() is false when neither has a position.
 */
public class GPSTracker {

	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private Location location() {
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				Location location = locationManager.isProviderEnabled(provider)
						? locationManager.getLastKnownLocation(provider) : null;
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean canGetLocation() {
		return location() != null;
	}

	public double getLatitude() {
		Location location = location();
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		Location location = location();
		return location != null ? location.getLongitude() : 0;
	}
}
