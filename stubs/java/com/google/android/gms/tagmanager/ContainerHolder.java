// Stand-in for Google Play services' ContainerHolder: it is not the real library. It holds a
// container and the status of loading it.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

	private final Container container;
	private final Status status;

	ContainerHolder(Container container, Status status) {
		this.container = container;
		this.status = status;
	}

	public Container getContainer() {
		return container;
	}

	public Status getStatus() {
		return status;
	}
}
