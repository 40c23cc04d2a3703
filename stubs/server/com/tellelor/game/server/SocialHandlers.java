// Game-server stand-in: what a login brings (SHOW_DAILY_GIFT, PM.UNREAD), the daily gift's claim, the game guides and the private messages (PM.*).
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialHandlers implements Handler {
	/** The chips of the daily gift for each day of a run of days played one after another. */
	static final long[] GIFTS = {1000, 2000, 3000, 5000, 8000, 12000, 20000};
	static final String[][] GUIDES = {
			{"MiniPoker", "Mini poker: pick a bet and spin five cards. Pairs and better pay by the hand's rank; a royal flush wins the pot."},
			{"mini_poker", "Mini poker: pick a bet and spin five cards. Pairs and better pay by the hand's rank; a royal flush wins the pot."},
			{"vegas_slot", "Vegas slot: choose the bet lines and the bet, then spin. Matching symbols from the left pay; five jackpot symbols win the pot."},
			{"monkey_slot", "Monkey slot: choose the bet lines and the bet, then spin. Chests won open in the chest store; five jackpot symbols win the pot."},
			{"candy_slot", "Candy slot: pull the handle to spin the 3x3 machine. Three alike on a line pay; three jackpot symbols win the pot."},
			{"hl_bet_0", "High-low: bet whether the three dice add up to high (11-18) or low (3-10) before the round closes."},
			{"hl_bet_1", "Even-odd: bet whether the three dice add up to an even or an odd number before the round closes."},
			{"hl_bet_event_0", "High-low event: the longest chains of rounds won or lost in a row win prizes each day, week and month."},
			{"hl_bet_event_1", "Even-odd event: the longest chains of rounds won or lost in a row win prizes each day, week and month."}};
	/** Each player's daily gift: the day (since the epoch) last played, the run of days, 1 while today's gift is unclaimed. */
	public final Map<Long, long[]> gifts = new HashMap<Long, long[]>();
	/** Each player's private messages, oldest first: from id, from name, text, time, 1 once read. */
	public final Map<Long, List<Object[]>> mail = new HashMap<Long, List<Object[]>>();
	private final StandInServer srv;

	SocialHandlers(StandInServer srv) {
		this.srv = srv;
		final Handler login = srv.handlers.get("LOGIN_EX");
		srv.on(new Handler() {
			@Override
			public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
				s.send(login.handle(s, in));
				loggedIn(s);
				return null;
			}
		}, "LOGIN_EX");
		srv.on(this, "CLAIM_DAILY_GIFT", "GET_GAME_GUIDE", "PM.LIST", "PM.SEND");
	}

	static long today() {
		return System.currentTimeMillis() / LobbyHandlers.DAY;
	}

	/** A day after the one the player last played opens its gift: the next of the run, or the first after a gap. */
	void loggedIn(Session s) throws Exception {
		Account a = s.account;
		long[] g = gifts.get(a.id);
		if (g == null) gifts.put(a.id, g = new long[]{a.created / LobbyHandlers.DAY, 0, 0});
		if (today() > g[0]) {
			g[1] = today() == g[0] + 1 ? (g[1] + 1) % GIFTS.length : 0;
			g[0] = today();
			g[2] = 1;
		}
		if (g[2] == 1) {
			OutboundMessage m = new OutboundMessage("SHOW_DAILY_GIFT");
			m.writeByte((byte) g[1]);
			m.writeByte((byte) GIFTS.length);
			for (long chips : GIFTS) m.writeLong(chips);
			s.send(m);
		}
		unread(a);
	}

	/** PM.UNREAD with the count of unread messages to each connection of the player. */
	void unread(Account a) throws Exception {
		int n = 0;
		if (mail.containsKey(a.id)) for (Object[] m : mail.get(a.id)) if ((Integer) m[4] == 0) n++;
		for (Session o : srv.sessions) {
			if (o.account != a) continue;
			OutboundMessage m = new OutboundMessage("PM.UNREAD");
			m.writeInt(n);
			o.send(m);
		}
	}

	/** Keeps the message in the addressee's mail and pushes PM.CREATE and the new unread count to it. */
	public void sendMail(Account from, Account to, String text) throws Exception {
		if (!mail.containsKey(to.id)) mail.put(to.id, new ArrayList<Object[]>());
		mail.get(to.id).add(new Object[]{from.id, from.fullName, text, System.currentTimeMillis(), 0});
		for (Session o : srv.sessions) {
			if (o.account != to) continue;
			OutboundMessage m = new OutboundMessage("PM.CREATE");
			m.writeLong(from.id);
			m.writeString(from.fullName);
			m.writeString(text);
			o.send(m);
		}
		unread(to);
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		Account a = s.account;
		switch (in.getCommandCode()) {
		case "CLAIM_DAILY_GIFT": {
			long[] g = gifts.get(a.id);
			if (g == null || g[2] == 0) throw new Refusal(1, "Today's gift is already claimed; come back tomorrow.");
			g[2] = 0;
			a.chip += GIFTS[(int) g[1]];
			srv.balanceChanged(a);
			break;
		}
		case "GET_GAME_GUIDE": {
			String code = in.readAscii();
			for (String[] guide : GUIDES) {
				if (!guide[0].equals(code)) continue;
				r.writeString(guide[1]);
				return r;
			}
			throw new Refusal(1, "There is no guide for " + code);
		}
		case "PM.LIST": {
			List<Object[]> rows = new ArrayList<Object[]>();
			if (mail.containsKey(a.id)) for (Object[] m : mail.get(a.id)) {
				rows.add(0, new Object[]{m[1], m[2], m[3]});
				m[4] = 1;
			}
			TopPlayerHandlers.page(r, new String[][]{{"from", "From", "0"}, {"text", "Message", "0"}, {"time", "Time", "6"}}, false, rows, in.readInt(), in.readByte());
			break;
		}
		case "PM.SEND": {
			Account to = srv.accounts.get(in.readLong());
			if (to == null) throw new Refusal(1, "No such player");
			sendMail(a, to, in.readString());
			break;
		}
		}
		return r;
	}
}
