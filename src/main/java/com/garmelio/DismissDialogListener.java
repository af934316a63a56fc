/*
 * Dialog button listener whose click only dismisses the dialog, leaving game state and the
 * activity untouched.
 */
package com.garmelio;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final MainGame activity;
	DismissDialogListener(MainGame a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	  }
}
