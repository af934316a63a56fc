/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): an ad request.
 */
package com.google.android.gms.internal.ads;

public class cka {
}
