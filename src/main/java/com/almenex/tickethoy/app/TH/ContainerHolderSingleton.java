/*
 * Holds one process-wide ContainerHolder in a static field; readers get null until something calls
 * the setter.
 */
package com.almenex.tickethoy.app.TH;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the tag-manager container holder loaded at startup.
 */
public class ContainerHolderSingleton {

	private static ContainerHolder containerHolder;

	private ContainerHolderSingleton() {
	}

	public static ContainerHolder getContainerHolder() {
		return containerHolder;
	}

	public static void setContainerHolder(ContainerHolder c) {
		containerHolder = c;
	}
}
