package com.tellelor.game.network;

/**
 * Processes a successful reply only; a failure is left to the socket's alert.
 */
public abstract class ResponseProcessor implements ResponseHandler {
	@Override
	public boolean handle(InboundMessage msg, boolean success, String errorText) throws Exception {
		if (success) {
			process(msg);
		}
		return success;
	}

	public abstract void process(InboundMessage msg) throws Exception;
}
