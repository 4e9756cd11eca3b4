/*
 * Runs the first screen. It checks for Google Play Services, loads a Tag Manager container and
 * registers for GCM. It then either skips to SocialNetworkLogin when a city is already stored, or
 * shows a list of countries. The list comes from the ListaDePaises preference cache or, when that
 * is empty, from a JSON request through THAPICall. In that case one AsyncTask per country
 * downloads its flag, saves it as a local file and rewrites the cached list with that path.
 * Tapping a row clears show preferences, stores the country's fields, moves the Parse push channel
 * and navigates onward.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog; onActivityResult only acts on request
	 * code 1, so a result for this code is ignored.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Set in onCreate from the boolean extra CambiarPais and read by the row click listeners; when
	 * true, a stored city no longer skips this screen and a tapped country leads to ShowsActivity.
	 */
	private boolean changeCountry = false;
	
	static final String TAG = "TicketHoy";
	private AQuery aq;
	
	ProgressDialog mDialog;

	TextView mDisplay;
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	SharedPreferences prefs;

	Context context;

	/**
	 * Sender ID passed to gcm.register in registerInBackground.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Read from preferences in onCreate, then overwritten on the background thread by
	 * registerInBackground.
	 */
	String regid;

	AlertDialogManager alertMan = new AlertDialogManager();

	/**
	 * Returns a file in the app's folder on external storage, or null when the folder can't be
	 * created. The name adds System.nanoTime() to the time stamp, so each call returns a new file.
	 */
	private File getOutputMediaFile() {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// mkdirs returns false when the folders could not be made; callers then get null and
			// storeImage returns an empty path.
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		// Create a media file name
		
		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
		// Two calls within the same second still differ in the nanoTime part, so the names do not
		// collide.
		String mImageName = "MI_" + timeStamp + "_" + System.nanoTime() + ".jpg";

		File mediaFile;
		
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
			
		return mediaFile;
	}
	
	/**
	 * Moves this installation's Parse push subscription to a single channel. Every channel in the
	 * installation's channels list is left, then channelName is joined. Each call runs in the
	 * background and none waits for another. Each completion saves the installation again whether
	 * or not e reports an error.
	 */
	private void subscribe(String channel){
		final String channelName=channel;
		
		// A null list means the installation has no channels yet, so there is nothing to leave.
		List<String> subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels"); 
		
		if (subscribedChannels != null){ 
		    for (String currentChannel : subscribedChannels){ 
				ParsePush.unsubscribeInBackground(currentChannel, new SaveCallback() {
				    @Override
				    public void done(com.parse.ParseException e) {
				        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				        installation.saveInBackground();
				    }
				});
		        
		    } 
		} 
		
		ParsePush.subscribeInBackground(channelName, new SaveCallback() {
			  @Override
			  public void done(com.parse.ParseException e) {
				  ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			        installation.saveInBackground();
			  }
		});
	}

	/**
	 * Returns "" when there is no image or no file could be created; otherwise it returns the
	 * file's absolute path. PNG is lossless, so the quality value 90 is ignored.
	 */
	private String storeImage(Bitmap image) {
		if (image == null) {
			return "";
		}
		File pictureFile = getOutputMediaFile();
		String imagePath = "";
		if (pictureFile == null) {
			Log.d(TAG,
					"Error creating media file, check storage permissions: ");
			return imagePath;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
		return pictureFile.getAbsolutePath();
	}
	
	/**
	 * Adds one row per country to paisesLayout, so setContentView(R.layout.activity_main) must
	 * have run first. The cached list is used when present; otherwise the list is fetched and
	 * cached as the flags finish downloading.
	 */
	public void getPaises(){
		
		SharedPreferences prefs = getGCMPreferences(context);
		// getString falls back to an empty string when the key is absent, so a first run takes the
		// network branch below.
		if(!prefs.getString("ListaDePaises", "").isEmpty()){
			
			try {

				JSONArray listaDePaises = new JSONArray(prefs.getString("ListaDePaises", ""));
				
				// Each entry must hold Id, Nombre, Nombre_Short, Telefono, Email, URL_Checkout and
				// URL_Flag. A missing or mistyped field throws, and the empty catch at the end
				// stops the loop, leaving only the rows built so far.
				for (int index_Paises = 0; index_Paises < listaDePaises.length(); index_Paises++) {
					final JSONObject paisesObjet = listaDePaises.getJSONObject(index_Paises);
					
					final Resources r = getResources();

					// -----------Inicio Layout de nombre de ciudad---------//
					RelativeLayout Ciudad = new RelativeLayout(this);
					LinearLayout.LayoutParams CiudadParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// applyDimension turns dp into pixels for this screen's density and intValue
					// truncates. At density 1.5, 16dp gives 24px, 40dp gives 60px, and 5dp gives
					// 7.5, kept as 7.
					CiudadParams
							.setMargins(
									0,
									Float.valueOf(TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 16,
											r.getDisplayMetrics())).intValue(),
									0, 0);
					Ciudad.setLayoutParams(CiudadParams);

					ImageView bandera = new ImageView(this);
					RelativeLayout.LayoutParams banderaParams = new RelativeLayout.LayoutParams(
							Float.valueOf(TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 40,
									r.getDisplayMetrics())).intValue(),
							Float.valueOf(TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 40,
									r.getDisplayMetrics())).intValue());
					bandera.setLayoutParams(banderaParams);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// In the cached list URL_Flag holds the local path written by storeImage.
					// decodeFile returns null for an empty or missing path, and a null bitmap
					// leaves the flag blank.
					Bitmap bitmap = BitmapFactory.decodeFile(paisesObjet.getString("URL_Flag"), options);
					bandera.setImageBitmap(bitmap);
					// Every row's flag shares R.id.bandera. The RIGHT_OF rule below is resolved
					// inside each row's own RelativeLayout, so the shared id does not mix rows up.
					bandera.setId(R.id.bandera);

					TextView nombreCiudad = new TextView(this);
					RelativeLayout.LayoutParams nombreCiudadParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					nombreCiudadParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					nombreCiudadParams.addRule(RelativeLayout.RIGHT_OF,bandera.getId());
					nombreCiudadParams.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,r.getDisplayMetrics())).intValue(), 0, 0, 0);
					nombreCiudad.setLayoutParams(nombreCiudadParams);
					nombreCiudad.setText(paisesObjet.getString("Nombre"));
					nombreCiudad.setTextColor(Color.parseColor("#000000"));

					Ciudad.addView(nombreCiudad);
					Ciudad.addView(bandera);
					// The row's view id is the country's numeric Id from the JSON.
					Ciudad.setId(paisesObjet.getInt("Id"));
					Ciudad.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Clears data tied to the previous country: the Hoy, Mañana and
							// Loqueviene keys and every key whose name contains ShowID.
							final SharedPreferences prefs = getGCMPreferences(context);
					    	Editor editor = prefs.edit();
							try {
								
					    		editor.remove("Hoy");
								editor.remove("Mañana");
								editor.remove("Loqueviene");
								// getAll reflects stored values, not this editor's pending
								// removals, so the loop sees every key currently saved.
								Map<String, ?> keys = prefs.getAll();

								for (Map.Entry<String, ?> entry : keys.entrySet()) {
									

									if (entry.getKey().contains("ShowID")) {
										
										editor.remove(entry.getKey());
									}

								} 
								
								// If any of these fields is missing, getString throws before
								// commit. Nothing is then saved and no subscription is made, while
								// the navigation below still runs.
								editor.putString("CiudadClienteID",paisesObjet.getString("Id"));
								editor.putString("CiudadClienteNombre",paisesObjet.getString("Nombre"));
								editor.putString("CiudadClienteNombreShort",paisesObjet.getString("Nombre_Short"));
								editor.putString("Telefono",paisesObjet.getString("Telefono"));
								editor.putString("EmailContacto",paisesObjet.getString("Email"));
								editor.putString("URLCheckout",paisesObjet.getString("URL_Checkout"));
								editor.commit();

								// subscribe is posted to the UI thread and returns at once, since
								// its Parse calls run in the background.
								runOnUiThread(new Runnable() {
									  public void run() {
									        try
									        {
									        	subscribe(paisesObjet.getString("Nombre_Short"));
									        }
									        catch (Exception e)
									        {
									        	 Log.e("Parse", e.getMessage(), e);
									        }
									  }
									});
							

							} catch (Exception e) {
								Log.i(TAG, e.toString());
							}

							// A first pick goes to SocialNetworkLogin. A country change restarts
							// at ShowsActivity, clearing the activities above it and passing
							// changeCountry as the string "true".
							if(!changeCountry)
								cambiarASocialNetwork();
							else
							{
								Intent intent = new Intent(MainActivity.this, ShowsActivity.class);

								// Closing all the Activities
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("changeCountry", "true");

								startActivity(intent);
								
								finish();
								
							}

						}
					});

					final LinearLayout mLinearLayout = ((LinearLayout) findViewById(R.id.paisesLayout));
					mLinearLayout.addView(Ciudad);

					// -----------Fin ayout de nombre de ciudad------------//

				}

			} catch (Exception e) {
			}
			
		}else {
			
			// This dialog is closed at the start of the THAPICall callback.
			mDialog = ProgressDialog.show(MainActivity.this, "","Obteniendo lista de paises...", true);

			String url = "https://api.tickets.example/ciudades.json";

			// THAPICall takes the request as the name-value pairs method and url, and hands back
			// the HttpResponse and the body text.
			THAPICall paisesAsync = new THAPICall(new CallBackInterface() {

				public void callbackMethod(HttpResponse response,String ServerResponse) {

					// The progress dialog closes whatever the answer. Only a 200 response builds
					// the list; any other status is just logged, and a failed request ends here.
					mDialog.dismiss();
					Log.i(TAG, "ServerResponse=" + ServerResponse);
					if (response == null)
						return;
					StatusLine status = response.getStatusLine();
					Log.i(TAG, "Status=" + status.toString());
					
					if (status.getStatusCode() == HttpStatus.SC_OK) {

						try {
							
							// listaDePaises is shared by every download task below. Each task
							// writes only its own entry but saves the whole array, so the cached
							// list gains local paths as flags finish.
							final JSONArray listaDePaises = new JSONArray(ServerResponse);
							for (int index_Paises = 0; index_Paises < listaDePaises.length(); index_Paises++) {
	
								final JSONObject paisesObjet = listaDePaises.getJSONObject(index_Paises);
								
								// position ties this task to its own entry in listaDePaises.
								final int position = index_Paises;
								
								final Resources r = getResources();
								// One task per country: it shows its own progress dialog,
								// downloads the flag off the UI thread, and builds the row in
								// onPostExecute.
								AsyncTask<String, Integer, Bitmap> loadPictures = new AsyncTask<String, Integer, Bitmap>()
								{
									ProgressDialog progDialog;
								    @Override
								    protected void onPreExecute()
								    {
								        // show progress dialog
								    	progDialog = ProgressDialog.show(MainActivity.this, "","Descargando imagenes...", true);
								    }
	
								    //bg thread
								    @Override
								    protected Bitmap doInBackground(String... params)
								    {
								    	// A new client per download, closed on each return path
								    	// below.
								    	AndroidHttpClient client = AndroidHttpClient.newInstance("test user agent");
								    	HttpGet get = new HttpGet(params[0]);
								    	HttpResponse getResponse = null;
										try {
											getResponse = client.execute(get);
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// A failed download gives no flag: the row is built
										// without one and the entry keeps its remote URL.
										if (getResponse == null) {
											client.close();
											return null;
										}
										HttpEntity responseEntity = getResponse.getEntity();
										BufferedHttpEntity httpEntity = null;
										try {
											// Buffers the whole image body in memory before it is
											// decoded.
											httpEntity = new BufferedHttpEntity(responseEntity);
										} catch (IOException e) {
											e.printStackTrace();
											client.close();
											return null;
										}
										
										InputStream imageStream = null;
										try {
											imageStream = httpEntity.getContent();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// decodeStream returns null for bytes that are not an
										// image; storeImage then returns an empty string, which
										// becomes the entry's URL_Flag.
										Bitmap bmp = BitmapFactory.decodeStream(imageStream);
										client.close();
										
										String fileName = storeImage(bmp);
										try {
											// Replaces the remote URL with the local file path,
											// which the cached branch of getPaises later reads
											// with decodeFile.
											listaDePaises.getJSONObject(position).put("URL_Flag",fileName);
										} catch (Exception e) {
										}
									    return bmp;
								    }
	
								    //when bg thread is done
								    @Override
								    protected void onPostExecute(Bitmap bitmap)
								    {
								        //update the UI
								    	
								    	try {
											
											// -----------Inicio Layout de nombre de ciudad---------//
											RelativeLayout Ciudad = new RelativeLayout(MainActivity.this);
											// onPostExecute runs on the UI thread, so views can be
											// built here. The row matches the cached branch above,
											// with a null bitmap when the download failed.
											LinearLayout.LayoutParams CiudadParams = new LinearLayout.LayoutParams(
													LayoutParams.MATCH_PARENT,
													LayoutParams.WRAP_CONTENT);
											CiudadParams
													.setMargins(
															0,
															Float.valueOf(TypedValue.applyDimension(
																	TypedValue.COMPLEX_UNIT_DIP, 16,
																	r.getDisplayMetrics())).intValue(),
															0, 0);
											Ciudad.setLayoutParams(CiudadParams);
	
											ImageView bandera = new ImageView(MainActivity.this);
											RelativeLayout.LayoutParams banderaParams = new RelativeLayout.LayoutParams(
													Float.valueOf(TypedValue.applyDimension(
															TypedValue.COMPLEX_UNIT_DIP, 40,
															r.getDisplayMetrics())).intValue(),
													Float.valueOf(TypedValue.applyDimension(
															TypedValue.COMPLEX_UNIT_DIP, 40,
															r.getDisplayMetrics())).intValue());
											bandera.setLayoutParams(banderaParams);
											bandera.setImageBitmap(bitmap);
											bandera.setId(R.id.bandera);
	
											TextView nombreCiudad = new TextView(MainActivity.this);
											RelativeLayout.LayoutParams nombreCiudadParams = new RelativeLayout.LayoutParams(
													LayoutParams.WRAP_CONTENT,
													LayoutParams.WRAP_CONTENT);
											nombreCiudadParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
											nombreCiudadParams.addRule(RelativeLayout.RIGHT_OF,bandera.getId());
											nombreCiudadParams.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,r.getDisplayMetrics())).intValue(), 0, 0, 0);
											nombreCiudad.setLayoutParams(nombreCiudadParams);
											nombreCiudad.setText(paisesObjet.getString("Nombre"));
											nombreCiudad.setTextColor(Color.parseColor("#000000"));
	
											Ciudad.addView(nombreCiudad);
											Ciudad.addView(bandera);
											Ciudad.setId(paisesObjet.getInt("Id"));
											Ciudad.setOnClickListener(new View.OnClickListener() {
	
												@Override
												public void onClick(View v) {
													
													// Same handling as the cached rows: clear show keys,
													// store the country fields, move the Parse
													// subscription, then navigate.
													final SharedPreferences prefs = getGCMPreferences(context);
											    	Editor editor = prefs.edit();
													try {
														
											    		editor.remove("Hoy");
														editor.remove("Mañana");
														editor.remove("Loqueviene");
														Map<String, ?> keys = prefs.getAll();
	
														for (Map.Entry<String, ?> entry : keys.entrySet()) {
															
	
															if (entry.getKey().contains("ShowID")) {
																
																editor.remove(entry.getKey());
															}
	
														} 
														
														editor.putString("CiudadClienteID",paisesObjet.getString("Id"));
														editor.putString("CiudadClienteNombre",paisesObjet.getString("Nombre"));
														editor.putString("CiudadClienteNombreShort",paisesObjet.getString("Nombre_Short"));
														editor.putString("Telefono",paisesObjet.getString("Telefono"));
														editor.putString("EmailContacto",paisesObjet.getString("Email"));
														editor.putString("URLCheckout",paisesObjet.getString("URL_Checkout"));
														editor.commit();
	
														runOnUiThread(new Runnable() {
															  public void run() {
															        try
															        {
															        	subscribe(paisesObjet.getString("Nombre_Short"));
															        }
															        catch (Exception e)
															        {
															        	 Log.e("Parse", e.getMessage(), e);
															        }
															  }
															});
													

													} catch (Exception e) {
														Log.i(TAG, e.toString());
													}
	
													if(!changeCountry)
														cambiarASocialNetwork();
													else
													{
														Intent intent = new Intent(MainActivity.this, ShowsActivity.class);

														// Closing all the Activities
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.putExtra("changeCountry", "true");

														startActivity(intent);
														
														finish();
														
													}

												}
											});
	
											final LinearLayout mLinearLayout = ((LinearLayout) findViewById(R.id.paisesLayout));
											mLinearLayout.addView(Ciudad);
	
											// -----------Fin ayout de nombre de ciudad------------//
											
											progDialog.dismiss();
										} catch (Exception e) {
											Log.e(TAG,e.toString());
										}
	
								    	// Runs once per finished download, so the cache is
								    	// rewritten once per country and each write holds every
								    	// local path filled in so far.
								    	SharedPreferences prefs = getGCMPreferences(context);
								    	Editor editor = prefs.edit();
								    	editor.putString("ListaDePaises", listaDePaises.toString());
										editor.commit();
								    }
	
								};
								
								// At this point URL_Flag is still the remote address from the
								// server response.
								loadPictures.execute(paisesObjet.getString("URL_Flag"));
								
	
							}

						} catch (Exception e) {
							Log.e(TAG,e.toString());
						}
					} 

				}
			});
			paisesAsync.execute(new BasicNameValuePair("method", "GET"),new BasicNameValuePair("url", url));
			
		}
		
	}
	
	/**
	 * finish removes this activity, so Back from SocialNetworkLogin does not return to the country
	 * list.
	 */
	public void cambiarASocialNetwork(){
		// Categories
		Intent intent = new Intent(MainActivity.this, SocialNetworkLogin.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ParseAnalytics.trackAppOpened(getIntent());
		
		// Kept for preference lookups, though getGCMPreferences reads this activity's preferences
		// whichever context it is given.
		context = getApplicationContext();

		// Without Play Services no layout is set and only a log line is written, after
		// checkPlayServices has shown its dialog or finished the activity.
		if (checkPlayServices()) {
			
			//-------------Inicio Implementación Google Tag Manager-------------------//
			final int TAG_MANAGER_TIMEOUT = 2;
    		// A non-default container is preferred, with R.raw.gtm_default_container as the
    		// bundled fallback; the callback waits at most TAG_MANAGER_TIMEOUT, two seconds.
    		final PendingResult<ContainerHolder> pending = TagManager.getInstance(this).loadContainerPreferNonDefault("GTM-XXXXXX",R.raw.gtm_default_container);
    		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
    		    
    			@Override
    		    public void onResult(ContainerHolder containerHolder) {
    		        // Handle the result...
    				
    				ContainerHolderSingleton.setContainerHolder(containerHolder);
    				containerHolder.getContainer();
    				  // On failure the holder has already been stored by the call above, but no
    				  // screen event is pushed.
    				  if (!containerHolder.getStatus().isSuccess()) {
    				   Log.e("THApp", "failure loading container");
    				   return;
    				  }
    				  
    				  ContainerHolderSingleton.setContainerHolder(containerHolder);
    				  DataLayer dataLayer = TagManager.getInstance(MainActivity.this).getDataLayer();
    				  SharedPreferences prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    				  // The stored city ID is sent as userID; it stays empty until a country is
    				  // picked.
    				  String CiudadId = prefs.getString("CiudadClienteID", "");
    				  if(CiudadId==null)
    				  {
    					  CiudadId = "";
    				  }
    				  dataLayer.pushEvent("openScreen", DataLayer.mapOf(
                	              "screenName", "Selección de País",
                	              "userID", CiudadId));
    				  
    				  
    		    }
    		}, TAG_MANAGER_TIMEOUT, TimeUnit.SECONDS);	
			//-------------Fin Implementación Google Tag Manager-------------------//
			
			gcm = GoogleCloudMessaging.getInstance(this);
			// An empty ID means there was no registration, or it was made under another app
			// version.
			regid = getRegistrationId(context);
			
			if (regid.isEmpty()) {
				
				ConnectionDetector NetworkDetect = new ConnectionDetector(MainActivity.this);
				if (!NetworkDetect.isConnectingToInternet()) {
					
					// This dialog opens Wi-Fi settings for a result. onCreate returns before any
					// layout is set, and onActivityResult (request code 1) checks the connection
					// again once the user comes back.
					alertMan.showAlertDialog(MainActivity.this,"","Debes estar conectado a internet para poder usar la app de TicketHoy","Configurar Wi-Fi", false,new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which){
			        		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			        		startActivityForResult(intent,1);
		        		}});
					
					// stop executing code by return
					return;
				}
				
				// Registration runs in the background; the screen logic below does not wait for
				// it.
				registerInBackground();
				
	        }
			
			SharedPreferences prefs = getGCMPreferences(context);
	    	
			String Ciudad = prefs.getString("CiudadClienteID", "");
			
			Log.i(TAG,"Valor de SharedPreferences Ciudad: "+Ciudad);
			
			// Without extras changeCountry is false, and getBoolean also yields false when
			// CambiarPais is absent.
			Bundle extras = getIntent().getExtras();
		    if(extras == null) {
		    	changeCountry = false;
		    	} else {
		    		changeCountry= extras.getBoolean("CambiarPais");
		    	}
			
			List<String> subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels"); 
			
			// Suppose a city is stored and the installation has a channels list: with CambiarPais
			// false the app goes straight on, and with CambiarPais true it shows the list again.
			if ((!Ciudad.isEmpty() && !changeCountry) && subscribedChannels!=null)
			{
				
				cambiarASocialNetwork();
				
			} else {
				
				ConnectionDetector NetworkDetect = new ConnectionDetector(MainActivity.this);
				if (!NetworkDetect.isConnectingToInternet()) {
					
					alertMan.showAlertDialog(MainActivity.this,"","Debes estar conectado a internet para poder usar la app de TicketHoy","Configurar Wi-Fi", false,new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which){
		        			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),1);
		        		}});
					
				}else
				{
					// The layout must be set before getPaises adds rows to paisesLayout.
					setContentView(R.layout.activity_main);
					
					getPaises();
					
				}
				
				
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Request code 1 comes from the Wi-Fi settings screen opened by the offline dialogs. The
	    // check repeats each time the user returns. Unlike onCreate, this path goes straight to
	    // the country list, without GCM registration or the stored-city shortcut.
	    if(requestCode == 1)
	    {
	        //check for network connection if it is enabled now then do somethng
	    	ConnectionDetector NetworkDetect = new ConnectionDetector(MainActivity.this);
			if (!NetworkDetect.isConnectingToInternet()) {
				
				alertMan.showAlertDialog(MainActivity.this,"","Debes estar conectado a internet para poder usar la app de TicketHoy","Configurar Wi-Fi", false,new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which){
	        			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),1);
	        		}});
				
			}else
			{
				setContentView(R.layout.activity_main);
				
				getPaises();
			
			}
	    }
	}

	/*
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			// Returns false in both branches, so onCreate stops its setup even when the user can
			// fix Play Services from the dialog.
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// Every caller shares this private preferences file, named after the class's simple name.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks and may throw IOException, so it runs off the UI thread. On
					// failure nothing is stored, and getRegistrationId returns empty again on the
					// next launch.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				
			}
		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// versionCode ties the stored registration to this build; when it changes,
			// getRegistrationId reports no ID.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes before returning; here it runs on the AsyncTask's background thread.
		editor.commit();
	}

}
