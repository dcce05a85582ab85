/*
 * Lists the saved places, which are the subfolders of "Mis Sitios" in external storage, either as
 * a photo grid or as a plain list, chosen by the first line of the private file tipolistado.txt.
 * On Android M and up it first asks for storage, network and location permissions. Once all are
 * granted, tengopermisos creates any missing preference files and, after a 500 ms timer, calls
 * carga, which rebuilds the sitios container. Tapping an entry opens Sitio with the folder name,
 * and a long press offers to delete the folder. The shared longClick flag keeps the touch and
 * long-click listeners from both acting on one press.
 */
package com.cyvavia.sitioslite;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public class MainActivity extends Activity {

	/**
	 * Container that carga rebuilds each time: grid rows, list rows, or a single title row when
	 * there is nothing to show or permissions are missing.
	 */
	LinearLayout sitios;
	/**
	 * Time of the last scroll change in ms, or -1 when no scroll is in progress. Only the -1 state
	 * makes onScrollChanged schedule a new ScrollStateHandler.
	 */
	private long lastScrollUpdate = -1;
	ScrollView scroll;
	Handler h;
	Context contexto;
	ActionBar actionBar;
	/**
	 * Becomes true once every permission is granted, or right away below Android M. It gates the
	 * first load, the reload in onResume and the home menu entry.
	 */
	boolean permisos=false;
	/**
	 * Set by a long press and cleared on each ACTION_DOWN, so the ACTION_UP that ends a long press
	 * does not also open the entry.
	 */
	boolean longClick=false;
	String PERMISSIONS[];
	/**
	 * Last mode read by carga, "FOTOS" or "LISTA" as the code writes them. It stays empty until
	 * carga has read the file.
	 */
	String tipolistado="";
	/**
	 * The menu is kept so the icon of item 0 can be swapped when the mode toggles.
	 */
	Menu tipolis;

	
	/**
	 * Rechecks every 100 ms until no scroll change has arrived for over 100 ms, then ends the
	 * scroll. Example: changes at 0, 50 and 120 ms. The check at 100 sees a 50 ms gap and reposts,
	 * the check at 200 sees 80 ms and reposts, and the check at 300 sees 180 ms and ends it.
	 */
	private class ScrollStateHandler implements Runnable {
	    public void run() {
	    	long currentTime = System.currentTimeMillis();
	        if (currentTime - lastScrollUpdate > 100) {
	            // Resetting to -1 lets the next scroll change start a new cycle.
	            lastScrollUpdate = -1;
	            onScrollEnd();
	        } else {
	        	h = new Handler();
	           h.postDelayed(this, 100);
	        }
	    }
	}

	/**
	 * Empty hook, called once at the start of each scroll burst.
	 */
	private void onScrollStart() {
		
	}

	/**
	 * Clears the grey pressed color from every grid cell. A scroll that starts on a cell takes the
	 * gesture away, so that cell's ACTION_UP never runs to clear it. Each child of sitios is
	 * expected to hold an R.id.hor layout; a list row is that layout itself, so it is cleared too.
	 */
	private void onScrollEnd() {
		for (int x=0;x<sitios.getChildCount();x++) {
			LinearLayout h = (LinearLayout) sitios.getChildAt(x).findViewById(R.id.hor);
			h.setBackgroundColor(0);
			for(int y=0;y<h.getChildCount();y++) {
				h.getChildAt(y).setBackgroundColor(0);
			}
		}
	}

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// Request code 1 is the only code that onRequestPermissionsResult checks.
		int PERMISSION_ALL = 1;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        actionBar=getActionBar();
        actionBar.hide();
		actionBar.setIcon(R.drawable.logomenu);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		actionBar.setSubtitle("Mis sitios guardados");
		actionBar.setTitle(Html.fromHtml("<font color='#000000'>Mis Sitios</font>"));
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
		// Application context, later passed to getRotation by cargaFotos.
		contexto=getApplicationContext();
	        
		sitios=(LinearLayout) findViewById(R.id.sitios);
		scroll=(ScrollView) findViewById(R.id.scroll);
		scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			   @Override
			    public void onScrollChanged() {
			    	
			        // Only the first change of a burst posts a checker. Later changes just refresh
			        // the timestamp below, which the checker reads.
			        if (lastScrollUpdate == -1) {
			            onScrollStart();
			            
			            h=new Handler();
						h.postDelayed(new ScrollStateHandler(), 100);
			        }
			        lastScrollUpdate = System.currentTimeMillis();
			    }
	
	           });
		
					

		// Below M, permissions are granted at install time, so loading can go ahead at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PERMISSIONS = new String[]{
					    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
					    android.Manifest.permission.INTERNET,
					    android.Manifest.permission.ACCESS_NETWORK_STATE,
					    android.Manifest.permission.ACCESS_FINE_LOCATION,
					    android.Manifest.permission.ACCESS_COARSE_LOCATION
					};
			// If any permission is missing, loading waits for onRequestPermissionsResult.
			if (!hasPermissions(this, PERMISSIONS)) {
			    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
			}else {
				permisos=true;
			}
		}else {
			permisos=true;
		}

		if (permisos) {
			// One-shot 500 ms timer: the tick interval equals the duration and onTick is empty, so
			// only onFinish matters.
			new CountDownTimer(500, 500) {
				public void onTick(long millisUntilFinished) {
				}
	
				public void onFinish() {
					tengopermisos();
				}
			}.start();
		}

		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // Only request code 1 is evaluated, and every result in the array must be granted. A null
	    // or empty result array counts as a refusal.
	    switch (requestCode) {
	    case 1:
	    	if (grantResults!=null) {
		    	if (grantResults.length>0) {
			    	boolean todos=true;
			    	for (int x=0;x<grantResults.length;x++) {
			    		if (grantResults[x]!=PackageManager.PERMISSION_GRANTED) {
			    			todos=false;
			    		}
			    	}
			    	if (todos) {
			    		
			    		permisos=true;
			    		tengopermisos();
			    	}else {
						Toast.makeText(MainActivity.this, "Sin los permisos la aplicación no funciona",
								Toast.LENGTH_SHORT).show();
			    	}
		    	}else {
		    		Toast.makeText(MainActivity.this, "Sin los permisos la aplicación no funciona",
							Toast.LENGTH_SHORT).show();	    	
		    	}
	    	}else {
	    		Toast.makeText(MainActivity.this, "Sin los permisos la aplicación no funciona",
						Toast.LENGTH_SHORT).show();
	    	}
	        break;

	    }
	    
	    // Any refusal replaces the whole view with one message row. The same happens for other
	    // request codes while permisos is still false.
	    if (permisos==false) {
			sitios.removeAllViews();
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLinearView = mInflater.inflate(R.layout.rowtitulo, null);
			TextView tvtitulo = (TextView) mLinearView.findViewById(R.id.titulo);
			tvtitulo.setText("No ha concedido todos los permisos necesarios para que funcione la aplicación !!");
			sitios.addView(mLinearView);
	    }
	    
	    
	}	
	/**
	 * For each of five private preference files, writes a default value only if the file cannot be
	 * opened and read, so existing values are kept. Defaults: rastro.txt and barra.txt get "SI",
	 * tipolistado.txt gets "FOTOS", compartetlf.txt and compartecom.txt get "NO". Write failures
	 * are ignored silently. After that, carga runs after 500 ms.
	 */
	private void tengopermisos() {
		String Fichero="rastro.txt";
		boolean existe=true;
		try {
			BufferedReader fin =
					new BufferedReader(
						new InputStreamReader(
								openFileInput(Fichero)));  
			// Only opening matters. The line read is discarded, so an empty file still counts as
			// existing.
			fin.readLine();		       		 
			fin.close();
		} catch (IOException ex) {
			existe=false;
		} catch (Exception ex) {
			existe=false; 
		} 
		
		if (existe==false) {
			try {
				   OutputStreamWriter fout=
				         new OutputStreamWriter(
				            openFileOutput(Fichero, Context.MODE_PRIVATE));
				   fout.write("SI");
				   fout.flush();
				   fout.close();		
				} catch (FileNotFoundException ex) {
				} catch (IOException ex) {
				} 			    						
		}
		
		Fichero="barra.txt";
		existe=true;
		try {
			BufferedReader fin =
					new BufferedReader(
						new InputStreamReader(
								openFileInput(Fichero)));  
			fin.readLine();		       		 
			fin.close();
		} catch (IOException ex) {
			existe=false;
		} catch (Exception ex) {
			existe=false; 
		} 
		
		if (existe==false) {
			try {
				   OutputStreamWriter fout=
				         new OutputStreamWriter(
				            openFileOutput(Fichero, Context.MODE_PRIVATE));
				   fout.write("SI");
				   fout.flush();
				   fout.close();		
				} catch (FileNotFoundException ex) {
				} catch (IOException ex) {
				} 			    						
		}
		
		// The default "FOTOS" makes the first launch show the photo grid.
		Fichero="tipolistado.txt";
		existe=true;
		try {
			BufferedReader fin =
					new BufferedReader(
						new InputStreamReader(
								openFileInput(Fichero)));  
			fin.readLine();		       		 
			fin.close();
		} catch (IOException ex) {
			existe=false;
		} catch (Exception ex) {
			existe=false; 
		} 
		
		if (existe==false) {
			try {
				   OutputStreamWriter fout=
				         new OutputStreamWriter(
				            openFileOutput(Fichero, Context.MODE_PRIVATE));
				   fout.write("FOTOS");
				   fout.flush();
				   fout.close();		
				} catch (FileNotFoundException ex) {
				} catch (IOException ex) {
				} 			    						
		}

		Fichero="compartetlf.txt";
		existe=true;
		try {
			BufferedReader fin =
					new BufferedReader(
						new InputStreamReader(
								openFileInput(Fichero)));  
			fin.readLine();		       		 
			fin.close();
		} catch (IOException ex) {
			existe=false;
		} catch (Exception ex) {
			existe=false; 
		} 
		
		if (existe==false) {
			try {
				   OutputStreamWriter fout=
				         new OutputStreamWriter(
				            openFileOutput(Fichero, Context.MODE_PRIVATE));
				   fout.write("NO");
				   fout.flush();
				   fout.close();		
				} catch (FileNotFoundException ex) {
				} catch (IOException ex) {
				} 			    						
		}

		Fichero="compartecom.txt";
		existe=true;
		try {
			BufferedReader fin =
					new BufferedReader(
						new InputStreamReader(
								openFileInput(Fichero)));  
			fin.readLine();		       		 
			fin.close();
		} catch (IOException ex) {
			existe=false;
		} catch (Exception ex) {
			existe=false; 
		} 
		
		if (existe==false) {
			try {
				   OutputStreamWriter fout=
				         new OutputStreamWriter(
				            openFileOutput(Fichero, Context.MODE_PRIVATE));
				   fout.write("NO");
				   fout.flush();
				   fout.close();		
				} catch (FileNotFoundException ex) {
				} catch (IOException ex) {
				} 			    						
		}
		
		// Same one-shot 500 ms delay pattern as in onCreate, this time before the first load.
		new CountDownTimer(500, 500) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				carga();
			}
		}.start();	
	}


	/**
	 * Reads the first line of tipolistado.txt. A null line from an empty file becomes "", and
	 * every value except "FOTOS", including "", selects the list. If the file cannot be read,
	 * nothing is rebuilt and tipolistado keeps its previous value.
	 */
	private void carga() {
		String Fichero ="tipolistado.txt";
		String leo="";
		boolean existe=true;
		try {
			BufferedReader fin =
					new BufferedReader(
						new InputStreamReader(
							openFileInput(Fichero)));  
			leo = fin.readLine();               
			fin.close();
			if (leo == null) leo = "";
		} catch (IOException ex) {
			existe=false;
		} catch (Exception ex) {
			existe=false; 
		}
		
		if (existe) {
			// Stored so the menu toggle knows which mode to write next.
			tipolistado=leo;
			if (leo.equals("FOTOS")) {
				cargaFotos();
			} else {
				cargaLista();
			}
		}
	}
	
	/**
	 * Builds the grid: each subfolder becomes one cell with its name and an optional thumbnail
	 * from Foto.jpg. Cells are grouped into horizontal rows of 2 in portrait and 3 in landscape,
	 * and the current row is added to sitios as soon as it fills.
	 */
	private void cargaFotos() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int y = size.y;
        // Height/width ratio in percent of the last decoded photo. It is not reset per folder, so
        // a cell without a decodable photo takes the previous photo's ratio, or 0 if no photo came
        // before.
        double porF = 0;

        sitios.removeAllViews();

        try {
        	
            String dirWork = damePathSitios();
            
            File dir = new File(dirWork);
            File[] files = dir.listFiles();
			// File.compareTo compares path strings, so the entries come out in lexicographic name
			// order.
			Arrays.sort(files);
            
            String nombre = null;
            View mLinearView;
        	LinearLayout horizontal=null;
        	// actual counts the cells in the current row. total is the row length and divido the
        	// width divisor. escribo is true while a started row has not yet been added to sitios.
        	int actual=0;
        	int total=2;
        	int divido=2;
        	boolean escribo=false;
        	String rotacion=getRotation(contexto);
        	// Both landscape rotations switch to 3 columns.
        	if (rotacion.equals("horizontal") || (rotacion.equals("horizontal reverse"))) {
        			total=3;
        			divido=3;
        	}
        	
            
            // The message appears only when the folder has no entries at all. A folder holding
            // only plain files ends with an empty container.
            if (files.length>0) {
                
                for( File src : files ) {
	
						if( src.isDirectory() == true ) {
							actual++;
						    LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
						            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						    // The first cell of each row inflates a fresh row layout.
						    if (actual==1) {
						    	horizontal=(LinearLayout) mInflater.inflate(R.layout.hor, null);
						    	escribo=true;
						    }
						    mLinearView = mInflater.inflate(R.layout.row, null);

						    LinearLayout control = (LinearLayout) mLinearView
									.findViewById(R.id.control);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) control.getLayoutParams();
							// Example: a 1080 px portrait width gives 1080/2-30 = 510 px per cell,
							// and a 1920 px landscape width gives 1920/3-30 = 610 px.
							params.width=(width/divido)-30;
							control.setLayoutParams(params);
							
							TextView tvnombre = (TextView) mLinearView
									.findViewById(R.id.nombre);
							ImageView tvfoto = (ImageView) mLinearView
									.findViewById(R.id.foto);

							// Each place's thumbnail is read from a file named Foto.jpg inside its
							// folder.
							String foto = src.getAbsolutePath()+"/Foto.jpg";
							File img = new File(foto);
							if (img.exists()) {
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inDither = false; 
								opts.inPurgeable = true; 
								opts.inInputShareable = true; 
								opts.inTempStorage = new byte[32 * 1024];
								Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
								// A photo that does not decode shows no image.
								if (bitmap != null) {
								// por is an integer percentage that scales the photo to about 150
								// px wide: a 3000x2000 photo gives por 5 and a 150x100 bitmap, a
								// 1000 px photo gives por 15 and 150 px; over 15000 px it stays 1.
								int por=Math.max(1, 15000/bitmap.getWidth()); 
								Bitmap resized = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth()*por)/100 , (bitmap.getHeight()*por) / 100, true);								
								// transform rounds the corners and recycles the bitmap passed to
								// it.
								tvfoto.setImageBitmap(transform(resized));								
								porF = resized.getHeight();
								// Example: a 150x100 resized bitmap gives 100/150*100 ≈ 66.67.
								porF = porF/resized.getWidth()*100;
								bitmap.recycle();
								resized.recycle();									
								}
							}
							// Any failure or a null name leaves the label empty.
							try {
								nombre = src.getName();
							} catch (Exception ex) {
								try {
									nombre = "";
								} catch (Exception ex2) {
								}
							}
							if (nombre == null) {
								nombre = "";
							}
							tvnombre.setText(nombre);
							// Final copy so the listener can send this folder's name.
							final String nom = nombre;
							mLinearView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {

									switch (event.getAction()) {

									// Press paints the cell grey. Returning false below lets the
									// view go on to detect the long press.
									case MotionEvent.ACTION_DOWN: {
										v.setBackgroundColor(Color
												.parseColor("#A4A4A4"));
										longClick = false;
										break;
									}
									// Release clears the grey and opens Sitio with the folder name
									// under "nombre", unless a long press happened since the last
									// ACTION_DOWN.
									case MotionEvent.ACTION_UP: {
										v.setBackgroundColor(0);
										if (longClick == false) {
											Intent intent = new Intent(MainActivity.this,
													Sitio.class);
											intent.putExtra("nombre",
													nom);
											startActivity(intent);
										}
										break;
									}
									}
									return false;
								}
							});
							 // The cell and its folder path are captured so the dialog can delete
							 // both.
							 final View borrav = mLinearView;
							 final String dirborra = src.getAbsolutePath();
							mLinearView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									longClick = true;
									new AlertDialog.Builder(MainActivity.this)
											.setTitle("Eliminar sitio")
											.setMessage(
													"Seguro que quiere eliminar este sitio?")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															File borra = new File(dirborra);
															// Deletes the folder tree, then removes only this
															// cell from its parent. The other cells do not
															// reflow, so that row is left shorter.
															deleteRecursive(borra);
															((ViewGroup) borrav.getParent()).removeView(borrav);
														}
											})
											.setNegativeButton(
													android.R.string.no,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})
											.setIcon(
													android.R.drawable.ic_dialog_alert)
											.show();
									// Returning false does not consume the long press. The
									// ACTION_UP still reaches the touch listener, where longClick
									// stops the Sitio launch.
									return false;
								}
							});

							control = (LinearLayout) mLinearView
									.findViewById(R.id.llfoto);
							params = (LinearLayout.LayoutParams) control.getLayoutParams();
							params.width=(width/divido)-40;
							// Photo box height follows the aspect ratio. Example: width 500 with
							// porF 66.67 gives 333 px.
							params.height=(int) Math.round(params.width*porF/100);
							control.setLayoutParams(params);
							
							horizontal.addView(mLinearView);
							// A full row goes into sitios and the cell counter restarts.
							if (actual==total) {
								sitios.addView(horizontal);
								actual=0;
								escribo=false;
							}
									
						} // end verify dir
					}
                	// Adds a partly filled last row. Example: 5 folders in 2 columns leave one
                	// cell pending here.
                	if (escribo) {
                		sitios.addView(horizontal);
                	}
            }else {
            	LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mLinearView = mInflater.inflate(R.layout.rowtitulo, null);
                TextView tvtitulo = (TextView) mLinearView
    					.findViewById(R.id.titulo);
                tvtitulo.setText("No hay ningún sitio.");
                sitios.addView(mLinearView);
                
            }
            // Requests a garbage collection after the bitmap work.
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
			// Any exception, such as when listFiles returns null for an unreadable folder, is
			// shown in an alert with its message.
			new AlertDialog.Builder(MainActivity.this).setTitle("Aviso")
					.setMessage(ex.getMessage())
					.setPositiveButton(android.R.string.ok,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
	
						}
					}).create().show();
        }
		
	}

	/**
	 * Same flow as cargaFotos, but each subfolder becomes one rowfila row with just its name, with
	 * the same tap-to-open and long-press-to-delete behaviour.
	 */
	private void cargaLista() {
		
		sitios.removeAllViews();
		
		try {
			
            String dirWork = damePathSitios();
            
            File dir = new File(dirWork);
            File[] files = dir.listFiles();
			Arrays.sort(files);
            
            String nombre = null;
            View mLinearView;
            if (files.length>0) {
                
                for( File src : files ) {
	
						if( src.isDirectory() == true ) {
						    LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
						            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						    mLinearView = mInflater.inflate(R.layout.rowfila, null);

						    TextView tvnombre = (TextView) mLinearView
									.findViewById(R.id.nombre);

							nombre = "";
							try {
								nombre = src.getName();
							} catch (Exception ex) {
							}
							if (nombre == null) {
								nombre = "";
							}
							tvnombre.setText(nombre);
							final String nom = nombre;
							mLinearView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {

									switch (event.getAction()) {

									case MotionEvent.ACTION_DOWN: {
										v.setBackgroundColor(Color
												.parseColor("#A4A4A4"));
										longClick = false;
										break;
									}
									case MotionEvent.ACTION_UP: {
										v.setBackgroundColor(0);
										if (longClick == false) {
											Intent intent = new Intent(MainActivity.this,
													Sitio.class);
											intent.putExtra("nombre",
													nom);
											startActivity(intent);
										}
										break;
									}
									}
									return false;
								}
							});
							 final View borrav = mLinearView;
							 final String dirborra = src.getAbsolutePath();
							mLinearView.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									longClick = true;
									new AlertDialog.Builder(MainActivity.this)
											.setTitle("Eliminar sitio")
											.setMessage(
													"Seguro que quiere eliminar este sitio?")
											.setPositiveButton(
													android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															File borra = new File(dirborra);
															deleteRecursive(borra);
															((ViewGroup) borrav.getParent()).removeView(borrav);
														}
											})
											.setNegativeButton(
													android.R.string.no,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													})
											.setIcon(
													android.R.drawable.ic_dialog_alert)
											.show();
									return false;
								}
							});
							// Rows go straight into sitios with no grouping, which is why
							// onScrollEnd finds the row layout itself here.
							sitios.addView(mLinearView);
									
						} // end verify dir
					}
            }else {
            	LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mLinearView = mInflater.inflate(R.layout.rowtitulo, null);
                TextView tvtitulo = (TextView) mLinearView
    					.findViewById(R.id.titulo);
    			tvtitulo.setText("No hay ningún sitio.");
                sitios.addView(mLinearView);
            }
			
		} catch (Exception ex) {
			new AlertDialog.Builder(MainActivity.this).setTitle("Aviso")
					.setMessage(ex.getMessage())
					.setPositiveButton(android.R.string.ok,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
	
						}
					}).create().show();
		}
		
		
	}
	

	/**
	 * Depth-first removal: children go first because File.delete fails on a non-empty directory.
	 * The boolean results of delete are ignored.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	/**
	 * Maps the display rotation to a label. cargaFotos only checks the two horizontal labels, and
	 * the default covers ROTATION_270.
	 */
	private String getRotation(Context context){
	    final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
	    String actual;
	    switch (rotation) {
	        case Surface.ROTATION_0:
	        	actual="vertical";
	            break;
	        case Surface.ROTATION_90:
	        	actual="horizontal";
	            break;
	        case Surface.ROTATION_180:
	        	actual="vertical reverse";
	            break;
	        default:
	        	actual="horizontal reverse";
	            break;
	    }
	    return actual;
	}	
	
	/**
	 * Rounds the corners of a bitmap. It fills an opaque rounded rectangle, then draws the source
	 * with SRC_IN so only pixels inside that shape remain. The radius is 5 dp, so at density 3 it
	 * is 15 px. The source is recycled here and cannot be drawn after the call.
	 */
	private Bitmap transform(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		final RectF rectf = new RectF(rect);
		Context contexto=getApplicationContext();
		float dens = contexto.getResources().getDisplayMetrics().density;
		float corn=5*dens;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		int tincolor = 0xFF424242;		
		paint.setColor(tincolor);
		canvas.drawRoundRect(rectf, corn, corn, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		source.recycle();
		return output;
	   }	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Builds the path Android/data/<package name> under external storage, creating each level in
	 * turn. mkdirs reports failure by returning false, so the catches only see thrown errors.
	 */
	private String damePathCache() {

		String PACKAGE_NAME = getApplicationContext().getPackageName();
		String root = Environment.getExternalStorageDirectory().toString();
		root=root+"/Android";
		File dir=new File(root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		root=root+"/data";
		dir=new File(root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
		root=root+"/"+PACKAGE_NAME;
		dir=new File(root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	       

		return root;
	}
	/**
	 * Returns "Mis Sitios" under the external storage root, creating the folder if it is absent.
	 * The path is returned even if creation fails.
	 */
	private String damePathSitios() {

		String root = Environment.getExternalStorageDirectory().toString();
		root=root+"/Mis Sitios";
		File dir=new File(root);
		try {
			dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	       
		return root;
	}	
	
	/**
	 * Returns true below M or when the context or array is null. Otherwise it returns false at the
	 * first permission not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
	        for (String permission : permissions) {
	            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    return true;
	} 	
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Reloads every time the activity returns, so deletions or option changes made elsewhere
	    // show up. On a first start with permissions already granted, this load runs in addition
	    // to the one tengopermisos schedules.
	    if (permisos) {
	    	carga();
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menus are merged, and item 0 is treated as the mode toggle.
		getMenuInflater().inflate(R.menu.menucarga, menu);
		getMenuInflater().inflate(R.menu.main, menu);
		tipolis=menu;
		// The icon shows the mode a tap would switch to. While tipolistado is still empty, it
		// shows the list icon.
		if (tipolistado.equals("LISTA")) {
			tipolis.getItem(0).setIcon(getResources().getDrawable(R.drawable.fotos2));
		}else {
			tipolis.getItem(0).setIcon(getResources().getDrawable(R.drawable.lista2));
		}
		return true;
	}	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		
		case android.R.id.home: {
				// The options screen opens only after permissions are granted.
				if (permisos) {
					Intent intent = new Intent(MainActivity.this,
							Opciones.class);
					startActivity(intent);
				}
				break;
		}
		case R.id.ayuda: {
			Intent ayuda = new Intent(MainActivity.this,
					Ayuda.class);
			startActivity(ayuda);
			break;
		}
		
		// Writes the opposite of the current mode and swaps the icon. carga then reads the file
		// back, updates tipolistado and rebuilds the view. Write failures leave the mode and icon
		// as they were.
		case R.id.tipolistado: {
			try {
				String Fichero = "tipolistado.txt";
				   OutputStreamWriter fout =
				         new OutputStreamWriter(
				            openFileOutput(Fichero, Context.MODE_PRIVATE));
				   if (tipolistado.equals("LISTA")) {
					   fout.write("FOTOS");					   
						tipolis.getItem(0).setIcon(getResources().getDrawable(R.drawable.lista2));
				   }else {
					   fout.write("LISTA");		
						tipolis.getItem(0).setIcon(getResources().getDrawable(R.drawable.fotos2));
				   }
				   fout.flush();
				   fout.close();
				   carga();
			} catch (FileNotFoundException ex) {
			} catch (IOException ex) {
			}			
			
			
		}	
		}
		// All items, handled or not, fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}	
			
	

}
