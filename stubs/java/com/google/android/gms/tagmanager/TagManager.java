// Stand-in for Google Play services' TagManager: it is not the real library. It loads no
// container from the network or from resources; loading always succeeds at once.
package com.google.android.gms.tagmanager;

import java.util.concurrent.TimeUnit;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class TagManager {

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();

	private TagManager() {
	}

	/** The one TagManager of this process. */
	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	/**
	 * The returned result hands a successful ContainerHolder to its callback straight away, on
	 * the calling thread, whatever the timeout.
	 */
	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
			int defaultContainerResourceId) {
		final ContainerHolder holder = new ContainerHolder(new Container(containerId),
				new Status(0));
		return new PendingResult<ContainerHolder>() {
			public void setResultCallback(ResultCallback<ContainerHolder> callback, long time,
					TimeUnit units) {
				callback.onResult(holder);
			}
		};
	}
}
