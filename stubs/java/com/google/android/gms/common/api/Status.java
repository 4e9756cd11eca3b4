// Stand-in for Google Play services' Status: it is not the real library. A status code of 0 or
// below means success.
package com.google.android.gms.common.api;

public final class Status implements Result {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	public Status getStatus() {
		return this;
	}
}
