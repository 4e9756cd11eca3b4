/*
 * Shows one venue on a map. onCreate reads the venue name, address and a "lat,lng" string from the
 * launching intent's extras, fills two text views, centers the map on the parsed point, zooms to
 * level 18 and adds one marker. onStart pushes an openScreen analytics event each time the screen
 * becomes visible. The country label comes from the shared preferences file named after
 * MainActivity, and it is re-read when MainActivity returns result code 2.
 */
package com.almenex.tickethoy.app.TH;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class MapShowDetailsActivity extends FragmentActivity {

	private GoogleMap map = null;
	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onStart()
	{
		super.onStart();	
		// Push an open screen event
	    TagManager tagManager = TagManager.getInstance(this);
	    DataLayer dataLayer = tagManager.getDataLayer();
	    // The userID sent with the event is the stored city ID, and it is empty when no city has
	    // been saved.
	    String userID = getSharedPreferences(MainActivity.class.getSimpleName(), 0).getString("CiudadClienteID", "");
	    if (userID == null)
	    {
	    	userID = "";
	    }
	    
	    dataLayer.pushEvent("openScreen",
	      DataLayer.mapOf(
	    	"screenName", "Detalle ubicación de Espectáculo",         
	        "userID", userID));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_show_details);
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(),0);
		TextView paisActual = (TextView)findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
  
		try
		{
			// If the extras bundle is missing, the NullPointerException is caught below, and the
			// screen then shows only the country label.
			String nombreTeatro = this.getIntent().getExtras().getString("NombreTeatro");
			String direccionTeatro = this.getIntent().getExtras().getString("DireccionTeatro");
			String coordenadasTeatro = this.getIntent().getExtras().getString("LatLng");
			 TextView NombreTeatro = (TextView) findViewById(R.id.nombreTeatro);
		   	 NombreTeatro.setText(nombreTeatro);
		   	 
		   	 TextView DireccionTeatro = (TextView) findViewById(R.id.direccionTeatro);
		   	 DireccionTeatro.setText(direccionTeatro);
		   	 
		   	 SupportMapFragment mapFrag = ( SupportMapFragment ) getSupportFragmentManager().findFragmentById(R.id.map);
		     // The string must be "lat,lng" with dot decimals; for example "-12.05,-77.04" becomes
		     // LatLng(-12.05, -77.04). A missing comma or a non-number throws, and the catch below
		     // then skips the camera and marker setup.
		     LatLng CoordenadasTeatro = new LatLng(Double.valueOf(coordenadasTeatro.split(",")[0]), Double.valueOf(coordenadasTeatro.split(",")[1]));
		     Log.i("TicketHoy",CoordenadasTeatro.toString());
		     map = mapFrag.getMap();
		     CameraUpdate center = CameraUpdateFactory.newLatLng(CoordenadasTeatro);
		     CameraUpdate zoom = CameraUpdateFactory.zoomTo( 18 );
		     // The move centers the map at once, and the zoom then animates to level 18 around
		     // that center.
		     map.moveCamera(center);
		     map.animateCamera(zoom);
		     addMarker(map,CoordenadasTeatro,nombreTeatro,direccionTeatro);
		}
		catch (Exception ex)
		{
			// Any failure is only logged, and the activity stays open.
			ex.printStackTrace();
		}
		
	    
	}
	/*Map util methods.. */
	private void addMarker(GoogleMap map, LatLng coor, String titulo, String snippet)
	{
	   map.addMarker(new MarkerOptions()
	   .position(coor)
	   .title(titulo)
	   .snippet(snippet)
	   .draggable(false)
	   .icon(BitmapDescriptorFactory.fromResource(R.drawable.estrellamarker)));
	}

	 public void volver(View view)
	 {
		 finish();
	 }
	 
	 public void cambiarPaisClick(View view)
	  {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CambiarPais", true);
		// Request code 1 ties this launch to the check in onActivityResult.
		startActivityForResult(intent,1);
	  }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 if (requestCode == 1)
		 {
			 if (resultCode == 2)
			 {
				    TextView paisActual = (TextView)findViewById(R.id.paisActual);
					// The city name is re-read from preferences, not from the returned intent.
					paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			 }
			
		 }
		
	 }
}
