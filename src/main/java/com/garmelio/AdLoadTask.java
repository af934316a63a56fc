/*
 * Calls interstitialAd.a with the result of adRequestBuilder.a(), but only while
 * interstitialAd.b() returns false.
 */
package com.garmelio;

class AdLoadTask implements Runnable {
	final MainGame activity;
	AdLoadTask(MainGame g)
	{
		this.activity = g;
	}
	@Override
	public void run() {
		
		if( !activity.interstitialAd.b() )
		{
			activity.interstitialAd.a( activity.adRequestBuilder.a()  );
		}
	}
}
