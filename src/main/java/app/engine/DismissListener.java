package app.engine;

/**
 * Told when an overlay with the given listener id is closed.
 */
public abstract class DismissListener {
	/**
	 * Receives the listener id of the overlay that was closed.
	 */
	public abstract void onDismiss(int listenerId);
}
