/*
 * Calls interstitialAd.c() when interstitialAd exists and its b() returns true, then logs the ad
 * with that check evaluated again after the call.
 */
package com.garmelio;

import android.util.Log;

class AdStatusTask implements Runnable {
	final MainGame activity;
	AdStatusTask(MainGame g)
	{
		this.activity = g;
	}
	@Override
	public void run() {
		if( activity.interstitialAd !=null && activity.interstitialAd.b() )  
			activity.interstitialAd.c();
		Log.d( MainGame.logTag, activity.interstitialAd+"/" + (activity.interstitialAd !=null && activity.interstitialAd.b()));
	}
}
