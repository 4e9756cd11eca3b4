/*
 * Signs a user in with email and password: it checks both fields, posts them to the login endpoint
 * and, on a 200 reply, stores the customer's profile before opening ShowsActivity. The preferences
 * file named after MainActivity is shared by the whole flow. It supplies the city label and the
 * analytics user id, receives the profile keys, and holds the push registration id that is sent to
 * the backend after a login succeeds. onCreate sets the preferences and their editor, so the click
 * handlers and callbacks need it to have run first. Changing the country goes through
 * MainActivity, and the label is refreshed when that screen returns result 2.
 */
package com.almenex.tickethoy.app.TH;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends SideMenuActivity{

    // Declare Variables
    EditText Usuario;
    EditText Password;
    AQuery aq;
    String qop,nonce,realm,opaque;
    SharedPreferences mSharedPreferences;
    /**
     * Created once in onCreate; the login callback writes the profile keys through it.
     */
    SharedPreferences.Editor mSharedPreferencesEditor;
    /**
     * Shown when a login request starts and dismissed in every branch of its callback.
     */
    ProgressDialog mdialog;

	public LoginActivity() {
		
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Mode 0 is private mode, and the file name is MainActivity's simple name, so the keys
        // read here are the ones stored under that file.
        mSharedPreferences =  getSharedPreferences(
				MainActivity.class.getSimpleName(), 0);
        TextView paisActual = (TextView)findViewById(R.id.paisActual);
        // An empty default makes a missing city show a blank label.
        paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
        mSharedPreferencesEditor = mSharedPreferences.edit();
        super.initMenu();
        super.setActive(5);
        aq = new AQuery(getApplicationContext());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Each start, including a return from another screen, pushes one openScreen event.
        DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
        SharedPreferences mSharedPreferences =  getSharedPreferences(
			MainActivity.class.getSimpleName(), 0);
		// The stored city id is sent as userID, or an empty string when none was saved.
		String userID = mSharedPreferences.getString("CiudadClienteID", "");
		if(userID==null){userID="";}
        dataLayer.pushEvent("openScreen", DataLayer.mapOf(
        		"screenName","Login",
        		"userID",userID));
    }

    public void crearCuentaClick(View view){
		//aqui se debe llamar a activity de crear cuenta
		Intent intent = new Intent(this,RegistrationFormActivity.class);
		startActivity(intent);
	}
    
    public void recuperarPasswordClick(View view){
		//aqui se debe llamar a activity de recuperar password
		Intent intent = new Intent(this,RecoverPasswordActivity.class);
		startActivity(intent);
	}
    
    public void entrarClick(View view){
    	Usuario = (EditText) findViewById(R.id.txtUsuario);
        Password = (EditText) findViewById(R.id.txtPassword);
        // The icon's bounds are shifted 16 pixels left; for an intrinsic width of 32, the rect
        // spans -16 to 16.
        Drawable icono = getResources().getDrawable(R.drawable.error);
        icono.setBounds(new Rect(-16,0,icono.getIntrinsicWidth() - 16,icono.getIntrinsicHeight())); 
        // The checks stop at the first failure, so an invalid email leaves the password unchecked
        // and keeps any old password error.
        if(Usuario.getText().toString().isEmpty()){
        	Usuario.setError("Este campo no puede estar vacio", icono);
        }else if(!isEmailValid(Usuario.getText().toString())){
        	Usuario.setError("Debes ingresar un email valido", icono);
        }else{
        	// Clears the email error so that a corrected address loses its icon before the
        	// password is checked.
        	Usuario.setError(null);
        	if(Password.getText().toString().isEmpty()){
            	Password.setError("Este campo no puede estar vacio", icono);
            }else{
            	Password.setError(null);
                loginTH(Usuario.getText().toString(),Password.getText().toString());
            }
        }
    }
    
    
    
	private void loginTH(String Usuario, String Password) {
        // An indeterminate dialog with no title, which stays up until a callback branch dismisses
        // it.
        mdialog = ProgressDialog.show(LoginActivity.this, "", "Conectando con TicketHoy...", true);
        Log.i("TicketHoy", "Por enviar Login a API, Usuario="+Usuario);
        // The callback treats a null response as a request that never reached the server.
        THAPICall api = new THAPICall(new CallBackInterface() {
        	@SuppressWarnings("deprecation")
			@Override
            public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {
        		if (httpResponse == null) {
        			mdialog.dismiss();
        			Toast.makeText(LoginActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		StatusLine status = httpResponse.getStatusLine();
        		Log.d("TicketHoy", "Status="+ status.toString());
        		// Every status dismisses the dialog; one other than 405 and 200 is a server error.
        		if(status.getStatusCode() == 405){
        			mdialog.dismiss();
        			Toast.makeText(LoginActivity.this, "Usuario y/o Contraseña Incorrectos", Toast.LENGTH_SHORT).show();
        			Log.i("TicketHoy", "Response="+ ServerResponse);
        		}else if(status.getStatusCode() == 200){
        			mdialog.dismiss();
        			try {
						// getString throws on any missing key, so Id, Email, Nombre, Apellido, DNI
						// and Newsletter must all be present for the profile to be committed.
						JSONObject json = new JSONObject(ServerResponse);
						mSharedPreferencesEditor.putString("ClienteID", json.getString("Id"));
						mSharedPreferencesEditor.putString("EmailCliente", json.getString("Email"));
						mSharedPreferencesEditor.putString("NombreCliente", json.getString("Nombre"));
						mSharedPreferencesEditor.putString("ApellidoCliente", json.getString("Apellido"));
						mSharedPreferencesEditor.putString("DNICliente", json.getString("DNI"));
						mSharedPreferencesEditor.putString("RecibirNewsletter", json.getString("Newsletter"));
						// LoggedIn records which sign-in was used, and IsSocialNetwork false marks
						// a password login.
						mSharedPreferencesEditor.putString("LoggedIn", "TicketHoy");
						mSharedPreferencesEditor.putBoolean("IsSocialNetwork", false);
						mSharedPreferencesEditor.commit();
						Toast.makeText(LoginActivity.this, "Logeado a TicketHoy", Toast.LENGTH_SHORT).show();
						// Runs after commit, so the stored Id is already saved; its result does
						// not affect navigation.
						sendRegistrationIdToBackend(json.getString("Id"));
					} catch (Exception e) {
						e.printStackTrace();
						// A response that can't be parsed or stored leaves the user here.
						Toast.makeText(LoginActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(LoginActivity.this,ShowsActivity.class);
	        		// finish removes the login screen, so Back from ShowsActivity does not return
	        		// here.
	        		startActivity(intent);finish();
        		}else{
        			mdialog.dismiss();
        			Toast.makeText(LoginActivity.this, "Error al contactar al servidor", Toast.LENGTH_SHORT).show();
        		}
        		
            }
        });

        // execute HTTP POST request
        api.execute(new BasicNameValuePair("method", "POST"),
                new BasicNameValuePair("url", "https://api.eventbox.example/loginth.json"),
                new BasicNameValuePair("Email", Usuario),
                new BasicNameValuePair("Clave", Password));
	}
	
	
	private boolean isEmailValid(CharSequence email) {
		// Matches the whole string against the platform email pattern, so an address with
		// surrounding spaces fails.
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	
	 public void cambiarPaisClick(View view){
		//aqui se debe llamar a activity cambiar pais
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra("CambiarPais", true);
		// Request code 1 is the value that onActivityResult checks for.
		startActivityForResult(intent,1);
	} 
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode hace referencia al 1 que se pasa en el metodo startActivityForResult(intent,1)
		if ((requestCode == 1)&&(resultCode == 2)){
			// Result code 2 means the city changed, so the label is re-read from preferences; any
			// other result leaves it as it was.
			TextView paisActual = (TextView)findViewById(R.id.paisActual);
			paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		}
	}
	
	public void sendRegistrationIdToBackend(String ClienteID) {

			String regID = mSharedPreferences.getString("registration_id", "");
			// With no stored registration id, no token request is made.
			if (!regID.isEmpty()) {
				THAPICall pushToken = new THAPICall(new CallBackInterface() {
					@Override
		            public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {
							// A 405 or a failed request here only shows a toast; a 200 does nothing further.
							if(httpResponse == null || httpResponse.getStatusLine().getStatusCode() == 405){
									Toast.makeText(LoginActivity.this, "Hubo un error al registrar el token", Toast.LENGTH_SHORT).show();
							}else if(httpResponse.getStatusLine().getStatusCode() == 200){
							}
		            }
		        });
				
				// The registration id is sent both as the token and as the device id, together
				// with the fixed platform name.
				pushToken.execute(new BasicNameValuePair("method", "POST"),
						new BasicNameValuePair("url", "https://api.eventbox.example/pushtoken"),
						new BasicNameValuePair("Id_Cliente", ClienteID),
						new BasicNameValuePair("Plataforma", "android"), 
						new BasicNameValuePair("Token", regID),
						new BasicNameValuePair("Id_Dispositivo", regID));
				
			}
	}

}
