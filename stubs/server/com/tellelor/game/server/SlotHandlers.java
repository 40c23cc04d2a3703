// Game-server stand-in: the slot machines (VEGAS_SLOT, MONKEY_SLOT, CANDY_SLOT) — data, pots, spins, chests and lists.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlotHandlers implements Handler {
	static final long HOUR = 3600 * 1000L;
	/** The 5x3 lines by id: the row (0 on top) each crosses on reels 0-4. */
	static final String LINES_5X3 = "11111 00000 22222 01210 21012 00100 22122 12221 10001 10101 12121 01010 21212 11011 11211 01110 21112 02020 20202 02220";
	static final String LINES_3X3 = "111 000 222 012 210 010 212 101";
	/** Payouts: symbol, how many reels from the left show it, prize type (0 rate x bet, 10 jackpot, 11 free spins, 12 chests), rate x100; a line pays the first that matches. */
	static final int[][] PAYOUTS_5X3 = {{0, 5, 10, 0}, {0, 4, 11, 1000}, {0, 3, 12, 100}, {1, 5, 0, 5000}, {1, 4, 0, 1000}, {1, 3, 0, 200},
			{2, 5, 0, 10000}, {2, 4, 0, 2000}, {2, 3, 0, 400}, {3, 5, 0, 15000}, {3, 4, 0, 3000}, {3, 3, 0, 600}, {4, 5, 0, 20000},
			{4, 4, 0, 4000}, {4, 3, 0, 800}, {5, 5, 0, 25000}, {5, 4, 0, 5000}, {5, 3, 0, 1000}, {6, 5, 0, 30000}, {6, 4, 0, 6000}, {6, 3, 0, 1200}};
	/** The jackpot first, as the 3x3 help lays it out. */
	static final int[][] PAYOUTS_3X3 = {{0, 3, 10, 0}, {1, 3, 0, 4000}, {2, 3, 0, 2000}, {3, 3, 0, 1000}, {4, 3, 0, 600}, {5, 3, 0, 400},
			{4, 2, 0, 100}, {5, 2, 0, 200}};
	/** Chest items: prize type, rate x100, weight of the draw. */
	static final int[][] CHEST = {{0, 50, 40}, {0, 100, 30}, {0, 200, 15}, {0, 500, 9}, {0, 1000, 5}, {0, 5000, 1}};
	static final String[] CHEST_DESC = {"Copper coin", "Silver coin", "Gold coin", "Ruby", "Diamond", "Crown"};

	/** A machine: its reels, symbols, lines and payouts; chests where it has them. */
	static class Machine {
		final String code;
		final int reels, symbols;
		final String[] lines;
		final int[][] payouts;
		final boolean chests;

		Machine(String code, int symbols, String lines, int[][] payouts, boolean chests) {
			this.code = code;
			this.symbols = symbols;
			this.lines = lines.split(" ");
			this.reels = this.lines[0].length();
			this.payouts = payouts;
			this.chests = chests;
		}
	}

	/** The next spin's stops (rows x reels, row 0 first) when set, else random ones; for tests. */
	public byte[] nextStrip;
	/** Free spins and chests: {chest, spin} by "code/account/bet". */
	public final Map<String, long[]> inventory = new HashMap<String, long[]>();
	/** The real spins of each machine: {account, time, bet, lines, win, win - charge}. */
	public final Map<String, List<long[]>> history = new HashMap<String, List<long[]>>();
	private final Map<String, Machine> machines = new HashMap<String, Machine>();
	private final StandInServer srv;
	private final long created = System.currentTimeMillis();

	SlotHandlers(StandInServer srv) {
		this.srv = srv;
		for (Machine m : new Machine[]{new Machine("vegas_slot", 7, LINES_5X3, PAYOUTS_5X3, true), new Machine("monkey_slot", 7, LINES_5X3, PAYOUTS_5X3, true),
				new Machine("candy_slot", 6, LINES_3X3, PAYOUTS_3X3, false)}) {
			machines.put(m.code.toUpperCase(), m);
			history.put(m.code, new ArrayList<long[]>());
			for (String c : new String[]{"GET_SLOT_DATA", "GET_PROMOTION", "GET_POT_AMOUNT", "GET_INVENTORY", "SPIN", "OPEN_CHEST", "LIST_TOP_PLAYER", "LIST_HISTORY"})
				srv.on(this, m.code.toUpperCase() + "." + c);
		}
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		String[] cmd = in.getCommandCode().split("\\.");
		Machine m = machines.get(cmd[0]);
		Map<Integer, Long> pots = srv.lobby.pots.get(m.code);
		switch (cmd[1]) {
		case "GET_SLOT_DATA":
			r.writeByte((byte) m.lines.length);
			for (int i = 0; i < m.lines.length; i++) {
				r.writeByte((byte) (i + 1));
				r.write(line(m, i));
			}
			r.writeByte((byte) m.payouts.length);
			for (int[] p : m.payouts) {
				r.writeByte((byte) p[1]);
				for (int reel = 0; reel < p[1]; reel++) {
					r.writeByte((byte) reel);
					r.writeByte((byte) p[0]);
				}
				r.writeByte((byte) p[2]);
				r.writeInt(p[3]);
			}
			r.writeByte((byte) (m.chests ? CHEST.length : 0));
			for (int i = 0; m.chests && i < CHEST.length; i++) {
				r.writeByte((byte) i);
				r.writeByte((byte) CHEST[i][0]);
				r.writeInt(CHEST[i][1]);
				r.writeString(CHEST_DESC[i]);
			}
			r.writeByte((byte) pots.size());
			for (int bet : pots.keySet()) r.writeInt(bet);
			break;
		case "GET_PROMOTION": {
			String title = srv.lobby.promotions.get(m.code);
			r.writeLong(System.currentTimeMillis());
			r.writeByte((byte) (title == null ? 0 : 2));
			for (int i = 0; title != null && i < 2; i++) {
				r.writeLong(promotionStart(i));
				r.writeLong(LobbyHandlers.DAY);
				r.writeAscii(title);
			}
			break;
		}
		case "GET_POT_AMOUNT":
			r.writeLong(pot(pots, in.readInt()));
			break;
		case "GET_INVENTORY": {
			long[] inv = inventory(m, s, in.readInt());
			r.writeLong(inv[0]);
			r.writeLong(inv[1]);
			break;
		}
		case "SPIN":
			in.readByte();
			spin(m, s, pots, in.readInt(), in.readByte() == 1, in.readBytes(), r);
			break;
		case "OPEN_CHEST": {
			in.readByte();
			int bet = in.readInt();
			byte count = in.readByte();
			long[] inv = inventory(m, s, bet);
			if (inv[0] < count) throw new Refusal(1, "You have " + inv[0] + " chests at this bet");
			inv[0] -= count;
			byte[] items = new byte[count];
			long win = 0;
			for (int i = 0; i < count; i++) {
				// the weights add up to 100
				int w = srv.random.nextInt(100);
				byte k = 0;
				while (w >= CHEST[k][2]) w -= CHEST[k++][2];
				items[i] = k;
				win += CHEST[k][1] * (long) bet / 100;
			}
			s.account.chip += win;
			srv.balanceChanged(s.account);
			r.write(items);
			r.writeLong(win);
			break;
		}
		default:
			list(m, s, cmd[1].equals("LIST_TOP_PLAYER"), in, r);
		}
		return r;
	}

	/** A promotion of the lobby's list runs a day from an hour before the server started, and again two days later. */
	private long promotionStart(int i) {
		return created - HOUR + i * 49 * HOUR;
	}

	private static byte[] line(Machine m, int i) {
		byte[] rows = new byte[m.reels];
		for (int reel = 0; reel < m.reels; reel++) rows[reel] = (byte) (m.lines[i].charAt(reel) - '0');
		return rows;
	}

	private static long pot(Map<Integer, Long> pots, int bet) throws Refusal {
		Long pot = pots.get(bet);
		if (pot == null) throw new Refusal(1, "No bet of " + bet + " on this machine");
		return pot;
	}

	private long[] inventory(Machine m, Session s, int bet) {
		String key = m.code + "/" + s.account.id + "/" + bet;
		if (!inventory.containsKey(key)) inventory.put(key, new long[2]);
		return inventory.get(key);
	}

	/** Free spins pay a line each before chips; 2% of the chips paid feed the pot, which a jackpot wins and resets to bet x 5000.
	 * Free play (real false) touches no balance, pot, inventory or history: the free spins and chests it shows are not kept, its jackpot is the pot free play starts from. */
	private void spin(Machine m, Session s, Map<Integer, Long> pots, int bet, boolean real, byte[] lineIds, OutboundMessage r) throws Exception {
		long pot = pot(pots, bet);
		long[] inv = real && m.chests ? inventory(m, s, bet) : new long[2];
		long free = Math.min(inv[1], lineIds.length), charge = (lineIds.length - free) * bet;
		if (real && s.account.chip < charge) {
			srv.balanceChanged(s.account);
			throw new Refusal(1, "Not enough chips for " + lineIds.length + " lines");
		}
		byte[] strip = nextStrip;
		nextStrip = null;
		if (strip == null) {
			strip = new byte[3 * m.reels];
			for (int i = 0; i < strip.length; i++) strip[i] = (byte) srv.random.nextInt(m.symbols);
		}
		if (real) {
			inv[1] -= free;
			s.account.chip -= charge;
			pot += charge * 2 / 100;
		}
		long win = 0;
		boolean jackpot = false;
		int spins = 0, chests = 0;
		String promotion = srv.lobby.promotions.get(m.code);
		long now = System.currentTimeMillis();
		// an "x<rate>" promotion multiplies the line wins while it runs
		double boost = 1;
		for (int i = 0; i < 2; i++)
			if (promotion != null && promotion.startsWith("x") && now >= promotionStart(i) && now < promotionStart(i) + LobbyHandlers.DAY)
				boost = Double.parseDouble(promotion.substring(1));
		List<int[]> wins = new ArrayList<int[]>();
		for (byte id : lineIds) {
			byte[] rows = line(m, id - 1);
			for (int[] p : m.payouts) {
				int n = 0;
				while (n < p[1] && strip[rows[n] * m.reels + n] == p[0]) n++;
				if (n < p[1]) continue;
				wins.add(new int[]{id, p[2], p[3]});
				if (p[2] == 10 && !jackpot) win += real ? pot : bet * 5000L;
				jackpot |= p[2] == 10;
				if (p[2] == 0) win += (long) (p[3] * (long) bet / 100 * boost);
				if (p[2] == 11) spins += p[3] / 100;
				if (p[2] == 12) chests += p[3] / 100;
				break;
			}
		}
		if (real) {
			if (jackpot) pot = bet * 5000L;
			pots.put(bet, pot);
			inv[0] += chests;
			inv[1] += spins;
			s.account.chip += win;
			srv.balanceChanged(s.account);
			history.get(m.code).add(0, new long[]{s.account.id, System.currentTimeMillis(), bet, lineIds.length, win, win - charge});
			if (jackpot) notifyJackpot(m.code, bet, s.account.nick, win);
		}
		r.write(strip);
		r.writeInt(history.get(m.code).size());
		r.writeLong(win);
		r.writeLong(pot);
		r.writeByte((byte) (jackpot ? 1 : 0));
		r.writeByte((byte) wins.size());
		for (int[] w : wins) {
			r.writeByte((byte) w[0]);
			r.writeByte((byte) w[1]);
			r.writeInt(w[2]);
		}
		r.writeByte((byte) (win >= 10L * lineIds.length * bet ? 1 : 0));
		r.writeByte((byte) spins);
		r.writeByte((byte) chests);
	}

	/** NOTIFY_JACKPOT to every player: game code, type, bet, nick, amount, currency. */
	public void notifyJackpot(String code, int bet, String nick, long amount) throws Exception {
		for (Session o : srv.sessions) {
			if (o.account == null) continue;
			OutboundMessage n = new OutboundMessage("NOTIFY_JACKPOT");
			n.writeAscii(code);
			n.writeByte((byte) 0);
			n.writeInt(bet);
			n.writeString(nick);
			n.writeLong(amount);
			n.writeByte((byte) 0);
			o.send(n);
		}
	}

	/** Top players: the biggest wins at the bet; history: the player's own spins, newest first. A page of the RemoteDataListPanel. */
	private void list(Machine m, Session s, boolean top, InboundMessage in, OutboundMessage r) throws Exception {
		in.readByte();
		int bet = in.readInt();
		List<long[]> rows = new ArrayList<long[]>();
		for (long[] h : history.get(m.code))
			if (top ? h[2] == bet && h[4] > 0 : h[0] == s.account.id) rows.add(h);
		if (top) Collections.sort(rows, new Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return Long.compare(b[4], a[4]);
			}
		});
		List<Object[]> page = new ArrayList<Object[]>();
		for (long[] h : rows)
			page.add(top ? new Object[]{srv.accounts.get(h[0]).nick, h[4], h[1]} : new Object[]{h[1], h[2], h[3], h[4], h[5]});
		TopPlayerHandlers.page(r, top ? new String[][]{{"nick", "Player", "0"}, {"win", "Win", "7"}, {"time", "Time", "6"}}
				: new String[][]{{"time", "Time", "6"}, {"bet", "Bet", "7"}, {"lines", "Lines", "5"}, {"win", "Win", "7"}, {"result", "Result", "8"}},
				top, page, in.readInt(), in.readByte());
	}
}
