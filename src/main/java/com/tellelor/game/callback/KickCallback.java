package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;

/** The table owner sends a player away from the table. KICK: long playerId; no reply fields. */
public class KickCallback implements Callback {
	private final long playerId;

	public KickCallback(long playerId) {
		this.playerId = playerId;
	}

	@Override
	public void call() throws Exception {
		OutboundMessage request = new OutboundMessage("KICK");
		request.writeLong(playerId);
		GU.send(request, new DefaultResponseHandler(), true, true);
	}
}
