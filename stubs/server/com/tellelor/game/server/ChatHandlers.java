// Game-server stand-in: chat lines (CHAT.SEND, BROADCAST); so far the cheat channel: "cheat#<vh:// uri>" pushes NAVIGATE.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

public class ChatHandlers implements Handler {
	ChatHandlers(StandInServer srv) {
		srv.on(this, "CHAT.SEND", "BROADCAST");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		String text = in.readString();
		if (text.startsWith("cheat#")) cheat(s, text.substring(6).trim());
		return null;
	}

	/** Carries out a line the client sent as "cheat#" + order. */
	void cheat(Session s, String order) throws Exception {
		if (order.startsWith("vh://")) {
			OutboundMessage m = new OutboundMessage("NAVIGATE");
			m.writeAscii(order);
			s.send(m);
		}
	}
}
