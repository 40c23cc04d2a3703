// Game-server stand-in: mini poker (MINI_POKER.*) — five cards from a shuffled deck ranked as a poker hand and paid by the payout table, on the lobby's pots.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MiniPokerHandlers implements Handler {
	static final long HOUR = 3600 * 1000L;
	/** The hands in GET_PAYOUT order (the band a spin names): description, rate × 100 (0: the jackpot, the pot). */
	static final String[] BANDS = {"Royal flush", "Straight flush", "Four of a kind", "Full house", "Flush", "Straight",
			"Three of a kind", "Two pair", "Pair of jacks or better"};
	static final int[] RATES = {0, 100000, 15000, 5000, 2000, 1300, 800, 500, 250};
	/** A sample hand of each band, as server card ids (suit × 16 + value, 1 = A). */
	static final String SAMPLES = "3A3B3C3D31 0506070809 2C1C0C3C05 1707272A3A 2124272A2C 1405263738 2919090335 1B3B280803 3B1B24070A";
	/** The band of a hand that pays nothing. */
	static final byte NONE = 9;

	private final StandInServer srv;
	private final long created = System.currentTimeMillis();
	/** The spins, newest first: player id, time, bet, band, win, and the cards. */
	public final List<Object[]> spins = new ArrayList<Object[]>();
	/** The next hand to deal, when set (stacks the deck once). */
	public byte[] nextCards;

	MiniPokerHandlers(StandInServer srv) {
		this.srv = srv;
		srv.on(this, "MINI_POKER.GET_PROMOTION", "MINI_POKER.GET_POT_AMOUNT", "MINI_POKER.GET_PAYOUT", "MINI_POKER.SPIN",
				"MINI_POKER.LIST_TOP_PLAYER", "MINI_POKER.LIST_HISTORY");
	}

	/** The band (index into BANDS, or NONE) of five cards. */
	public static byte band(byte[] cards) {
		int[] count = new int[15];
		boolean flush = true;
		for (byte c : cards) {
			count[c & 15]++;
			flush &= c >> 4 == cards[0] >> 4;
		}
		count[14] = count[1];
		int run = 0, top = 0, pairs = 0, three = 0;
		boolean four = false, high = false;
		for (int v = 1; v <= 14; v++) {
			run = count[v] == 1 ? run + 1 : 0;
			if (run == 5) top = v;
			if (v == 14) break;
			four |= count[v] == 4;
			if (count[v] == 3) three++;
			if (count[v] == 2) {
				pairs++;
				high |= v == 1 || v >= 11;
			}
		}
		if (top > 0 && flush) return (byte) (top == 14 ? 0 : 1);
		return (byte) (four ? 2 : three > 0 && pairs > 0 ? 3 : flush ? 4 : top > 0 ? 5 : three > 0 ? 6 : pairs == 2 ? 7 : high ? 8 : NONE);
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02X", x));
		return s.toString();
	}

	static byte[] cards(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		Map<Integer, Long> pots = srv.lobby.pots.get("mini_poker");
		switch (in.getCommandCode().substring(11)) {
		case "GET_PROMOTION": {
			// the lobby's promotion runs from an hour before the server started for a day, and again two days later
			String title = srv.lobby.promotions.get("mini_poker");
			r.writeLong(System.currentTimeMillis());
			r.writeByte((byte) (title == null ? 0 : 2));
			for (int i = 0; title != null && i < 2; i++) {
				r.writeLong(created - HOUR + i * 49 * HOUR);
				r.writeLong(24 * HOUR);
				r.writeAscii(title);
			}
			break;
		}
		case "GET_POT_AMOUNT": {
			Long pot = pots.get(in.readInt());
			if (pot == null) throw new Refusal(1, "No such bet");
			r.writeLong(pot);
			break;
		}
		case "GET_PAYOUT": {
			String[] samples = SAMPLES.split(" ");
			r.writeByte((byte) BANDS.length);
			for (int i = 0; i < BANDS.length; i++) {
				r.writeString(BANDS[i]);
				r.write(cards(samples[i]));
				r.writeInt(RATES[i]);
			}
			break;
		}
		case "SPIN": {
			in.readByte();
			int bet = in.readInt();
			Long pot = pots.get(bet);
			Account a = s.account;
			if (pot == null) throw new Refusal(1, "No such bet");
			if (a.chip < bet) throw new Refusal(1, "Your balance is not enough.");
			byte[] cards = nextCards;
			nextCards = null;
			if (cards == null) {
				List<Byte> deck = new ArrayList<Byte>();
				for (int suit = 0; suit < 4; suit++) for (int v = 1; v <= 13; v++) deck.add((byte) (suit << 4 | v));
				Collections.shuffle(deck, srv.random);
				cards = new byte[5];
				for (int i = 0; i < 5; i++) cards[i] = deck.get(i);
			}
			byte band = band(cards);
			pot += bet * 2 / 100;
			long win = band == NONE ? 0 : band == 0 ? pot : (long) bet * RATES[band] / 100;
			if (band == 0) pot = bet * 5000L;
			pots.put(bet, pot);
			a.chip += win - bet;
			spins.add(0, new Object[]{a.id, System.currentTimeMillis(), (long) bet, band, win, cards});
			srv.balanceChanged(a);
			if (band == 0) {
				for (Session o : srv.sessions) {
					if (o.account == null) continue;
					OutboundMessage n = new OutboundMessage("NOTIFY_JACKPOT");
					n.writeAscii("mini_poker");
					n.writeByte((byte) 0);
					n.writeInt(bet);
					n.writeString(a.nick);
					n.writeLong(win);
					n.writeByte((byte) 0);
					o.send(n);
				}
			}
			r.write(cards);
			r.writeByte(band);
			r.writeInt(spins.size());
			r.writeLong(win);
			r.writeLong(pot);
			r.writeByte((byte) (band == 0 ? 1 : 0));
			break;
		}
		default: {
			// top players: the biggest wins of all; history: the player's own spins, newest first
			in.readByte();
			boolean top = in.getCommandCode().endsWith("TOP_PLAYER");
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Object[] p : spins) {
				byte band = (Byte) p[3];
				String hand = band == NONE ? "-" : BANDS[band];
				if (top && (Long) p[4] > 0) rows.add(new Object[]{srv.accounts.get(p[0]).nick, p[1], p[2], hex((byte[]) p[5]), hand, p[4]});
				else if (!top && p[0].equals(s.account.id)) rows.add(new Object[]{p[1], p[2], hex((byte[]) p[5]), hand, p[4]});
			}
			if (top) {
				HighLowHandlers.sort(rows, 5);
				HighLowHandlers.page(r, in, true, rows, "PLAYER:0:Player", "TIME:6:Time", "BET:7:Bet", "CARDS:1:Cards", "BAND:0:Hand", "WIN:7:Won");
			} else {
				HighLowHandlers.page(r, in, false, rows, "TIME:6:Time", "BET:7:Bet", "CARDS:1:Cards", "BAND:0:Hand", "WIN:7:Won");
			}
		}
		}
		return r;
	}
}
