package com.tellelor.game.network;

/**
 * Ignores the reply; a failure is left to the socket's alert.
 */
public class DefaultResponseHandler implements ResponseHandler {
	@Override
	public boolean handle(InboundMessage msg, boolean success, String errorText) {
		return false;
	}
}
