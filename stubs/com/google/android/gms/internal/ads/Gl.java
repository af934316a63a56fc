/*
 * Stand-in for the Google Mobile Ads SDK's internals (not served here): an ad host whose listener
 * r is told when its ad closes.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.b;

public class Gl {
	public b r;
}
