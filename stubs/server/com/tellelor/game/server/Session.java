// Game-server stand-in: one WebSocket connection and what it is logged in as.
package com.tellelor.game.server;

import com.tellelor.game.network.OutboundMessage;
import org.java_websocket.WebSocket;

public class Session {
	public final StandInServer server;
	public final WebSocket conn;
	public Account account;
	public String locale;
	/** The code of the zone the player is in, or null; set by the zone and table handlers. */
	public String zone;

	public Session(StandInServer server, WebSocket conn) {
		this.server = server;
		this.conn = conn;
	}

	/** Sends a reply or a push. */
	public void send(OutboundMessage m) {
		try {
			if (conn.isOpen()) conn.send(m.toByteArray(server.translator));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
