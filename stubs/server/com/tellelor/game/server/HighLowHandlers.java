// Game-server stand-in: the high-low bet (HL_BET.*) — timed rounds of both types with bettors from elsewhere, bets, commits, dice, payouts, lists and chains.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Both types run one clock: phase 1 (bets) until CLOSE seconds before the dice, phase 2 (bets committed: both
 * sides cut to the smaller one, the rest refunded), 3 (dice) and 4 (result: winners paid committed × (1 + rate)).
 */
public class HighLowHandlers implements Handler, Runnable {
	/** Seconds: the bet countdown START sends, the closed end of it, dice to result, result to the next round. */
	public static final int BET = 50, CLOSE = 5, DICE = 10, RESULT = 10;
	static final int MIN_BET = 1000;
	static final short WIN_RATE = 980;
	static final String[][] SIDES = {{"High", "Low"}, {"Even", "Odd"}};
	/** Players elsewhere who bet too (ids -1, -2...). */
	static final String[] OTHERS = {"Sokha", "Dara", "Vannak", "Chenda", "Bopha", "Rithy", "Sophea", "Piseth"};

	public static class Bet {
		public long player, amount, committed, refund, paid;
		public String name;
		public byte slot;
	}

	public static class Round {
		public byte type;
		public long id, time;
		public byte[] dice;
		public byte win = -1;
		public final long[] total = new long[2];
		public final List<Bet> bets = new ArrayList<Bet>();

		public Bet bet(long player) {
			for (Bet b : bets) if (b.player == player) return b;
			return null;
		}

		int players(int slot) {
			int n = 0;
			for (Bet b : bets) if (b.slot == slot) n++;
			return n;
		}

		String code() {
			return String.valueOf(id);
		}
	}

	private final StandInServer srv;
	/** The phase both rounds are in and when it ends. */
	public byte phase;
	public long phaseEnd;
	public final Round[] rounds = new Round[2];
	/** Finished (paid) rounds of each type, oldest first. */
	public final List<List<Round>> done = new ArrayList<List<Round>>();
	private long nextId = 700000;

	HighLowHandlers(StandInServer srv) throws Exception {
		this.srv = srv;
		srv.on(this, "HL_BET.GET_REMAIN_DURATION", "HL_BET.GET_DATA", "HL_BET.BET", "HL_BET.LIST_STATS", "HL_BET.LIST_HISTORY",
				"HL_BET.LIST_RANK", "HL_BET.TOP_CHAIN", "HL_BET.CURRENT_CHAIN", "HL_BET.LIST_SESSION_DETAIL");
		done.add(new ArrayList<Round>());
		done.add(new ArrayList<Round>());
		// the rounds played before the server started
		long now = System.currentTimeMillis();
		phase = 4;
		for (int k = 60; k > 0; k--) {
			next(now - k * (BET + DICE + RESULT) * 1000L);
			for (int i = 0; i < 10; i++) for (Round r : rounds) othersBet(r);
			next(0);
			next(0);
			next(0);
		}
		next(now);
		srv.clock.scheduleAtFixedRate(this, 250, 250, TimeUnit.MILLISECONDS);
	}

	@Override
	public void run() {
		synchronized (srv) {
			try {
				long now = System.currentTimeMillis();
				if (now >= phaseEnd) next(now);
				else if (phase == 1) for (Round r : rounds) if (srv.random.nextInt(12) == 0) othersBet(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Ends the current phase now (the clock does it at phaseEnd). */
	public void advance() throws Exception {
		synchronized (srv) {
			next(System.currentTimeMillis());
		}
	}

	private void next(long now) throws Exception {
		for (byte t = 0; t < 2; t++) {
			Round r = rounds[t];
			if (phase == 4) {
				r = rounds[t] = new Round();
				r.type = t;
				r.id = nextId++;
				r.time = now;
				push(t, (byte) BET, r.id, r.code(), WIN_RATE);
			} else if (phase == 1) {
				long min = Math.min(r.total[0], r.total[1]);
				for (Bet b : r.bets) {
					b.committed = r.total[b.slot] == 0 ? 0 : b.amount * min / r.total[b.slot];
					b.refund = b.amount - b.committed;
					credit(b.player, b.refund);
				}
				for (Session s : srv.sessions) {
					if (s.account == null) continue;
					Bet b = r.bet(s.account.id);
					OutboundMessage m = start("HL_BET.COMMITTED", t);
					m.writeByte((byte) 2);
					for (int slot = 0; slot < 2; slot++) {
						m.writeLong(b != null && b.slot == slot ? b.committed : 0);
						m.writeLong(b != null && b.slot == slot ? b.refund : 0);
					}
					s.send(m);
				}
			} else if (phase == 2) {
				r.dice = new byte[]{die(), die(), die()};
				int sum = r.dice[0] + r.dice[1] + r.dice[2];
				r.win = (byte) (t == 0 ? (sum > 10 ? 0 : 1) : sum % 2);
				push(t, (byte) 0, (byte) 3, r.dice[0], r.dice[1], r.dice[2], r.id, r.code(), (byte) DICE);
			} else {
				for (Bet b : r.bets) {
					if (b.slot == r.win) b.paid = b.committed * (1000 + WIN_RATE) / 1000;
					credit(b.player, b.paid);
				}
				done.get(t).add(r);
				if (done.get(t).size() > 3000) done.get(t).remove(0);
				push(t, (byte) RESULT);
			}
		}
		phase = (byte) (phase % 4 + 1);
		phaseEnd = now + 1000L * (phase == 1 ? BET - CLOSE : phase == 2 ? CLOSE : phase == 3 ? DICE : RESULT);
	}

	private byte die() {
		return (byte) (1 + srv.random.nextInt(6));
	}

	private void credit(long player, long amount) throws Exception {
		Account a = srv.accounts.get(player);
		if (a == null || amount == 0) return;
		a.chip += amount;
		srv.balanceChanged(a);
	}

	private OutboundMessage start(String code, byte type) throws Exception {
		OutboundMessage m = new OutboundMessage(code);
		m.writeByte(type);
		m.writeByte((byte) 0);
		return m;
	}

	/** Pushes to every player: START (countdown, id, code, rate), DICE (0, 3, dice, id, code, countdown) or RESULT (countdown). */
	private void push(byte type, Object... fields) throws Exception {
		String code = fields.length == 4 ? "HL_BET.START" : fields.length == 1 ? "HL_BET.RESULT" : "HL_BET.DICE";
		for (Session s : srv.sessions) {
			if (s.account == null) continue;
			OutboundMessage m = start(code, type);
			for (Object f : fields) {
				if (f instanceof Byte) m.writeByte((Byte) f);
				else if (f instanceof Long) m.writeLong((Long) f);
				else if (f instanceof Short) m.writeShort((Short) f);
				else m.writeAscii((String) f);
			}
			s.send(m);
		}
	}

	private void othersBet(Round r) throws Exception {
		int i = srv.random.nextInt(OTHERS.length);
		Bet b = r.bet(-1 - i);
		place(r, -1 - i, OTHERS[i], b != null ? b.slot : (byte) srv.random.nextInt(2), 1000L * (1 + srv.random.nextInt(50)));
	}

	/** Adds the bet and pushes CREATED (better, slot, bet, the slot's total and players) to every player. */
	private void place(Round r, long player, String name, byte slot, long amount) throws Exception {
		Bet b = r.bet(player);
		if (b == null) {
			b = new Bet();
			b.player = player;
			b.name = name;
			b.slot = slot;
			r.bets.add(b);
		}
		b.amount += amount;
		r.total[slot] += amount;
		for (Session s : srv.sessions) {
			if (s.account == null) continue;
			OutboundMessage m = start("HL_BET.CREATED", r.type);
			m.writeLong(player);
			m.writeByte(slot);
			m.writeLong(amount);
			m.writeLong(r.total[slot]);
			m.writeInt(r.players(slot));
			s.send(m);
		}
	}

	/** Seconds to the dice while betting, else to the next round. */
	private byte remain(long now) {
		long end = phaseEnd + (phase == 1 ? CLOSE * 1000L : phase == 3 ? RESULT * 1000L : 0);
		return (byte) ((end - now + 999) / 1000);
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		long now = System.currentTimeMillis();
		String cmd = in.getCommandCode().substring(7);
		if (cmd.equals("GET_REMAIN_DURATION")) {
			r.writeByte(remain(now));
			return r;
		}
		byte type = in.readByte();
		in.readByte();
		Round round = rounds[type];
		List<Round> past = done.get(type);
		long me = s.account == null ? 0 : s.account.id;
		switch (cmd) {
		case "GET_DATA": {
			Bet mine = round.bet(me);
			// the client shows the commit window as the bet countdown's last seconds
			r.writeByte(phase == 2 ? 1 : phase);
			r.writeByte(phase >= 3 ? round.win : -1);
			r.writeByte(phase == 3 ? (byte) ((phaseEnd - now + 999) / 1000) : remain(now));
			r.writeInt(MIN_BET);
			r.writeByte((byte) 2);
			for (int slot = 0; slot < 2; slot++) {
				boolean my = mine != null && mine.slot == slot;
				r.writeLong(phase == 1 ? round.total[slot] : Math.min(round.total[0], round.total[1]));
				r.writeLong(!my ? 0 : phase == 1 ? mine.amount : mine.committed);
				r.writeLong(!my || phase == 1 ? 0 : mine.refund);
				r.writeInt(round.players(slot));
			}
			List<Round> last = past.subList(Math.max(0, past.size() - 10), past.size());
			r.writeByte((byte) last.size());
			for (Round h : last) {
				r.writeLong(h.id);
				r.writeAscii(h.code());
				r.writeByte((byte) (h.dice[0] + h.dice[1] + h.dice[2]));
			}
			for (byte d : phase >= 3 ? round.dice : past.get(past.size() - 1).dice) r.writeByte(d);
			r.writeLong(round.id);
			r.writeAscii(round.code());
			r.writeShort(WIN_RATE);
			break;
		}
		case "BET": {
			byte slot = in.readByte();
			long amount = in.readLong();
			Bet mine = round.bet(me);
			if (phase != 1) throw new Refusal(1, "Betting time is over.");
			if (amount < MIN_BET) throw new Refusal(1, "The bet must be at least " + MIN_BET + ".");
			if (mine != null && mine.slot != slot) throw new Refusal(1, "You may bet on one side only.");
			if (s.account.chip < amount) throw new Refusal(1, "Your balance is not enough.");
			s.account.chip -= amount;
			place(round, me, s.account.fullName, slot, amount);
			srv.balanceChanged(s.account);
			break;
		}
		case "LIST_STATS": {
			List<Round> last = past.subList(Math.max(0, past.size() - in.readByte()), past.size());
			r.writeByte((byte) last.size());
			for (Round h : last) {
				r.writeLong(h.id);
				r.writeAscii(h.code());
				r.writeByte((byte) (h.dice[0] + h.dice[1] + h.dice[2]));
				for (byte d : h.dice) r.writeByte(d);
			}
			break;
		}
		case "LIST_HISTORY": {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Round h : past) {
				Bet b = h.bet(me);
				if (b != null) rows.add(0, new Object[]{"#" + h.code(), h.time, SIDES[type][b.slot], b.amount, b.refund,
						h.dice[0] + "-" + h.dice[1] + "-" + h.dice[2] + " " + SIDES[type][h.win], b.paid - b.committed});
			}
			page(r, in, false, rows, "SESSION:1:Session", "TIME:6:Time", "SIDE:0:Side", "BET:7:Bet", "REFUND:7:Refund", "RESULT:0:Result", "WIN:8:Won");
			break;
		}
		case "LIST_RANK": {
			Map<String, long[]> won = new LinkedHashMap<String, long[]>();
			for (Round h : past) {
				for (Bet b : h.bets) {
					if (!won.containsKey(b.name)) won.put(b.name, new long[1]);
					won.get(b.name)[0] += b.paid - b.committed;
				}
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<String, long[]> e : won.entrySet()) if (e.getValue()[0] > 0) rows.add(new Object[]{e.getKey(), e.getValue()[0]});
			sort(rows, 1);
			page(r, in, true, rows, "PLAYER:0:Player", "WIN:8:Won");
			break;
		}
		case "CURRENT_CHAIN":
		case "TOP_CHAIN": {
			byte result = in.readByte();
			long from = 0, to = Long.MAX_VALUE;
			if (cmd.equals("TOP_CHAIN")) {
				byte periodType = in.readByte(), period = in.readByte();
				int field = periodType == 1 ? Calendar.DAY_OF_MONTH : periodType == 2 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				if (periodType == 2) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
				if (periodType == 3) c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(field, -period);
				from = c.getTimeInMillis();
				c.add(field, 1);
				to = c.getTimeInMillis();
			}
			// by player: the longest chain of rounds won (result 1) or lost (-1) in a row, its amount, the current chain
			Map<Long, long[]> chains = new LinkedHashMap<Long, long[]>();
			Map<Long, String> names = new LinkedHashMap<Long, String>();
			for (Round h : past) {
				if (h.time < from || h.time >= to) continue;
				for (Bet b : h.bets) {
					if (b.committed == 0) continue;
					if (!chains.containsKey(b.player)) chains.put(b.player, new long[4]);
					names.put(b.player, b.name);
					long[] c = chains.get(b.player);
					if ((b.slot == h.win) == (result == 1)) {
						c[2]++;
						c[3] += b.slot == h.win ? b.paid - b.committed : b.committed;
					} else {
						c[2] = c[3] = 0;
					}
					if (c[2] > c[0] || c[2] == c[0] && c[3] > c[1]) {
						c[0] = c[2];
						c[1] = c[3];
					}
				}
			}
			if (cmd.equals("CURRENT_CHAIN")) {
				long[] c = chains.containsKey(me) ? chains.get(me) : new long[4];
				r.writeShort((short) c[2]);
				r.writeLong(c[3]);
				break;
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<Long, long[]> e : chains.entrySet())
				if (e.getValue()[0] > 0) rows.add(new Object[]{null, names.get(e.getKey()), e.getValue()[0], e.getValue()[1]});
			sort(rows, 3);
			sort(rows, 2);
			for (int i = 0; i < rows.size(); i++) rows.get(i)[0] = String.valueOf(i + 1);
			page(r, in, false, rows, "RANK:1:Rank", "PLAYER:0:Player", "LENGTH:4:Chain", "AMOUNT:7:Amount");
			break;
		}
		case "LIST_SESSION_DETAIL": {
			String code = in.readAscii();
			Round h = round.code().equals(code) ? round : null;
			for (Round p : past) if (p.code().equals(code)) h = p;
			if (h == null) throw new Refusal(1, "No session #" + code);
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Bet b : h.bets) rows.add(new Object[]{b.name, SIDES[type][b.slot], b.amount, b.refund, b.paid - b.committed});
			page(r, in, true, rows, "PLAYER:0:Player", "SIDE:0:Side", "BET:7:Bet", "REFUND:7:Refund", "WIN:8:Won");
			break;
		}
		}
		return r;
	}

	/** Sorts the rows by the (long) column, biggest first; the sort is stable. */
	static void sort(List<Object[]> rows, final int column) {
		Collections.sort(rows, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) b[column], (Long) a[column]);
			}
		});
	}

	/**
	 * A page of rows in RemoteDataListPanel's layout, reading the request's int offset and byte limit. Columns are
	 * "code:type:title" (type 0 string, 1 ascii, 2 byte, 3 short, 4 int, 5-8 long); index puts a rank before each row.
	 */
	static void page(OutboundMessage r, InboundMessage in, boolean index, List<Object[]> rows, String... columns) throws Exception {
		int offset = in.readInt(), end = Math.min(rows.size(), offset + in.readByte());
		r.writeByte((byte) columns.length);
		for (String c : columns) {
			String[] f = c.split(":");
			r.writeAscii(f[0]);
			r.writeString(f[2]);
			r.writeByte(Byte.parseByte(f[1]));
			r.writeShort((short) 0);
		}
		r.writeByte((byte) (index ? 1 : 0));
		r.writeByte((byte) Math.max(0, end - offset));
		for (int i = offset; i < end; i++) {
			for (int c = 0; c < columns.length; c++) {
				Object v = rows.get(i)[c];
				switch (columns[c].charAt(columns[c].indexOf(':') + 1)) {
				case '0': r.writeString(String.valueOf(v)); break;
				case '1': r.writeAscii(String.valueOf(v)); break;
				case '2': r.writeByte(((Number) v).byteValue()); break;
				case '3': r.writeShort(((Number) v).shortValue()); break;
				case '4': r.writeInt(((Number) v).intValue()); break;
				default: r.writeLong(((Number) v).longValue());
				}
			}
		}
	}
}
