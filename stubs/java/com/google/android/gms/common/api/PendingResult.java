// Stand-in for Google Play services' PendingResult: it is not the real library. The stand-ins
// that return one deliver their result through setResultCallback.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R extends Result> {

	/** Delivers the result to callback, waiting at most time units for it. */
	void setResultCallback(ResultCallback<R> callback, long time, TimeUnit units);
}
