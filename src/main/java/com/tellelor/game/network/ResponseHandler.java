package com.tellelor.game.network;

/**
 * Handles the reply to a request. On failure errorText is the server's text; returning false lets
 * the socket alert it.
 */
public interface ResponseHandler {
	boolean handle(InboundMessage msg, boolean success, String errorText) throws Exception;
}
