/*
 * Stand-in for the Google Mobile Ads SDK (not served here): starting the SDK keeps the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static String appId;

	public static void initialize(Context context, String id) {
		// Only stores the id.
		appId = id;
	}
}
