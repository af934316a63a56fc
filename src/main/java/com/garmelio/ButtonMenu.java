package com.garmelio;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.engine.BitmapHolder;
import app.engine.KeyInput;
import app.engine.Sprite;
import app.engine.SpriteCanvas;

/**
 * The scene's buttons by id. A press shows the pressed image through the scene's handleTouch, and
 * the release hands the button to the scene's onInput and shows the normal image again.
 */
public class ButtonMenu {
	/**
	 * Ids index this array directly, so ids must be 0 to 49.
	 */
	public Sprite[] buttons = new Sprite[50];
	/**
	 * Set while a press is being handled; the scene clears it.
	 */
	public boolean busy = false;
	public BaseScene scene;

	public ButtonMenu() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Sprite();
		}
	}

	public void add(int id, int x, int y, int w, int h, int align, BitmapHolder normal) {
		add(id, x, y, w, h, align, normal, normal);
	}

	/**
	 * w and h are added to the size of the normal image.
	 */
	public void add(int id, int x, int y, int w, int h, int align, BitmapHolder normal, BitmapHolder pressed) {
		// Bounds come from the normal image size plus w and h; the pressed image never changes
		// them.
		buttons[id].layout(id, x, y, normal.width + w, normal.height + h, align, normal);
		buttons[id].pressedImage = pressed;
	}

	/**
	 * A button showing text of the given size and colour on a bgColor box.
	 */
	public void addText(GameView game, int id, String text, int size, int color, int bgColor, int x, int y, int align) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		// Padding is a quarter of the text size on every side: size 40 gives 10 px, so text 50 px
		// wide becomes a 70 px wide box.
		int pad = size / 4;
		int textWidth = (int) paint.measureText(text);
		BitmapHolder image = game.backCanvas.createNamedBitmap(textWidth + pad * 2,
				(int) (paint.descent() - paint.ascent()) + pad * 2, text, game.bitmapListener);
		Canvas canvas = new Canvas(image.bitmap);
		canvas.drawColor(bgColor);
		paint.setColor(color);
		// ascent is negative, so pad minus ascent puts the baseline low enough that the text's top
		// sits pad pixels down.
		canvas.drawText(text, pad, pad - paint.ascent(), paint);
		add(id, x, y, 0, 0, align, image);
	}

	public void draw(SpriteCanvas graphics, int id) {
		Sprite button = buttons[id];
		if (!button.active) {
			return;
		}
		KeyInput.KeyEntry[] entries = scene.game.keyInput.entries;
		// Runs before the release check, so a press seen this frame already shows the pressed
		// image.
		scene.handleTouch(button);
		// a pressed button acts when the finger is lifted
		if (button.frame != 0 && entries[2].pressed) {
			button.frame = 0;
			button.currentImage = button.normalImage;
			scene.onInput(button);
		}
		graphics.drawBitmapAnchored(button.currentImage, button.left, button.top, 0);
	}

	public void clear() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].active = false;
			// Images are dropped so bitmaps recycled by the scene are not drawn; every id needs
			// add() again before use.
			buttons[i].normalImage = buttons[i].pressedImage = buttons[i].currentImage = null;
		}
		busy = false;
	}
}
