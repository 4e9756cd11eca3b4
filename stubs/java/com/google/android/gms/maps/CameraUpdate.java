// Stand-in for Google Play services' CameraUpdate: it is not the real library. It describes one
// change of the camera: a new target, a new zoom, or bounds to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
