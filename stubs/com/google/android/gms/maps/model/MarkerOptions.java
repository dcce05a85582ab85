/*
 * Stand-in for the Google Maps Android API, which draws nothing without the Google Play services
 * app on the device. Only the members this app calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
