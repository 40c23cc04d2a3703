// Game-server stand-in: the commands of one area, registered by name in StandInServer.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

public interface Handler {
	/** The reply to send (made by StandInServer.reply, so it starts with status 0), or null for none. */
	OutboundMessage handle(Session s, InboundMessage in) throws Exception;

	/** A refused request: the reply carries the status and the text, which the client alerts when not empty. */
	class Refusal extends Exception {
		public final byte status;

		public Refusal(int status, String text) {
			super(text);
			this.status = (byte) status;
		}
	}
}
