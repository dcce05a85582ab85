/*
 * Lets the user pick a point on a Google map and start a new site there. The map arrives
 * asynchronously through onMapReady, which stores it in mapag and sends each tap to marca; marca
 * keeps the point in lat and lon and shows the button bar. The save button either opens Comprar,
 * when the sites folder already holds three or more subfolders, or snapshots the map, writes a
 * scaled JPEG into the package folder on external storage and hands the coordinates to Sitio. The
 * type button cycles the map style through four labels kept in tipo.
 */
package com.cyvavia.sitioslite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;

public class BuscaMapa extends Activity implements OnMapReadyCallback 
	{
	// Controles de interfaz
		ActionBar actionBar;
		LinearLayout barrabotones;
		LinearLayout guarda;
		LinearLayout tipomapa;
		/**
		 * Null until onMapReady stores the map delivered by getMapAsync.
		 */
		GoogleMap mapag;
		MapFragment mapa;
		TextView tipodes;
	// Resto de variables
		Context contexto;
		/**
		 * Label of the current map style; tipoMapa advances it and turns it into a GoogleMap type
		 * constant, and the label is what tipodes shows.
		 */
		String tipo="Normal";
		String Longitud="" ;
		String Latitud="";
		boolean ready=false;
		/**
		 * Coordinates of the last marked point, written by marca; they stay 0 until a point is
		 * marked and go to Sitio as intent extras.
		 */
		double lat=0;
		double lon=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
		{

		   super.onCreate(savedInstanceState);

		   // Seleccionar animación de entrada
		   this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		   // Must run before any findViewById below, or those lookups find no views.
		   setContentView(R.layout.buscamapa);
		   

		   //Obtencion de controles
			   //Busca MAPA--------------------------------------------------------------------------------
				   actionBar=getActionBar();
				   actionBar.hide();
				   actionBar.setIcon(R.drawable.logomenuvolver);
				   actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				   actionBar.setSubtitle("Buscar en el mapa");
				   // The title is wrapped in a font tag so it renders black on the white bar set
				   // just above.
				   actionBar.setTitle(Html.fromHtml("<font color='#000000'>Mis Sitios</font>"));
				   actionBar.setHomeButtonEnabled(true);
				   actionBar.show();
			   // Kept for the Toast shown from the snapshot callback, which runs outside this
			   // listener.
			   contexto=getApplicationContext();
			   barrabotones=(LinearLayout)findViewById(R.id.barraBoton);
			   
			   guarda=(LinearLayout)findViewById(R.id.guardar);
			   guarda.setOnClickListener(new View.OnClickListener()
					   {	//Inicia onclick
		                  @Override
		                  public void onClick(View v)
		                	  {	//Inicia onclick2

			                	  // Counts sites: each subfolder of the sites folder is one site,
			                	  // and plain files are not counted.
			                	  File dir = new File(damePathSitios()); 
			                	  File[] lista = dir.listFiles();
			                	  int row =0;
							      // listFiles gives null when the folder cannot be read, so row
							      // stays 0 and the snapshot branch is taken.
							      if (lista != null && lista.length > 0 ) 
							      	{   // Inicia if
								          for (final File file : lista) 
		           		                	{	//Inicia for
								        	  	if (file.isDirectory()) 					  
								           		  /*row=contador de las subcarpetas (cada una es un sitio)*/
										           row = row +1;
		           		                  }	//Termina for
							      	}	//Termina if
							      // With folders A and B, row is 2 and the snapshot is taken; a
							      // third folder C makes row 3 and opens Comprar instead.
							      if (row>2)
							      {
										Intent im= new Intent( BuscaMapa.this , Comprar.class);
										BuscaMapa.this.startActivity(im);
							      }
							      
							      else
					                	  {	//Inicia else onclick 
		 						           
		 						           // Runs once the map has rendered the snapshot, after
		 						           // onClick has already returned.
		 						           GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback()
		 						           			{	
		 						        	   			@Override
		 						        	   			public void onSnapshotReady(Bitmap snapshot)
		 						        	   				{
		 						        	   					int pf;
		 						        	   					FileOutputStream salidaArchivo;
	 								        	   					String ruta=damePathCache()+"/Foto.jpg";									        	
	 								        	   					// Integer scale percent that brings the width to
	 								        	   					// about 500 px: a 1000 px snapshot gives pf 50 and a
	 								        	   					// 500 px result, a 1080 px one gives pf 46 and 496
	 								        	   					// px; height is scaled by the same percent.
	 								        	   					pf= 50000/ snapshot.getWidth();
		 						        	   						Bitmap bitmapfinal= Bitmap.createScaledBitmap(snapshot, (snapshot.getWidth()*pf/100), (snapshot.getHeight()*pf/100), true);
		 						        	   						// A failed write only shows the exception message;
		 						        	   						// the flow still goes on to open Sitio.
		 						        	   						try 
												        	   				{					
												        	   					// Escribo el archivo
												        	   					salidaArchivo = new FileOutputStream(ruta);
		 								        	   					    bitmapfinal.compress(Bitmap.CompressFormat.JPEG, 80, salidaArchivo);
				 								        	   				    salidaArchivo.flush();
												        	   				    salidaArchivo.close();          
												        	   	
												        	   				} 
										        	   					
									        	   					
										        	   				catch (Exception e) {		        	   		
											        	   									        	   		
												        	   					Toast.makeText(contexto, e.getMessage(), Toast.LENGTH_LONG).show();
												
														        	   				}	//Termina catch
									           Intent im= new Intent( BuscaMapa.this , Sitio.class);
									           // Sitio receives the literal "{nuevo}" as its name
									           // plus the marked coordinates as doubles.
									           im.putExtra("nombre","{nuevo}");
									           im.putExtra("latitud",lat);
									           im.putExtra("longitud",lon);			           
									           BuscaMapa.this.startActivity(im); 
									           // Closing this screen means going back from Sitio
									           // skips the map.
									           finish();
		 						        	   				}	//Termina onsnapshotready
									           };	//Termina callback
									           // Asynchronous; nothing happens after the tap until
									           // onSnapshotReady runs.
									           mapag.snapshot(callback);

	                         }	//Termina else onclick 
		 						                	            				        	   				
									           
			                	  }	//Termina onclick2
									       
				   });		//Termina onclick
			   
			   tipodes=(TextView)findViewById(R.id.tipo);
			   tipomapa =(LinearLayout)findViewById(R.id.tipomapa);
			   tipomapa.setOnClickListener(new View.OnClickListener()
					   {

		                  @Override
		                  public void onClick(View v)
		                	  {
		                	  tipoMapa();                                                    
								              
									         
			                	  }});   

			   
			   //Cargo el mapa
				
			   GoogleMapOptions options = new GoogleMapOptions ();
			   options.mapType (GoogleMap.MAP_TYPE_NORMAL)
			    .compassEnabled (true)
			    .rotateGesturesEnabled (true)
			    .tiltGesturesEnabled (true);    
				
			   MapFragment.newInstance (options);
			   
				         
			   // The fragment shown is the one declared in the layout, found by its id.
			   mapa = (MapFragment)getFragmentManager().findFragmentById(R.id.mapa);
				         
			   // Returns at once; the map reaches onMapReady later.
			   mapa.getMapAsync(this);			   
			   
			   

		}    // FIN ONCREATE
		
		
		
	//Funciones
		private String damePathSitios()
			{	//Inicia damePathSitios
			   // The folder is created if absent, and the path is returned whether or not mkdirs
			   // succeeds.
			   String PATHA=Environment.getExternalStorageDirectory().toString();
	           PATHA=PATHA+"/Mis Sitios";
	           File folder = new File(PATHA);
	           try
		           {
			           folder.mkdirs();
		           }
	           catch (Exception e)
		           {
			           e.printStackTrace();
		           }
		   
	           return PATHA;
			}	//Termina damePathSitios	
		
		

		
		/**
		 * Advances tipo one step, applies the matching map type and shows the new label.
		 */
		private void tipoMapa()
			{

	        	// Cycle is Normal, Híbrido, Satélite, Terreno, then back to Normal; any other
	        	// label resets to Normal.
	        	if (tipo.equals("Normal")){  tipo="Híbrido";} 
	        	else if (tipo.equals("Híbrido")){  tipo="Satélite";} 
	        	else if (tipo.equals("Satélite")){  tipo="Terreno";}
	        	else if (tipo.equals("Terreno")){  tipo="Normal";}	        	
	        	else {  tipo="Normal";}
		 			        
	        	// Translates the new label into the map type constant, with Normal as the
	        	// fallback.
	        	if (tipo.equals("Normal"))
	        	{  mapag.setMapType(GoogleMap.MAP_TYPE_NORMAL);} 
	        	else if (tipo.equals("Híbrido"))
	        	{  mapag.setMapType(GoogleMap.MAP_TYPE_HYBRID);} 
	        	else if (tipo.equals("Satélite"))
	        	{  mapag.setMapType(GoogleMap.MAP_TYPE_SATELLITE);}
	        	else if (tipo.equals("Terreno"))
	        	{  mapag.setMapType(GoogleMap.MAP_TYPE_TERRAIN);}	        	
	        	else
	        	{  mapag.setMapType(GoogleMap.MAP_TYPE_NORMAL);}
	 			       
	        	tipodes.setText(tipo);
			}
		
	
		/**
		 * Builds external storage plus /Android/data/ and the package name, creating each level in
		 * turn.
		 */
		private String damePathCache()
			{	//Inicia damePathCache
		       //Declaro variables
	           String PACKAGE_NAME = getApplicationContext().getPackageName();           
	           // Each mkdirs failure is only printed, so the full path is returned even when a
	           // level could not be created.
	           String PATHA=Environment.getExternalStorageDirectory().toString();
	           //Primer subdirectorio
	           PATHA=PATHA+"/Android";
	           File folder = new File(PATHA);
	           try
		           {
	                   folder.mkdirs();
		           }
	           catch (Exception e)
	               {
	                   e.printStackTrace();
	               }
	           //Segundo subdirectorio
	           PATHA=PATHA+"/data";
	           folder = new File(PATHA);
	           try
	               {
                       folder.mkdirs();
                   }
	           catch (Exception e)
		           {
                       e.printStackTrace();
		           }
	           //Tercer subdirectorio
	           PATHA=PATHA+"/"+PACKAGE_NAME;
	           folder = new File(PATHA);
	           try
	               {
	                   folder.mkdirs();
		           }catch (Exception e) 
		           	   {
                       e.printStackTrace();
		           	   }
		   
	           // The snapshot is written here as Foto.jpg, replacing any earlier one.
	           return PATHA;
			}	//Termina damePathCache

		
	//Override
		@Override
		protected void onPause() {

		   // Seleccionar animación de salida
		   this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		   // Sets the reverse slide so leaving mirrors the entry animation chosen in onCreate.
		   super.onPause();
		}

		@Override
		public void onMapReady(GoogleMap m) 
			{
				ready=true;
				// From here on taps reach marca and the save and type buttons can use the map.
				mapag=m;
				mapag.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
		            {
		                // el metodo nos regresa lat y long de a donde
		                // apretamos en el mapa: click
		                @Override
		                public void onMapClick(LatLng point) 
		                {
		                        marca(point);
		                }
		            });
				
			}

		/**
		 * Marks the chosen point. A tap on the map comes here, and so does the point that
		 * Posicion and BuscaDireccion find.
		 */
		void marca(LatLng point)
		{
		                        // limpiamos el mapa
		                        mapag.clear();
		                        // marcamos el punto
		                        mapag.addMarker(new MarkerOptions()
		                                .position(point));
		                        
		                        // These values are what the save button later passes to Sitio.
		                        lat=point.latitude;
		                        lon=point.longitude;
		                        
		                        // The button bar appears only once a point exists.
		                        barrabotones.setVisibility(View.VISIBLE);
		}
		




	}
