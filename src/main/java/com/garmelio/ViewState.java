/*
 * Binds a GameView to new GameData, counters and an empty label.
 */
package com.garmelio;

public class ViewState {
	int score;
	int level;
	int mode=0;
	GameView view;
	GameData data;
	String label;
		
	ViewState(GameView v) {
		view = v;
		data = new GameData();
		label= "";
	}
}
