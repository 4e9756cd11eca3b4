/*
 * On the first onCreate, starts the test backend and publishes its address as the api.base system
 * property. It then grants permissions through the Robolectric shadow, and only after both steps
 * hands over to THApplication.onCreate.
 */
package com.almenex.tickethoy.app.TH;

import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;

/**
 * Does the host's part before the app's Application runs: the backend replacement is started
 * once and "api.base" points at it, and the permissions a device grants at install are granted.
 */
public class TestTHApplication extends THApplication {

	/**
	 * Static, so the server started by the first Application instance is reused by every later
	 * instance that sees this same field.
	 */
	static BackendServer server;

	@Override
	public void onCreate() {
		if (server == null) {
			try {
				server = BackendServer.start();
			} catch (Exception e) {
				// onCreate cannot throw checked exceptions, so a failed start surfaces as a
				// RuntimeException. server then stays null, and the next onCreate tries again.
				throw new RuntimeException(e);
			}
			System.setProperty("api.base", server.base());
		}
		shadowOf(this).grantPermissions("android.permission.INTERNET",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION");
		// Called last, so the api.base property and the permissions are already in place when the
		// app's own startup code runs.
		super.onCreate();
	}
}
