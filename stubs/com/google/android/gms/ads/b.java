/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the ad listener. Its callbacks do
 * nothing unless a subclass overrides them.
 */
package com.google.android.gms.ads;

public abstract class b {
	/** The ad was closed. */
	public void a() {
	}

	/** The ad failed to load with the given error code. */
	public void a(int errorCode) {
	}
}
