/*
 * Checks the options screen. Each of the four check boxes saves SI or NO in its own settings file
 * and shows it again on the next open. The test also covers the store buttons and their web
 * fallback, the back button, and each option starting its screen while closing options.
 */
package com.cyvavia.sitioslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OpcionesTest extends Base {

	private static Opciones abre() {
		return Robolectric.buildActivity(Opciones.class).setup().get();
	}

	@Test
	public void casillasGuardanSiNoYLoMuestranAlVolver() throws Exception {
		int[] casillas = { R.id.rastro, R.id.barra, R.id.compartetlf, R.id.compartecom };
		String[] ficheros = { "rastro.txt", "barra.txt", "compartetlf.txt", "compartecom.txt" };
		// Every file starts at NO, so each box opens unchecked and one click must write SI.
		for (String f : ficheros) escribe(ajuste(f), "NO");
		Opciones o = abre();
		for (int i = 0; i < 4; i++) {
			CheckBox c = o.findViewById(casillas[i]);
			assertFalse(c.isChecked());
			c.performClick();
			assertEquals("SI", lee(ajuste(ficheros[i])));
		}
		// A fresh activity reads the files back, so the boxes come up checked and a second click
		// must write NO.
		o = abre();
		for (int i = 0; i < 4; i++) {
			CheckBox c = o.findViewById(casillas[i]);
			assertTrue(c.isChecked());
			c.performClick();
			assertEquals("NO", lee(ajuste(ficheros[i])));
		}
	}

	@Test
	public void volverCierraYLaTiendaTieneRespaldoWeb() {
		Opciones o = abre();
		o.findViewById(R.id.play).performClick();
		assertEquals("market://developer?id=EjemploDev&hl=es", siguiente(o).getDataString());
		toca(o.findViewById(R.id.califica));
		assertEquals("market://details?id=com.cyvavia.sitioslite&hl=es", siguiente(o).getDataString());

		// Without a store app only the web page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=EjemploDev&hl=es"));
		shadowOf(o.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		o = abre();
		o.findViewById(R.id.play).performClick();
		assertEquals(web.getData(), siguiente(o).getData());

		o.findViewById(R.id.volver).performClick();
		assertTrue(o.isFinishing());
	}

	@Test
	public void cadaOpcionAbreSuPantalla() {
		int[] opciones = { R.id.posicion, R.id.buscadireccion, R.id.buscamapa, R.id.ayuda };
		Class<?>[] pantallas = { Posicion.class, BuscaDireccion.class, BuscaMapa.class, Ayuda.class };
		for (int i = 0; i < 4; i++) {
			Opciones o = abre();
			// Each option finishes Opciones after starting its screen, so a fresh instance is
			// built for every case.
			toca(o.findViewById(opciones[i]));
			assertEquals(pantallas[i].getName(), siguiente(o).getComponent().getClassName());
			assertTrue(o.isFinishing());
		}
	}
}
