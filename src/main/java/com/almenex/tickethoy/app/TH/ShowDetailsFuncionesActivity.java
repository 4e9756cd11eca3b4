/*
 * Lists the dates of one show, reading its name, address and a serialized list of Funcion objects
 * from the launching Intent's extras. Each date becomes a clickable text row followed by a
 * separator image. Tapping a row opens a confirm dialog whose positive button opens a calendar
 * event for that date and closes this screen. The city label at the top is filled from stored
 * preferences and is refreshed after the user changes city.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ShowDetailsFuncionesActivity extends Activity {
	/**
	 * Set in onCreate and read again in onActivityResult to refresh the city label.
	 */
	SharedPreferences mSharedPreferences;
	ArrayList<Funcion> Funciones = new ArrayList<Funcion>();

	@Override
	protected void onStart() {
		super.onStart();
		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		// A local variable that shadows the field; it reads the same preferences file.
		SharedPreferences mSharedPreferences = getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String userID = mSharedPreferences.getString("CiudadClienteID", "");
		if (userID == null)
			userID = "";
		dataLayer.pushEvent(
				"openScreen",
				DataLayer.mapOf("screenName", "Detalle fecha de Espectáculo",
						"userID", userID));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_details_funciones);
		
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(),Context.MODE_PRIVATE);
		TextView paisActual = (TextView)findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre","").toUpperCase());
		
		// If the Intent carries no extras, or no Funciones entry, the resulting
		// NullPointerException is caught below and the screen stays without date rows.
		final Bundle extras = getIntent().getExtras();
		TextView NombreShow = (TextView) findViewById(R.id.txtNombreShow);
		TextView DireccionTeatro = (TextView) findViewById(R.id.txtUbicacion);
		try {
			NombreShow.setText(extras.getString("NombreShow"));
			DireccionTeatro.setText(extras.getString("DireccionShow"));
			Funciones = (ArrayList<Funcion>) extras.getSerializable("Funciones");
			LinearLayout llFunciones = (LinearLayout)findViewById(R.id.funcionesLayout);
			Resources r = getResources();
			// Each funcion adds two children in turn, its date text and then its separator.
			for (final Funcion mFuncion: Funciones) {
				TextView txtFuncion = new TextView(this);
				LayoutParams mLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				txtFuncion.setLayoutParams(mLp);
				txtFuncion.setTextAppearance(this, android.R.style.TextAppearance_Small);
				txtFuncion.setText(mFuncion.getFechaTextFuncion());
				txtFuncion.setTextColor(Color.parseColor("#0e6bbd"));
				// 16 dp converted to pixels for the left and top padding: at density 2.0 this is
				// 32 px.
				txtFuncion.setPadding(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(),
						Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(),0,0);
				// The view id is the funcion id, so two funciones with the same id give rows with
				// the same id.
				txtFuncion.setId(mFuncion.getIdFuncion());
				txtFuncion.setClickable(true);
				txtFuncion.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The closure keeps mFuncion and extras, so each row's dialog uses its own
						// date.
						final CustomDialog cdd = new CustomDialog(ShowDetailsFuncionesActivity.this);
						cdd.setPositiveClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Calendar cal  = Calendar.getInstance();
								// getFecha() must match this pattern, for example "2014-05-10
								// 21:00:00"; a parse failure is caught and the dialog stays open.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								
								try {
									cal.setTime(sdf.parse(mFuncion.getFecha()));
									// An edit action on the event item type opens a calendar event
									// editor prefilled with these extras.
									Intent intent = new Intent(Intent.ACTION_EDIT);
											intent.setType("vnd.android.cursor.item/event");
									intent.putExtra("beginTime",cal.getTimeInMillis());
									intent.putExtra("allDay", false);
									intent.putExtra("rrule", "FREQ=DAILY;COUNT=1");
									// The event lasts one hour: 60*60*1000 = 3,600,000 ms after
									// the start.
									intent.putExtra("endTime", (cal.getTimeInMillis())+60*60*1000);
									intent.putExtra("title", extras.getString("NombreShow"));
									startActivity(intent);
									// The activity is finished before the dialog is dismissed, so
									// the user returns to the previous screen after the calendar.
									finish();
									cdd.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						cdd.setNegativeClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								cdd.dismiss();
							}
						});
						cdd.show();
					}
				});
				
				ImageView separador = new ImageView(this);
				LayoutParams mLP = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				// 16 dp margins on the left, top and right, none on the bottom, with the image
				// stretched to the full width by FIT_XY.
				mLP.setMargins(Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(),
						Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(),
						Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics())).intValue(),0);
				separador.setLayoutParams(mLP);
				separador.setImageResource(R.drawable.separadorlista);
				separador.setScaleType(ScaleType.FIT_XY);
				llFunciones.addView(txtFuncion);
				llFunciones.addView(separador);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	public void cambiarPaisClick(View view) {
		Intent changeCountryIntent = new Intent(this, MainActivity.class);
		changeCountryIntent.putExtra("CambiarPais", true);
		// Request code 1 is the code that onActivityResult checks for.
		startActivityForResult(changeCountryIntent,1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 2) {
			TextView paisActual = (TextView)findViewById(R.id.paisActual);
			paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre","").toUpperCase());
		}
	}
	public void volver(View view) {
		this.finish();
	}
}
