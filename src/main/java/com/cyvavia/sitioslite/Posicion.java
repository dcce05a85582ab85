/*
 * Marks the device's position on the map inherited from BuscaMapa once that map is ready. A last
 * known fix is used at once, with GPS tried before the network. Without one, live updates are
 * requested from every enabled provider, and the first fix to arrive is marked. The listener
 * unregisters itself after that fix, and onDestroy unregisters it again in case no fix ever came.
 */
package com.cyvavia.sitioslite;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * "¿Dónde estoy?": the map screen of BuscaMapa with the point taken from the device's current
 * position instead of a tap. Saving works as in BuscaMapa.
 */
public class Posicion extends BuscaMapa {

	LocationManager localizador;
	/**
	 * The order is the priority: the first entry is asked for a last known fix first.
	 */
	String[] proveedores = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	LocationListener escucha = new LocationListener() {
		public void onLocationChanged(Location posicion) {
			// One fix is enough.
			localizador.removeUpdates(this);
			marca(new LatLng(posicion.getLatitude(), posicion.getLongitude()));
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setSubtitle("¿Dónde estoy?");
	}

	@Override
	public void onMapReady(GoogleMap m) {
		super.onMapReady(m);
		// The manager is fetched here, not in onCreate, because the listener and onDestroy both
		// use it only after the map is ready.
		localizador = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The last known fix, GPS first, then the network.
		Location ultima = null;
		for (String proveedor : proveedores) {
			// The null check keeps a GPS fix from being replaced by a network one. A disabled
			// provider, or one with no stored fix, leaves ultima null so the next one is tried.
			if (ultima == null && localizador.isProviderEnabled(proveedor)) {
				ultima = localizador.getLastKnownLocation(proveedor);
			}
		}
		if (ultima != null) {
			marca(new LatLng(ultima.getLatitude(), ultima.getLongitude()));
		} else {
			Toast.makeText(contexto, "Buscando posición...", Toast.LENGTH_SHORT).show();
			for (String proveedor : proveedores) {
				if (localizador.isProviderEnabled(proveedor)) {
					// Zero time and zero distance ask for updates as often as the provider gives
					// them. With both providers enabled both are registered, and whichever fixes
					// first is marked.
					localizador.requestLocationUpdates(proveedor, 0, 0, escucha);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		localizador.removeUpdates(escucha);
		super.onDestroy();
	}
}
