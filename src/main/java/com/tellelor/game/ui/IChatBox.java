package com.tellelor.game.ui;

/**
 * The chat panel of a place (ChatBox, or TableChatBox at a game table).
 */
public interface IChatBox {
	void show();

	void hide();

	void addLine(long playerId, String playerName, String content, boolean addToTop, boolean scroll) throws Exception;

	void closeChannel();
}
