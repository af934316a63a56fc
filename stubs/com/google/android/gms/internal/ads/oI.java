/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): request metadata.
 */
package com.google.android.gms.internal.ads;

public class oI {
}
