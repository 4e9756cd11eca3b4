/*
 * Lets a user ask for a password reset by email. recoverClick checks the address locally and marks
 * the field with an error icon when it is empty or malformed; otherwise it shows a modal progress
 * dialog and posts the address through THAPICall. The callback closes the dialog and shows an
 * alert for status 200 or 405. The screen sets up the side menu with index 5, reports itself to
 * Tag Manager in onStart, and rereads the city label when the MainActivity opened by
 * cambiarPaisClick returns result code 2.
 */
package com.almenex.tickethoy.app.TH;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

public class RecoverPasswordActivity extends SideMenuActivity {

	/**
	 * Created in recoverClick just before the request and dismissed first in the callback.
	 */
	ProgressDialog mDialog;
	SharedPreferences mSharedPreferences; 
	
	@Override
	  protected void onStart() {
		    super.onStart();
			
			DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

			String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
			
			if(userID==null)
				userID = "";
			
			dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Recuperar Contraseña", "userID", userID));
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recover_password);
		
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		super.initMenu();
		super.setActive(5);
	}


	public void recoverClick(View view){
		EditText email =  (EditText)findViewById(R.id.emailRecover);
		Drawable errorIcon = getResources().getDrawable(R.drawable.error);
		// The bounds keep the icon's intrinsic size but shift it 16 px left; for a 32 by 32 icon
		// the rect runs from (-16, 0) to (16, 32).
		errorIcon.setBounds(new Rect(-16, 0, errorIcon.getIntrinsicWidth()-16, errorIcon.getIntrinsicHeight()));
		
		if(email.getText().toString().isEmpty()){ //Si el campo esta vacio muestro un mensaje
			email.setError("El campo de email no puede estar vacio",errorIcon);
			
		}else if(!isEmailValid(email.getText().toString())){ //si el email no es valido muestro un mensaje
			email.setError("Ingrese un email valido",errorIcon);
			
		}else{ //email ingresado bien
			
			// Clearing the error removes any icon left from an earlier failed attempt before the
			// request is sent.
			email.setError(null); 
				
			// The dialog is indeterminate, and only the API callback closes it.
			mDialog = ProgressDialog.show(this, "", "Conectando con EventBox...", true);
			
			//Envio la info a la API
			new THAPICall(new CallBackInterface() {
				
				@Override
				public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {
					
					mDialog.dismiss();
					
					Log.i("EventBox", httpResponse.getStatusLine().toString());
					Log.i("EventBox", ServerResponse);
					
					AlertDialogManager alertDialogManager = new AlertDialogManager();
					
					// Only 200 and 405 produce an alert; any other status just closes the progress
					// dialog with no message.
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						alertDialogManager.showAlertDialog(RecoverPasswordActivity.this, "", "Exito! Se le ha enviado una nueva contraseña a su direccion de correo", "OK", null, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which)
						{
							
						}});
							
					}else if(httpResponse.getStatusLine().getStatusCode() == 405){
						alertDialogManager.showAlertDialog(RecoverPasswordActivity.this, "", "El Email ingresado no se encuentra registrado en EventBox!", "OK", null, new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog,int which)
						{
							
						}});
					}
				}
			}).execute(new BasicNameValuePair("method","POST"),new BasicNameValuePair("url","https://api.eventbox.example/recoverypassword"),new BasicNameValuePair("Email",email.getText().toString()));
					
				
		}
	}
	
	//Método que comprueba si el email es válido
	private boolean isEmailValid(CharSequence email) {
		// matches() requires the whole string to fit Android's EMAIL_ADDRESS pattern, so leading
		// or trailing spaces make the address invalid.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public void cambiarPaisClick(View view){
		
		Intent in = new Intent(this, MainActivity.class);
        in.putExtra("CambiarPais", true);
        // Request code 1 pairs with the check in onActivityResult.
        startActivityForResult(in,1);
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
