package com.garmelio;

import com.google.android.gms.ads.b;

/**
 * The banner's listener: a banner that failed to load is asked for again.
 */
class AdWrapper extends b {
	final MainGame game;

	AdWrapper(MainGame game) {
		super();
		this.game = game;
	}

	@Override
	public void a(int errorCode) {
		// The base callback runs first, then a new load is queued on the UI thread.
		super.a(errorCode);
		game.runOnUiThread(new LoadAdTask(this));
	}
}
