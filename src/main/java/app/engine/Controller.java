package app.engine;

/**
 * Input state kept beside the back canvas; scenes drop queued touches while it is blocked.
 */
public class Controller {
	SpriteCanvas canvas;
	int color;
	boolean blocked = false;

	public Controller(SpriteCanvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Drops only the canvas reference; color and blocked keep their values.
	 */
	public void release() {
		canvas = null;
	}
}
