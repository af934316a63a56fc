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
					// pendingCount counts milliseconds; it resets after each toggle, so adIndex
					// limits the hidden time and adCount the shown time.
					activity.pendingCount += 1000;
					if(activity.rootLayout2.indexOfChild(activity.adView) == -1 && activity.pendingCount > activity.adIndex ){
						activity.showAdIfHidden();
						activity.pendingCount = 0;
					}
					else if(activity.rootLayout2.indexOfChild(activity.adView) != -1 && activity.pendingCount > activity.adCount){
						activity.hideAdIfShown();
						activity.pendingCount = 0;
					}
				}   
			}
			catch (InterruptedException e) {
				break;
			}  
		}
		
		
	}
}
