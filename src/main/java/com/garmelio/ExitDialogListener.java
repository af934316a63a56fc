/*
 * On click, marks keyInput entry 5 pressed with code 11002, dismisses the dialog, stops the shared
 * render thread if one exists, and finishes the activity.
 */
package com.garmelio;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainGame activity;
	ExitDialogListener(MainGame a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			activity.gameView.keyInput.entries[5].pressed = true;
			activity.gameView.keyInput.entries[5].code = 11002;				 
			dialog.dismiss(); 
			if( GameView.renderThread != null ){
				GameView.renderThread.stopRunning( 0,0,0,0);
			}
			activity.finish();
	  }
	
}
