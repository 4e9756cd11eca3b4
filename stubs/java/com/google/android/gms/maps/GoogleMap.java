// Stand-in for Google Play services' GoogleMap: it is not the real library. It keeps the markers
// and the camera it is given, logs them under the tag "GoogleMap", and draws nothing.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	private static final String TAG = "GoogleMap";

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private LatLngBounds cameraBounds;
	private OnMarkerClickListener onMarkerClickListener;

	GoogleMap() {
	}

	/** Logs "addMarker <title> <position>", e.g. "addMarker Teatro lat/lng: (-12.0,-77.0)". */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		Log.i(TAG, "addMarker " + options.getTitle() + " " + options.getPosition());
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		applyCamera(update);
	}

	/** Same as moveCamera: the camera reaches its new place at once. */
	public void animateCamera(CameraUpdate update) {
		applyCamera(update);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * A LatLng moves the target, a zoom sets the zoom, bounds keep the bounds and move the target
	 * to their centre. Logs "camera target=<LatLng> zoom=<zoom> bounds=<bounds or null>".
	 */
	private void applyCamera(CameraUpdate update) {
		if (update.bounds != null) {
			cameraBounds = update.bounds;
			cameraTarget = new LatLng(
					(update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
					(update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
		} else {
			cameraBounds = null;
			if (update.target != null) {
				cameraTarget = update.target;
			}
			if (update.zoom != null) {
				cameraZoom = update.zoom.floatValue();
			}
		}
		Log.i(TAG, "camera target=" + cameraTarget + " zoom=" + cameraZoom + " bounds="
				+ cameraBounds);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
