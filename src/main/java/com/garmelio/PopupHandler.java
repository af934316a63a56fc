/*
 * Handles PausePopup button messages: cpop_no or cpop_root marks keyInput entry 5 pressed with
 * code 1001, and cpop_yes does the same with code 1000. Each then dismisses the shared popup
 * instance, and other ids do nothing.
 */
package com.garmelio;

import android.os.Handler;
import android.os.Message;

class PopupHandler  extends Handler {
	
	final PopupTask owner;
	PopupHandler(PopupTask p)
	{
		this.owner = p;
	}
	@Override
	public void handleMessage( Message msg )
	{
		super.handleMessage( msg   );
		switch( msg.what)
		{
		case R.id.cpop_no:
		case R.id.cpop_root:
			owner.activity.gameView.keyInput.entries[5].pressed = true;
			owner.activity.gameView.keyInput.entries[5].code = 1001;	
			app.engine.PausePopup.instance.dismiss();
			break;
		case R.id.cpop_yes:
			owner.activity.gameView.keyInput.entries[5].pressed = true;
			owner.activity.gameView.keyInput.entries[5].code = 1000;	 
			app.engine.PausePopup.instance.dismiss();
			break;
		}
	}
}
