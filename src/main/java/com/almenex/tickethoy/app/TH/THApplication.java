/*
 * Calls Parse.initialize once per process from Application.onCreate, guarded by a static flag.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Application;

import com.parse.Parse;

/**
 * Initializes Parse (push channels and analytics) before the first screen runs. Its server is
 * taken from the "api.base" setting, as the API calls are.
 */
public class THApplication extends Application {

	// Parse may be initialized only once in a process.
	private static boolean parseInicializado = false;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!parseInicializado) {
			Parse.initialize(new Parse.Configuration.Builder(this)
					.applicationId("YOUR_PARSE_APPLICATION_ID")
					.clientKey("YOUR_PARSE_CLIENT_KEY")
					.server(System.getProperty("api.base", "https://api.parse.example") + "/parse/")
					.build());
			// The flag is set only after initialize returns, so an initialize that throws is tried
			// again on the next onCreate.
			parseInicializado = true;
		}
	}
}
