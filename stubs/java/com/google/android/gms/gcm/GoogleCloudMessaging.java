// Stand-in for Google Play services' GoogleCloudMessaging: it is not the real library and talks
// to no server. The registration id is a random id made once for this install and kept in the
// stand-in's own preferences file, so every register call gives the same id.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleCloudMessaging {

	private static final String PREFS_NAME = "gcm_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** The registration id of this install, e.g. "APA91b" followed by 32 hex digits. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_REGISTRATION_ID, null);
			if (id == null) {
				id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
				if (!prefs.edit().putString(KEY_REGISTRATION_ID, id).commit()) {
					throw new IOException("Could not store the registration id");
				}
			}
			return id;
		}
	}
}
