/*
 * Checks the map screens. BuscaMapa marks a tapped point and saves it, and its map type cycles on
 * each tap. Saving turns to Comprar once the site limit is reached. The Posicion and
 * BuscaDireccion subclasses mark a point from the device position or a typed address.
 * guardaYAbreSitio holds the check shared by every save: Sitio opens as a new site with the marked
 * coordinates, and the map screen finishes.
 */
package com.cyvavia.sitioslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.util.Collections;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapaTest extends Base {

	private static <T extends BuscaMapa> T abre(Class<T> pantalla) {
		return Robolectric.buildActivity(pantalla).setup().get();
	}

	/** Saves the point and checks that Sitio opens as a new site with it. */
	private static void guardaYAbreSitio(BuscaMapa m, double lat, double lon) {
		m.guarda.performClick();
		Intent sitio = siguiente(m);
		assertEquals(Sitio.class.getName(), sitio.getComponent().getClassName());
		assertEquals("{nuevo}", sitio.getStringExtra("nombre"));
		// Coordinates are compared to within 0.01 degrees.
		assertEquals(lat, sitio.getDoubleExtra("latitud", 0), 0.01);
		assertEquals(lon, sitio.getDoubleExtra("longitud", 0), 0.01);
		assertTrue(m.isFinishing());
	}

	@Test
	public void tocarElMapaMarcaElPuntoYGuardarAbreSitio() {
		BuscaMapa m = abre(BuscaMapa.class);
		// The button bar stays hidden until a point is marked.
		assertEquals(View.GONE, m.barrabotones.getVisibility());
		View mapa = m.mapa.getView();
		// The stand-in shows the whole world: this point is a quarter down and three quarters across.
		mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapa.getWidth() * 0.75f, mapa.getHeight() * 0.25f, 0));
		assertEquals(45, m.lat, 0.01);
		assertEquals(90, m.lon, 0.01);
		assertEquals(View.VISIBLE, m.barrabotones.getVisibility());

		guardaYAbreSitio(m, 45, 90);
		// The map snapshot is expected in the app's folder on external storage, where Sitio picks
		// it up as the new site's photo.
		File cache = new File(raiz().getParentFile(), "Android/data/com.cyvavia.sitioslite/Foto.jpg");
		// The snapshot, 320 px wide here, is scaled by 50000/320 = 156 %.
		assertEquals(499, BitmapFactory.decodeFile(cache.getPath()).getWidth());
	}

	@Test
	public void tipoDeMapaDaLaVuelta() {
		BuscaMapa m = abre(BuscaMapa.class);
		for (String tipo : new String[] { "Híbrido", "Satélite", "Terreno", "Normal" }) {
			m.tipomapa.performClick();
			assertEquals(tipo, ((TextView) m.findViewById(R.id.tipo)).getText().toString());
		}
	}

	@Test
	public void conTresSitiosAbreComprarYComprarLlevaALaTienda() throws Exception {
		sitio("Uno", 0);
		sitio("Dos", 0);
		// Two folders plus a loose file count as two sites, so this first save is still allowed.
		escribe(new File(raiz(), "suelto.txt"), "no cuenta");
		BuscaMapa m = abre(BuscaDireccion.class);
		guardaYAbreSitio(m, 0, 0);

		sitio("Tres", 0);
		// A third folder reaches the limit, so saving now opens Comprar and the map screen stays
		// open.
		m = abre(BuscaDireccion.class);
		m.guarda.performClick();
		Intent comprar = siguiente(m);
		assertEquals(Comprar.class.getName(), comprar.getComponent().getClassName());
		assertFalse(m.isFinishing());

		Comprar c = Robolectric.buildActivity(Comprar.class, comprar).setup().get();
		c.findViewById(R.id.tienda).performClick();
		// With no activity checking, the first, store-app address is started rather than the web
		// page.
		assertEquals("market://developer?id=EjemploDev&hl=es", siguiente(c).getDataString());
	}

	@Test
	public void posicionMarcaLaUltimaPosicionOLaSiguiente() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only GPS is enabled and it has no stored fix, so Posicion shows the searching toast and
		// waits for updates with the bar still hidden.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Posicion p = abre(Posicion.class);
		assertEquals("Buscando posición...", toast());
		assertEquals(View.GONE, p.barrabotones.getVisibility());
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		aqui.setLatitude(40.4);
		aqui.setLongitude(-3.7);
		// The simulated fix reaches the listener, which marks the point and shows the bar.
		shadowOf(lm).simulateLocation(aqui);
		espera();
		assertEquals(View.VISIBLE, p.barrabotones.getVisibility());
		guardaYAbreSitio(p, 40.4, -3.7);

		aqui.setLatitude(41.4);
		// With a stored fix, the point is marked at once with no update needed.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
		p = abre(Posicion.class);
		assertEquals("¿Dónde estoy?", p.actionBar.getSubtitle());
		guardaYAbreSitio(p, 41.4, -3.7);
	}

	@Test
	public void buscaDireccionMarcaLaDireccionOAvisa() {
		BuscaDireccion b = abre(BuscaDireccion.class);
		// An empty field stops with a toast before the geocoder is asked.
		b.findViewById(R.id.buscar).performClick();
		assertEquals("Introduzca una dirección", toast());

		b.direccion.setText("Calle Mayor 1, Madrid");
		b.findViewById(R.id.buscar).performClick();
		espera();
		// The geocoder has no results yet, so the user is warned and no point is marked.
		assertEquals("Dirección no encontrada", toast());
		assertEquals(View.GONE, b.barrabotones.getVisibility());

		Address madrid = new Address(Locale.getDefault());
		madrid.setLatitude(40.41);
		madrid.setLongitude(-3.70);
		// The geocoder now returns one address, and its coordinates become the marked point.
		shadowOf(b.geocoder).setFromLocation(Collections.singletonList(madrid));
		b.findViewById(R.id.buscar).performClick();
		espera();
		guardaYAbreSitio(b, 40.41, -3.70);
	}
}
