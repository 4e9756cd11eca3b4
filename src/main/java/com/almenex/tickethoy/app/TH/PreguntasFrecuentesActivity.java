/*
 * Shows FAQ text passed by the launching intent as plain text with its line breaks kept, beneath
 * the stored CiudadClienteNombre label. The text comes from the TextoFAQ extra, has its newlines
 * turned into HTML breaks and is run through Html.fromHtml before being set on txtFAQ. onStart
 * reports the screen to Tag Manager, and the label is reread when the MainActivity opened by
 * cambiarPaisClick returns result code 2.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class PreguntasFrecuentesActivity extends Activity {

	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with a TextoFAQ string, since both getExtras and
		// replaceAll are called on the results without checks.
		String texto = getIntent().getExtras().getString("TextoFAQ");
		
		setContentView(R.layout.activity_preguntas_frecuentes);

		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		
		// Html.fromHtml treats raw newlines as whitespace. CRLF pairs and bare LFs therefore
		// become <br />, which fromHtml turns back into line breaks.
		texto = texto.replaceAll("(\r\n|\n)", "<br />");
		
		Log.i("EventBox", "TEXTOFAQ="+texto);
		
		// toString drops the styling spans, so markup only decides which text remains, while
		// entities come out decoded.
		texto = Html.fromHtml(texto).toString();
		Log.i("EventBox", "TEXTOFAQHTML="+texto);
		
		TextView txtFAQ = (TextView) findViewById(R.id.txtFAQ);
		txtFAQ.setText(texto);
		
	}

	public void volverClick(View view){
		
		// Closes this screen and returns to the one below it on the back stack.
		finish();
		
	}
	
	public void cambiarPaisClick(View view){
		
		Intent in = new Intent(this, MainActivity.class);
        in.putExtra("CambiarPais", true);
        // Request code 1 pairs with the check in onActivityResult.
        startActivityForResult(in,1);
	}
	
	@Override
	  protected void onStart() {
		    super.onStart();
			
			DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

			String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
			
			if(userID==null)
				userID = "";
			
			dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "FAQ", "userID", userID));
		}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 2 reloads the label from preferences.
		if (requestCode == 1) {

			if (resultCode == 2) {
				
				TextView paisActual = (TextView) findViewById(R.id.paisActual);
				paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			} 
		}
	}
}
