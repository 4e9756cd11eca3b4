/*
 * Runs the profile settings screen, backed by the shared preferences file named after
 * MainActivity. onCreate reads six settings, writes a default for any that is missing and sets the
 * toggles and range label from them. onClick writes each toggle change back at once, and a
 * newsletter change is also posted to the customer endpoint behind a blocking progress dialog.
 * Logout asks for confirmation, may post an empty push token, closes the Facebook session, removes
 * the customer keys, restores the default settings and returns to ShowsActivity. The editor field
 * is created in onCreate and shared by every handler, so the handlers depend on onCreate having
 * run first.
 */
package com.almenex.tickethoy.app.TH;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

public class MiPerfilActivity extends SideMenuActivity implements View.OnClickListener {

	SharedPreferences mSharedPreferences;
	/**
	 * Created once in onCreate and reused by onClick, the logout dialog and the range dialog, and
	 * each write is followed by commit.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Shown while the newsletter request runs; the request callback dismisses it.
	 */
	ProgressDialog mdialog;
	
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
	    	"screenName", "Perfil",         
	        "userID", userID));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_perfil);
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(),0);
		TextView paisActual = (TextView)findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
		
		editor = mSharedPreferences.edit();
		
		//user password
		TextView txtPasswordPerfil = (TextView)findViewById(R.id.txtPasswordPerfil);
		ImageButton passwordPerfil = (ImageButton)findViewById(R.id.passwordPerfil);
		RelativeLayout contrasenaRL = (RelativeLayout) findViewById(R.id.contrasenaRL);
		// The password row is made visible only for accounts not flagged as social-network logins;
		// otherwise it keeps the visibility given by the layout.
		if(!mSharedPreferences.getBoolean("IsSocialNetwork", false)){
			passwordPerfil.setVisibility(View.VISIBLE);
			txtPasswordPerfil.setVisibility(View.VISIBLE);
			contrasenaRL.setVisibility(View.VISIBLE);
		}
		
		//Get the setting values
		String addCalendar = mSharedPreferences.getString("AddCalendar", "");
		String publishFacebook = mSharedPreferences.getString("PublishFacebook", "");
		String publishTwitter = mSharedPreferences.getString("PublishTwitter", "");
		String geolocalizacion = mSharedPreferences.getString("Geolocalizacion", "");
		// A stored range of -1 means unset; every range written in this class is at least 1.
		int rango = mSharedPreferences.getInt("Rango", -1);
		String recibirNewsletter = mSharedPreferences.getString("RecibirNewsletter", "");
		
		
		//Set the values
		ToggleButton agregarCalendario = (ToggleButton)findViewById(R.id.agregarEventoCalendario);
		agregarCalendario.setOnClickListener(this);
		
		ToggleButton publicarFacebook = (ToggleButton)findViewById(R.id.publicarFacebook);
		publicarFacebook.setOnClickListener(this);
		
		ToggleButton publicarTwitter = (ToggleButton)findViewById(R.id.publicarTwitter);
		publicarTwitter.setOnClickListener(this);
		
		ToggleButton geoloc = (ToggleButton)findViewById(R.id.geolocalizacion);
		geoloc.setOnClickListener(this);
		
		ToggleButton recNewsletter = (ToggleButton)findViewById(R.id.newsletter);
		recNewsletter.setOnClickListener(this);
		
		TextView rangoTextView = (TextView)findViewById(R.id.txtRangoKm);
		
		
		// On first use the calendar setting is saved as "true". Any stored value other than
		// exactly "true" counts as off, and the same rule applies to the settings below.
		if (addCalendar.isEmpty())
		{
			editor.putString("AddCalendar", "true");
			editor.commit();
			agregarCalendario.setChecked(true);
		}
		else
		{
			if (addCalendar.contentEquals("true"))
			{
				agregarCalendario.setChecked(true);
			}
			else
			{
				agregarCalendario.setChecked(false);
			}
		}
		
		if(publishFacebook.isEmpty())
		{
			editor.putString("PublishFacebook","true");
			editor.commit();
			publicarFacebook.setChecked(true);
		}
		else
		{
			if(publishFacebook.contentEquals("true"))
			{
				publicarFacebook.setChecked(true);
			}
			else
			{
				publicarFacebook.setChecked(false);
			}
		}
		
		if (publishTwitter.isEmpty())
		{
			editor.putString("PublishTwitter", "true");
			editor.commit();
			publicarTwitter.setChecked(true);
		}
		else
		{
			if (publishTwitter.contentEquals("true"))
			{
				publicarTwitter.setChecked(true);
			}
			else
			{
				publicarTwitter.setChecked(false);
			}
		}
		
		// When geolocation is defaulted here, the range row keeps its layout visibility; only the
		// two branches below set it explicitly.
		if (geolocalizacion.isEmpty())
		{
			editor.putString("Geolocalizacion", "true");
			editor.commit();
			geoloc.setChecked(true);
		}
		else
		{
			if (geolocalizacion.contentEquals("true"))
			{
				geoloc.setChecked(true);
				RelativeLayout filaRangoBusqueda = (RelativeLayout) findViewById(R.id.filaRangoBusqueda);
				filaRangoBusqueda.setVisibility(View.VISIBLE);
			}
			else
			{
				geoloc.setChecked(false);
				RelativeLayout filaRangoBusqueda = (RelativeLayout) findViewById(R.id.filaRangoBusqueda);
				filaRangoBusqueda.setVisibility(View.GONE);
			}
		}
		
		// An unset range becomes 10 and is saved, so the label reads "10 Km.".
		if (rango == -1)
		{
			rango = 10;
			editor.putInt("Rango",rango);
			editor.commit();
			rangoTextView.setText(String.valueOf(rango) + " Km.");
		}
		else
		{
			rangoTextView.setText(String.valueOf(rango) + " Km.");
		}
		
		// The newsletter setting uses "2" for subscribed and "1" for not subscribed, the same
		// values onClick sends to the API. An empty value defaults to subscribed.
		if (recibirNewsletter.isEmpty())
		{
			editor.putString("RecibirNewsletter", "2");
			editor.commit();
			recNewsletter.setChecked(true);
		}
		else
		{
			if (recibirNewsletter.contentEquals("2"))
			{
				recNewsletter.setChecked(true);
			}
			else
			{
				recNewsletter.setChecked(false);
			}
		}
		
		super.initMenu();
		super.setActive(3);
		//if is tablet hide top menu
		if (SideMenuActivity.isTablet(this))
		{
			ImageButton btnMenu = (ImageButton)findViewById(R.id.toggleMenu);
			btnMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Is the toggle on?
		switch (v.getId())
		{
			case R.id.agregarEventoCalendario:
				boolean agregarCalendario = ((ToggleButton) v).isChecked();
				editor.putString("AddCalendar",Boolean.valueOf(agregarCalendario).toString());
				editor.commit();
				break;
			case R.id.publicarFacebook:
				boolean publicarFacebook = ((ToggleButton) v).isChecked();
				editor.putString("PublishFacebook",Boolean.valueOf(publicarFacebook).toString());
				editor.commit();
				break;
			case R.id.publicarTwitter:
				boolean publicarTwitter = ((ToggleButton) v).isChecked();
				editor.putString("PublishTwitter",Boolean.valueOf(publicarTwitter).toString());
				editor.commit();
				break;
			case R.id.geolocalizacion:
				boolean geolocalizacion = ((ToggleButton) v).isChecked();
				editor.putString("Geolocalizacion",Boolean.valueOf(geolocalizacion).toString());
				editor.commit();
				// The range row follows the geolocation toggle, matching the visibility onCreate
				// sets from the stored value.
				RelativeLayout filaRangoBusqueda = (RelativeLayout) findViewById(R.id.filaRangoBusqueda);
				if (geolocalizacion)
				{
					//Mostrar fila de rango
					filaRangoBusqueda.setVisibility(View.VISIBLE);
				}
				else
				{
					//Ocultar fila de rango
					filaRangoBusqueda.setVisibility(View.GONE);
				}
				
				break;
			case R.id.newsletter:
				boolean newsletter = ((ToggleButton) v).isChecked();
				//Si newsletter es true debe enviar valor 2 si recibe newsletter sino el valor es 1 es decir no desea recibir newsletter
				String valorNewsletter = "";
				// The checked toggle maps to "2" and the unchecked toggle to "1", for example
				// turning it off stores and sends "1".
				if (newsletter)
				{
					valorNewsletter = "2";
				}
				else
				{
					valorNewsletter = "1";
				}
				editor.putString("RecibirNewsletter",valorNewsletter);
				editor.commit();
				// The dialog is indeterminate and can't be cancelled below, so it blocks input
				// until the callback dismisses it.
				mdialog = ProgressDialog.show(this, "", "Espere un momento, por favor...", true);
				mdialog.setCancelable(false);
				Log.d("TicketHoy", "IDCliente=" + mSharedPreferences.getString("ClienteID", ""));
				CallBackInterface callback = new CallBackInterface() {
					@Override
					public void callbackMethod(HttpResponse result, String data) {
						// A null response only dismisses the dialog; the local preference was
						// already committed above and stays changed.
						if (result == null) {
							mdialog.dismiss();
							return;
						}
						StatusLine status = result.getStatusLine();
						Log.d("TicketHoy", "Status=" + status.toString());
						mdialog.dismiss();
					}
				};

				// The customer ID from preferences goes into the URL path, and an empty ID still
				// sends the request.
				new THAPICall(callback).execute(new BasicNameValuePair("method", "POST"),
						new BasicNameValuePair("url", "https://api.boleteria.example/cliente/"+ mSharedPreferences.getString("ClienteID", "") + ".json"),
						new BasicNameValuePair("Newsletter", valorNewsletter)
						);
				
				break;
		}
	}
	
	public void cerrarSesionClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("¿Seguro que deseas cerrar sesion?")
		       .setCancelable(true)
		       .setPositiveButton("Si", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   String regID = mSharedPreferences.getString("registration_id", "");
		        	   // Android device should unregister from push notifications server.
						if (!regID.isEmpty()) 
						{
							CallBackInterface callback = new CallBackInterface() {

								@Override
								public void callbackMethod(
										HttpResponse objHttpResponse, String data) {
									// A toast appears only for a null response or HTTP 405; a 200
									// or any other status gives no feedback.
									if (objHttpResponse == null || objHttpResponse.getStatusLine().getStatusCode() == 405)
									{
										Toast.makeText(MiPerfilActivity.this, "Hubo un error al borrar el token", Toast.LENGTH_SHORT).show();
									}
									else if (objHttpResponse.getStatusLine().getStatusCode() == 200)
									{
										
									}
									
								}
							};
							// ClienteID is read here, before the removals below run, so the
							// request still carries the logged-out customer's ID, with an empty
							// Token and the registration ID as the device.
							new THAPICall(callback).execute(
									new BasicNameValuePair("method", "POST"),
									new BasicNameValuePair("url", "https://api.boleteria.example/pushtoken"),
									new BasicNameValuePair("Id_Cliente", mSharedPreferences.getString("ClienteID", "")),
									new BasicNameValuePair("Plataforma", "android"),
									new BasicNameValuePair("Token", ""),
									new BasicNameValuePair("Id_Dispositivo", regID));
							
						}
						// The Facebook session is closed first, and then the local account data is
						// cleared.
						logout();
						//Clear data; save new settings.
						editor.remove("ClienteID");
						editor.remove("EmailCliente");
						editor.remove("NombreCliente");
						editor.remove("ApellidoCliente");
						editor.remove("DNICliente");
						editor.remove("RecibirNewsletter");
						editor.remove("IsSocialNetwork");
						editor.remove("LoggedIn");
						
						// These restore the defaults that onCreate would write. RecibirNewsletter
						// is removed instead, so the next onCreate defaults it to "2".
						editor.putString("AddCalendar", "true");
						editor.putString("PublishFacebook","true");
						editor.putString("PublishTwitter", "true");
						editor.putString("Geolocalizacion","true");
						editor.putInt("Rango",10);
						editor.commit();
						
						finish();
						Intent intent = new Intent(MiPerfilActivity.this, ShowsActivity.class);
						// CLEAR_TOP means that if ShowsActivity is already in the task, the
						// activities above it are removed and that instance is reused.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
		               dialog.dismiss();
		        	   
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		           }
		       });
		      
		     
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	* Logout From Facebook
	*/
	public void logout() {
		// With no active session, the cached one is opened without login UI (false) and closed, so
		// stored tokens are cleared as well. Finally the active session is set to null in both
		// paths.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		} else {

			session = Session.openActiveSession(this, false, null);
			if (session != null) {
				session.closeAndClearTokenInformation();
			}

		}
		Session.setActiveSession(null);
	}
	
	public void datosClick(View view)
	{
		Intent intent = new Intent(this, MiPerfilDatosUsuarioActivity.class);
		startActivity(intent);
	}
	
	public void cambiarPaisClick(View view)
	  {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CambiarPais", true);
		// Launched with startActivity, so no result comes back and no request code is checked
		// here, unlike the other screens.
		startActivity(intent);
	  }
	
	 public void changeRangeClick(View view)
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.RangoGeolocalizacion).setItems(R.array.rango_array, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int itemPosition) {
						               // The 'itemPosition' argument contains the index position
						               // of the selected item
						        	   itemPosition+=1;
						        	   if (itemPosition == 11)
						        	   {
						        		   itemPosition = 15;
						        	   }
						        	   editor.putInt("Rango", itemPosition);
						        	   editor.commit();
						        	   TextView rangoTextView = (TextView) findViewById(R.id.txtRangoKm);
						        	   // The label is updated directly from the new value, without
						        	   // re-reading preferences.
						        	   rangoTextView.setText(String.valueOf(itemPosition) + " Km.");
						           }
						    });
		AlertDialog dialog = builder.create();
		dialog.show();
	 }
	 public void changePasswordClick(View view)
	 {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivity(intent);
	 }
}
