/*
 * Draws the title and info backgrounds, loaded through the shared bitmapListener, every frame
 * until key input entry 0 is pressed, then asks the render thread for the logo scene and returns
 * false from update. release drops both images and recycles every bitmap the listener holds.
 */
package com.garmelio;

import android.os.Handler;

import app.engine.BitmapHolder;
import app.engine.Sprite;

/**
 * The info page shown before the logo; a touch goes on to the logo scene.
 */
public class StartScene extends BaseScene {
	BitmapHolder titleBgImage;
	BitmapHolder infoBgImage;

	public StartScene(GameView gameView, Handler handler) {
		init(gameView, handler);
		titleBgImage = graphics.loadBitmapResource(R.drawable.garmelio_titlebg, game.bitmapListener);
		infoBgImage = graphics.loadBitmapResource(R.drawable.garmelio_infobg, game.bitmapListener);
	}

	@Override
	public boolean update() {
		graphics.drawBitmapAnchored(titleBgImage, GameView.centerX, 0, 1);
		graphics.drawBitmapAnchored(infoBgImage, GameView.centerX, GameView.centerY, 5);
		// Only entry 0 is checked, so other input leaves the page up.
		if (game.keyInput.entries[0].pressed) {
			GameView.renderThread.startScene(RenderThread.SceneEvent.EVT_LOGO);
			return false;
		}
		return true;
	}

	@Override
	public void release() {
		titleBgImage = null;
		infoBgImage = null;
		game.bitmapListener.clear();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onInput(Sprite selectedSprite) {
	}
}
