/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the full-screen ad. There is no ad
 * network behind it: a load marks it loaded and showing it uses the load up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	boolean loaded;

	public InterstitialAd(Context context) {
	}

	/** Loads an ad for the request. */
	public void a(d request) {
		// Set at once, nothing fetched.
		loaded = true;
	}

	/** Whether an ad is loaded. */
	public boolean b() {
		return loaded;
	}

	/** Shows the loaded ad. */
	public void c() {
		loaded = false;
	}
}
