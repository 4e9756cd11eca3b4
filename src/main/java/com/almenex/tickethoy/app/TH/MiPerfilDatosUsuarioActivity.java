/*
 * Edits the customer's email, name, surname and DNI. onCreate loads the four values from the
 * shared preferences file named after MainActivity into edit fields. guardarProfileClick checks
 * that they are filled, commits them locally, then sends a PUT to the customer endpoint and closes
 * the screen when the callback runs. onStart pushes an openScreen analytics event. The country
 * label is refreshed when MainActivity returns result code 2 for request 1.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

public class MiPerfilDatosUsuarioActivity extends Activity {

	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mSharedPreferencesEditor;
	EditText emailProfile,nombreProfile,apellidoProfile, dniProfile;
	/**
	 * These fields hold the values loaded in onCreate and are overwritten with the form contents
	 * on save.
	 */
	String Email,Nombre,Apellido,DNI;
	
	@Override
	protected void onStart()
	{
		super.onStart();	
		// Push an open screen event
	    TagManager tagManager = TagManager.getInstance(this);
	    DataLayer dataLayer = tagManager.getDataLayer();
	    String userID = getSharedPreferences(MainActivity.class.getSimpleName(), 0).getString("CiudadClienteID", "");
	    if (userID == null)
	    {
	    	userID = "";
	    }
	    
	    dataLayer.pushEvent("openScreen",
	      DataLayer.mapOf(
	    	"screenName", "Edición de Perfil",         
	        "userID", userID));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(),0);
		Email = mSharedPreferences.getString("EmailCliente", "");
		Nombre = mSharedPreferences.getString("NombreCliente", "");
		Apellido = mSharedPreferences.getString("ApellidoCliente", "");
		DNI = mSharedPreferences.getString("DNICliente", "");
		setContentView(R.layout.activity_mi_perfil_datos_usuario);
		TextView paisActual = (TextView)findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		
		emailProfile = (EditText) findViewById(R.id.txtEmailProfile);
		nombreProfile = (EditText) findViewById(R.id.txtNameProfile);
		apellidoProfile = (EditText) findViewById(R.id.txtLastNameProfile);
		dniProfile = (EditText) findViewById(R.id.txtDNIProfile);
		
		emailProfile.setText(Email);
		nombreProfile.setText(Nombre);
		apellidoProfile.setText(Apellido);
		dniProfile.setText(DNI);
		
	}
	
	public void guardarProfileClick(View view)//Save changes to profile
	{
		Drawable errorIcon = this.getResources().getDrawable(R.drawable.error);
		// The bounds shift the icon 16 px left, for example a 32x32 icon gets (-16, 0, 16, 32).
		// setError with a Drawable needs the bounds set before it can draw the icon.
		errorIcon.setBounds(new Rect(-16, 0, errorIcon.getIntrinsicWidth() - 16,errorIcon.getIntrinsicHeight()));
		
		// Checks stop at the first empty field, so only one error shows at a time. Email is not
		// checked, so an empty email is saved and sent.
		if (nombreProfile.getText().toString().isEmpty())
		{
			nombreProfile.setError("El campo de Nombre no debe de estar vacio", errorIcon);
		}
		else if (apellidoProfile.getText().toString().isEmpty())
		{
			apellidoProfile.setError("El campo de apellido no debe de estar vacio", errorIcon);
		}
		else if (dniProfile.getText().toString().isEmpty())
		{
			dniProfile.setError("El campo de DNI no debe de estar vacio", errorIcon);
		}
		else
		{
		
			// The editor is created only once all three checks pass, so a rejected form leaves
			// preferences untouched.
			mSharedPreferencesEditor = mSharedPreferences.edit();
			
			try
			{
				Email = emailProfile.getText().toString();
				Nombre = nombreProfile.getText().toString();
				Apellido = apellidoProfile.getText().toString();
				DNI = dniProfile.getText().toString();
				
				// The local values are committed before the request is sent, so they stay changed
				// whatever the server answers.
				mSharedPreferencesEditor.putString("EmailCliente", Email);
				mSharedPreferencesEditor.putString("NombreCliente", Nombre);
				mSharedPreferencesEditor.putString("ApellidoCliente", Apellido);
				mSharedPreferencesEditor.putString("DNICliente", DNI);
				mSharedPreferencesEditor.commit();
		        
		        final ProgressDialog mdialog = ProgressDialog.show(this, "", "Actualizando datos...");
				mdialog.setCancelable(false);
				
				//Call API to change the data
				CallBackInterface callback = new CallBackInterface() {
					
					@Override
					public void callbackMethod(HttpResponse objHttpResponse, String data) {
						// The callback dismisses the dialog and closes the screen without checking
						// the response status.
						Log.i("TicketHoy", "Response=" + data);
						mdialog.dismiss();
						finish();
					}
				};
				// The customer ID from preferences is put into the URL path, and the four fields
				// are sent with the PUT.
				new THAPICall(callback).execute(new BasicNameValuePair("method", "PUT"),
						new BasicNameValuePair("url", "https://api.boleteria.example/cliente/"+ mSharedPreferences.getString("ClienteID", "") + ".json"),
						new BasicNameValuePair("Email", Email),
						new BasicNameValuePair("Nombre",Nombre),
						new BasicNameValuePair("Apellido", Apellido),
						new BasicNameValuePair("DNI", DNI)
						);
			}
			catch (Exception ex)
			{
				// A failure is only logged, and the form stays open.
				ex.printStackTrace();
			}
		}
	}
	
	public void goBack(View view)
	{
		finish();
	}
	
	public void cambiarPaisClick(View view)
	  {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CambiarPais", true);
		startActivityForResult(intent,1);
	  }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 if (requestCode == 1)
		 {
			 // Only result code 2 triggers a refresh, and the city name is re-read from
			 // preferences.
			 if (resultCode == 2)
			 {
				    TextView paisActual = (TextView)findViewById(R.id.paisActual);
					paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			 }
			
		 }
		
	 }
}
