/*
 * Stand-in for the Google Maps Android API, which draws nothing without the Google Play services
 * app on the device. Only the members this app calls. The stand-in map has no compass and no
 * rotate or tilt gestures, so those options are accepted and have no effect.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	int mapType = GoogleMap.MAP_TYPE_NORMAL;

	public GoogleMapOptions mapType(int mapType) {
		this.mapType = mapType;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		return this;
	}
}
