/*
 * Shows the text from the TextoTC intent extra in txtTC after turning its newlines into HTML
 * breaks and parsing it as HTML; onStart reports the screen to Tag Manager, and volverClick closes
 * it.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class PrivacidadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacidad);
		
		// The launching intent must carry extras holding TextoTC.
		String texto = getIntent().getExtras().getString("TextoTC");

		texto = texto.replaceAll("(\r\n|\n)","<br/>");
		
		TextView txtTC = (TextView) findViewById(R.id.txtTC);
		
		// The inner fromHtml result is flattened to a string and parsed a second time, so the
		// spans shown come from the outer pass.
		txtTC.setText(Html.fromHtml(Html.fromHtml("<![CDATA["+ texto +"]]>").toString()));
	}

	@Override
	  protected void onStart() {
		    super.onStart();
			
			DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

			String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
			
			if(userID==null)
				userID = "";
			
			dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Politicas de privacidad", "userID", userID));
		}
	
	public void volverClick(View view){
		
		finish();
		
	}
}
