package app.engine;

/**
 * Told of a connection's status: 1 a message was received, 0 a send was attempted, -1 the
 * connection closed.
 */
public interface StatusCallback {
	/**
	 * ServerMessageHandler acts only on 1 and ignores 0 and -1.
	 */
	public void onStatus(int status);
}
