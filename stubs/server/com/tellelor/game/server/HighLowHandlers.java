// Game-server stand-in: the high-low bet (HL_BET.*); so far the round clock the lobby's countdown reads.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

public class HighLowHandlers implements Handler {
	/** Seconds a round lasts; rounds follow each other from the server's start. */
	static final int ROUND = 60;
	private final long start = System.currentTimeMillis();

	HighLowHandlers(StandInServer srv) {
		srv.on(this, "HL_BET.GET_REMAIN_DURATION");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		r.writeByte((byte) (ROUND - (System.currentTimeMillis() - start) / 1000 % ROUND));
		return r;
	}
}
