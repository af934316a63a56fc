/*
 * Gets the shared PausePopup with four drawables and a new PopupHandler bound to this task, then
 * shows it in the activity's gameLayout.
 */
package com.garmelio;

import app.engine.BaseActivity;
import app.engine.PausePopup;

class PopupTask implements Runnable {
	final MainGame activity;
	PopupTask(MainGame g)
	{
		this.activity = g;
	}
	
	@Override
	public void run() {			
		  PopupHandler handler = new PopupHandler(this);
		  PausePopup	popup = PausePopup.getInstance(BaseActivity.appContext,
					R.drawable.garmelio_ui_popup_big, 
					R.drawable.garmelio_ui_ext_pop,					
					R.drawable.garmelio_pop_yes, 
					R.drawable.garmelio_pop_no, 
					handler );
		  popup.show( activity.gameLayout );
		 }
}
