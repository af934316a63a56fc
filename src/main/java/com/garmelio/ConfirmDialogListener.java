package com.garmelio;

import android.content.DialogInterface;

/**
 * Opens the view's assetName as a URL, then closes the dialog.
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final MainGame activity;
	ConfirmDialogListener(MainGame a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
			// Uses assetName at click time, so it must already be set.
			activity.openMarket( activity.gameView.assetName);
			dialog.dismiss();
	  }
}
