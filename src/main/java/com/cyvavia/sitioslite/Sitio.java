/*
 * Shows and edits one saved place, kept as a folder under "Mis Sitios" on external storage. The
 * folder holds sitio.txt (latitude, longitude and phone lines), comentarios.txt, a main Foto.jpg
 * and numbered Foto0NNNN extra photos. onCreate reads the place name from the intent. The marker
 * "{nuevo}" with coordinate extras starts a new place in a temporary "Mi Sitio" folder instead.
 * cargaDatos fills the fields and main photo. cargaFotos rebuilds the thumbnail list and sets the
 * counter that numbers the next added photo. The save menu item runs guardaSitio, which writes
 * both text files, moves the folder on a rename and closes the screen.
 */
package com.cyvavia.sitioslite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

public class Sitio extends Activity {

	/**
	 * Application context, used for toasts from listeners and for inflating rows.
	 */
	Context contexto;
	ActionBar actionBar;
	EditText nombredir, telefono, comen;
	ImageView llamar, ir, editarFoto, agregarFoto, whatsapp;
	TouchImageView foto;
	/**
	 * True while the place is being created in the temporary "Mi Sitio" folder; cargaDatos sets it
	 * and guardaSitio clears it after saving.
	 */
	boolean nuevo = false;
	LinearLayout fotos, acciones;
	
	/**
	 * Folder name of the place under Mis Sitios; the "{nuevo}" marker from the intent is replaced
	 * by "Mi Sitio" in cargaDatos.
	 */
	String nombre     = "";
	/**
	 * Coordinates as text, exactly as stored in sitio.txt; lat and lon below are only filled for a
	 * new place and then turned into these strings.
	 */
	String longitud   = "";
	String latitud    = "";
	double lat 		  = 0;
	double lon 		  = 0;
	
	/**
	 * Highest photo number seen by cargaFotos; it is incremented before an added photo is named,
	 * so with Foto0001 and Foto0003 present the next file is Foto0004.
	 */
	int ifoto = 0;
	
    /**
     * Whether the phone and the comments are added to the shared message; they stay false unless
     * the preference files below say "SI".
     */
    boolean envtlf = false;
    boolean envcom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in animation; onPause plays the reverse pair.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.sitio);

		actionBar = getActionBar();
		actionBar.hide();
		actionBar.setIcon(R.drawable.logomenuvolver);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		actionBar.setSubtitle("Sitio");
		actionBar.setTitle(Html.fromHtml("<font color='#000000'>Mis Sitios</font>"));
		// Enabling the home button sends taps on the icon to onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();

		contexto = getApplicationContext();

		// The intent must carry a "nombre" extra; without it nombre is null and the equals call
		// below throws.
		Bundle bundle = this.getIntent().getExtras();
		nombre = bundle.getString("nombre");
		acciones = (LinearLayout) findViewById(R.id.acciones);
	
		// A new place takes its coordinates from the extras, and the action row stays hidden until
		// it has been saved.
		if (nombre.equals("{nuevo}")){
			lon = bundle.getDouble("longitud");
			lat = bundle.getDouble("latitud");
			acciones.setVisibility(View.GONE);
		}
		
		ir = (ImageView) findViewById(R.id.ir);
		ir.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// The geo query puts a label in parentheses, e.g. geo:0,0?q=40.4,-3.7 (Casa), so a
				// map app shows the point with the place name.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+latitud+","+longitud+" ("+nombre+")"));
				startActivity(intent);
			}
		});
		
		whatsapp = (ImageView) findViewById(R.id.whatsapp);
		whatsapp.setOnClickListener(new OnClickListener(){
			public void onClick (View arg0){
				// The message is a starred name line, then a directions link, optional phone and
				// comment lines, and a fixed footer; blank phone or comment text adds no line.
				String mensaje = "*"+nombre+"*\n";
				mensaje += "http://maps.google.com/maps?daddr="+latitud+","+longitud;
				    if (envtlf == true){
					    String tlf = telefono.getText().toString().trim();
					    if (!tlf.equals("")){
							mensaje += "\nTeléfono: "+tlf;
					    }
				    }
				    if (envcom == true){
					    String com = comen.getText().toString().trim();
					    if (!com.equals("")){
							mensaje += "\n"+com;
					    }
				    }
				    mensaje += "\n(Compartido por *Mis Sitios*)";
				Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
				whatsappIntent.setType("text/plain");
				// The intent is limited to one app package; if that app is missing, startActivity
				// throws ActivityNotFoundException and a toast is shown instead.
				whatsappIntent.setPackage("com.whatsapp");
				whatsappIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
				try {
				    startActivity(whatsappIntent);
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(Sitio.this.contexto, "WhatsApp no instalado", Toast.LENGTH_SHORT).show();
				}
					
			}
		});
		
		llamar = (ImageView) findViewById(R.id.llamar);
		llamar.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// ACTION_DIAL only opens the dialer with the number filled in; nothing is called
				// until the user confirms.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telefono.getText().toString()));
				startActivity(intent);
			}
		});

		editarFoto = (ImageView) findViewById(R.id.editarfoto);
		editarFoto.setOnClickListener(new OnClickListener () {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		        intent.setType("image/*");
		        // Request code 5 replaces the main photo, while code 6 below adds a numbered
		        // photo; both are handled in onActivityResult.
		        startActivityForResult(intent, 5);

			}
		});
		
		agregarFoto = (ImageView) findViewById(R.id.agregarfoto);
		agregarFoto.setOnClickListener(new OnClickListener () {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		        intent.setType("image/*");
		        startActivityForResult(intent, 6);

			}
		});
		
	    String Fichero = "compartetlf.txt";
		
	    try {
    	    // Reads the first line of a file in the app's private storage. A missing file keeps
    	    // the flag false, and so does an empty one, because readLine returns null and the
    	    // equals call throws into the generic catch.
    	    BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput(Fichero)));
	        String leo = fin.readLine();

	        fin.close();
	        
	        if (leo.equals("SI")){
	            envtlf = true;
	        } else {
	            envtlf = false;
	        }
	        
	    }catch(IOException e) {
	    	
	    } catch (Exception e) {
	      
	    } 	
		
	    Fichero = "compartecom.txt";
	    
	    try {
    	    BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput(Fichero)));
	        String leo = fin.readLine();
	        fin.close();
	        
	        if (leo.equals("SI")){
	            envcom = true;
	        } else {
	            envcom = false;
	        }
	        
	    }catch(IOException e) {
	    	
	    } catch (Exception e) {
	      
	    } 	
	    
		// cargaDatos must run first, since it turns "{nuevo}" into "Mi Sitio" and sets nuevo; a
		// new place has no numbered photos to list yet.
		fotos = (LinearLayout) findViewById(R.id.fotos);

		cargaDatos();
		if (!nuevo) cargaFotos();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Loads the place into the views, or prepares the temporary folder for a new one; guardaSitio
	 * calls it again after switching nombre to the saved name.
	 */
	private void cargaDatos() {
		String todo = "";
		String tlf  = "";

		String leo = "";
		File dir = null;

		// lectura
		if (nombre.equals("{nuevo}")) {
			
			nuevo = true;
			
			latitud = String.valueOf(lat);
			longitud = String.valueOf(lon);
			nombre = "Mi Sitio";

			// The temporary folder is "Mis Sitios/Mi Sitio"; guardaSitio refuses the exact name
			// "Mi Sitio", so the place is always moved out of it on save.
			dir = new File(damePathSitios()+"/"+ nombre);
			try {
				dir.mkdirs();
			} catch (Exception e) {

			}
				acciones.setVisibility(View.GONE);
		} else {
			nuevo = false;

			// sitio.txt has three prefixed lines whose prefixes are stripped, e.g. "Latitud:40.4"
			// becomes "40.4"; a shorter file gives a null line, and the fields not yet read stay
			// "".
			String fic = damePathSitios()+"/"+nombre+"/sitio.txt";
			try {
				BufferedReader fin =
						new BufferedReader(
								new FileReader(fic));

				leo = fin.readLine();
				latitud = leo.replace("Latitud:", "");
				leo = fin.readLine();
				longitud = leo.replace("Longitud:", "");
				leo = fin.readLine();
				tlf = leo.replace("Telefono:",  "");
				fin.close();

			} catch (IOException e) {

			} catch (Exception e) {

			}
			fic = damePathSitios()+"/"+nombre+"/comentarios.txt";
			try {
				BufferedReader fin =
						new BufferedReader(
								new FileReader(fic));

				while (true){
					leo = fin.readLine();
					if (leo==null) break;
					todo += leo;
					todo += "\n";
				}        
				fin.close();
				todo = todo.substring(0,todo.length()-1);

			} catch (IOException e) {

			} catch (Exception e) {

			}
			acciones.setVisibility(View.VISIBLE);
			
			// The call button is hidden when no phone is stored.
			if (tlf.equals("")) llamar.setVisibility(View.GONE);
			
		}

		foto = (TouchImageView) findViewById(R.id.foto);
		
		if (nuevo){
			// The new place's main photo is copied from a cached Foto.jpg in the app folder under
			// Android/data; if that file is absent, copia returns false and no main photo is set.
			File foto1 = new File(damePathCache()+"/Foto.jpg");
			File foto2 = new File(damePathSitios()+"/"+nombre+"/Foto.jpg");

			copia(Uri.fromFile(foto1), foto2);
		}
		
		String fotof = damePathSitios()+"/"+nombre+"/Foto.jpg";
		File img = new File(fotof);
		if (img.exists()){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inTempStorage = new byte[32 * 1024];
			Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
			foto.setImageBitmap(bitmap);
		}

		// Final copy of the path for the click listener, which opens VerFoto with the file and the
		// place name.
		final String nom = fotof;
		foto.setOnClickListener(new OnClickListener () {
			
			public void onClick(View v) {
				Intent intent = new Intent(Sitio.this, VerFoto.class);
				intent.putExtra("foto", nom);
				intent.putExtra("nombre", nombre);
				startActivity(intent);
				
			}
		});
		
		nombredir = (EditText) findViewById(R.id.nombre);

		// The name becomes a folder name, so any inserted text with a character that is not a
		// letter, digit or space is dropped whole. Returning "" discards the insertion and null
		// keeps it; pasting "Casa/2" inserts nothing.
		InputFilter filter = new InputFilter() { 
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
				for (int i = start; i < end; i++) { 
					if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpace(source.charAt(i))) { 
						Toast.makeText(Sitio.this.contexto, "Solo letras y numeros", Toast.LENGTH_SHORT).show(); 
						return ""; 
					} 
				}

				return null; 
			} 
		};        
		nombredir.setFilters(new InputFilter[]{filter}); 

		comen = (EditText) findViewById(R.id.comentarios);
		telefono = (EditText) findViewById(R.id.telefono);

		// A new place gets its coordinates as starting comment text and an empty name field, so
		// the user must type a name before saving.
		if (nuevo){
			String com = "Lat: "+latitud+"\n"+"Lon: "+longitud;
			comen.setText(com);
		} else {
			nombredir.setText(nombre);
			telefono.setText(tlf);
			comen.setText(todo);
		}

	}

	/**
	 * Rebuilds the thumbnail list from the place folder; it runs on open, after a photo is added
	 * and after a save.
	 */
	private void cargaFotos(){

		int ancho = 0;
		fotos.removeAllViews();

		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		// Screen width in pixels; each tile is a square of ancho/2-30, e.g. 510 px on a 1080 px
		// screen.
		ancho = size.x;
		
		File dir = new File(damePathSitios()+"/"+nombre);

		File[] files = dir.listFiles(new FilenameFilter() {

			public boolean accept(File dir, String name) {
				// Only numbered photos match the "Foto0" prefix, which leaves out the main
				// Foto.jpg and the text files.
				return name.startsWith("Foto0");
			}

		} );

		// listFiles returns null when the folder is missing or cannot be read, and then no tiles
		// are added.
		if (files!=null) {
			// Names are zero-padded, so sorting by name lists photos in number order and the last
			// one parsed below is the highest.
			Arrays.sort(files);
			if (files.length > 0){

				for (final File src : files){
					if (!src.isDirectory()){



						final View borrav;
						final File borraf;
						LayoutInflater inflater = (LayoutInflater) Sitio.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
						View mLinearView = inflater.inflate(R.layout.rowfoto, null); 
						LinearLayout control = (LinearLayout) mLinearView.findViewById(R.id.control);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) control.getLayoutParams();
						params.width = ancho/2-30;
						params.height = ancho/2-30;
						control.setLayoutParams(params);
						ImageView tvfoto=(ImageView) mLinearView.findViewById(R.id.foto);

						if (src.exists()){
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inDither = false;
							opts.inPurgeable = true;
							opts.inInputShareable = true;
							opts.inTempStorage = new byte[32 * 1024];
							Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
							
							// A photo that does not decode shows no image.
							if (bitmap != null) {
							// This scales the thumbnail to about 400 px wide using integer
							// percent. For a width of 1600, por is 25, giving 400 px; for 3000,
							// por is 13, giving 390 px; over 40000 px it stays 1. The height
							// shrinks by the same percent.
							int por = Math.max(1, 40000 / bitmap.getWidth());
							Bitmap resized = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth()*por)/100, (bitmap.getHeight()*por)/100, true);
							
							tvfoto.setImageBitmap(transform(resized));
							
							bitmap.recycle();
							}
							
							// Characters 4 to 7 of the name are the four digits, e.g. "Foto0012"
							// gives 12.
							ifoto = Integer.parseInt(src.getName().substring(4,8));
						}

						final String nom = src.getAbsolutePath();
						
						mLinearView.setOnClickListener(new View.OnClickListener () {

							public void onClick(View v) {
								Intent intent = new Intent(Sitio.this, VerFoto.class);
								intent.putExtra("foto", nom);
								intent.putExtra("nombre", nombre);
								startActivity(intent);

							}
						});

						borrav = mLinearView;
						borraf = src;
						
						// A long press asks for confirmation; "yes" removes the tile and deletes
						// the file, but ifoto is not lowered, so a deleted number is not reused
						// while the screen is open.
						mLinearView.setOnLongClickListener(new View.OnLongClickListener() { 

							public boolean onLongClick(View v) { 

								new AlertDialog.Builder(Sitio.this) 
								.setTitle("Eliminar foto") 
								.setMessage("Seguro que quiere eliminar esta foto?") 
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
									public void onClick(DialogInterface dialog, int which) {
										((ViewGroup) borrav.getParent()).removeView(borrav);
										deleteRecursive(borraf);
									} 
								}) 
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() { 
									public void onClick(DialogInterface dialog,int which) {  
									} 
								}) 
								.setIcon(android.R.drawable.ic_dialog_alert) 
								.show(); 

								return false; 
							} 
						});

						fotos.addView(mLinearView);
					}
				}
			}

		}
		
	}
	
	/**
	 * Used for the cached main photo, picker results and for moving files on a rename; guardaSitio
	 * aborts the rename when it returns false.
	 */
	private boolean copia(Uri src, File dst) {
	    InputStream inStream = null;
	    FileOutputStream outStream = null;
	    try {
	        // The source is a file or a content address, such as the one a picker returns.
	        inStream = getContentResolver().openInputStream(src);
	        outStream = new FileOutputStream(dst);

	        // The whole source is copied, overwriting dst. Errors are printed and give false.
	        byte[] buf = new byte[8192];
	        int n;
	        while ((n = inStream.read(buf)) > 0) outStream.write(buf, 0, n);

	        return true;
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	        
	    } finally {
	        // Each stream is closed on its own, so a failing close leaves the other one closed too.
	        try {
	            if (inStream != null) inStream.close();
	        } catch (IOException e) {
	        }
	        try {
	            if (outStream != null) outStream.close();
	        } catch (IOException e) {
	        }
	    }
	    return false;
	}
	
	/**
	 * Rounds the thumbnail corners by 5 dp, e.g. a 10 px radius at density 2. An opaque rounded
	 * rectangle is drawn first, then SRC_IN keeps source pixels only where it was painted, so the
	 * corners become transparent. The source is recycled, so callers must not use it afterwards.
	 */
	private Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
    	Context context = getApplicationContext();
    	float scale = context.getResources().getDisplayMetrics().density;
    	float roundDp = 5.0f * scale;
          
        paint.setAntiAlias(true);
        // The new bitmap starts fully transparent so only the rounded shape is filled in.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundDp, roundDp, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        
        source.recycle();

        return result;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 5) {

			if(resultCode == RESULT_OK){  

				// The picked image overwrites Foto.jpg in the current folder and is shown at once;
				// for a new place this is the temporary folder, which is carried over on save.
				Uri nuevafoto = data.getData();
				File img = new File(damePathSitios()+"/"+nombre+"/Foto.jpg");

				copia(nuevafoto, img);

				if (img.exists()){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inDither = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inTempStorage = new byte[32 * 1024];
					Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath(), opts);

					foto.setImageBitmap(bitmap);
				}


			}
		}
		if (requestCode == 6) {

			if(resultCode == RESULT_OK){  

				// The added photo is named with four zero-padded digits and no extension, e.g.
				// ifoto 3 becomes Foto0004, which keeps it inside the "Foto0" filter and the digit
				// positions cargaFotos parses.
				NumberFormat formatea = new DecimalFormat("0000");
				
				Uri nuevafoto = data.getData();
				ifoto++;

				File img = new File(damePathSitios()+"/"+nombre+"/Foto"+formatea.format(ifoto));

				copia(nuevafoto, img);

				cargaFotos();

			}
		}

	}

	/**
	 * Returns the "Mis Sitios" path on external storage and creates the folder on every call;
	 * mkdirs reports failure only through its ignored boolean result.
	 */
	private String damePathSitios () {
		String root = Environment.getExternalStorageDirectory().toString();
		root += "/Mis Sitios";

		File dir = new File (root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;
	}

	/**
	 * Builds Android/data/<package name> on external storage, creating each level in turn; it is
	 * where the cached photo for a new place is read from.
	 */
	private String damePathCache () {
		String PACKAGE_NAME = getApplicationContext().getPackageName();
		String root = Environment.getExternalStorageDirectory().toString();
		root += "/Android";

		File dir = new File (root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		root += "/data";
		
		dir = new File (root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		root += "/" + PACKAGE_NAME;
		
		dir = new File (root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;
	}

	
	@Override
	public void onPause(){
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onPause();		
	}
	
	@Override
	public void onBackPressed(){
		// Back always deletes the temporary "Mi Sitio" folder, whether or not this place is new,
		// and closes without saving edits.
		File borra = new File(damePathSitios()+"/Mi Sitio");
		deleteRecursive(borra);

		this.finish();
		
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}
	
 	/**
 	 * Saves the place. It checks the name, refuses one that clashes with an existing folder,
 	 * writes both text files into the current folder, and copies everything to the new folder on a
 	 * rename. It then reloads, deletes the old folder and closes.
 	 */
 	private void guardaSitio(){

		String nuevonombre = nombredir.getText().toString();
		
		if (!nuevonombre.equals("") && !nuevonombre.equals("Mi Sitio")){

			// The clash check runs only for a new place or a rename, so saving under the unchanged
			// name does not clash with its own folder.
			if (nuevo || !nuevonombre.equals(nombre)){
				File dir = new File(damePathSitios());
				File[] files = dir.listFiles();
				boolean existe = false;
				if (files.length > 0){
					for (File src : files){
						if (src.isDirectory()){
							// Folder names are compared case-insensitively, so "casa" clashes with
							// "Casa". The check runs while the site is new or is being renamed.
							if (src.getName().toLowerCase().equals(nuevonombre.toLowerCase())){					
								existe = true;
								break;
							}
						}	
					}

				}
				if (existe){
					Toast.makeText(contexto, "Ese nombre ya existe!!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// grabacion
			String Fichero = "";
			// Files are first written to the folder under the old name; a rename then copies them
			// along with the photos.
			Fichero = damePathSitios()+"/"+nombre+"/sitio.txt";

			try {
				FileOutputStream fOutFichero =
						new FileOutputStream(Fichero);  

				OutputStreamWriter fout = new OutputStreamWriter(fOutFichero);

				fout.write("Latitud:"+latitud+"\n");
				fout.write("Longitud:"+longitud+"\n");
				// The phone line has no trailing newline; cargaDatos still reads it as the third
				// line.
				fout.write("Telefono:"+telefono.getText().toString());
				fout.flush();
				fout.close();

			} catch(FileNotFoundException e) {

			} catch (IOException e) {

			}

			Fichero = damePathSitios()+"/"+nombre+"/comentarios.txt";
			try {
				FileOutputStream fOutFichero =
						new FileOutputStream(Fichero);  

				OutputStreamWriter fout = new OutputStreamWriter(fOutFichero);

				fout.write(comen.getText().toString());
				fout.flush();
				fout.close();

			} catch(FileNotFoundException e) {

			} catch (IOException e) {

			}
			
			// On a rename every plain file is copied into the new folder and subfolders are
			// skipped; a new place always takes this path, since "Mi Sitio" is refused as a name.
			if (!nuevonombre.equals(nombre)){
				//cambio de nombre, copiamos los ficheros a la nueva carpeta
				
				File creadir = new File(damePathSitios()+"/"+nuevonombre);
				
				try {
					creadir.mkdirs();
					
				} catch (Exception e) { 
					
				} 
				
				File dir = new File (damePathSitios()+"/"+nombre);
				File[] files = dir.listFiles();
				
				if (files.length > 0){
					for (File src : files){
						if (!src.isDirectory()){
							File des = new File (damePathSitios()+"/"+nuevonombre+"/"+src.getName());
							if (!copia (Uri.fromFile(src), des)) {
								// The old folder stays whole; the part copied is removed.
								deleteRecursive(creadir);
								Toast.makeText(contexto, "No se pudo guardar el sitio", Toast.LENGTH_SHORT).show();
								return;
							}
							
						}
					}
				}
				
			}
			
			// The old name is kept so its folder is deleted only after nombre points to the new
			// folder and every copy has succeeded.
			String borrar = nombre;
			
			nombre = nuevonombre;
			nuevo = false;
			
			cargaDatos();
			cargaFotos();

			if (!borrar.equals(nombre)){
				File borra = new File(damePathSitios()+"/"+borrar);
				deleteRecursive(borra);
			}

			// The screen closes after a successful save; a refused name or a failed copy returns
			// earlier and keeps it open.
			this.finish();
		} else {
			Toast.makeText(contexto, "Introduzca un nombre", Toast.LENGTH_SHORT).show();
		}	
		
 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sitio, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch(id){
		// Save runs the checks in guardaSitio, while home closes the screen without saving.
		case R.id.guarda:
			guardaSitio();
			break;
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
