// Stand-in for Google Play services' tag manager Container: it is not the real library. It
// carries no tags or values.
package com.google.android.gms.tagmanager;

public class Container {

	private final String containerId;

	Container(String containerId) {
		this.containerId = containerId;
	}

	@Override
	public String toString() {
		return "Container " + containerId;
	}
}
