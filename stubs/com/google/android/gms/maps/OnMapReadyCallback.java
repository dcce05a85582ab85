/*
 * Stand-in for the Google Maps Android API, which draws nothing without the Google Play services
 * app on the device. Only the members this app calls.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
