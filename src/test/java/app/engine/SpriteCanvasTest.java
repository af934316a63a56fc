/*
 * Draws into a SpriteCanvas buffer and compares pixels: a digit frame and a looping mascot
 * animation must match the corresponding pixel of their sheet bitmaps, and three text methods must
 * start their ink near the top of their own strip.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;

import com.garmelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteCanvasTest {
	@Test
	public void aSpriteFileLoadsAndItsFramesDrawAndAnimate() {
		Context context = RuntimeEnvironment.getApplication();
		SpriteCanvas graphics = new SpriteCanvas(new Canvas(), 0, 0, 100, 100);
		graphics.setContext(context);
		ModelFactory.Sprite digits = graphics.createSprite();
		// Each sprite takes its model from a raw resource and its image from the drawable of the
		// same name.
		digits.model = graphics.loadSprite(R.raw.garmelio_num0, graphics.createSlotPool());
		digits.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_num0, null);
		graphics.drawAnimFrame(digits, 0, 3, 50, 10);
		// Frame 3 comes from the fourth 32-pixel-wide cell, so that cell's centre column, 3 * 32 +
		// 16 = 112, must land at x 50.
		assertEquals(digits.bitmap.bitmap.getPixel(3 * 32 + 16, 20), graphics.buffer.getPixel(50, 20));

		ModelFactory.Sprite mascot = graphics.createSprite();
		mascot.model = graphics.loadSprite(R.raw.garmelio_mcsprite, graphics.createSlotPool());
		mascot.bitmap = graphics.loadBitmapResource(R.drawable.garmelio_mcsprite, null);
		SpriteCanvas.setAnimFrame(mascot, 1, -1);
		// Each frame is checked between two advanceAnim calls, so the expected frame steps once
		// per two calls, and frame % 15 expects the sixteenth to wrap back to the first 48-pixel
		// cell.
		mascot.scaleAll(2);
		for (int frame = 0; frame < 16; frame++) {
			graphics.advanceAnim(mascot, 50, 50);
			assertEquals(mascot.bitmap.bitmap.getPixel(frame % 15 * 48 + 24, 24), graphics.buffer.getPixel(50, 50));
			graphics.advanceAnim(mascot, 50, 50);
		}
	}

	@Test
	public void wrappedAndTypedTextStartsAtTheGivenTop() {
		SpriteCanvas graphics = new SpriteCanvas(new Canvas(), 0, 0, 300, 100);
		graphics.drawWrappedText("H", 0, 0, 100, 0xFFFFFFFF, 40);
		graphics.drawWrappedTextOffset("H", 100, 0, 100, 100, 0xFFFFFFFF, 40);
		graphics.drawTypewriterText("H", 200, 0, 100, 100, 0xFFFFFFFF, 40, 1, 1);
		for (int left = 0; left < 300; left += 100) {
			assertTrue(topRow(graphics, left) < 20);
		}
	}

	/**
	 * Returns the first row holding any non-zero pixel in the 100-wide strip from left, or 100
	 * when the strip is blank, which fails the caller's below-20 check.
	 */
	static int topRow(SpriteCanvas graphics, int left) {
		for (int y = 0; y < 100; y++) {
			for (int x = left; x < left + 100; x++) {
				if (graphics.buffer.getPixel(x, y) != 0) {
					return y;
				}
			}
		}
		return 100;
	}
}
