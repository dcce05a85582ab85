/*
 * Shows a settings screen whose four check boxes each save a yes/no flag, as the text SI or NO, in
 * a private app file, and whose text rows open other screens or the store listing. All wiring
 * happens in onCreate. For each check box it first attaches a listener that rewrites that box's
 * file on every change, then reads the file back to set the box's starting state. Each navigation
 * row highlights while pressed, launches its target on release and closes this screen.
 */
package com.cyvavia.sitioslite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Opciones extends Activity {

	/**
	 * Obtained right after the layout is set so the action bar can be hidden at once; nothing else
	 * in this class uses it.
	 */
	ActionBar actionBar;
	private ImageView play;

	int minimo = 0;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView; it makes getActionBar return a bar, which the
		// hide call below relies on.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		// Uses the same slide pair as onPause, so entering and leaving this screen animate alike.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		setContentView(R.layout.opciones);

		actionBar = getActionBar();
		actionBar.hide();

		ImageView volver = (ImageView) findViewById(R.id.volver);
		volver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		play = (ImageView) findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tries the store app's market scheme first; if no installed app handles it,
				// startActivity throws ActivityNotFoundException and the same developer page opens
				// as a web address instead. This button leaves the settings screen open.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://developer?id=EjemploDev&hl=es"))); 

				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=EjemploDev&hl=es"))); 
				}
			}
		});

		/** Activo o no el rastro **/
		CheckBox rastro = (CheckBox) findViewById(R.id.rastro);
		rastro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// MODE_PRIVATE replaces the file's contents, so after a successful write it
					// holds only one token: SI when checked, NO otherwise. Errors opening or
					// writing the file are caught and ignored.
					String Fichero = "rastro.txt";
					OutputStreamWriter fout = new OutputStreamWriter(
							openFileOutput(Fichero, Context.MODE_PRIVATE));
					if (isChecked){
						fout.write("SI");
					}else{
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}

		});

		/** Compruebo si existe el archivo **/
		String Fichero = "rastro.txt";
		String leo;
		try {
			// This runs after the listener is attached, so setChecked fires the listener whenever
			// it changes the state and writes the same token back. A missing file throws
			// FileNotFoundException. An empty file gives a null line, and the equals call then
			// throws NullPointerException. Both are caught, and the box keeps its layout default.
			// Any first line other than SI unchecks the box.
			BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput(Fichero)));
			leo = fin.readLine();
			fin.close();
			if (leo.equals("SI")){
				rastro.setChecked(true);				
			}else{
				rastro.setChecked(false);
			}
		} catch (IOException e) {
		}catch (Exception e) {
		}


		/** Activo o no la barra lateral de botones **/
		CheckBox barra = (CheckBox) findViewById(R.id.barra);
		barra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Same save pattern as the trail flag, for the side button bar, in its own
					// file.
					String Fichero = "barra.txt";
					OutputStreamWriter fout = new OutputStreamWriter(
							openFileOutput(Fichero, Context.MODE_PRIVATE));
					if (isChecked){
						fout.write("SI");
					}else{
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}

		});

		/** Compruebo si existe el archivo **/
		Fichero = "barra.txt";
		try {
			BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput(Fichero)));
			leo = fin.readLine();
			fin.close();
			if (leo.equals("SI")){
				barra.setChecked(true);				
			}else{
				barra.setChecked(false);
			}
		} catch (IOException e) {
		}catch (Exception e) {
		}



		/** Desactivo o no la opcion de compartir el telefono **/
		CheckBox compartetlf = (CheckBox) findViewById(R.id.compartetlf);
		compartetlf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Same single-token save, for the option about sharing the phone.
					String Fichero = "compartetlf.txt";
					OutputStreamWriter fout = new OutputStreamWriter(
							openFileOutput(Fichero, Context.MODE_PRIVATE));
					if (isChecked){
						fout.write("SI");
					}else{
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}

		});

		/** Compruebo si existe el archivo **/
		Fichero = "compartetlf.txt";
		try {
			BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput(Fichero)));
			leo = fin.readLine();
			fin.close();
			if (leo.equals("SI")){
				compartetlf.setChecked(true);				
			}else{
				compartetlf.setChecked(false);
			}
		} catch (IOException e) {
		}catch (Exception e) {
		}


		/** Desactivo o no la opcion de compartir el telefono en comentarios **/
		CheckBox compartecom = (CheckBox) findViewById(R.id.compartecom);
		compartecom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Same single-token save, for sharing the phone in comments.
					String Fichero = "compartecom.txt";
					OutputStreamWriter fout = new OutputStreamWriter(
							openFileOutput(Fichero, Context.MODE_PRIVATE));
					if (isChecked){
						fout.write("SI");
					}else{
						fout.write("NO");
					}
					fout.flush();
					fout.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}

		});

		/** Compruebo si existe el archivo **/
		Fichero = "compartecom.txt";
		try {
			BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput(Fichero)));
			leo = fin.readLine();
			fin.close();
			if (leo.equals("SI")){
				compartecom.setChecked(true);				
			}else{
				compartecom.setChecked(false);
			}
		} catch (IOException e) {
		}catch (Exception e) {
		}

		/** Ir a la opcion de ¿donde estoy? **/
		TextView posicion = (TextView) findViewById(R.id.posicion);
		posicion.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event keeps this view receiving the rest of the
				// gesture, which ACTION_UP depends on. A press paints a grey highlight. Release
				// clears it, because Color.alpha(0) is 0, a fully transparent color, then opens
				// the position screen and closes this one. Other actions, such as a move, change
				// nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundColor(Color.parseColor("#A4A4A4"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setBackgroundColor(Color.alpha(0));
					Intent intent = new Intent(Opciones.this, Posicion.class);
					startActivity(intent);
					finish();
				}
				}
				return true;
			}

		});

		
		/** Ir a la opcion de buscar una direccion **/
		TextView buscadir = (TextView) findViewById(R.id.buscadireccion);
		buscadir.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press-and-release handling, opening the address search screen.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundColor(Color.parseColor("#A4A4A4"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setBackgroundColor(Color.alpha(0));
					Intent intent = new Intent(Opciones.this, BuscaDireccion.class);
					startActivity(intent);
					finish();
				}
				}
				return true;
			}

		});

		/** Ir a la opcion de buscar en el mapa **/
		TextView buscamap = (TextView) findViewById(R.id.buscamapa);
		buscamap.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press-and-release handling, opening the map search screen.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundColor(Color.parseColor("#A4A4A4"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setBackgroundColor(Color.alpha(0));
					Intent intent = new Intent(Opciones.this, BuscaMapa.class);
					startActivity(intent);
					finish();
				}
				}
				return true;
			}

		});


		/** Calificar la aplicación **/
		TextView califica = (TextView) findViewById(R.id.califica);
		califica.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundColor(Color.parseColor("#A4A4A4"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setBackgroundColor(Color.alpha(0));
					// Opens this app's store listing, falling back to the web address when no app
					// handles the market scheme. Then finish closes the settings screen in either
					// case.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.cyvavia.sitioslite&hl=es"))); 

					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.cyvavia.sitioslite&hl=es"))); 
					}
					finish();

				}
				}
				return true;
			}

		});


		/** Ir a la opcion de ayuda **/
		TextView ayuda = (TextView) findViewById(R.id.ayuda);
		ayuda.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press-and-release handling, opening the help screen.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.setBackgroundColor(Color.parseColor("#A4A4A4"));
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setBackgroundColor(Color.alpha(0));
					Intent ayuda = new Intent(Opciones.this, Ayuda.class);	
					startActivity(ayuda);
					finish();
				}
				}
				return true;
			}

		});




		/** Evito que me salga el teclado **/
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// Muestro la animación al salir de la actividad
	public void onPause() {
		// Sets the slide animation for leaving this screen, including after the finish calls in
		// the touch handlers above.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		super.onPause();
	}
	
	public void onBackPressed() {
		// Back only finishes this screen, the same as the volver icon, so leaving either way goes
		// through onPause and its animation.
		finish();
	}

	// No se carga ningún menú
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


}
