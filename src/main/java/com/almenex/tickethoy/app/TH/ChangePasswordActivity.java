/*
 * Password change form. It checks that both fields are filled, then POSTs the current and the new
 * password through THAPICall and reports the outcome with a toast. A non-cancelable progress
 * dialog blocks the screen until the callback runs. The stored city name heads the screen and is
 * refreshed after returning from the city picker in MainActivity; onStart records an "openScreen"
 * analytics event.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

	SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		// The preferences file named after MainActivity holds the city, client ID and email used
		// below.
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        TextView paisActual = (TextView) findViewById(R.id.paisActual);
        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
	}
	
	public void volverClick(View v){
		finish();
	}

    @Override
    protected void onStart() {
        super.onStart();

        TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();

        SharedPreferences mSharedPreferences = this.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String userID = mSharedPreferences.getString("CiudadClienteID", "");

        if (userID==null)
        {
            userID = "";
        }

        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                "screenName", "Cambiar Contraseña",
                "userID",userID));

    }
	
	public void cambiarPassClick(View v){
		
		EditText passActual = (EditText) findViewById(R.id.txtPassActual);
		EditText passNueva = (EditText) findViewById(R.id.txtPassNueva);
		
		Drawable errorImage = getResources().getDrawable(R.drawable.error);
		// The icon shifts 16 px left. Its width stays intrinsicWidth, since right is
		// intrinsicWidth-16.
		errorImage.setBounds(new Rect(-16, 0, errorImage.getIntrinsicWidth()-16, errorImage.getIntrinsicHeight())); 
		
		// The checks run in order, so when both fields are empty only the current-password field
		// gets the error.
		if (passActual.getText().toString().isEmpty())
		{			
		    passActual.setError("Este campo no puede estar vacio", errorImage);
		}
		else if (passNueva.getText().toString().isEmpty())
		{
			passNueva.setError("Este campo no puede estar vacio", errorImage);
		}
		else
		{
			// setCancelable(false) stops back from dismissing the dialog while the request is
			// pending; only the callback closes it.
			final ProgressDialog mdialog = ProgressDialog.show(this,"","Cambiando Password...");
			mdialog.setCancelable(false);
			
			new THAPICall(new CallBackInterface(){

				public void callbackMethod(HttpResponse response, String ServerResponse) {
					Log.i("Boleteria", "ResponseChangePassword="+ServerResponse);
					
					// Dismiss first so a non-JSON response does not leave the dialog stuck
					mdialog.dismiss();
					
	                try
	                {
	                	JSONObject aJSON = new JSONObject(ServerResponse);
	                    
	                    // Any body containing "errors" is reported as a wrong current password,
	                    // whatever the error was. "Success" closes the screen. A JSON object with
	                    // neither key shows no message and leaves the form open.
	                    if (aJSON.has("errors"))
	                    {
	                    	Toast.makeText(ChangePasswordActivity.this, "La contraseña actual es incorrecta",Toast.LENGTH_SHORT).show();
	                    }
	                    else if (aJSON.has("Success"))
	                    {
	                    	Toast.makeText(ChangePasswordActivity.this, "La contraseña ha sido cambiada",Toast.LENGTH_SHORT).show();
	                    	finish();
	                    }
	                }
	                catch(Exception ex)
	                {
	                	ex.printStackTrace();
	                }
				}}).execute(
					new BasicNameValuePair("method", "POST"), 
					new BasicNameValuePair("url","https://api.boleteria.example/cliente/"+mSharedPreferences.getString("ClienteID", "")+"/password.json"),
					new BasicNameValuePair("Email", mSharedPreferences.getString("EmailCliente", "")),
					new BasicNameValuePair("Clave", passNueva.getText().toString()),
					new BasicNameValuePair("Clave_Actual", passActual.getText().toString())
				);
		}
	}
	
	public void cambiarPaisClick(View v){
		Intent openMainActivity = new Intent(this, MainActivity.class);
        openMainActivity.putExtra("CambiarPais", true);
    	startActivityForResult(openMainActivity, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1)
		{
			// Matches request code 1 from cambiarPaisClick; result code 2 reloads the city name.
			if (resultCode == 2)
			{
				TextView paisActual = (TextView) findViewById(R.id.paisActual);
		        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			}
		}
	}
	
}
