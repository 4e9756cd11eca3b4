/*
 * Lists the purchases of the customer whose ClienteID is stored in preferences, building one
 * tappable row per purchase in code; tapping a row opens MisTicketDetailsActivity for that
 * purchase id. onCreate shows the stored CiudadClienteNombre label and calls getTickets.
 * getTickets hides the list, sends the request through THAPICall and, in its callback, parses the
 * reply as a JSON array and adds the rows. Each row starts its own thumbnail download through
 * getBitmapFromURL, which swaps the row's spinner for the image when done. onStart reports the
 * screen to Tag Manager, and the label is reread when the MainActivity opened by cambiarPaisClick
 * returns result code 2.
 */
package com.almenex.tickethoy.app.TH;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MisTicketsActivity extends SideMenuActivity {

	/**
	 * Opened under MainActivity's simple class name, the preferences file that ClienteID and
	 * CiudadClienteNombre are read from here.
	 */
	SharedPreferences mSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call and before getTickets, which look up views in this
		// layout.
		setContentView(R.layout.activity_mis_tickets);
	
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		// A missing key yields an empty string, so the label is blank rather than failing.
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			
		getTickets();
		
		super.initMenu();
		super.setActive(2);
		
		// INVISIBLE hides the toggle button on tablets but keeps its space in the layout.
		if(SideMenuActivity.isTablet(this)){
			ImageButton toogleMenu = (ImageButton) findViewById(R.id.toggleMenu);
			toogleMenu.setVisibility(View.INVISIBLE);
		}
	}

	public void mapaClick(View view){
		Intent in = new Intent(this, QueHayCercaActivity.class);
		
		startActivity(in);
	}
	
	@Override
	  protected void onStart() {
		    super.onStart();
			
			DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

			// The Tag Manager userID comes from CiudadClienteID, with an absent key falling back
			// to an empty string.
			String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");
			
			if(userID==null)
				userID = "";
			
			dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Tickets de usuario", "userID", userID));
		}

	/**
	 * Downloads src on a background thread and decodes it to a Bitmap. onPostExecute then runs on
	 * the UI thread and hides the progress bar and shows the image view on every outcome, so a
	 * failed download leaves an empty image slot instead of a spinner.
	 */
	public void getBitmapFromURL(String src,final ImageView mImageView,final ProgressBar mProgressBar) {
	    try {
	    	
	    	// Each call creates a new task, and execute(src) hands src to doInBackground as
	    	// arg0[0].
	    	new AsyncTask<String, Integer, Bitmap>() {
	             protected Bitmap doInBackground(String...arg0) {		     
	            	 try {
		            	 //create the Http Client object
		     			AndroidHttpClient client = AndroidHttpClient.newInstance("test user agent");
		     			
		     			//define a GET method and pass in the Url
		     			HttpGet request = new HttpGet(arg0[0]);
		     			
		     			//Define response for executing the request
		     			HttpResponse getResponse = null;
		     			
		     			try {
		     				// A protocol or IO error leaves getResponse null, which the check
		     				// below turns into a closed client and a null result.
		     				getResponse = client.execute(request);
		     			} catch (ClientProtocolException e1) {
		     				e1.printStackTrace();
		     			} catch (IOException e1) {
		     				e1.printStackTrace();
		     			}
		     			if (getResponse == null) {
		     				client.close();
		     				return null;
		     			}
		     			
		     			
		     			//Define an HttpEntity object to retrieve only the data itself - discarding the
		     			//HTTP headers etc
		     			HttpEntity entity = getResponse.getEntity();
		     			
		     			BufferedHttpEntity bHttpEntity = null;
		     			
		     			try {
		     				// Reads the whole response body into memory before decoding.
		     				bHttpEntity = new BufferedHttpEntity(entity);
		     			} catch (IOException e1) {
		     				e1.printStackTrace();
		     				client.close();
		     				return null;
		     			}
		     			
		     			//Define an HTTP InputStream object
		     			InputStream inputStream = null;
		     			
		     			try {
		     				inputStream = bHttpEntity.getContent();
		     			} catch (IOException e) {
		     				e.printStackTrace();
		     			}
		     			
		             
						// decodeStream yields null when the bytes are not a decodable image, and
						// that null reaches onPostExecute like any other failure.
						Bitmap bmp = BitmapFactory.decodeStream(inputStream);

		     			
		     			//close the http client
		     			client.close();
		     			
		                 return bmp;
	            	 } catch (Exception e) {
	                     e.printStackTrace();
	                     
	                     return null;
	            	 }
	             }

	             protected void onPostExecute(Bitmap bitmap) {
	            	 
	            	 mImageView.setImageBitmap(bitmap);
	            	 mProgressBar.setVisibility(View.GONE);
	            	 mImageView.setVisibility(View.VISIBLE);
	             }
	         }.execute(src);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }	   
	}
	
	/**
	 * Shows the loading panel and hides the empty panel and the list. It then requests the tickets
	 * for the stored ClienteID. The callback switches panels once the reply is parsed. Rows of an
	 * earlier load are dropped first, so a refresh lists each purchase once.
	 */
	public void getTickets(){
		// The three panels are exclusive: the loading panel stays visible until the callback
		// switches to the list or the empty panel.
		final RelativeLayout cargaTickets = ((RelativeLayout)findViewById(R.id.ticketsCarga));
		cargaTickets.setVisibility(View.VISIBLE);
		final RelativeLayout noHayTickets = (RelativeLayout)findViewById(R.id.noHayTickets);
		noHayTickets.setVisibility(View.GONE);
		final ScrollView misTicketScrollView = (ScrollView)findViewById(R.id.scrollViewMisTickets);
		misTicketScrollView.setVisibility(View.GONE);
		
		final LinearLayout ticketShows = (LinearLayout)findViewById(R.id.ticketsShows);
		ticketShows.removeAllViews();
		
		new THAPICall(new CallBackInterface() {
			
			@Override
			public void callbackMethod(HttpResponse httpResponse, String ServerResponse) {
				Log.i("EventBox", "RespuestaMisTickets="+ServerResponse);
				
				JSONArray mTickets;
				try {
					// The reply must be a JSON array. Anything else throws into the catch at the
					// end, which only logs, so the loading panel stays up.
					mTickets = new JSONArray(ServerResponse);
					// An empty array shows the empty panel instead of the list.
					if(mTickets.length() > 0){
						for(int i = 0; i <mTickets.length(); i++){
							JSONObject mJSONObject = mTickets.getJSONObject(i);

							final RelativeLayout mRelativeLayout = new RelativeLayout(MisTicketsActivity.this);
							// The row's view id carries Id_Compra, and the click listener reads it
							// back as CompraID.
							mRelativeLayout.setId(mJSONObject.getInt("Id_Compra"));
							LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							
							Resources r = getResources();
							// Margins are converted from dp to pixels. applyDimension multiplies
							// by the display density and intValue truncates, so at density 1.5 the
							// 8 dp left margin becomes 12 px and the 16 dp top margin 24 px.
							mLayoutParams.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics())).intValue(),Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(), 0, 0);
							
							mRelativeLayout.setLayoutParams(mLayoutParams);

							RelativeLayout.LayoutParams txtShowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							// The 80 dp left margin leaves room for the 70 dp wide thumbnail
							// anchored at the row's left edge.
							txtShowLayoutParams.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics())).intValue(), 0, 0, 0);
							
							TextView txtShow = new TextView(MisTicketsActivity.this);
							txtShow.setLayoutParams(txtShowLayoutParams);
							txtShow.setText(mJSONObject.getString("Nombre"));
							txtShow.setTextColor(Color.parseColor("#999999"));
							// Every row reuses the same child ids. RelativeLayout resolves BELOW
							// and ALIGN_LEFT against siblings in the same parent, so each row's
							// rules point at that row's own name view.
							txtShow.setId(R.id.txtMiTicketShow);
							txtShow.setTypeface(null, Typeface.BOLD);
							
							RelativeLayout.LayoutParams txtEstadoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							txtEstadoLayoutParams.setMargins(0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics())).intValue(), 0, 0);
							// The rule stores the id current at this call, which is why txtShow
							// gets its id before these rules are added.
							txtEstadoLayoutParams.addRule(RelativeLayout.BELOW,txtShow.getId());
							txtEstadoLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,txtShow.getId());
							
							
							TextView txtEstado = new TextView(MisTicketsActivity.this);
							txtEstado.setTypeface(null, Typeface.BOLD);
							txtEstado.setLayoutParams(txtEstadoLayoutParams);
							
							String Texto="";
							String Colo = "";
							int Size=-1;
							
							// Id_Estado picks the label and colour: 1, 4 and 5 get fixed grey
							// labels, 3 an orange label, and 2 shows the purchase's Codigo field
							// in blue at 20 sp.
							switch(mJSONObject.getInt("Id_Estado"))
							{
								case 1: 
										Texto = "Pendiente de pago";						
										Colo="#666666";
										break;
								case 2: 
										Texto = mJSONObject.getString("Codigo");							
										Colo="#0e6bbd";
										Size=20;
										break;
								case 3:
										Texto = "Retirado";						
										Colo="#ef9a1f";
										break;
								case 4: 
										Texto = "Cancelado";						
										Colo="#666666";
										break;
								case 5: 
										Texto = "Expirado";						
										Colo="#666666";
										break;
							}
							
							txtEstado.setText(Texto);
							txtEstado.setTextColor(Color.parseColor(Colo));
							
							// Size stays -1 except in state 2, so every other state keeps the
							// default text size.
							if(Size!=-1)	
								txtEstado.setTextSize(TypedValue.COMPLEX_UNIT_SP, Size);
				
							txtEstado.setId(R.id.txtMiTicketEstado);
							
							// The thumbnail is a fixed 70 by 50 dp box at the row's top-left
							// corner.
							RelativeLayout.LayoutParams imgShowLayoutParams = new RelativeLayout.LayoutParams(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics())).intValue(), Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics())).intValue());
							imgShowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
							imgShowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							
							RelativeLayout.LayoutParams mProgressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							// The small spinner sits under the name, 17 dp from the left, until
							// the thumbnail task hides it.
							mProgressBarLayoutParams.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, r.getDisplayMetrics())).intValue(), 0, 0, 0);
							mProgressBarLayoutParams.addRule(RelativeLayout.BELOW,txtShow.getId());
							mProgressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							
							ProgressBar mProgressBar = new ProgressBar(MisTicketsActivity.this, null, android.R.attr.progressBarStyleSmall);
							mProgressBar.setLayoutParams(mProgressBarLayoutParams);
							
							ImageView imgShow = new ImageView(MisTicketsActivity.this);
							imgShow.setId(R.id.imgMiTicketFoto);
							imgShow.setLayoutParams(imgShowLayoutParams);
							
							// The download starts before the views are attached to the row; the
							// task only touches imgShow and mProgressBar in onPostExecute.
							getBitmapFromURL(mJSONObject.getString("Imagen_Thumb"),imgShow,mProgressBar);
							
							RelativeLayout.LayoutParams imgFlechaLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							imgFlechaLayoutParams.setMargins(0, 0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(), 0);
							imgFlechaLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
							imgFlechaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
							
							ImageView imgFlecha = new ImageView(MisTicketsActivity.this);
							imgFlecha.setLayoutParams(imgFlechaLayoutParams);
							imgFlecha.setId(R.id.imgMiTicketFlecha);
							
							// The arrow bitmap is decoded from resources again for every row.
							Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flechalista);
							imgFlecha.setImageBitmap(mBitmap);
							
							// Children added later draw above earlier ones, so imgShow, added
							// after the spinner, draws over it.
							mRelativeLayout.addView(txtShow);
							mRelativeLayout.addView(txtEstado);
							mRelativeLayout.addView(mProgressBar);
							mRelativeLayout.addView(imgShow);
							mRelativeLayout.addView(imgFlecha);
							
							mRelativeLayout.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent in = new Intent(MisTicketsActivity.this,MisTicketDetailsActivity.class);
									// mRelativeLayout is final, so each listener captures its own
									// row and sends that row's Id_Compra.
									in.putExtra("CompraID", mRelativeLayout.getId());
									startActivity(in);
								}
							});
							
							ticketShows.addView(mRelativeLayout);
							
							// These switches run once per row inside the loop; after the first row
							// the list is already showing.
							noHayTickets.setVisibility(View.GONE);
							misTicketScrollView.setVisibility(View.VISIBLE);
							cargaTickets.setVisibility(View.GONE);
						}
					}
					else
					{
						noHayTickets.setVisibility(View.VISIBLE);
						misTicketScrollView.setVisibility(View.GONE);
						cargaTickets.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// A failure on a later element stops the loop but keeps the rows already
					// added.
					e.printStackTrace();
				}
			}
		}).execute(new BasicNameValuePair("method","GET"),new BasicNameValuePair("url","https://api.eventbox.example/tickets"),new BasicNameValuePair("Id_Cliente",mSharedPreferences.getString("ClienteID", "")));
	}
	
	public void ticketsUpdateClick(View view){
		
		// getTickets clears the current rows before reloading, so repeated taps do not duplicate
		// entries.
		getTickets();
	}
	
	public void cambiarPaisClick(View view){
		
		Intent in = new Intent(this, MainActivity.class);
        in.putExtra("CambiarPais", true);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(in,1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 2 rereads CiudadClienteNombre; any other result leaves
		// the label as it was.
		if (requestCode == 1) {

			if (resultCode == 2) {
				
				TextView paisActual = (TextView) findViewById(R.id.paisActual);
				paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());
			}  
		}
	}
}
