/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): a factory.
 */
package com.google.android.gms.internal.ads;

public interface Cba {
	Object get();
}
