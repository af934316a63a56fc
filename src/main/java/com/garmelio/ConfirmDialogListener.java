package com.garmelio;

import android.content.DialogInterface;

/**
 * Opens the view's dialogUrl as a URL, then closes the dialog.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final MainGame activity;
	ConfirmDialogListener(MainGame a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			// Uses dialogUrl at click time, so it must already be set.
			activity.openMarket( activity.gameView.dialogUrl);
			dialog.dismiss();
	  }
}
