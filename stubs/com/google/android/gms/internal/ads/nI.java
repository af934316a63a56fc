/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): a load callback for ads of
 * type T.
 */
package com.google.android.gms.internal.ads;

public interface nI<T> {
}
