/*
 * Gives every Robolectric test the same static helpers. Sites are created as folders under Mis
 * Sitios on the emulated external storage, each with an optional JPEG or a text file. Other
 * helpers read files back, reach the app's private settings files and run the main looper. They
 * also deliver touches, accept the latest dialog and read the last started intent or toast.
 */
package com.cyvavia.sitioslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: site folders on the test's external storage, waits, touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	/**
	 * These are the permissions the tests expect the app to request, in order; tests either grant
	 * them all or compare the requested array with this one.
	 */
	static final String[] PERMISOS = { "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
			"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

	static File raiz() {
		return new File(Environment.getExternalStorageDirectory(), "Mis Sitios");
	}

	/** A site folder, with a Foto.jpg of the given width when ancho > 0. */
	static File sitio(String nombre, int ancho) throws IOException {
		File dir = new File(raiz(), nombre);
		dir.mkdirs();
		// An ancho of 0 gives a site folder with no photo at all.
		if (ancho > 0) foto(new File(dir, "Foto.jpg"), ancho);
		return dir;
	}

	static void foto(File f, int ancho) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The bitmap is half as tall as it is wide, so 600 gives a 600 by 300 JPEG at quality
			// 90.
			Bitmap.createBitmap(ancho, ancho / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static void escribe(File f, String texto) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}

	static String lee(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** A setting file of the app's private files. */
	static File ajuste(String nombre) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), nombre);
	}

	static void espera() {
		// Moving the looper clock on two seconds runs every task posted, or delayed, within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void toca(View v, int accion) {
		// Every touch lands at (5, 5) with down and event time 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, 5, 5, 0));
		// Idling after each event lets work the view posts, such as a click on release, run before
		// the test's next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A press and release, as a finger's tap. */
	static void toca(View v) {
		toca(v, MotionEvent.ACTION_DOWN);
		toca(v, MotionEvent.ACTION_UP);
	}

	static void acepta() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent siguiente(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
