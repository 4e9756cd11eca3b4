/*
 * Builds the checkout address from the stored URLCheckout and the idTicket extra, and loads it in
 * a WebView with JavaScript on that keeps every followed link inside itself. Like the other
 * screens, it shows the city name in the header, pushes an "openScreen" event named "Checkout" on
 * start, and finishes on the back button.
 */
package com.almenex.tickethoy.app.TH;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * Pays a purchase on the city's checkout page, loaded as URLCheckout followed by the purchase id.
 */
public class WebCheckoutActivity extends Activity {

	SharedPreferences mSharedPreferences;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_checkout);

		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		TextView paisActual = (TextView) findViewById(R.id.paisActual);
		paisActual.setText(mSharedPreferences.getString("CiudadClienteNombre", "").toUpperCase());

		int idTicket = getIntent().getIntExtra("idTicket", -1);
		// The address is plain concatenation: URLCheckout ".../checkout/" with idTicket 42 gives
		// ".../checkout/42", and without the extra the id is -1.
		String url = mSharedPreferences.getString("URLCheckout", "") + idTicket;

		WebView webCheckout = (WebView) findViewById(R.id.webCheckout);
		// JavaScript is turned on for the loaded page; the annotation on onCreate silences the
		// lint check for this call.
		webCheckout.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of the browser.
		webCheckout.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView that this client has handled the navigation
				// with the loadUrl above.
				return true;
			}
		});
		webCheckout.loadUrl(url);
	}

	@Override
	protected void onStart() {
		super.onStart();

		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");

		if (userID == null)
			userID = "";

		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Checkout", "userID", userID));
	}

	public void volverClick(View view) {
		finish();
	}
}
