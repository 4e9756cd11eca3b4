/*
 * Fills the venue screen from the launching intent's extras: NombreTeatro, DireccionTeatro and the
 * seat-map image URL UbicacionesURL, which Picasso loads asynchronously into the image view. The
 * header shows the stored city name in upper case. Each start pushes an "openScreen" event named
 * "Mapa de ubicaciones" with the stored city id, and the back button only finishes the activity.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.squareup.picasso.Picasso;

/**
 * Shows the venue's name, address and seat map.
 */
public class UbicacionesActivity extends Activity {

	SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubicaciones);

		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		// With no city stored, the header shows an empty string rather than null.
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());

		Bundle extras = getIntent().getExtras();
		// Without extras, the name and address keep their layout text and no image is loaded.
		if (extras != null) {
			TextView nombreTeatro = (TextView) findViewById(R.id.nombreTeatro);
			nombreTeatro.setText(extras.getString("NombreTeatro"));

			TextView direccionTeatro = (TextView) findViewById(R.id.direccionTeatro);
			direccionTeatro.setText(extras.getString("DireccionTeatro"));

			String url = extras.getString("UbicacionesURL");
			// A null or empty URL leaves the image view as the layout defines it.
			if (url != null && !url.isEmpty()) {
				ImageView imgUbicaciones = (ImageView) findViewById(R.id.imgUbicaciones);
				Picasso.with(this).load(url).into(imgUbicaciones);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");

		if (userID == null)
			userID = "";

		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Mapa de ubicaciones", "userID", userID));
	}

	public void volverClick(View view) {
		finish();
	}
}
