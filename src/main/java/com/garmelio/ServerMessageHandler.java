package com.garmelio;

import java.util.ArrayList;

import app.engine.KeyValueMessage;
import app.engine.StatusCallback;

/**
 * Fills the saved timed list from the server's RRG answer and lets LOGO_RANKNET draw the table;
 * an error or a lost connection is seen by LOGO_RANKNET through game.netClient.connected.
 */
class ServerMessageHandler implements StatusCallback {
	final LogoScene owner;

	ServerMessageHandler(LogoScene scene) {
		owner = scene;
	}

	@Override
	public void onStatus(int status) {
		// 0 and -1 are left to LOGO_RANKNET through netClient.connected.
		if (status != 1) {
			return;
		}
		ArrayList<KeyValueMessage> messages = owner.game.netClient.receivedMessages;
		// Drains the whole queue, so messages other than RRG are dropped here.
		while (messages.size() > 0) {
			KeyValueMessage message = messages.remove(0);
			if ("RRG".equals(message.getCmd())) {
				Ranking saveData = owner.game.saveData;
				// The timed list is emptied before the new rows are added.
				saveData.resetList(true);
				int count = message.removeInt("MAX");
				// MAX rows follow, each an SC, NM and NT in that order
				for (int i = 0; i < count; i++) {
					saveData.addScore(true, message.removeInt("SC"), 1f, message.remove("NM"), message.remove("NT"));
				}
				// Clearing firstFrame lets LOGO_RANKNET draw the new table.
				owner.firstFrame = false;
			}
		}
	}
}
