/*
 * UI-thread task that passes a stored title and message to the activity's showAdOrUrl.
 */
package com.garmelio;

class MessageTask implements Runnable {
	final GameView game;
	final String title;
	final String message;
	MessageTask(GameView g, String t, String m)
	{
		this.game = g;
		this.title = t;
		this.message = m;
	}
	@Override
	public void run() {
		
		game.activity.showAdOrUrl(title, message);
		
	}
}
