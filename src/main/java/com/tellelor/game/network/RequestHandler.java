package com.tellelor.game.network;

/**
 * Handles a message the server pushes, registered by its command code.
 */
public interface RequestHandler {
	void handle(String commandCode, InboundMessage msg) throws Exception;
}
