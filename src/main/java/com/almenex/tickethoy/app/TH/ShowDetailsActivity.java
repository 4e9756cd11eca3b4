/*
 * Shows one event's details and drives the purchase of its tickets. onCreate loads the event JSON
 * from a SharedPreferences entry keyed "ShowID" plus the id, or fetches and caches it first, and
 * setShow fills the views and caches a downloaded copy of the image. comprarEntradas fetches the
 * event again and rebuilds Funciones from the sectors that still have seats, preselects the first
 * available one and opens the sliding panel. The function, location and quantity dialogs then edit
 * the shared selection fields. confirmarCompraClick posts that selection; free events are
 * confirmed in the app through confirmarCompra, and paid ones go to WebCheckoutActivity.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowDetailsActivity extends Activity {
	/**
	 * Preferences file named after MainActivity, so this screen reads the city, client and login
	 * values stored there and keeps its own per-event JSON cache in it.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * Event id from the "ShowID" extra; it forms both the request URL and the cache key "ShowID" +
	 * id.
	 */
	int id;
	int Precio;
	/**
	 * setShow fills these from the event JSON; an empty videoURL or ubicaciones hides the matching
	 * button.
	 */
	String videoURL;
	String direccionTeatro;
	String nombreTeatro;
	String ubicaciones;
	SlidingUpPanelLayout slideLayout;
	String coordenadasTeatro;
	String fechaShow;
	String NombreShow;
	/**
	 * Page link sent by shareShowDetails, taken from the event's "URL" field.
	 */
	String shareURL;
	String TAG = "TicketHoy";
	/**
	 * True when the event's Tipo is "2" or "3"; confirmarCompraClick then confirms the purchase
	 * directly instead of opening web checkout.
	 */
	boolean isFree;
	
	int CantidadEntradas = 10;
	
	/**
	 * Filled only by comprarEntradas and holds only sectors with seats left; it stays empty until
	 * the user has tapped buy.
	 */
	ArrayList<Funcion> Funciones = new ArrayList<Funcion>();
	/**
	 * Current purchase selection, where -1 means not chosen yet; the three picker dialogs change
	 * it and confirmarCompraClick posts it.
	 */
	int idFuncionCompra=-1; int idUbicacionCompra = -1;
	int cantCompra = -1; int precioUnitarioEntradaCompra = -1;
	/**
	 * Set from the JSON "Id" in setShow and stays -1 until the event has been parsed; it is sent
	 * as Id_Evento and in the analytics events.
	 */
	int idEvento = -1;
	
	AlertDialogManager alertMan = new AlertDialogManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.activity_show_details);
	
		// Uses MainActivity's preferences file so the city name chosen there shows in this header.
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		
		slideLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// With zero height and dragging off, the purchase panel opens only through expandPane in
		// comprarEntradas.
		slideLayout.setPanelHeight(0);
		slideLayout.setSlidingEnabled(false);
		ImageView imgFlecha = (ImageView) findViewById(R.id.imgFlecha);
		// Pressing the arrow collapses the purchase panel; every action returns true, so the arrow
		// consumes all its touch events.
		imgFlecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = MotionEventCompat.getActionMasked(event);
				switch(action) {
					case (MotionEvent.ACTION_DOWN) : 
						slideLayout.collapsePane();
						return true;
					case (MotionEvent.ACTION_MOVE) :
						return true;
					case (MotionEvent.ACTION_UP) :
				        return true;
					case (MotionEvent.ACTION_CANCEL) :
				        return true;
					case (MotionEvent.ACTION_OUTSIDE) :
				        return true;      
				    default : 
				        return true;
				}
		      
			}
	   });
		
		// Without extras nothing is loaded and the loading overlay stays on screen.
		if (extras!=null){
			id = extras.getInt("ShowID");
			// An empty cache entry means the event was never fetched; once it is cached, the
			// stored copy is used and this screen never fetches it again.
			if (mSharedPreferences.getString("ShowID" + id, "").isEmpty()) {
				String URL = "https://api.eventos.example/espectaculos/" + id + ".json";
				new THAPICall(new CallBackInterface() {
								@Override
								public void callbackMethod(HttpResponse httpResponse,
										String ServerResponse) {
									Log.i(TAG, ServerResponse);
									// A null response means the request itself failed, so there is
									// no status to read.
									if (httpResponse == null) {
										Toast.makeText(ShowDetailsActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
										return;
									}
									StatusLine status = httpResponse.getStatusLine();
							        Log.d(TAG, "Status=" + status.toString());
							        // Only 405 gets a message; any other code except 200 is
							        // ignored and the loading overlay stays.
							        if(status.getStatusCode() == 405){
							            Toast.makeText(ShowDetailsActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
							        }
							        else if(status.getStatusCode() == 200){
							        	try {
							        		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
							        		// The response is cached before setShow runs because
							        		// the image task later rewrites Imagen_Full inside
							        		// this same cached entry.
							        		mEditor.putString("ShowID" + id, ServerResponse);
								    		mEditor.commit();
								    		setShow(ServerResponse, id);
							        	} catch (Exception e) {
							        		e.printStackTrace();
							        	}
							        }
								}
							}).execute(new BasicNameValuePair("method", "GET"),
		                new BasicNameValuePair("url", URL));	
			} else {
				String ServerResponse = mSharedPreferences.getString("ShowID" + id, "");
				setShow(ServerResponse, id);
			}

			
		}
	}
	
	/**
	 * Fills the screen from the first element of the JSON array; an empty array leaves the loading
	 * overlay up, and any JSON error stops partway through with the views only partly filled.
	 */
	public void setShow(String ServerResponse, int id) {
		try {
			Button btnVerVideo = (Button) findViewById(R.id.btnVerVideo);
			ImageView separadorVideo = (ImageView) findViewById(R.id.imageViewSeparadorVideo);
			ImageView flechaVideo = (ImageView) findViewById(R.id.imageViewFlechaVideo);
			Button btnVerUbicaciones = (Button) findViewById(R.id.btnVerUbicaciones);
			ImageView separadorUbicaciones = (ImageView) findViewById(R.id.imageViewSeparadorUbicaciones);
			ImageView flechaUbicaciones = (ImageView) findViewById(R.id.imageViewFlechaUbicaciones);
			JSONArray shows = new JSONArray(ServerResponse);
			if (shows.length() > 0) {
				JSONObject show = shows.getJSONObject(0);
				idEvento = show.getInt("Id");
				TextView nombreShow = (TextView) findViewById(R.id.nombreShow);
				nombreShow.setText(show.getString("Nombre"));
				TextView generoShow = (TextView) findViewById(R.id.generoShow);
				generoShow.setText(show.getString("Categoria"));
				
				TextView descripcionShow = (TextView) findViewById(R.id.descripcionShow);
				String texto = show.getString("Descripcion");
				// Newlines become <br/> so the line breaks survive when the text is rendered as
				// HTML.
				texto = texto.replaceAll("(\r\n|\n)", "<br/>");
				Log.i(TAG, "TEXTOREPLACESHOWDETAILS=" + texto);
				descripcionShow.setText(Html
									.fromHtml(Html.fromHtml("<![CDATA["+ texto + "]]>").toString()));
				
				Button btnFecha = (Button) findViewById(R.id.btnFecha);
				btnFecha.setText(show.getString("Fecha_Text"));
				
				nombreTeatro = show.getString("Complejo_Full");
				direccionTeatro = show.getString("Complejo_Direccion");
				coordenadasTeatro = show.getString("Complejo_Geocode");
				videoURL = show.getString("Video");
				ubicaciones = show.getString("Complejo_Ubicaciones");
				
				if (videoURL.isEmpty()) {
					btnVerVideo.setVisibility(View.GONE);
					separadorVideo.setVisibility(View.GONE);
					flechaVideo.setVisibility(View.GONE);
				}
				
				if (ubicaciones.isEmpty()) {
					btnVerUbicaciones.setVisibility(View.GONE);
					separadorUbicaciones.setVisibility(View.GONE);
					flechaUbicaciones.setVisibility(View.GONE);
				}
				
				JSONArray funciones = show.getJSONArray("Funciones");
				
				// fechaShow comes from the first function's "Fecha" and stays unset when the event
				// has no functions.
				if (funciones.length() > 0) {
					JSONObject funcionUno = funciones.getJSONObject(0);
					fechaShow = funcionUno.getString("Fecha");
				}
				
				NombreShow = show.getString("Nombre");
				
				Button btnVerMapa = (Button) findViewById(R.id.btnVerMapa);
				btnVerMapa.setText(show.getString("Complejo_Full"));
				// The loading overlay is hidden once the main texts are in place.
				RelativeLayout mCarga = (RelativeLayout) findViewById(R.id.showCarga);
				mCarga.setVisibility(View.GONE);
				
				shareURL = show.getString("URL");
				
				// Descuento is a percentage taken off the original price. Working back with
				// integer division: Importe_Desde 400 at 20 gives 40000/80 = 500 and a saving of
				// 100; 100 at 30 gives 10000/70 = 142.
				int Descuento= show.getInt("Descuento");
				int PrecioDesde = show.getInt("Importe_Desde");
				// A full discount leaves no price to work back from.
				int PrecioSinDesc = Descuento < 100 ? (PrecioDesde*100)/(100-Descuento) : PrecioDesde;
				int ahorro = PrecioSinDesc - PrecioDesde;
				
				TextView precioSinDescuento = (TextView) findViewById(R.id.precioSinDescuento);
				TextView precioConDescuento = (TextView) findViewById(R.id.precioConDescuento);
				
				// The struck-through original shows only when a discount changed the price.
				// Otherwise the separator is realigned to the right edge of the original-price
				// view, with a 40dp left margin and a 1dp top margin, and that view is made
				// INVISIBLE so it still keeps its space.
				if (PrecioSinDesc>0 && PrecioSinDesc!=PrecioDesde) {
					precioSinDescuento.setText("$" + String.valueOf(PrecioSinDesc));
					precioSinDescuento.setPaintFlags(precioSinDescuento.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				else {
					ImageView separadorVertical = (ImageView) findViewById(R.id.separadorVertical);
					RelativeLayout.LayoutParams mLayout = (RelativeLayout.LayoutParams) separadorVertical.getLayoutParams();
					mLayout.addRule(RelativeLayout.ALIGN_RIGHT, precioSinDescuento.getId());
					mLayout.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics())).intValue(),
							Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())).intValue(), 0, 0);
					separadorVertical.setLayoutParams(mLayout);					
					precioSinDescuento.setVisibility(TextView.INVISIBLE);
				}
				
				// Tipo "2" or "3" shows GRATIS whatever Importe_Desde holds.
				String tipo = show.getString("Tipo");
				if (tipo.equals("2") || tipo.equals("3")) {
					this.isFree = true;
					precioConDescuento.setText("GRATIS");
				}
				else {
					this.isFree = false;
					precioConDescuento.setText("$" + show.getString("Importe_Desde"));
				}
				
				TextView teAhorras = (TextView) findViewById(R.id.teAhorras);
				// With no discount the saving is 0 and the line is hidden.
				if (ahorro>0) {
					teAhorras.setText("Te ahorras $" + String.valueOf(ahorro) + " con Ticket Hoy");
				}
				else {
					teAhorras.setVisibility(TextView.GONE);
				}
				
				TextView textImportante = (TextView) findViewById(R.id.textoImportante);
				// The alert block is filled only when Texto_Alerta is non-empty; otherwise it
				// keeps whatever the layout gives it.
				if (!show.getString("Texto_Alerta").isEmpty()) {
					String textoAlerta = show.getString("Texto_Alerta");
					textoAlerta = textoAlerta.replaceAll("(\r\n|\n)", "<br/>");
					textImportante
							.setText(Html
									.fromHtml(Html
											.fromHtml("<![CDATA["
													+ textoAlerta + "]]>")
											.toString()));
				}				
				
				// Details and footer appear only after every field above has been set.
				ScrollView mRel = (ScrollView) findViewById(R.id.showDetalles);
				mRel.setVisibility(View.VISIBLE);
				RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
				footer.setVisibility(View.VISIBLE);
				
				final ImageView imagenShow = (ImageView) findViewById(R.id.imagenShow);
				final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
				
				
				// Imagen_Full holds a URL until a download succeeds, after which the cache holds a
				// local path. A string that is not a valid URL but exists as a file is decoded
				// from disk, and anything else goes to the download task.
				if(!URLUtil.isValidUrl(show.getString("Imagen_Full")) && new File(show.getString("Imagen_Full")).exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(show.getString("Imagen_Full"),options);
					imagenShow.setImageBitmap(bitmap);
					mProgressBar.setVisibility(View.GONE);
					imagenShow.setVisibility(View.VISIBLE);
				} else {					
					try {					
						// The download runs off the UI thread in doInBackground, and onPostExecute
						// updates the views and the cache on the UI thread.
						new AsyncTask<String, Integer, Bitmap>(){
							@Override
							protected Bitmap doInBackground(String... strings) {
								try {
									AndroidHttpClient client = AndroidHttpClient.newInstance("test user agent");
							        HttpGet get = new HttpGet(strings[0]);
							        HttpResponse getResponse = null;
									try {
										getResponse = client.execute(get);
									} catch (ClientProtocolException
											e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// execute threw and the exception was only logged, so there is
									// nothing to decode.
									if (getResponse == null) {
										client.close();
										return null;
									}
							        HttpEntity responseEntity = getResponse.getEntity();
							        BufferedHttpEntity entity = null;
									try {
										// Buffering reads the whole body into memory before
										// decoding; if that fails, the client is closed and the
										// task yields null.
										entity = new BufferedHttpEntity(responseEntity);
									} catch (IOException e1) {
										e1.printStackTrace();
										client.close();
										return null;
									}
									InputStream imageStream = null;
									try {
										imageStream = entity.getContent();
									} catch (IOException e) {
										e.printStackTrace();
									}
							        // A null stream or undecodable data gives a null bitmap, which
							        // storeImage turns into an empty path.
							        Bitmap bmp = BitmapFactory.decodeStream(imageStream);
							 
							        client.close();
							        return bmp;
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(Bitmap bitmap) {
							String Path = storeImage(bitmap);
							// An image that could not be stored keeps its URL in the cache.
							if (!Path.isEmpty())
							try {
								// Puts the local path into the first element of the cached JSON so
								// the next setShow decodes the image from disk; any error here
								// leaves the cache as it was.
								JSONArray shows = new JSONArray(mSharedPreferences.getString("ShowID" + id, ""));
								JSONObject show = shows.getJSONObject(0);
								show.put("Imagen_Full", Path);
								SharedPreferences.Editor mEditor = mSharedPreferences.edit();	
								mEditor.putString("ShowID" + id, shows.toString());
								mEditor.commit();
							} catch (Exception e) {}
							
							// A null bitmap still hides the spinner and leaves the image view
							// empty.
							imagenShow.setImageBitmap(bitmap);
							mProgressBar.setVisibility(View.GONE);
							imagenShow.setVisibility(View.VISIBLE);
							}
						}.execute(show.getString("Imagen_Full"));
						
					} catch (Exception e) {
						e.printStackTrace();					
					}
				}
								
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a plain-text share made of a fixed message and shareURL through the system chooser.
	 */
	public void shareShowDetails(View view) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Mira este show!");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Mira el precio de las entradas de este show en TicketHoy! " + shareURL);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent,"Compartir con:"));	
	}
	
	/**
	 * Passes the theatre's name, its address and the raw Complejo_Geocode string, unparsed, under
	 * "LatLng".
	 */
	public void showDetailsMap(View view) {
		Intent intent = new Intent(this, MapShowDetailsActivity.class);
		intent.putExtra("DireccionTeatro", direccionTeatro);
		intent.putExtra("NombreTeatro", nombreTeatro);
		intent.putExtra("LatLng", coordenadasTeatro);
		startActivity(intent);
	}
	
	/**
	 * The else branch is reached only when ubicaciones is empty; the dialog's listener does
	 * nothing, so OK only closes it.
	 */
	public void showDetailsLocations(View view) {
		if(!ubicaciones.isEmpty()) {
			Intent intent = new Intent(this, UbicacionesActivity.class);
			intent.putExtra("NombreTeatro", nombreTeatro);
			intent.putExtra("DireccionTeatro", direccionTeatro);
			intent.putExtra("UbicacionesURL", ubicaciones);
			startActivity(intent);
		} else {
			alertMan.showAlertDialog(ShowDetailsActivity.this, "No Disponible", "En este momento no se encuentra disponible el mapa de ubicaciones para el teatro seleccionado", "OK", null, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}
	
	/**
	 * Opens the video URL with any app that handles ACTION_VIEW for that URI.
	 */
	public void showDetailsVideo(View view) {
		if(!videoURL.isEmpty()) {
			startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse(videoURL)));
		} else {
			alertMan.showAlertDialog(ShowDetailsActivity.this, "No Disponible", "En este momento no se encuentra disponible el video del show seleccionado", "OK", null, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}
	
	/**
	 * Funciones is empty unless comprarEntradas has already run.
	 */
	public void showDetailsAddCalendar(View view) {
		Intent intent = new Intent(this, ShowDetailsFuncionesActivity.class);
		intent.putExtra("NombreShow", NombreShow);
		intent.putExtra("DireccionShow", direccionTeatro);
		intent.putExtra("Funciones", Funciones);
		startActivity(intent);
	}
	
	/**
	 * Walks the view tree depth first and sets the enabled state only on leaf views; the
	 * ViewGroups themselves keep their state.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg){
	    for (int i = 0; i < vg.getChildCount(); i++){
	        View child = vg.getChildAt(i);
	        if (child instanceof ViewGroup){
	            disableEnableControls(enable, (ViewGroup)child);
	        } else {
	            child.setEnabled(enable);
	        }
	    }
	}
	
	/**
	 * Buying needs a LoggedIn value in preferences; without one, the alert's OK opens
	 * SocialNetworkLogin and closes this screen.
	 */
	public void comprarEntradas(View view) {
		if (mSharedPreferences.getString("LoggedIn", "")!="") {
			try {
				final ProgressDialog mDialog = new ProgressDialog(this);
				mDialog.setMessage("Cargando información...");
				mDialog.show();
				
				
				// Fetches the event again instead of reading the cache, so seat counts are
				// current.
				String URL = "https://api.eventos.example/espectaculos/" + id + ".json";
				new THAPICall(new CallBackInterface() {
								@Override
								public void callbackMethod(HttpResponse httpResponse,
										String ServerResponse) {
									// The dialog is dismissed first so it closes on every path,
									// failures included.
									mDialog.dismiss();
									Log.i(TAG, ServerResponse);
									if (httpResponse == null) {
										Toast.makeText(ShowDetailsActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
										return;
									}
									StatusLine status = httpResponse.getStatusLine();
							        Log.d(TAG, "Status=" + status.toString());
							        if(status.getStatusCode() == 405){
							            Toast.makeText(ShowDetailsActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
							        }
							        else if(status.getStatusCode() == 200){
							        	try {
							        		// Clearing first keeps repeated buy taps from adding
							        		// duplicate functions.
							        		JSONArray mFunciones = new JSONArray(ServerResponse).getJSONObject(0).getJSONArray("Funciones");
							        		Funciones.clear();
							        		if (mFunciones.length()>0) {
							        			for (int k=0;k<mFunciones.length();k++) {
							        				JSONObject mFJSON = mFunciones.getJSONObject(k);
							        				Funcion mF = new Funcion();
							        				mF.setIdFuncion(mFJSON.getInt("Id_Funcion"));
							        				mF.setFechaTextFuncion(mFJSON.getString("Fecha_Text"));
							        				mF.setFecha(mFJSON.getString("Fecha"));
							        				JSONArray sectores = mFJSON.getJSONArray("Sectores");
							        				for (int j=0;j<sectores.length();j++) {
							        					JSONObject mSJSON = sectores.getJSONObject(j);
							        					// Sectors with no seats are dropped, but the
							        					// function is still added even if it is left with no
							        					// sectors.
							        					if (mSJSON.getInt("Entradas_Disponibles")>0) {
								        					Sector mS = new Sector();
								        					mS.setIdSector(mSJSON.getInt("Id_Sector"));
								        					mS.setNombreSector(mSJSON.getString("Sector"));
								        					mS.setPrecio(mSJSON.getInt("Importe"));
								        					mS.setCantEntradasDisponibles(mSJSON.getInt("Entradas_Disponibles"));
								        					mF.addSector(mS);
							        					}
							        				}
							        				Funciones.add(mF);
							        			}
							        		}
							        		
							        		// Pushes an "elegirEntradas" analytics event with the
							        		// event id; the userID sent is the stored
							        		// CiudadClienteID, or "" when absent.
							        		DataLayer dataLayer = TagManager.getInstance(ShowDetailsActivity.this).getDataLayer();
							        		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
											if (userID==null) {userID = "";}
											dataLayer.pushEvent("elegirEntradas", DataLayer.mapOf("showID", String.valueOf(idEvento), "userID", userID));
										    
							        		if (Funciones.size()>0) {
							        			TextView nombreFuncion = (TextView) findViewById(R.id.txtNombreShowCompra);
							        			nombreFuncion.setText(NombreShow);
									        	TextView txtFuncionCompra = (TextView) findViewById(R.id.txtFuncionDropDown);
									        	TextView txtUbicacionCompra = (TextView) findViewById(R.id.txtUbicacionDropDown);
									        	String sector = ""; int entradasdisp = -1;
									        	boolean ok = false;
									        	// Preselects the first function that has a sector
									        	// with seats, and that sector. Setting s and j to
									        	// the list sizes ends both loops at the first hit.
									        	for (int j=0;j<Funciones.size();j++) {
									        		for (int s=0;s<Funciones.get(j).getSectores().size();s++) {
									        			if (Funciones.get(j).getSectores().get(s).getCantEntradasDisponibles()>0) {
									        				sector = Funciones.get(j).getSectores().get(s).getNombreSector();
										        			precioUnitarioEntradaCompra = Funciones.get(j).getSectores().get(s).getPrecio();
										        			entradasdisp = Funciones.get(j).getSectores().get(s).getCantEntradasDisponibles();
									        				idUbicacionCompra = Funciones.get(j).getSectores().get(s).getIdSector();
									        				String funcion = Funciones.get(j).getFechaTextFuncion();
										        			txtFuncionCompra.setText(funcion);
										        			idFuncionCompra = Funciones.get(j).getIdFuncion();
										        			ok = true;
										        			s = Funciones.get(j).getSectores().size();
									        			}
									        		}
									        		if (ok) {
									        			j = Funciones.size();
									        		}
									        	}
									        	txtUbicacionCompra.setText(sector);
									        	TextView txtCantEntradas = (TextView) findViewById(R.id.txtCantEntradasDropDown);
									        	// Starts with 2 tickets when more than one seat is
									        	// free, otherwise 1; if no sector matched,
									        	// entradasdisp stays -1 and the count is 1.
									        	if (entradasdisp>1) {
									        		txtCantEntradas.setText("2");
									        		cantCompra = 2;
									        	}
									        	else {
									        		cantCompra = 1;
										        	txtCantEntradas.setText("1");
									        	}
									        	View line = findViewById(R.id.line);
									        	TextView textView = (TextView) findViewById(R.id.textView2);
									        	
									        	TextView precioTotal = (TextView) findViewById(R.id.txtPrecioCompra);
									        	// A free sector hides the total, its divider and its
									        	// label, and relabels the confirm button "VOY".
									        	if (precioUnitarioEntradaCompra==0) {
									        		precioTotal.setVisibility(TextView.INVISIBLE);
									        		line.setVisibility(View.INVISIBLE);
									        		textView.setVisibility(View.INVISIBLE);
									        		TextView buttonTxt = (TextView) findViewById(R.id.confimarCompra);
									        		buttonTxt.setText("VOY");
									        	} else {
								        			// Total is unit price times quantity, e.g. 350 × 2
								        			// gives $700.
								        			precioTotal.setText("$" +String.valueOf(precioUnitarioEntradaCompra*cantCompra));
									        	}
									        	// The panel opens to the share of the screen left
									        	// above layoutComprar, minus 0.05. For example, a
									        	// 1920px screen and a 960px layout give 0.5 - 0.05 =
									        	// 0.45.
									        	Display display = getWindowManager().getDefaultDisplay();
									        	int height = display.getHeight();
									        	RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.layoutComprar);
									        	int layoutHeight = height - mLayout.getHeight();
									        	float PorcentajePantalla = ((float)layoutHeight/height)-0.05f;
									        	Log.i("Porcentaje",String.valueOf(PorcentajePantalla));
									        	slideLayout.expandPane(PorcentajePantalla);
									        	ScrollView mRel = (ScrollView) findViewById(R.id.showDetalles);
									        	// The details scroll view is disabled and returned
									        	// to the top while the panel is open.
									        	mRel.setEnabled(false);
									        	mRel.smoothScrollTo(0, 0);
							        		}
							        		else {
							        			alertMan.showAlertDialog(ShowDetailsActivity.this, "No hay más funciones", "Disculpe, no hay más funciones para el show seleccionado.", "OK", null, new DialogInterface.OnClickListener() {											
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												});
							        		}
							        	} catch (Exception e) {
							        		e.printStackTrace();
							        	}
							        }
								}
							}).execute(new BasicNameValuePair("method", "GET"),
		                new BasicNameValuePair("url", URL));	
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alertMan.showAlertDialog(ShowDetailsActivity.this, "No se encuentra logeado", "Disculpe, debe de estar logeado en el sistema para poder comprar tickets.", "OK", null, new DialogInterface.OnClickListener() {								
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ShowDetailsActivity.this, SocialNetworkLogin.class);
					startActivity(intent);
					finish();
				}
			});	
		}
	}
	
	/**
	 * Lists the date texts of functions that have a sector with seats. A date is skipped only when
	 * it equals the one just added, so A, A, B becomes A, B, and a function with several sectors
	 * adds its date once.
	 */
	public void elegirFuncionClick(View view) {
		List<String> listFuncionesFechas = new ArrayList<String>();
		String Fecha = "";
		for (int i=0;i<Funciones.size();i++) {
			for (int j=0;j<Funciones.get(i).getSectores().size();j++) {
				if (Funciones.get(i).getSectores().get(j).getCantEntradasDisponibles()>0) {
					if (!Funciones.get(i).getFechaTextFuncion().equals(Fecha)) {
						Fecha = Funciones.get(i).getFechaTextFuncion();
						listFuncionesFechas.add(Funciones.get(i).getFechaTextFuncion());
					}
				}
			}
		}
		final CharSequence[] funcionesArray = listFuncionesFechas.toArray(new CharSequence[listFuncionesFechas.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.elegi_funcion)
	           .setItems(funcionesArray, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   TextView txtFuncionCompra = (TextView) findViewById(R.id.txtFuncionDropDown);
	            	   txtFuncionCompra.setText(funcionesArray[which]);
	            	   for (int i=0;i<Funciones.size();i++) {
	            		   // On a pick, the first matching function becomes the selection,
	            		   // together with its first sector. Only functions with a sector were
	            		   // listed, so get(0) has an element.
	            		   if (funcionesArray[which]==Funciones.get(i).getFechaTextFuncion()) {
	            			   idFuncionCompra = Funciones.get(i).getIdFuncion();
	            			   idUbicacionCompra = Funciones.get(i).getSectores().get(0).getIdSector();
	            			   TextView txtUbicacionCompra = (TextView) findViewById(R.id.txtUbicacionDropDown);
	            			   txtUbicacionCompra.setText(Funciones.get(i).getSectores().get(0).getNombreSector());
	            			   int cantMaxEntradas = -1;
	            			   // The quantity is capped at the sector's seats and never above 10;
	            			   // e.g. with 3 seats and cantCompra 4, the count drops to 3.
	            			   if (Funciones.get(i).getSectores().get(0).getCantEntradasDisponibles()>10) {
	            				   cantMaxEntradas = 10;
	            			   } else {
	            				   cantMaxEntradas = Funciones.get(i).getSectores().get(0).getCantEntradasDisponibles();
	            			   }
	            			   if (cantMaxEntradas<cantCompra) {
	            				   cantCompra = cantMaxEntradas;
	            			   }
	            			   TextView txtCantEntradas = (TextView) findViewById(R.id.txtCantEntradasDropDown);
	            			   txtCantEntradas.setText(String.valueOf(cantCompra));
	            			   TextView precioTotal = (TextView) findViewById(R.id.txtPrecioCompra);
	            			   View line = findViewById(R.id.line);
	            			   TextView textView = (TextView) findViewById(R.id.textView2);
	            			   precioUnitarioEntradaCompra = Funciones.get(i).getSectores().get(0).getPrecio();
	            			   // A free sector hides the total, divider and label, and a paid one
	            			   // shows them again with the new total.
	            			   if (precioUnitarioEntradaCompra==0) {
	            				   precioTotal.setVisibility(TextView.INVISIBLE);
	            				   line.setVisibility(View.INVISIBLE);
	            				   textView.setVisibility(View.INVISIBLE);
	            			   } else {
	            				   precioTotal.setVisibility(TextView.VISIBLE);
	            				   line.setVisibility(View.VISIBLE);
	            				   textView.setVisibility(View.VISIBLE);
	            				   precioTotal.setText("$" +String.valueOf(precioUnitarioEntradaCompra*cantCompra));
	            			   }
	            			   // Ends the loop after the first matching function.
	            			   i = Funciones.size();
	            		   }
	            	   }
	           }
	    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Offers the sectors of the currently selected function; they all have seats because
	 * comprarEntradas dropped empty ones.
	 */
	public void elegirUbicacionClick(View view) {
		List<String> listUbicaciones = new ArrayList<String>();
		for (int i=0;i<Funciones.size();i++) {
			if (Funciones.get(i).getIdFuncion()==idFuncionCompra) {
				for (int j=0;j<Funciones.get(i).getSectores().size();j++) {
					listUbicaciones.add(Funciones.get(i).getSectores().get(j).getNombreSector());
				}
			}
		}
		final CharSequence[] ubicacionesArray = listUbicaciones.toArray(new CharSequence[listUbicaciones.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.elegi_ubicacion)
	           .setItems(ubicacionesArray, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   TextView txtUbicaciones = (TextView) findViewById(R.id.txtUbicacionDropDown);
	            	   txtUbicaciones.setText(ubicacionesArray[which]);
	            	   for (int i=0;i<Funciones.size();i++) {
	            		   if (Funciones.get(i).getIdFuncion()==idFuncionCompra) {
	            			   for (int j=0;j<Funciones.get(i).getSectores().size();j++) {
	            				   // On a pick, the quantity is lowered to that sector's seats if
	            				   // it is above them, and the total is recomputed at the new unit
	            				   // price.
	            				   if (ubicacionesArray[which]==Funciones.get(i).getSectores().get(j).getNombreSector()) {
	            					   if (cantCompra>Funciones.get(i).getSectores().get(j).getCantEntradasDisponibles()) {
	            						   cantCompra = Funciones.get(i).getSectores().get(j).getCantEntradasDisponibles();
	            						   TextView txtCantEntradas = (TextView) findViewById(R.id.txtCantEntradasDropDown);
	            						   txtCantEntradas.setText(String.valueOf(cantCompra));
	            					   }
	            					   TextView precioTotal = (TextView) findViewById(R.id.txtPrecioCompra);
	            					   precioUnitarioEntradaCompra = Funciones.get(i).getSectores().get(j).getPrecio();
	            					   precioTotal.setText("$" +String.valueOf(precioUnitarioEntradaCompra*cantCompra));
	            					   idUbicacionCompra = Funciones.get(i).getSectores().get(j).getIdSector();
	            					   j = Funciones.get(i).getSectores().size();
	            				   }
	            			   }
	            			   i = Funciones.size();
	            		   }
	            	   }
	           }
	    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Pushes an "openScreen" analytics event named after NombreShow on every start, including
	 * returns from other screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
		if (userID==null) {userID = "";}
		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Espectáculo: " + NombreShow, "userID", userID));
	}
	
	/**
	 * Finds the selected sector, refreshes the unit price from it and sets the maximum quantity to
	 * its seats capped at 10. For example, 4 seats give options 1 to 4 and 25 give 1 to 10; with
	 * no match the list is empty.
	 */
	public void elegirCantidadClick(View view) {
		int cantMaxEntradas = 0;
		for (int i=0;i<Funciones.size();i++) {
			if (Funciones.get(i).getIdFuncion()==idFuncionCompra) {
				for (int j=0;j<Funciones.get(i).getSectores().size();j++) {
					if (idUbicacionCompra==Funciones.get(i).getSectores().get(j).getIdSector()) {
						precioUnitarioEntradaCompra = Funciones.get(i).getSectores().get(j).getPrecio();
						if (Funciones.get(i).getSectores().get(j).getCantEntradasDisponibles()>10) {
							cantMaxEntradas = 10;
						}
						else {
							cantMaxEntradas = Funciones.get(i).getSectores().get(j).getCantEntradasDisponibles();
						}
					}
				}
			}
		}
		final CharSequence[] numerosEntradas = new CharSequence[cantMaxEntradas];
		for (int i=0;i<numerosEntradas.length;i++) {
			numerosEntradas[i]=String.valueOf(i+1);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.elegi_cantidad_entradas)
	           .setItems(numerosEntradas, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   // which is zero-based, so option index 0 means 1 ticket.
	            	   cantCompra = which+1;
	            	   TextView txtCantEntradas = (TextView) findViewById(R.id.txtCantEntradasDropDown);
	            	   txtCantEntradas.setText(String.valueOf(cantCompra));
	            	   TextView precioTotal = (TextView) findViewById(R.id.txtPrecioCompra);
					   precioTotal.setText("$" +String.valueOf(precioUnitarioEntradaCompra*cantCompra));
	           }
	    });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Posts the current selection together with the client id and city id; the progress dialog
	 * cannot be cancelled while the request runs.
	 */
	public void confirmarCompraClick(View view) {
		final ProgressDialog mDialog = ProgressDialog.show(this, "", "Procesando Compra...");
		mDialog.setCancelable(false);
		new THAPICall(new CallBackInterface() {
						@Override
						public void callbackMethod(HttpResponse httpResponse,
								String ServerResponse) {
							mDialog.dismiss();
							Log.i(TAG, "CompraResponse=" + ServerResponse);
							if (httpResponse == null) {
								Toast.makeText(ShowDetailsActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
								return;
							}
							StatusLine status = httpResponse.getStatusLine();
					        // Only 200 proceeds; a failure shows a toast, and any other status
					        // just closes the dialog.
					        if(status.getStatusCode() == 200){
					        	try {
					        		slideLayout.collapsePane();
					        		DataLayer dataLayer = TagManager.getInstance(ShowDetailsActivity.this).getDataLayer();
					        		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
									if (userID==null) {userID = "";}
									dataLayer.pushEvent("botonComprar", DataLayer.mapOf("showID", String.valueOf(idEvento), "userID", userID));
							        
					        		// Id_Compra identifies the new purchase. Free events confirm
					        		// it here, and paid ones pass it as "idTicket" to web
					        		// checkout.
					        		int idCompra = new JSONObject(ServerResponse).getInt("Id_Compra");
									
					        		if (isFree) {
					        			confirmarCompra(idCompra);
					        		} else {
						        		Intent mIntent = new Intent(ShowDetailsActivity.this, WebCheckoutActivity.class);
							        	mIntent.putExtra("idTicket", idCompra);
						        		startActivity(mIntent);
					        		}
					        		
					        	} catch (Exception e) {
					        		e.printStackTrace();
					        	}
					        }
						}
		}).execute(new BasicNameValuePair("method", "POST"),
                new BasicNameValuePair("url", "https://api.eventos.example/comprar"),
                new BasicNameValuePair("Id_Evento", String.valueOf(idEvento)),
                new BasicNameValuePair("Id_Funcion", String.valueOf(idFuncionCompra)),
                new BasicNameValuePair("Id_Sector", String.valueOf(idUbicacionCompra)),
                new BasicNameValuePair("Cantidad", String.valueOf(cantCompra)),
                new BasicNameValuePair("Id_Cliente", mSharedPreferences.getString("ClienteID", "")),
                new BasicNameValuePair("Id_Ciudad", mSharedPreferences.getString("CiudadClienteID", ""))
        );
	}
	
	/**
	 * Confirms a free purchase and treats 200 or 201 as success. It then opens
	 * MisTicketDetailsActivity marked as the last purchase step and closes this screen.
	 */
	public void confirmarCompra(final int idCompra) {
		final ProgressDialog mDialog = ProgressDialog.show(this, "", "Procesando Compra...");
		mDialog.setCancelable(false);
		new THAPICall(new CallBackInterface() {
						@Override
						public void callbackMethod(HttpResponse httpResponse,
								String ServerResponse) {
							mDialog.dismiss();
							Log.i(TAG, "ConfirmarCompraResponse=" + ServerResponse);
							if (httpResponse == null) {
								Toast.makeText(ShowDetailsActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
								return;
							}
							StatusLine status = httpResponse.getStatusLine();
					        if(status.getStatusCode() == 200 || status.getStatusCode() == 201){
					        	try {
					        		slideLayout.collapsePane();
					        		DataLayer dataLayer = TagManager.getInstance(ShowDetailsActivity.this).getDataLayer();
					        		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
									if (userID==null) {userID = "";}
									dataLayer.pushEvent("compraExitosa", DataLayer.mapOf("idCompra", String.valueOf(idCompra), "userID", userID));
									
					        		Intent intent = new Intent(ShowDetailsActivity.this, MisTicketDetailsActivity.class);
					        		intent.putExtra("CompraID", idCompra);
					        		intent.putExtra("CompraUltimoPaso", true);
					        		startActivity(intent);
					        		finish();
					        	} catch (Exception e) {
					        		e.printStackTrace();
					        	}
					        }
						}
		}).execute(new BasicNameValuePair("method", "POST"),
                new BasicNameValuePair("url", "https://api.eventos.example/confirmarcompra"),
                new BasicNameValuePair("Id_Compra", String.valueOf(idCompra)),
                new BasicNameValuePair("Id_Cliente", mSharedPreferences.getString("ClienteID", ""))
        );
	}
	
	/**
	 * Closes this screen and returns to the one below it.
	 */
	public void volverClick(View view) {
		finish();
	}
	
	/**
	 * Reopens MainActivity with "CambiarPais" set so the user can pick another country, and closes
	 * this screen.
	 */
	public void cambiarPaisClick(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CambiarPais", true);
		startActivity(intent);
		finish();
	}
	
	/** Create a File for saving an image */
	private  File getOutputMediaFile(){
	    // The app's Files folder under external storage; null is returned when it cannot be
	    // created.
	    File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
	              + "/Android/data/"
	              + getApplicationContext().getPackageName()
	              + "/Files");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
	    // The second-resolution timestamp is combined with nanoTime so two saves within the same
	    // second get different names. Only the File object is built here; nothing is written.
	    String mImageName="MI_"+ timeStamp + "_" + System.nanoTime() +".jpg";
	    File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
	    return mediaFile;
	}
	
	/**
	 * Returns the absolute path of the saved file, or "" for a null bitmap, a missing folder or a
	 * write error; the caller treats "" as nothing saved.
	 */
	private String storeImage(Bitmap image) {
		if (image == null) {
			return "";
		}
		File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return "";
        } 
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The bitmap is written in PNG format into the chosen file.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            return "";
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            return "";
        }  
		// This path is what onPostExecute writes into the cached Imagen_Full.
		return pictureFile.getAbsolutePath();
	}
}
