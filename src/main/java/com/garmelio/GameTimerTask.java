package com.garmelio;

/**
 * Background loop that toggles the banner ad on a timer.
 */
class GameTimerTask implements Runnable {
	final MainGame activity;
	GameTimerTask(MainGame p)
	{ 
		this.activity = p;
	}
	@Override
	public void run() {
		
		while(true)
		{
			try{
				
				// Ticks once per second and stops only on interrupt.
				Thread.sleep(1000);
				if( activity.adView != null && activity.isRunning ) {
					// bannerTime counts milliseconds; it resets after each toggle, so
					// bannerHiddenTime limits the hidden time and bannerShownTime the shown time.
					activity.bannerTime += 1000;
					if(activity.bannerLayout.indexOfChild(activity.adView) == -1 && activity.bannerTime > activity.bannerHiddenTime ){
						activity.showAd();
						activity.bannerTime = 0;
					}
					else if(activity.bannerLayout.indexOfChild(activity.adView) != -1 && activity.bannerTime > activity.bannerShownTime){
						activity.hideAd();
						activity.bannerTime = 0;
					}
				}   
			}
			catch (InterruptedException e) {
				break;
			}  
		}
		
		
	}
}
