/*
 * Checks the site screen: a new site built from the map snapshot and saved under a chosen name,
 * the names it refuses, and a saved site shown and renamed. It also covers the go, call and share
 * actions, changing, adding and deleting photos, opening a photo full size with pinch zoom, and
 * back and home. The helpers set up the disk first: nuevo places the snapshot and opens the name
 * {nuevo}, casa writes a full site folder, and guarda types a name and taps the save menu item.
 */
package com.cyvavia.sitioslite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SitioTest extends Base {

	private static Sitio abre(String nombre) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Sitio.class).putExtra("nombre", nombre)
				.putExtra("latitud", 40.5).putExtra("longitud", -3.5);
		return Robolectric.buildActivity(Sitio.class, i).setup().get();
	}

	private static Sitio nuevo() throws Exception {
		// A new site is expected to take its photo from this file, the spot where the map screen
		// leaves its snapshot.
		foto(new File(raiz().getParentFile(), "Android/data/com.cyvavia.sitioslite/Foto.jpg"), 400);
		return abre("{nuevo}");
	}

	/** A saved site with a phone, two lines of comments, its photo and one gallery photo. */
	private static Sitio casa(String telefono) throws Exception {
		File dir = sitio("Casa", 600);
		// sitio.txt holds one Key:value pair per line, written here in the layout the test expects
		// Sitio to read and write.
		escribe(new File(dir, "sitio.txt"), "Latitud:40.5\nLongitud:-3.5\nTelefono:" + telefono);
		escribe(new File(dir, "comentarios.txt"), "Buen sitio\nAbre a las 9");
		foto(new File(dir, "Foto0001"), 200);
		return abre("Casa");
	}

	private static void guarda(Sitio s, String nombre) {
		s.nombredir.setText(nombre);
		shadowOf(s).clickMenuItem(R.id.guarda);
	}

	@Test
	public void nuevoSitioTomaLaFotoDelMapaYSeGuarda() throws Exception {
		Sitio s = nuevo();
		File mio = new File(raiz(), "Mi Sitio");
		// Just opening a new site already places its photo in a temporary Mi Sitio folder.
		assertTrue(new File(mio, "Foto.jpg").exists());
		// Comments start as the coordinates, and the action buttons stay hidden until the site is
		// saved.
		assertEquals("Lat: 40.5\nLon: -3.5", s.comen.getText().toString());
		assertEquals(View.GONE, s.acciones.getVisibility());

		s.telefono.setText("600");
		guarda(s, "Casa Azul");
		File casa = new File(raiz(), "Casa Azul");
		// Saving writes both text files, carries over the 400-pixel photo, removes Mi Sitio and
		// closes the screen.
		assertEquals("Latitud:40.5\nLongitud:-3.5\nTelefono:600", lee(new File(casa, "sitio.txt")));
		assertEquals("Lat: 40.5\nLon: -3.5", lee(new File(casa, "comentarios.txt")));
		assertEquals(400, android.graphics.BitmapFactory.decodeFile(new File(casa, "Foto.jpg").getPath()).getWidth());
		assertFalse(mio.exists());
		assertTrue(s.isFinishing());
	}

	@Test
	public void nombresQueNoSeAceptan() throws Exception {
		sitio("Casa", 0);
		Sitio s = nuevo();
		// An empty name and the temporary name are refused alike. CASA clashes with the existing
		// Casa, so names are expected to compare without case.
		for (String nombre : new String[] { "", "Mi Sitio", "CASA" }) {
			guarda(s, nombre);
			assertEquals(nombre.equals("CASA") ? "Ese nombre ya existe!!" : "Introduzca un nombre", toast());
			assertFalse(s.isFinishing());
		}
		// A slash is refused while typing: the field is cleared at once with a toast, while a
		// space is kept.
		s.nombredir.setText("Casa/2");
		assertEquals("Solo letras y numeros", toast());
		assertEquals("", s.nombredir.getText().toString());
		s.nombredir.setText("Casa 2");
		assertEquals("Casa 2", s.nombredir.getText().toString());
	}

	@Test
	public void sitioGuardadoSeMuestraYSeRenombra() throws Exception {
		Sitio s = casa("600");
		assertEquals("Casa", s.nombredir.getText().toString());
		assertEquals("600", s.telefono.getText().toString());
		assertEquals("Buen sitio\nAbre a las 9", s.comen.getText().toString());
		// The main photo loads at its full 600 width, and the one gallery file Foto0001 gives one
		// thumbnail.
		assertEquals(600, s.foto.getDrawable().getIntrinsicWidth());
		assertEquals(1, s.fotos.getChildCount());
		// The call button shows only when there is a phone number.
		assertEquals(View.VISIBLE, s.llamar.getVisibility());

		// Another site's name, or one the storage cannot hold, leaves both sites as they were.
		File bar = sitio("Bar", 300);
		long fotoBar = new File(bar, "Foto.jpg").length();
		guarda(s, "Bar");
		assertEquals("Ese nombre ya existe!!", toast());
		// A 300-character name is too long for a folder name, so saving fails with a toast.
		guarda(s, new String(new char[300]).replace('\0', 'a'));
		assertEquals("No se pudo guardar el sitio", toast());
		// The failed renames must leave Bar's photo and Casa's gallery file as they were.
		assertEquals(fotoBar, new File(bar, "Foto.jpg").length());
		assertTrue(new File(raiz(), "Casa/Foto0001").exists());
		assertFalse(s.isFinishing());

		// A valid rename moves the comments, gallery and main photo to Playa and removes Casa.
		guarda(s, "Playa");
		File playa = new File(raiz(), "Playa");
		assertEquals("Buen sitio\nAbre a las 9", lee(new File(playa, "comentarios.txt")));
		assertTrue(new File(playa, "Foto0001").exists());
		assertTrue(new File(playa, "Foto.jpg").exists());
		assertFalse(new File(raiz(), "Casa").exists());
		assertTrue(s.isFinishing());
	}

	@Test
	public void sinTelefonoNoHayLlamada() throws Exception {
		assertEquals(View.GONE, casa("").llamar.getVisibility());
	}

	@Test
	public void irLlamarYCompartirPorWhatsApp() throws Exception {
		Sitio s = casa("600");
		s.ir.performClick();
		// Ir opens a geo address with the coordinates, labelled with the site name.
		assertEquals("geo:0,0?q=40.5,-3.5 (Casa)", siguiente(s).getDataString());
		s.llamar.performClick();
		Intent llamada = siguiente(s);
		assertEquals(Intent.ACTION_DIAL, llamada.getAction());
		assertEquals("tel:600", llamada.getDataString());

		// Sharing targets the WhatsApp package with a text made of the name between asterisks, a
		// maps link and a closing line.
		s.whatsapp.performClick();
		Intent w = siguiente(s);
		assertEquals("com.whatsapp", w.getPackage());
		assertEquals("*Casa*\nhttp://maps.google.com/maps?daddr=40.5,-3.5\n(Compartido por *Mis Sitios*)",
				w.getStringExtra(Intent.EXTRA_TEXT));

		// With both share settings on, a freshly opened Sitio is expected to add the phone and the
		// comment lines between the link and the closing line.
		escribe(ajuste("compartetlf.txt"), "SI");
		escribe(ajuste("compartecom.txt"), "SI");
		s = abre("Casa");
		s.whatsapp.performClick();
		assertEquals("*Casa*\nhttp://maps.google.com/maps?daddr=40.5,-3.5\nTeléfono: 600\nBuen sitio\nAbre a las 9\n(Compartido por *Mis Sitios*)",
				siguiente(s).getStringExtra(Intent.EXTRA_TEXT));

		// With activity checking on and nothing registered for the share intent, the toast reports
		// WhatsApp as not installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		s.whatsapp.performClick();
		assertEquals("WhatsApp no instalado", toast());
	}

	@Test
	public void cambiarAnadirYBorrarFotos() throws Exception {
		Sitio s = casa("600");
		File elegida = new File(raiz().getParentFile(), "elegida.jpg");
		foto(elegida, 300);
		// The picker hands back a content address, not a file path.
		Uri elegidaUri = Uri.parse("content://media/external/images/media/7");
		// Robolectric's content resolver serves this address from the local JPEG, as a gallery
		// picker would.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(elegidaUri,
				() -> { try { return new FileInputStream(elegida); } catch (IOException e) { throw new RuntimeException(e); } });
		Intent respuesta = new Intent().setData(elegidaUri);

		s.editarFoto.performClick();
		IntentForResult pedida = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pedida.intent.getAction());
		// The result replaces the main photo: it shows 300 wide, and Foto.jpg takes the same
		// length as the chosen file.
		shadowOf(s).receiveResult(pedida.intent, android.app.Activity.RESULT_OK, respuesta);
		assertEquals(300, s.foto.getDrawable().getIntrinsicWidth());
		assertEquals(elegida.length(), new File(raiz(), "Casa/Foto.jpg").length());

		s.agregarFoto.performClick();
		// The added photo is saved as Foto0002 next to the existing Foto0001 and gives a second
		// thumbnail.
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, respuesta);
		assertTrue(new File(raiz(), "Casa/Foto0002").exists());
		assertEquals(2, s.fotos.getChildCount());

		// A long press and accept delete the first gallery file and its thumbnail.
		s.fotos.getChildAt(0).performLongClick();
		acepta();
		assertFalse(new File(raiz(), "Casa/Foto0001").exists());
		assertEquals(1, s.fotos.getChildCount());
	}

	@Test
	public void tocarLaFotoLaAbreEnGrandeYSeAmplia() throws Exception {
		Sitio s = casa("600");
		// A tap opens VerFoto with the main photo's path, while a thumbnail passes its own gallery
		// file.
		toca(s.foto);
		Intent ver = siguiente(s);
		assertEquals(VerFoto.class.getName(), ver.getComponent().getClassName());
		assertEquals(new File(raiz(), "Casa/Foto.jpg").getPath(), ver.getStringExtra("foto"));
		s.fotos.getChildAt(0).performClick();
		assertEquals(new File(raiz(), "Casa/Foto0001").getPath(), siguiente(s).getStringExtra("foto"));

		VerFoto v = Robolectric.buildActivity(VerFoto.class, ver).setup().get();
		TouchImageView foto = v.findViewById(R.id.foto);
		assertEquals(600, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());
		assertEquals("Casa", v.getActionBar().getSubtitle());

		float[] antes = new float[9];
		s.foto.getImageMatrix().getValues(antes);
		// The pinch must grow the x scale by more than 20% and must not count as a tap that opens
		// the photo.
		pellizca(s.foto);
		float[] despues = new float[9];
		s.foto.getImageMatrix().getValues(despues);
		assertTrue(despues[Matrix.MSCALE_X] > antes[Matrix.MSCALE_X] * 1.2f);
		assertNull("un pellizco no abre la foto", siguiente(s));
	}

	/** Two fingers that move apart. */
	private static void pellizca(View v) {
		// All events share one down time so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] dedos = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		dedos[1].id = 1;
		// There are five steps: step 0 puts the second finger down, steps 1 to 3 move both
		// fingers, and step 4 lifts the second one.
		for (int paso = 0; paso <= 4; paso++) {
			MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
			// Finger a moves up-left and b down-right by 30 px per axis each step, taking them
			// from about 28 px apart to about 368 px apart.
			a.x = 150 - paso * 30;
			a.y = 200 - paso * 30;
			b.x = 170 + paso * 30;
			b.y = 220 + paso * 30;
			// The pointer index bits mark finger 1 as the one going down or up.
			int accion = paso == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: paso == 4 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			// The first finger goes down alone before the second one joins.
			if (paso == 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + paso * 20, accion, 2, dedos, new MotionEvent.PointerCoords[] { a, b }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The last finger lifts where a ended, at (30, 80), which closes the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 30, 80, 0));
	}

	@Test
	public void atrasBorraMiSitioYInicioCierra() throws Exception {
		Sitio s = nuevo();
		// Going back from an unsaved new site removes the temporary folder and closes the screen.
		s.onBackPressed();
		assertFalse(new File(raiz(), "Mi Sitio").exists());
		assertTrue(s.isFinishing());

		s = casa("600");
		// Home closes a saved site.
		shadowOf(s).clickMenuItem(android.R.id.home);
		assertTrue(s.isFinishing());
	}
}
