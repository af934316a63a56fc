/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): an event dispatcher.
 */
package com.google.android.gms.internal.ads;

public class DD {
}
