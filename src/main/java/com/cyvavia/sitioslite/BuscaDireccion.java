package com.cyvavia.sitioslite;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * The map screen of BuscaMapa with the point taken from an address the user types. Saving works
 * as in BuscaMapa.
 */
public class BuscaDireccion extends BuscaMapa {

	EditText direccion;
	Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setSubtitle("Buscar dirección");

		findViewById(R.id.barraDireccion).setVisibility(View.VISIBLE);
		direccion = (EditText) findViewById(R.id.direccion);
		geocoder = new Geocoder(this);
		findViewById(R.id.buscar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buscaDireccion();
			}
		});
	}

	private void buscaDireccion() {
		String texto = direccion.getText().toString().trim();
		if (texto.equals("")) {
			Toast.makeText(contexto, "Introduzca una dirección", Toast.LENGTH_SHORT).show();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 the answer comes to a listener, maybe on another thread.
			geocoder.getFromLocationName(texto, 1, new Geocoder.GeocodeListener() {

				@Override
				public void onGeocode(final List<Address> direcciones) {
					runOnUiThread(new Runnable() {
						public void run() {
							muestra(direcciones);
						}
					});
				}

				@Override
				public void onError(String mensaje) {
					runOnUiThread(new Runnable() {
						public void run() {
							muestra(null);
						}
					});
				}
			});
		} else {
			try {
				muestra(geocoder.getFromLocationName(texto, 1));
			} catch (IOException e) {
				muestra(null);
			}
		}
	}

	/**
	 * Marks the first address found. With none, the map stays as it was.
	 */
	private void muestra(List<Address> direcciones) {
		if (direcciones == null || direcciones.isEmpty()) {
			Toast.makeText(contexto, "Dirección no encontrada", Toast.LENGTH_SHORT).show();
			return;
		}
		Address encontrada = direcciones.get(0);
		marca(new LatLng(encontrada.getLatitude(), encontrada.getLongitude()));
	}
}
