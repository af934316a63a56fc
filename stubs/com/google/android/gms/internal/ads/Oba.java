/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): a provider of T.
 */
package com.google.android.gms.internal.ads;

public interface Oba<T> {
	T get();
}
