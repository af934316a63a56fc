/*
 * Clicking sets keyInput entry 5 to pressed with code 11002, closes the dialog, stops the static
 * render thread when present, and ends the activity.
 */
package com.garmelio;

import android.content.DialogInterface;

class QuitDialogListener implements DialogInterface.OnClickListener {
	final MainGame activity;
	QuitDialogListener(MainGame a)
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
