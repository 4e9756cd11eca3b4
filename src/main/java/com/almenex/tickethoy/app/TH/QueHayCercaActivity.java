/*
 * Shows nearby venues ("complejos") and their shows on a map, around the device's location.
 * onCreate reads the location settings stored in preferences and, when location is on, asks for
 * updates and gets the map. Each location fix moves the user's marker and sends a request with the
 * position, radius and city. The callback clears the old markers and shows, then rebuilds them
 * from the JSON. Tapping a venue marker fills the sliding panel with one row per show at that
 * position, and each row opens ShowDetailsActivity with the show's id.
 */
package com.almenex.tickethoy.app.TH;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

/**
 * Tapping a marker routes to onMarkerClick. The show list and the marker list are shared between
 * the location callback, which rebuilds them, and onMarkerClick, which reads them.
 */
public class QueHayCercaActivity extends SideMenuActivity implements OnMarkerClickListener {
	
	/**
	 * Stays null when the stored Geolocalizacion value is neither empty nor "true", because the
	 * map is fetched only on that branch of onCreate.
	 */
	GoogleMap map;
	/**
	 * The user's own marker. It is null until the first location fix, and after that it is moved
	 * instead of being added again.
	 */
	Marker usuario;
	/**
	 * Set only when location is on. onDestroy checks it for null before removing updates.
	 */
	LocationListener locationListener;
	
	SlidingUpPanelLayout slideLayout;
	
	/**
	 * Shows from the latest response. Each one points to its venue's marker, and onMarkerClick
	 * filters the list by that marker's position.
	 */
	List<Espectaculos> mListEspectaculos = new ArrayList<Espectaculos>();
	/**
	 * Venue markers from the latest response. After a parse that has at least one venue, the
	 * user's marker is also added here so the camera bounds include it.
	 */
	List<Marker> mListMarkers = new ArrayList<Marker>();
	
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mSharedPreferencesEditor;
	
	
	
	/**
	 * Pushes an "openScreen" event to the tag manager data layer each time the screen starts, with
	 * the stored city id as the user id.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		TagManager tagManager = TagManager.getInstance(this);
		DataLayer dataLayer = tagManager.getDataLayer();
		// This local variable hides the field of the same name. The field is not assigned until
		// onCreate.
		SharedPreferences mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String userIDString = mSharedPreferences.getString("CiudadClienteID", "");
		
		// getString returns the "" default when the key is missing, but a stored null would come
		// back as null. In that case it is replaced with "" before the event map is built.
		if (userIDString == null) userIDString = "";
		
		dataLayer.pushEvent("openScreen", DataLayer.mapOf(
			    "screenName", "Espectáculos Cerca",
			    "userID", userIDString));
	}



	/**
	 * Sets up the hidden panel and the country label. It then starts location updates only when
	 * the stored setting allows them, and finally sets up the side menu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_que_hay_cerca);
		
		slideLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout_que_hay_cerca);
		// With a height of 0 and sliding disabled, the panel is hidden and the user cannot drag
		// it. It opens only from code, in onMarkerClick.
		slideLayout.setPanelHeight(0);
		slideLayout.setSlidingEnabled(false);
		slideLayout.setCoveredFadeColor(Color.TRANSPARENT);
		
		ImageView imgFlecha = (ImageView) findViewById(R.id.flechaQueHay);
		// On ACTION_DOWN the arrow collapses the panel. The listener returns true for every event,
		// so the arrow consumes the whole touch sequence.
		imgFlecha.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = MotionEventCompat.getActionMasked(event);
				
				switch (action) {
		        case MotionEvent.ACTION_DOWN: {
		        	slideLayout.collapsePane();
		            break;
		        }
		        }
				return true;
			}
		});
		
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		
		
		String Geolocalizacion;
		mSharedPreferencesEditor = mSharedPreferences.edit();
		Geolocalizacion = mSharedPreferences.getString("Geolocalizacion", "");
		
		// An empty value means this is the first run. A value of "true" means location is on. Any
		// other value skips location, the listener and the map altogether.
		if (Geolocalizacion.isEmpty() || Geolocalizacion.contentEquals("true")) {
			if (Geolocalizacion.isEmpty()) {
				// On the first run, location is turned on and the search radius is set to 10. The
				// radius is sent as "Radio" with each request.
				mSharedPreferencesEditor.putString("Geolocalizacion", "true");
				mSharedPreferencesEditor.putInt("Rango", 10);
				mSharedPreferencesEditor.commit();
			}
			
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			// The dialog appears if either provider is disabled, not only when both are.
			if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || !locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Te recomendamos tener el GPS o WiFi habilitado para una mejor precisión, deseas habilitarlo?")
				       .setCancelable(false)
				       .setPositiveButton("Ajustes GPS", new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				               QueHayCercaActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				           }
				       })
				       .setNeutralButton("Ajustes WiFi", new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				               QueHayCercaActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				               dialog.cancel();
				           }
				       });
				final AlertDialog alert = builder.create();
				alert.show();
			}

			locationListener = new MyLocationListener();
			
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			crit.setPowerRequirement(Criteria.POWER_LOW);
			// Passing true restricts the choice to enabled providers. The result is null when none
			// matches.
			String provider = locationManager.getBestProvider(crit, true);
			Toast.makeText(this, "Esperando Ubicacion...", Toast.LENGTH_LONG).show();
			// Updates arrive at most every 5000 ms and after 10 m of movement. Each update sends a
			// new request to the server. With location off there is no provider, so none are
			// asked for; onDestroy stops them.
			if (provider != null)
				locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);

			SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapQueHayCerca);
			map = mapFrag.getMap();
			// The activity handles marker taps itself. onMarkerClick returns true, so the map's
			// default tap behaviour is replaced.
			map.setOnMarkerClickListener(this);
	    }
		
		super.initMenu(false);
		super.setActive(1);
		
		// On tablets the menu toggle is hidden but still takes up its space.
		if (isTablet(QueHayCercaActivity.this)) {
			ImageButton mToggle = (ImageButton) findViewById(R.id.toggleMenu);
			mToggle.setVisibility(ImageButton.INVISIBLE);			
		}
		
	}
	
	/**
	 * Stops the updates that were requested in onCreate. Without this, the listener would keep
	 * holding on to the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}
	
	/**
	 * Receives location fixes and turns each one into a server request for nearby venues.
	 */
	private class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location loc) {

			// Only the first fix adds the marker and moves the camera. Later fixes just move the
			// marker, so the camera stays wherever the user has panned it.
			if(usuario!=null)
				usuario.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
			else {
				usuario = map.addMarker(
					new MarkerOptions()
					.position(new LatLng(loc.getLatitude(), loc.getLongitude()))
					.title("")
					.snippet("")
					.draggable(false)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerusuario))
					);
					CameraUpdate center=CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));
					// The camera jumps to the fix at once and then animates to zoom level 10.
					CameraUpdate zoom=CameraUpdateFactory.zoomTo(10);
					
					map.moveCamera(center);
					map.animateCamera(zoom);
			}
			
			// The position is sent as "lat,lng". For example, latitude -34.6 and longitude -58.4
			// give "-34.6,-58.4".
			String pos = String.valueOf(loc.getLatitude()) + ","
					+ String.valueOf(loc.getLongitude());
			new THAPICall(new CallBackInterface() {
				
				@Override
				public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {
					
					// The panel is collapsed, the complexes' markers leave the map and both lists
					// are cleared before parsing. This keeps an open panel from listing shows from
					// an earlier response, and the map from showing a complex twice.
					slideLayout.collapsePane();
					
					if (!mListEspectaculos.isEmpty()) mListEspectaculos.clear();
					// The user's marker is skipped because the previous parse added it to this
					// list. Removing it would take the user's marker off the map while the field
					// still refers to it.
					for (Marker m : mListMarkers)
						if (m != usuario) m.remove();
					if (!mListMarkers.isEmpty()) mListMarkers.clear();
					
					Log.i("TicketHoy", "GPSRESPONSE=" + ServerResponse);
					
					// A failed request leaves the lists empty; the next update asks again.
					if (httpResponse == null)
						return;
					StatusLine status = httpResponse.getStatusLine();
					
					Log.d("TicketHoy", "Status=" + status.toString());

					// A 405 shows an error toast. Only a 200 is parsed, and any other status
					// leaves the map with no venues and gives no message.
					if (status.getStatusCode() == 405)
						Toast.makeText(QueHayCercaActivity.this,
								"Error al contactar al servidor",
								Toast.LENGTH_SHORT).show();
					else if (status.getStatusCode() == 200) {
						try {
							//PARSEO JSON
							JSONArray complejos = new JSONArray(ServerResponse);
							// With an empty array, no markers are added and the camera stays where
							// it is.
							if (complejos.length() > 0) {
							for(int i = 0; i < complejos.length(); i++) {
								JSONObject complejo = complejos.getJSONObject(i);

								// Geocode is split on the comma. For example, "19.4,-99.1" gives
								// LatLng(19.4, -99.1).
								LatLng mLatLng = new LatLng(Double.valueOf(
										complejo.getString("Geocode").split(",")[0]), Double.valueOf(
										complejo.getString("Geocode").split(",")[1]));
										
								Log.i("TicketHoy", "LatLng=" + mLatLng.toString());
								
								MarkerOptions mMarkerOptions = new MarkerOptions()
										.position(mLatLng)
										.title(complejo.getString("Complejo"))
										.snippet("")
										.draggable(false)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.estrellamarker));
										
								Marker m = map.addMarker(mMarkerOptions);
								
								JSONArray espectaculosJson = complejo.getJSONArray("Espectaculos");
								
								for (int j = 0; j < espectaculosJson.length(); j++) {
									JSONObject mEspJSON = espectaculosJson.getJSONObject(j);
									Espectaculos mEsp = new Espectaculos();
									mEsp.setIdShow(mEspJSON.getInt("Id"));
									mEsp.setNombreShow(mEspJSON.getString("Nombre"));
									mEsp.setFechaShow(mEspJSON.getString("Fecha_Text"));
									mEsp.setGeneroShow(mEspJSON.getString("Categoria"));
									mEsp.setPrecioShow(mEspJSON.getInt("Importe_Desde"));
									
									mEsp.setURLImagen(mEspJSON.getString("Imagen_Thumb"));
									
									// Links the show to its venue marker. onMarkerClick finds a
									// venue's shows through this marker's position.
									mEsp.setPuntoComplejo(m);
									
									mListEspectaculos.add(mEsp);
								}
								
								// The marker joins the list only after all of its shows have been
								// parsed.
								mListMarkers.add(m);
							}
							
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							// The user's marker is added so the bounds cover both the user and
							// every venue.
							mListMarkers.add(usuario);
							for (Marker marker : mListMarkers) {
							    builder.include(marker.getPosition());
							}
							LatLngBounds bounds = builder.build();
	
							int padding = 100; // offset from edges of the map in pixels
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
	
							map.animateCamera(cu);
							}
						} catch (Exception e) {
							// A JSON or number format error stops parsing at that point. Markers
							// and shows added before it are kept.
							e.printStackTrace();
						}

					}
									
				}
			}).execute(new BasicNameValuePair("method", "GET"), new BasicNameValuePair("url", "https://api.eventos.example/mapa.json"), new BasicNameValuePair("Position", pos), new BasicNameValuePair("Radio", String.valueOf(mSharedPreferences.getInt("Rango", 10))),
					new BasicNameValuePair("Id_Ciudad", getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "")));
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	
	/**
	 * Shows the info window itself, because returning true turns off the map's default tap
	 * handling. A tap on any marker other than the user's fills the panel with that venue's shows.
	 * A tap on the user's marker collapses the panel.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		marker.showInfoWindow();
		
		// Markers are compared by position, not by identity. A venue that sits exactly at the
		// user's position is treated like the user's marker.
		if(!marker.getPosition().equals(usuario.getPosition()))
		{
			LinearLayout showsQueHayCerca = (LinearLayout) findViewById(R.id.showsQueHayCerca);
			showsQueHayCerca.removeAllViews();
			
			List<Espectaculos> mListEsp = new ArrayList<Espectaculos>();
			
			// Keeps every show whose venue marker has the same position as the tapped marker.
			// Venues that share coordinates therefore list their shows together.
			for (int i = 0; i < mListEspectaculos.size(); i++)
			{
				if (mListEspectaculos.get(i).getPuntoComplejo().getPosition().equals(marker.getPosition()))
				{
					mListEsp.add(mListEspectaculos.get(i));
				}
			}
			
			// Each show gets its own RelativeLayout row. The same R.id values are reused in every
			// row, which works because relative rules are looked up inside each row's own layout.
			for (int i = 0; i < mListEsp.size(); i++) {
				
				//INFO CONTAINER
				final RelativeLayout ShowInfo = new RelativeLayout(this);
				Resources r = getResources();
				
				LinearLayout.LayoutParams ShowInfoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// applyDimension converts dp to pixels for the screen's density. For example, 16
				// dp at density 2.0 becomes 32 px, and intValue truncates any fraction.
				ShowInfoParams.setMargins(0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(), 0, 0);
				ShowInfo.setLayoutParams(ShowInfoParams);
				
				//IMAGEN ESPECTACULO
				RelativeLayout.LayoutParams imgQueLayoutParams = new RelativeLayout.LayoutParams(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics())).intValue(), Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics())).intValue());
				ImageView imgQue = new ImageView(this);
				imgQue.setLayoutParams(imgQueLayoutParams);
				
				RelativeLayout.LayoutParams mProgressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ProgressBar mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
				mProgressBar.setLayoutParams(mProgressBarLayoutParams);
				
				// The image loads in the background. Until it arrives, the progress bar added to
				// the same row stays visible.
				getBitmapFromURL(mListEsp.get(i).getURLImagen(), imgQue, mProgressBar);
				
				//NOMBRE ESPECTACULO
				RelativeLayout.LayoutParams txtNombreShowQueHayLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The 73 dp left margin places the text just right of the 70 dp image.
				txtNombreShowQueHayLayoutParams.setMargins((Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, r.getDisplayMetrics())).intValue()), (Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics())).intValue()), 0, 0);
				txtNombreShowQueHayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				txtNombreShowQueHayLayoutParams.addRule(RelativeLayout.BELOW, R.id.flechaQueHay);
				
				TextView txtNombreShowQueHay = new TextView(this);
				txtNombreShowQueHay.setLayoutParams(txtNombreShowQueHayLayoutParams);
				txtNombreShowQueHay.setTextColor(Color.parseColor("#666666"));
				txtNombreShowQueHay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtNombreShowQueHay.setText(mListEsp.get(i).getNombreShow());
				txtNombreShowQueHay.setId(R.id.txtNombreShowQueHay);
				
				RelativeLayout.LayoutParams txtHorarioQueHayLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txtHorarioQueHayLayoutParams.addRule(RelativeLayout.BELOW, txtNombreShowQueHay.getId());
				txtHorarioQueHayLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, txtNombreShowQueHay.getId());
		
				
				TextView txtHorarioQueHay = new TextView(this);
				txtHorarioQueHay.setLayoutParams(txtHorarioQueHayLayoutParams);
				txtHorarioQueHay.setTextColor(Color.parseColor("#0e6bbd"));
				txtHorarioQueHay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtHorarioQueHay.setText(mListEsp.get(i).getFechaShow());
				txtHorarioQueHay.setId(R.id.txtHorarioQueHay);
				
				RelativeLayout.LayoutParams txtGeneroQueHayLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txtGeneroQueHayLayoutParams.addRule(RelativeLayout.BELOW, txtHorarioQueHay.getId());
				txtGeneroQueHayLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, txtHorarioQueHay.getId());
				
				TextView txtGeneroQueHay = new TextView(this);
				txtGeneroQueHay.setLayoutParams(txtGeneroQueHayLayoutParams);
				txtGeneroQueHay.setTextColor(Color.parseColor("#ef9100"));
				txtGeneroQueHay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtGeneroQueHay.setText(mListEsp.get(i).getGeneroShow() + " - ");
				txtGeneroQueHay.setId(R.id.txtGeneroQueHay);
				
				RelativeLayout.LayoutParams txtDesdeQueHayLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txtDesdeQueHayLayoutParams.addRule(RelativeLayout.BELOW, txtHorarioQueHay.getId());
				// The "Desde" label sits on the same line as the genre, to its right. The genre
				// text ends in " - " to separate the two.
				txtDesdeQueHayLayoutParams.addRule(RelativeLayout.RIGHT_OF, txtGeneroQueHay.getId());
				
				TextView txtDesdeQueHay = new TextView(this);
				txtDesdeQueHay.setLayoutParams(txtDesdeQueHayLayoutParams);
				txtDesdeQueHay.setTextColor(Color.parseColor("#000000"));
				txtDesdeQueHay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtDesdeQueHay.setText("Desde");
				txtDesdeQueHay.setId(R.id.txtDesdeQueHay);
				
				RelativeLayout.LayoutParams txtPrecioQueHayLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				txtPrecioQueHayLayoutParams.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics())).intValue(), 0, 0, 0);
				txtPrecioQueHayLayoutParams.addRule(RelativeLayout.ALIGN_TOP, txtDesdeQueHay.getId());
				txtPrecioQueHayLayoutParams.addRule(RelativeLayout.RIGHT_OF, txtDesdeQueHay.getId());
				
				TextView txtPrecioQueHay = new TextView(this);
				txtPrecioQueHay.setLayoutParams(txtPrecioQueHayLayoutParams);
				txtPrecioQueHay.setTextColor(Color.parseColor("#000000"));
				txtPrecioQueHay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				txtPrecioQueHay.setTypeface(null, Typeface.BOLD);
				txtPrecioQueHay.setText("$" + mListEsp.get(i).getPrecioShow());
				txtPrecioQueHay.setId(R.id.txtPrecioQueHay);
				
				//FLECHA
				RelativeLayout.LayoutParams mFlechaListaLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mFlechaListaLayoutParams.setMargins(0, 0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics())).intValue(), 0);
				// The arrow sits above the price on the right edge of the row, which places it
				// next to the date line.
				mFlechaListaLayoutParams.addRule(RelativeLayout.ABOVE, txtPrecioQueHay.getId());
				mFlechaListaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				ImageView mFlechaLista = new ImageView(this);
				mFlechaLista.setLayoutParams(mFlechaListaLayoutParams);
				mFlechaLista.setImageResource(R.drawable.flechalista);
				
				
				// The row's view id holds the show id. The click listener reads it back with getId
				// to pass it as "ShowID".
				ShowInfo.setId(mListEsp.get(i).getIdShow());
				
				ShowInfo.addView(imgQue);
				ShowInfo.addView(txtNombreShowQueHay);
				ShowInfo.addView(txtHorarioQueHay);
				ShowInfo.addView(txtGeneroQueHay);
				ShowInfo.addView(txtDesdeQueHay);
				ShowInfo.addView(txtPrecioQueHay);
				ShowInfo.addView(mFlechaLista);
				ShowInfo.addView(mProgressBar);
				
				
				ShowInfo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(QueHayCercaActivity.this, ShowDetailsActivity.class);
						intent.putExtra("ShowID", ShowInfo.getId());
						startActivity(intent);
					}
				});
				
				showsQueHayCerca.addView(ShowInfo);
			}
			
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// The fraction is the part of the screen left over beside the slide layout's current
			// height, minus 0.03. For example, a height of 1920 and a layout of 600 give 1320/1920
			// = 0.6875, so 0.6575 is passed to expandPane.
			float PorcentajePantalla = (float) (height - ((RelativeLayout) findViewById(R.id.layoutQueHayCercaSlide)).getHeight()) / (float) height;
			PorcentajePantalla = PorcentajePantalla - 0.03f;
			
			
			slideLayout.expandPane(PorcentajePantalla);
		}
		else
			slideLayout.collapsePane();
		
		return true;
	}
	
	/**
	 * Starts a background download of src and puts the result into mImageView, then hides
	 * mProgressBar. The outer try only catches errors raised while the task is being created or
	 * started, not errors during the download.
	 */
	public void getBitmapFromURL(final String src, final ImageView mImageView, final ProgressBar mProgressBar) {
	    try {
	    	new AsyncTask<String, Integer, Bitmap>() {
				
	    		@Override
				protected Bitmap doInBackground(String... strings) {
	    		
			        try {
			        	// The client is closed on every return path inside doInBackground, except
			        	// when an exception reaches the outer catch.
			        	AndroidHttpClient client = AndroidHttpClient.newInstance("test user agent");
			            
			            HttpGet get = new HttpGet(strings[0]);
			            HttpResponse getResponse = null;
						try {
							getResponse = client.execute(get);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// When execute throws, the response stays null. In that case the task
						// returns no bitmap.
						if (getResponse == null) {
							client.close();
							return null;
						}

			            HttpEntity responseEntity = getResponse.getEntity();

			            BufferedHttpEntity httpEntity = null;
						try {
							// Buffering reads the whole body into memory before decoding starts.
							httpEntity = new BufferedHttpEntity(responseEntity);
						} catch (IOException e) {
							e.printStackTrace();
							client.close();
							return null;
						}

			            InputStream imageStream = null;
						try {
							imageStream = httpEntity.getContent();
						} catch (IOException e) {
							e.printStackTrace();
						}

			            // If the stream could not be opened, it stays null here. A decode failure
			            // also gives a null bitmap.
			            Bitmap bmp = BitmapFactory.decodeStream(imageStream);
			            
			            client.close();
			            
			            return bmp;
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			        
			        return null;
				}
				
				// Runs whether or not a bitmap was decoded. On failure the image view is cleared
				// and still shown, and the progress bar is hidden either way.
				@Override
				protected void onPostExecute(Bitmap bitmap) {
					mImageView.setImageBitmap(bitmap);
					mProgressBar.setVisibility(ProgressBar.GONE);
					mImageView.setVisibility(ImageView.VISIBLE);
				}
	
			}.execute(src);
	    	
	    	
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Holds one show from the response together with the marker of its venue. In this file only
	 * the id, name, date, category, starting price, image URL and marker are set.
	 */
	private class Espectaculos {

		private String URLImagen;
		private int idComplejo;
		private Marker puntoComplejo;
		private LatLng geoCodeComplejo;
		private Bitmap imagenShow;
		private int idShow;
		private String nombreShow;
		private String fechaShow;
		private int precioShow;
		private String generoShow;
		
		public Espectaculos() {
			
		}
		
		public void setURLImagen(String urlImagen) {
			this.URLImagen = urlImagen;
		}
		
		public String getURLImagen() {
			return URLImagen;
		}
		
		public void setIdComplejo (int idComplejo){
			this.idComplejo = idComplejo;
		}
		
		public int getIdComplejo (){
			return idComplejo;
		}
		
		public void setPuntoComplejo (Marker punto) {
			this.puntoComplejo = punto;
		}
		
		public Marker getPuntoComplejo () {
			return puntoComplejo;
		}
		
		public void setGeoCodeComplejo (LatLng geo) {
			this.geoCodeComplejo = geo;
		}
		
		public LatLng getGeoCodeComplejo () {
			return geoCodeComplejo;
		}
		
		public void setGeneroShow (String genero){
			this.generoShow = genero;
		}
		
		public String getGeneroShow () {
			return generoShow;
		}
		
		public void setIdShow (int id) {
			this.idShow = id;
		}
		
		public int getIdShow () {
			return idShow;
		}

		public void setNombreShow (String nombre){
			this.nombreShow = nombre;
		}
		
		public String getNombreShow () {
			return nombreShow;
		}
		
		public void setFechaShow (String fecha){
			this.fechaShow = fecha;
		}
		
		public String getFechaShow () {
			return fechaShow;
		}
		
		public void setPrecioShow (int precio){
			this.precioShow = precio;
		}
		
		public int getPrecioShow () {
			return precioShow;
		}
		
		public void setImagenShow (Bitmap imagen){
			this.imagenShow = imagen;
		}
		
		public Bitmap getImagenShow () {
			return imagenShow;
		}
		
		
	}

	/**
	 * Opens the shows screen and finishes this one, so it is not left on the back stack.
	 */
	public void espectaculosClick(View view) {
		
		Intent intent = new Intent(QueHayCercaActivity.this, ShowsActivity.class);
		startActivity(intent);
		
		finish();
		
	}
	
	/**
	 * Starts MainActivity with "CambiarPais" set to true, using request code 1. onActivityResult
	 * handles the reply.
	 */
	public void cambiarPaisClick(View view) {
		Intent intent = new Intent(QueHayCercaActivity.this, MainActivity.class);
		intent.putExtra("CambiarPais", true);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * A result code of 2 for request 1 reloads the screen. A new copy of the activity starts from
	 * the same intent and reads the preferences again in onCreate. This instance still updates its
	 * own label before it goes away.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if(resultCode == 2){
				finish();
				startActivity(getIntent());
				TextView paisActual = (TextView) findViewById(R.id.paisActual);
				paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			}
		}
	}
}
