package com.garmelio;

class DialogTask implements Runnable {
	final GameView game;
	final int id;
	DialogTask(GameView g, int id)
	{
		this.game = g;
		this.id = id;
	}
	@Override
	public void run() {
		// Removes the cached dialog first so showDialog rebuilds it with the current dialogTitle and
		// dialogMessage.
		game.activity.removeDialog(id);
		game.activity.showDialog(id);
	}
}
