/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): work run on an executor
 * with an event dispatcher.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public class GI {
	final Executor executor;
	final DD dispatcher;

	public GI(Executor executor, DD dispatcher) {
		this.executor = executor;
		this.dispatcher = dispatcher;
	}
}
