package app.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Keeps every bitmap a scene loads or creates under its name, so the scene can drop them all at
 * once with clear().
 */
public class BitmapListener {
	public class Result {
		public String name;
		public BitmapHolder bitmap;

		public Result(String name, BitmapHolder bitmap) {
			this.name = name;
			this.bitmap = bitmap;
		}
	}

	public ArrayList<Result> results = new ArrayList<Result>();

	/**
	 * Adds a new entry even when the name is already held, so clear() recycles both bitmaps.
	 */
	public void onBitmap(Bitmap bitmap, String name) {
		results.add(new Result(name, new BitmapHolder(bitmap)));
	}

	/**
	 * Recycles the bitmaps, so holders handed out before must not be drawn afterwards.
	 */
	public void clear() {
		// Every held bitmap is recycled before the list is emptied; clearing the list alone would
		// leave them all allocated.
		for (int i = 0; i < results.size(); i++) {
			results.get(i).bitmap.bitmap.recycle();
		}
		results.clear();
	}
}
