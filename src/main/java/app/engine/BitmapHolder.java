package app.engine;

import android.graphics.Bitmap;

/**
 * A bitmap and the part of it that is drawn: width by height pixels from srcX, srcY. A sprite laid
 * out on it grows its bounds by extraWidth and extraHeight.
 */
public class BitmapHolder {
	public Bitmap bitmap;
	public int width;
	public int height;
	public int srcX;
	public int srcY;
	public int extraWidth;
	public int extraHeight;

	public BitmapHolder() {
	}

	/**
	 * Shows the whole bitmap from its top-left corner; srcX, srcY and the extras stay 0.
	 */
	public BitmapHolder(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
}
