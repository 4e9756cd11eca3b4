// Stand-in for Google Play services' tag manager DataLayer: it is not the real library. Each
// pushed event is written to the log under the tag "DataLayer" and nothing else is kept.
package com.google.android.gms.tagmanager;

import java.util.LinkedHashMap;
import java.util.Map;

import android.util.Log;

public class DataLayer {

	DataLayer() {
	}

	/** Logs "pushEvent <event> <update>", e.g. "pushEvent openScreen {screenName=FAQ, userID=3}". */
	public void pushEvent(String event, Map<String, Object> update) {
		Log.i("DataLayer", "pushEvent " + event + " " + update);
	}

	/** A map of the given key, value, key, value... pairs, in that order. Keys must be strings. */
	public static Map<String, Object> mapOf(Object... keysAndValues) {
		if (keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("mapOf needs an even number of arguments");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (!(keysAndValues[i] instanceof String)) {
				throw new IllegalArgumentException("key is not a String: " + keysAndValues[i]);
			}
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
