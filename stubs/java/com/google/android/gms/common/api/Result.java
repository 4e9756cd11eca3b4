// Stand-in for Google Play services' Result: it is not the real library. Anything a
// PendingResult delivers carries a Status.
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
