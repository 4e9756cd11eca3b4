/*
 * A Robolectric runner that keeps the default sandbox for each test method but changes which
 * classes the sandbox's class loader takes over.
 */
package com.almenex.tickethoy.app.TH;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every Robolectric test and the start example: org.apache.http comes from httpclient 4.5,
 * not from the few copies inside android-all.
 */
public class THTestRunner extends RobolectricTestRunner {

	public THTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes whose names start with this prefix are left to the parent class loader, so the
		// sandbox neither loads nor instruments them. The trailing dot limits the match to this
		// package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
