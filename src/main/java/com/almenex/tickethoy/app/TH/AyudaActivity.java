/*
 * Help screen shown inside the side menu. It shows the stored city name, records an "openScreen"
 * analytics event and reacts to buttons. Three of the buttons fetch a text through THAPICall and
 * open a screen with the "Texto" of the first element. The others start the how-to-buy pager, a
 * phone call, an email chooser or the city picker in MainActivity. All of them read the
 * SharedPreferences file named after MainActivity, which onCreate loads into mSharedPreferences
 * before any click handler can use it.
 */
package com.almenex.tickethoy.app.TH;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AyudaActivity extends SideMenuActivity {

	SharedPreferences mSharedPreferences;
	/**
	 * Starts as "1", but onCreate overwrites it with the stored "CiudadClienteID", or "" when that
	 * key is absent; the text requests send it as "Id_Idioma".
	 */
	String CiudadClienteID = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);
		
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        TextView paisActual = (TextView) findViewById(R.id.paisActual);
        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		CiudadClienteID = mSharedPreferences.getString("CiudadClienteID", "");
		
		
		super.initMenu();
		super.setActive(4);
	    
	    // On tablets the menu toggle is hidden but still takes up its space, because INVISIBLE,
	    // unlike GONE, keeps it in the layout.
	    if(super.isTablet(this))
	    {
	    	ImageButton btnMenu = (ImageButton) findViewById(R.id.toggleMenu);
	    	btnMenu.setVisibility(View.INVISIBLE);
	    }
		
	}

    @Override
    protected void onStart() {
        super.onStart();

        TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();

        SharedPreferences mSharedPreferences = this.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // The analytics userID is the stored city ID; an absent key gives "".
        String userID = mSharedPreferences.getString("CiudadClienteID", "");

        if (userID==null)
        {
            userID = "";
        }

        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                "screenName", "Ayuda",
                "userID",userID));

    }
	
	public void comoComprarClick(View v)
	{
		Intent openComoComprarActivity = new Intent(this, ComoComprarActivity.class);
		startActivity(openComoComprarActivity);
	}
	
	public void faqClick(View v)
	{
		
	    
		// Sends a GET for the FAQ text; the callback expects a JSON array and uses only element 0.
		// For [{"Texto":"abc"}] it opens PreguntasFrecuentesActivity with extra "TextoFAQ" =
		// "abc". An empty array, a body that is not an array, or a missing "Texto" throws, the
		// exception is printed, and no screen opens.
		new THAPICall(new CallBackInterface(){

			public void callbackMethod(HttpResponse response, String ServerResponse) {
				try
				{
					JSONObject aJSON = new JSONArray(ServerResponse).getJSONObject(0);
				    
				    Intent openPreguntasFrecuentesActivity = new Intent(AyudaActivity.this, PreguntasFrecuentesActivity.class);
				    openPreguntasFrecuentesActivity.putExtra("TextoFAQ", aJSON.getString("Texto"));
				    startActivity(openPreguntasFrecuentesActivity);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}}).execute(
				new BasicNameValuePair("method", "GET"), 
				new BasicNameValuePair("url", "https://api.boleteria.example/texto/FAQ.json"),
				new BasicNameValuePair("Id_Idioma", CiudadClienteID)
			);
	}
	
	public void llamanosClick(View v)
	{
		
		
		  try {
		        Intent callIntent = new Intent(Intent.ACTION_CALL);
		        // With no stored "Telefono" the URI is just "tel:". Only ActivityNotFoundException
		        // is caught; in that case the failure is logged and nothing is shown to the user.
		        callIntent.setData(Uri.parse("tel:" + mSharedPreferences.getString("Telefono", "")));
		        startActivity(callIntent);
		    } catch (ActivityNotFoundException activityException) {
		         Log.e("Boleteria", "Call failed", activityException);
		    }
	}
	
	public void escribinosClick(View v)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The rfc822 MIME type steers the chooser toward email apps; the recipient is the stored
        // "EmailContacto", or "" when it is unset.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ mSharedPreferences.getString("EmailContacto", "") });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Consulta");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Escribe aqui tu consulta");

        try {
                // createChooser shows the app picker every time; when no app matches, a toast says
                // that no email client is installed.
                startActivity(Intent.createChooser(emailIntent, "Enviar mail..."));
        } 
        catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "No hay clientes de e-mails instalados.", Toast.LENGTH_SHORT).show();
        }
	}
	
	public void termsClick(View v)
	{
	    
		// Same flow as faqClick, but for the terms text, which goes to TerminosCondicionesActivity
		// under "TextoTC".
		new THAPICall(new CallBackInterface(){

			public void callbackMethod(HttpResponse response, String ServerResponse) {
				try
				{
					JSONObject aJSON = new JSONArray(ServerResponse).getJSONObject(0);
				    
				    Intent openTCActivity = new Intent(AyudaActivity.this, TerminosCondicionesActivity.class);
				    openTCActivity.putExtra("TextoTC", aJSON.getString("Texto"));
				    startActivity(openTCActivity);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}}).execute(
				new BasicNameValuePair("method", "GET"), 
				new BasicNameValuePair("url", "https://api.boleteria.example/texto/TERMINOS.json"),
				new BasicNameValuePair("Id_Idioma", CiudadClienteID)
			);
	}
	
	public void privClick(View v)
	{
		new THAPICall(new CallBackInterface(){

			public void callbackMethod(HttpResponse response, String ServerResponse) {
				try
				{
					JSONObject aJSON = new JSONArray(ServerResponse).getJSONObject(0);
				    
				    Intent openTCActivity = new Intent(AyudaActivity.this, PrivacidadActivity.class);
				    // The privacy screen also receives its text under "TextoTC", the same key
				    // termsClick uses.
				    openTCActivity.putExtra("TextoTC", aJSON.getString("Texto"));
				    startActivity(openTCActivity);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}}).execute(
				new BasicNameValuePair("method", "GET"), 
				new BasicNameValuePair("url", "https://api.boleteria.example/texto/PRIVACIDAD.json"),
				new BasicNameValuePair("Id_Idioma", CiudadClienteID)
			);
	}
	
	public void cambiarPaisClick(View v){
		Intent openMainActivity = new Intent(this, MainActivity.class);
        openMainActivity.putExtra("CambiarPais", true);
    	// Request code 1 is the value onActivityResult checks for.
    	startActivityForResult(openMainActivity, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1)
		{
			// Only result code 2 reloads the city label from preferences; any other result leaves
			// the label unchanged.
			if (resultCode == 2)
			{
				TextView paisActual = (TextView) findViewById(R.id.paisActual);
		        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			}
		}
	}
}
