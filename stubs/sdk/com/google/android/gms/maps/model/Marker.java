// Stand-in for Google Maps: a marker placed on the map.
package com.google.android.gms.maps.model;

public final class Marker {

	public final LatLng position;
	public final BitmapDescriptor icon;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}
}
