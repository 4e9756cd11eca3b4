// Stand-in for Google Play services' Marker: it is not the real library. It keeps the
// position and title it was made with and the map's list of markers; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

import android.util.Log;

public final class Marker {

	private LatLng position;
	private final String title;
	private final List<Marker> map;

	/** Made by GoogleMap.addMarker, which hands in the map's list of markers. */
	public Marker(MarkerOptions options, List<Marker> map) {
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.map = map;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** Takes the marker off the map; logs "remove <title>" under the tag "GoogleMap". */
	public void remove() {
		map.remove(this);
		Log.i("GoogleMap", "remove " + title);
	}

	/** Logs "showInfoWindow <title>" under the tag "GoogleMap". */
	public void showInfoWindow() {
		Log.i("GoogleMap", "showInfoWindow " + title);
	}
}
