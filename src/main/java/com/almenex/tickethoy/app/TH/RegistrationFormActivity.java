/*
 * Shows the sign-up form and validates email, password, first name and last name in a fixed order,
 * showing an error on the first field that fails. When every field passes, it shows a blocking
 * progress dialog and hands a POST of the form to THAPICall. The callback reacts to status 201 by
 * sending the user to login and to 405 by reporting a duplicate account. The form posts the city
 * id that is read through the mSharedPreferences field inherited from SideMenuActivity, which
 * initMenu assigns.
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
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationFormActivity extends SideMenuActivity {
	/**
	 * initMenu must come after setContentView because it looks up the menu views in this layout;
	 * setActive(5) highlights the Entrar item.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_form);
		super.initMenu();
		super.setActive(5);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		SharedPreferences mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
		// Empty when no city id has been stored; the stored city id is sent as the userID of the
		// screen event.
		String userID = mSharedPreferences.getString("CiudadClienteID","");
		if (userID == null) userID = "";
		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName","Registro de Usuario","userID",userID));
	}
	
	public void registrationClick(View view) {
		final EditText email = (EditText)findViewById(R.id.txtEmail);
		final EditText password = (EditText)findViewById(R.id.txtPasswordNewAccount);
		final EditText nombre = (EditText)findViewById(R.id.txtNombre);
		final EditText apellido = (EditText)findViewById(R.id.txtApellido);
		
		Drawable error = getResources().getDrawable(R.drawable.error);
		// The bounds keep the icon's full size but shift it 16 px to the left: an icon 48 px wide
		// spans -16 to 32.
		error.setBounds(new Rect(-16, 0, error.getIntrinsicWidth() - 16,
				error.getIntrinsicHeight()));
		// Only the first failing check sets an error, so at most one field is flagged per click.
		if (email.getText().toString().isEmpty()) {
			email.setError("El campo de email no debe de estar vacio", error);
		} else if (!isEmailValid(email.getText().toString())) {
			email.setError("Ingrese un email valido", error);
		} else if (password.getText().toString().isEmpty()) {
			password.setError("El campo de contraseña no debe de estar vacio", error);
		} else if (password.getText().toString().length() < 5) {
			password.setError("Ingrese una contraseña de por lo menos 5 caracteres", error);
		} else if (nombre.getText().toString().isEmpty()) {
			nombre.setError("El campo de nombre no debe de estar vacio", error);
		} else if (apellido.getText().toString().isEmpty()) {
			apellido.setError("El campo de apellido no debe de estar vacio", error);
		} else {
			// Proceder a cargar el usuario
			email.setError(null);
			password.setError(null);
			nombre.setError(null);
			apellido.setError(null);
			
			// Indeterminate dialog; the callback dismisses it whatever status comes back.
			final ProgressDialog mdialog = ProgressDialog.show(this,
					"", "Creando usuario...", true);
			
			THAPICall mAPI = new THAPICall(new CallBackInterface() {
				@Override
				public void callbackMethod(HttpResponse post_response,
						String ServerResponse) {

					StatusLine statusLine = post_response.getStatusLine();

					Log.i("BoletosYa", statusLine.toString());
					Log.i("BoletosYa", ServerResponse);

					mdialog.dismiss();
					
					// 201 and 405 are the only handled codes; any other status is just logged and
					// the dialog closed.
					if (statusLine.getStatusCode() == 201) {
						AlertDialogManager alertDialog = new AlertDialogManager();
						alertDialog.showAlertDialog(RegistrationFormActivity.this, "",
								"Usuario creado satisfactoriamente! En momentos le llegara un mail de activacion a su casilla de correo","OK",null,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Leaves the form once the account is created, so Back
										// does not return to it.
										Intent loginIntent = new Intent(RegistrationFormActivity.this, LoginActivity.class);
										startActivity(loginIntent);
										finish();
									}
								});
					} else if (statusLine.getStatusCode() == 405) {
						AlertDialogManager alertDialog = new AlertDialogManager();
						alertDialog.showAlertDialog(RegistrationFormActivity.this, "",
								"Ya existe una cuenta en Boletos Ya con el mail ingresado!","OK",null,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					}
				}
			});
			// The method and url pairs go first, followed by the form fields; Id_Ciudad comes from
			// the inherited preferences field and is empty if no city was stored.
			mAPI.execute(new BasicNameValuePair("method", "POST"), new BasicNameValuePair("url", "https://api.boletosya.example/cliente.json"),
					new BasicNameValuePair("Email",email.getText().toString()),
					new BasicNameValuePair("Clave",password.getText().toString()),
					new BasicNameValuePair("Nombre",nombre.getText().toString()),
					new BasicNameValuePair("Apellido",apellido.getText().toString()),
					new BasicNameValuePair("Id_Ciudad",mSharedPreferences.getString("CiudadClienteID","")));
		}
	}
	private boolean isEmailValid(CharSequence email) {
		// matches() requires the whole text to fit the platform email pattern, not just a part of
		// it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 and result code 2 mean a new city was chosen, so the label is refreshed
		// from the stored city name in upper case.
		if (requestCode == 1 && resultCode == 2) {
			TextView paisActual = (TextView)findViewById(R.id.paisActual);
			paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre","").toUpperCase());
		}
	}
}
