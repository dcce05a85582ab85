/*
 * Drives MainActivity through its main cases: the permission request and the default settings it
 * writes, and the grid and list layouts of site folders. It also covers switching layout from the
 * menu, opening and deleting a site, the grey press highlight cleared after scrolling, and the
 * home and help actions. Most tests build their sites on disk first and then start the activity
 * through arranca, which grants every permission before setup so the sites are drawn.
 */
package com.cyvavia.sitioslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import java.io.File;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends Base {

	private MainActivity arranca() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		espera();
		return a;
	}

	private static String nombre(View celda) {
		return ((TextView) celda.findViewById(R.id.nombre)).getText().toString();
	}

	private static int icono(MainActivity a) {
		// The test expects fotos2 in list mode and lista2 in photo mode, so the icon shows the
		// layout a tap would switch to; the drawable's source resource id is what is compared.
		return shadowOf((BitmapDrawable) a.tipolis.getItem(0).getIcon()).getCreatedFromResId();
	}

	@Test
	public void pidePermisosYAlConcederlosEscribeLosAjustesQueFaltan() throws Exception {
		escribe(ajuste("barra.txt"), "NO");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nothing is granted before setup here, so the activity is expected to ask for all five
		// permissions.
		assertArrayEquals(PERMISOS, shadowOf(a).getLastRequestedPermission().requestedPermissions);

		// Five zeros mean every permission was granted. barra.txt was written beforehand, so the
		// checks show an existing setting kept while the missing ones get their defaults.
		a.onRequestPermissionsResult(1, PERMISOS, new int[] { 0, 0, 0, 0, 0 });
		espera();
		assertEquals("SI", lee(ajuste("rastro.txt")));
		assertEquals("NO", lee(ajuste("barra.txt")));
		assertEquals("FOTOS", lee(ajuste("tipolistado.txt")));
		assertEquals("NO", lee(ajuste("compartetlf.txt")));
		assertEquals("NO", lee(ajuste("compartecom.txt")));
		assertEquals("No hay ningún sitio.", ((TextView) a.sitios.findViewById(R.id.titulo)).getText().toString());
	}

	@Test
	public void sinTodosLosPermisosAvisa() {
		// There are two cases: one permission denied, and an empty results array such as Android
		// delivers when the request is interrupted.
		for (int[] respuesta : new int[][] { { 0, 0, PackageManager.PERMISSION_DENIED, 0, 0 }, {} }) {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			a.onRequestPermissionsResult(1, PERMISOS, respuesta);
			assertEquals("Sin los permisos la aplicación no funciona", toast());
			assertTrue(((TextView) a.sitios.findViewById(R.id.titulo)).getText().toString().startsWith("No ha concedido todos los permisos"));
			// No settings file may appear unless every permission was granted.
			assertFalse(ajuste("rastro.txt").exists());
		}
	}

	@Test
	public void rejillaDeDosColumnasYTresDeLado() throws Exception {
		sitio("Casa", 600);
		sitio("Bar", 0);
		sitio("Playa", 300);
		// A loose file in the root must not count as a site.
		escribe(new File(raiz(), "suelto.txt"), "no es un sitio");
		MainActivity a = arranca();
		// Three sites in two columns give two rows, Bar and Casa and then Playa alone, which shows
		// the folders sorted by name.
		assertEquals(2, a.sitios.getChildCount());
		ViewGroup fila = (ViewGroup) a.sitios.getChildAt(0);
		assertEquals(2, fila.getChildCount());
		assertEquals("Bar", nombre(fila.getChildAt(0)));
		assertEquals("Casa", nombre(fila.getChildAt(1)));
		// The 600-pixel photo is expected with an intrinsic width of 150, a quarter of the file's
		// width.
		assertEquals(150, ((ImageView) fila.getChildAt(1).findViewById(R.id.foto)).getDrawable().getIntrinsicWidth());
		assertEquals("Playa", nombre(((ViewGroup) a.sitios.getChildAt(1)).getChildAt(0)));

		Display pantalla = a.getWindowManager().getDefaultDisplay();
		// Turned sideways, the same three sites are expected in a single row of three.
		shadowOf(pantalla).setRotation(Surface.ROTATION_90);
		a.onResume();
		assertEquals(1, a.sitios.getChildCount());
		assertEquals(3, ((ViewGroup) a.sitios.getChildAt(0)).getChildCount());
	}

	@Test
	public void listaYCambioDeTipoDesdeElMenu() throws Exception {
		sitio("Casa", 600);
		sitio("Bar", 0);
		// An empty mode file shows the list, as any value other than FOTOS does.
		escribe(ajuste("tipolistado.txt"), "");
		MainActivity a = arranca();
		assertEquals(2, a.sitios.getChildCount());
		// Each tap toggles the mode, rewrites tipolistado.txt and redraws; in list mode each site
		// is a direct child of sitios, one per row.
		shadowOf(a).clickMenuItem(R.id.tipolistado);
		assertEquals("LISTA", lee(ajuste("tipolistado.txt")));
		assertEquals(R.drawable.fotos2, icono(a));
		assertEquals(2, a.sitios.getChildCount());
		assertEquals("Bar", nombre(a.sitios.getChildAt(0)));
		assertEquals("Casa", nombre(a.sitios.getChildAt(1)));

		shadowOf(a).clickMenuItem(R.id.tipolistado);
		assertEquals("FOTOS", lee(ajuste("tipolistado.txt")));
		assertEquals(R.drawable.lista2, icono(a));
		assertEquals(1, a.sitios.getChildCount());
	}

	@Test
	public void tocarAbreElSitioYPulsarLoBorra() throws Exception {
		sitio("Casa", 600);
		File bar = sitio("Bar", 0);
		MainActivity a = arranca();
		ViewGroup fila = (ViewGroup) a.sitios.getChildAt(0);
		// Tapping a cell opens the site and passes its folder name as "nombre".
		toca(fila.getChildAt(0));
		assertEquals("Bar", siguiente(a).getStringExtra("nombre"));

		// A long press asks for confirmation; accepting deletes the folder and removes the cell,
		// leaving Casa alone in the same row.
		fila.getChildAt(0).performLongClick();
		acepta();
		assertFalse(bar.exists());
		assertEquals(1, fila.getChildCount());
		assertEquals("Casa", nombre(fila.getChildAt(0)));
	}

	@Test
	public void alAcabarElDesplazamientoQuitaElGris() throws Exception {
		sitio("Casa", 600);
		for (String tipo : new String[] { "LISTA", "FOTOS" }) {
			escribe(ajuste("tipolistado.txt"), tipo);
			MainActivity a = arranca();
			View celda = tipo.equals("LISTA") ? a.sitios.getChildAt(0) : ((ViewGroup) a.sitios.getChildAt(0)).getChildAt(0);
			// The press greys the cell, and the scroll that follows is expected to clear it once
			// scrolling has gone quiet.
			toca(celda, MotionEvent.ACTION_DOWN);
			// Fires the scroll listeners directly through the observer's non-public dispatch
			// method.
			ReflectionHelpers.callInstanceMethod(a.scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
			// The app measures the quiet time on the wall clock, not the looper's.
			Thread.sleep(150);
			espera();
			// Color 0 is fully transparent, meaning the grey is gone.
			assertEquals(tipo, 0, ((ColorDrawable) celda.getBackground()).getColor());
		}
	}

	@Test
	public void iconoAbreOpcionesMenuAyudaYVolverRecarga() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// This takes whatever was started during setup off the queue, so the next check sees only
		// what the home tap starts.
		siguiente(a);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertNull("sin permisos no hay opciones", siguiente(a));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
		a.onRequestPermissionsResult(1, PERMISOS, new int[] { 0, 0, 0, 0, 0 });
		espera();
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(Opciones.class.getName(), siguiente(a).getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.ayuda);
		Intent ayuda = siguiente(a);
		assertEquals(Ayuda.class.getName(), ayuda.getComponent().getClassName());
		Ayuda pantalla = Robolectric.buildActivity(Ayuda.class, ayuda).setup().get();
		ViewGroup desplazable = (ViewGroup) ((ViewGroup) pantalla.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) desplazable.getChildAt(0)).getText().toString().contains("como máximo 3 sitios"));

		sitio("Nuevo", 0);
		// Pausing and resuming is expected to reload the folders, so a site created meanwhile
		// appears.
		c.pause().resume();
		assertEquals("Nuevo", nombre(((ViewGroup) a.sitios.getChildAt(0)).getChildAt(0)));
	}
}
