// Stand-in for Google Play services' Marker: it is not the real library. It keeps the
// position and title it was made with; nothing is drawn.
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {

	private LatLng position;
	private final String title;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** Logs "showInfoWindow <title>" under the tag "GoogleMap". */
	public void showInfoWindow() {
		Log.i("GoogleMap", "showInfoWindow " + title);
	}
}
