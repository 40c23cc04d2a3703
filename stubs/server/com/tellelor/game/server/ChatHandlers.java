// Game-server stand-in: chat — subscriptions, history (CHAT.LOAD, newest first), lines delivered as CHAT.MSG/BROADCAST to the room's subscribers; and the cheat channel: "cheat#<vh:// uri>" pushes NAVIGATE, "cheat#<CODE> <args>" the push (SessionHandlers).
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatHandlers implements Handler {
	/** The lines said in each room, oldest first: player id, full name, text. */
	public final Map<String, List<Object[]>> lines = new HashMap<String, List<Object[]>>();
	/** The channels each connection listens to. */
	private final Map<Session, Set<Byte>> subscribed = new HashMap<Session, Set<Byte>>();

	ChatHandlers(StandInServer srv) {
		srv.on(this, "CHAT.SEND", "BROADCAST", "CHAT.SUBS", "CHAT.UNSUBS", "CHAT.LOAD");
		srv.sessionEnds.add(new StandInServer.SessionEnd() {
			@Override
			public void ended(Session s) {
				subscribed.remove(s);
			}
		});
	}

	/** Channels from 100 up are one room for everyone; a lower channel is a room of the table, or else the zone, the player is in. */
	static String room(Session s, byte channel) {
		Table t = s.server.tables.at.get(s);
		return channel >= 100 ? String.valueOf(channel) : channel + "@" + (t == null ? s.zone : t.zone.id + "." + t.room.id + "." + t.id);
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		String code = in.getCommandCode();
		if (code.equals("CHAT.SEND") || code.equals("BROADCAST")) {
			String text = in.readString();
			byte channel = in.readByte();
			if (text.startsWith("cheat#")) cheat(s, text.substring(6).trim());
			else say(s.account, room(s, channel), text, code.equals("BROADCAST"));
			return null;
		}
		byte channel = in.readByte();
		Set<Byte> mine = subscribed.get(s);
		if (mine == null) subscribed.put(s, mine = new HashSet<Byte>());
		if (code.equals("CHAT.SUBS")) mine.add(channel);
		if (code.equals("CHAT.UNSUBS")) mine.remove(channel);
		OutboundMessage r = StandInServer.reply(in);
		if (code.equals("CHAT.LOAD")) {
			List<Object[]> said = lines.get(room(s, channel));
			int shown = in.readByte(), limit = in.readByte();
			int n = said == null ? 0 : Math.max(0, Math.min(limit, said.size() - shown));
			r.writeByte((byte) n);
			for (int i = 0; i < n; i++) {
				Object[] line = said.get(said.size() - 1 - shown - i);
				r.writeLong((Long) line[0]);
				r.writeString((String) line[1]);
				r.writeString((String) line[2]);
			}
		}
		return r;
	}

	/** Keeps the line in the room's history and pushes it to everyone listening there, the speaker included. */
	public void say(Account a, String room, String text, boolean broadcast) throws Exception {
		List<Object[]> said = lines.get(room);
		if (said == null) lines.put(room, said = new ArrayList<Object[]>());
		said.add(new Object[]{a.id, a.fullName, text});
		for (Map.Entry<Session, Set<Byte>> e : subscribed.entrySet()) {
			for (byte channel : e.getValue()) {
				if (!room(e.getKey(), channel).equals(room)) continue;
				OutboundMessage m = new OutboundMessage(broadcast ? "BROADCAST" : "CHAT.MSG");
				if (!broadcast) m.writeByte(channel);
				m.writeString(a.fullName);
				m.writeString(text);
				m.writeAscii(a.nick);
				m.writeByte((byte) (a.male ? 1 : 0));
				m.writeLong(a.id);
				e.getKey().send(m);
			}
		}
	}

	/** Carries out a line the client sent as "cheat#" + order. */
	void cheat(Session s, String order) throws Exception {
		if (order.startsWith("vh://")) {
			OutboundMessage m = new OutboundMessage("NAVIGATE");
			m.writeAscii(order);
			s.send(m);
		} else {
			SessionHandlers.cheat(s, order);
		}
	}
}
