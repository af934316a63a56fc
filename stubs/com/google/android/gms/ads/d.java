/*
 * Stand-in for the Google Mobile Ads SDK (not served here): an ad request and its builder.
 */
package com.google.android.gms.ads;

public final class d {
	d() {
	}

	public static final class a {
		/** Builds the request. */
		public d a() {
			return new d();
		}
	}
}
