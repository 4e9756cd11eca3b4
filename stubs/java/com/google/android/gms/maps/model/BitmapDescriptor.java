// Stand-in for Google Play services' BitmapDescriptor: it is not the real library. It only
// remembers which drawable resource was named.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor resource " + resourceId;
	}
}
