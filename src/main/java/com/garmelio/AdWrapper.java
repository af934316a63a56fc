package com.garmelio;

import com.google.android.gms.ads.b;

/**
 * The banner's listener: a banner that failed to load is asked for again.
 */
class AdWrapper extends b {
	final MainGame game;

	AdWrapper(MainGame paramMainGame) {
		super();
		game = paramMainGame;
	}

	@Override
	public void a(int paramInt) {
		super.a(paramInt);
		game.runOnUiThread(new LoadAdTask(this));
	}
}
