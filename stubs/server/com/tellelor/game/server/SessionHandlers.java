// Game-server stand-in: the pushes with no trigger of their own, sent when the chat's cheat channel asks, and the client's local-storage answers.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionHandlers implements Handler {
	/** What each client last answered to GET_LOCAL_STORAGE, by player id. */
	public final Map<Long, String> localStorage = new HashMap<Long, String>();

	SessionHandlers(StandInServer srv) {
		srv.on(this, "GET_LOCAL_STORAGE");
	}

	/** GET_LOCAL_STORAGE comes back as a reply: status 0 and the stored value (null when unset). */
	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		in.readByte();
		localStorage.put(s.account == null ? 0 : s.account.id, in.readAscii());
		return null;
	}

	/**
	 * "cheat#CODE args": the push CODE to the sender (BROADCAST: from the sender to everyone), its fields from the
	 * space-separated args, the last one taking the rest of the line: ALERT type text; RIBBON_MESSAGE text; BROADCAST
	 * text; RELOAD; SHOW_LUCKY_WHEEL; ENTER_PLACE level path (the player is then in that zone); CONFIRM_NAVIGATE uri
	 * question; GET_LOCAL_STORAGE pref key; PUT_LOCAL_STORAGE pref key value; ANIMATE_CHIP_EXPLOSION [amount];
	 * HEADLINE.CREATE url text; PM.CREATE login text (mail to the sender from that account, SocialHandlers.sendMail).
	 * Returns false for any other code, an unknown account or args that do not fit.
	 */
	static boolean cheat(Session s, String order) throws Exception {
		try {
			if (order.startsWith("PM.CREATE ")) {
				String[] a = order.split(" ", 3);
				Account from = s.server.findAccount(a[1]);
				if (from == null) return false;
				((SocialHandlers) s.server.handlers.get("PM.LIST")).sendMail(from, s.account, a[2]);
				return true;
			}
			OutboundMessage m = push(s, order);
			for (Session to : order.startsWith("BROADCAST") ? s.server.sessions : Collections.singletonList(s)) to.send(m);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static OutboundMessage push(Session s, String order) throws Exception {
		String[] w = order.split(" ", 2);
		String code = w[0], args = w.length > 1 ? w[1] : "";
		OutboundMessage m = new OutboundMessage(code);
		String[] a;
		switch (code) {
		case "ALERT":
			a = args.split(" ", 2);
			m.writeString(a[1]);
			m.writeByte(Byte.parseByte(a[0]));
			break;
		case "RIBBON_MESSAGE":
			m.writeString(args);
			break;
		case "BROADCAST":
			m.writeString(s.account.fullName);
			m.writeString(args);
			m.writeAscii(s.account.nick);
			m.writeByte((byte) (s.account.male ? 1 : 0));
			m.writeLong(s.account.id);
			break;
		case "RELOAD":
		case "SHOW_LUCKY_WHEEL":
			break;
		case "ENTER_PLACE":
			a = args.split(" ", 2);
			m.writeAscii(a[0]);
			m.writeAscii(a[1]);
			s.zone = a[1].split("\\.")[0];
			break;
		case "CONFIRM_NAVIGATE":
		case "HEADLINE.CREATE":
			a = args.split(" ", 2);
			if (code.equals("HEADLINE.CREATE")) m.writeString(a[1]);
			m.writeAscii(a[0]);
			if (code.equals("CONFIRM_NAVIGATE")) m.writeString(a[1]);
			break;
		case "GET_LOCAL_STORAGE":
		case "PUT_LOCAL_STORAGE":
			for (String f : args.split(" ", code.startsWith("GET") ? 2 : 3)) m.writeAscii(f);
			break;
		case "ANIMATE_CHIP_EXPLOSION":
			m.writeLong(args.isEmpty() ? 0 : Long.parseLong(args));
			break;
		default:
			throw new IllegalArgumentException(code);
		}
		return m;
	}
}
