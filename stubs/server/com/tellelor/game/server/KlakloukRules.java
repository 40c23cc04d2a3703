// Game-server stand-in: Klaklouk (zone "klaklouk") — timed rounds: shake, bets on the 21 slots, open, the banker pays.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A match is one round against the banker: TABLE.START shakes, the table's turn is the betting time (BET takes the
 * chips from the balance and pushes RAISE), then OPEN shows the dice and DIVIDE_CHIP pays a winning bet its stake
 * plus stake x rate x multiple. Bet slots: a face 1..6 (its multiple: how many dice show it) or a pair (lo << 4 | hi,
 * both faces shown).
 */
public class KlakloukRules extends GameRules {
	public static long shakeMs = 3000, betMs = 12000, openMs = 3000;
	/** The rolls, oldest first, and the bets of the round: bet slot -> seat id -> amount. */
	public final List<byte[]> history = new ArrayList<byte[]>();
	public final Map<Byte, Map<Byte, Long>> bets = new LinkedHashMap<Byte, Map<Byte, Long>>();
	public byte[] dice = new byte[0];
	private Map<Byte, Byte> winners = new LinkedHashMap<Byte, Byte>();
	private String phase = "";

	@Override
	public byte seats() {
		return 7;
	}

	@Override
	public int bots() {
		return 3;
	}

	@Override
	public int minPlayers() {
		return 1;
	}

	@Override
	public long startDelay() {
		return 2000;
	}

	/** Payout rates x 100 by bet slot. */
	public Map<Byte, Short> rates() {
		Map<Byte, Short> m = new LinkedHashMap<Byte, Short>();
		for (int p = 1; p <= 6; p++) {
			m.put((byte) p, (short) 100);
			for (int q = p + 1; q <= 6; q++) m.put((byte) (p << 4 | q), (short) 500);
		}
		return m;
	}

	public byte[] roll() {
		byte[] d = new byte[3];
		for (int i = 0; i < d.length; i++) d[i] = (byte) (1 + table.tables.srv.random.nextInt(6));
		return d;
	}

	/** The winning bet slots with their multiples. */
	public Map<Byte, Byte> winners(byte[] dice) {
		Map<Byte, Byte> m = new LinkedHashMap<Byte, Byte>();
		for (byte d : dice) m.put(d, (byte) (m.containsKey(d) ? m.get(d) + 1 : 1));
		for (byte p = 1; p <= 6; p++)
			for (byte q = (byte) (p + 1); q <= 6; q++)
				if (m.containsKey(p) && m.containsKey(q)) m.put((byte) (p << 4 | q), (byte) 1);
		return m;
	}

	@Override
	public void start() throws Exception {
		bets.clear();
		winners.clear();
		dice = new byte[0];
		phase = "shake";
	}

	@Override
	public void play() throws Exception {
		table.later(shakeMs, new Table.Task() {
			@Override
			public void run() throws Exception {
				phase = "bet";
				table.turn(null, betMs);
				for (final Table.Seat seat : table.players())
					if (seat.bot) table.later(1000 + table.tables.srv.random.nextInt((int) betMs - 2000), new Table.Task() {
						@Override
						public void run() throws Exception {
							List<Byte> slots = new ArrayList<Byte>(rates().keySet());
							if (phase.equals("bet")) bet(seat, slots.get(table.tables.srv.random.nextInt(slots.size())), table.bet * (1 + table.tables.srv.random.nextInt(3)));
						}
					});
			}
		});
	}

	@Override
	public OutboundMessage request(Session s, Table.Seat seat, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		if (in.getCommandCode().equals("HINT")) {
			r.writeByte((byte) history.size());
			for (byte[] h : history) r.write(h);
			Map<Byte, Short> rates = rates();
			r.writeByte((byte) rates.size());
			for (Map.Entry<Byte, Short> e : rates.entrySet()) {
				r.writeByte(e.getKey());
				r.writeShort(e.getValue());
			}
			return r;
		}
		byte slot = in.readByte();
		long amount = in.readLong();
		if (seat == null || !seat.inMatch) throw new Handler.Refusal(1, "Wait for the next round to bet");
		if (!phase.equals("bet")) throw new Handler.Refusal(1, "Bets are closed");
		if (!rates().containsKey(slot) || amount <= 0) throw new Handler.Refusal(1, "No such bet");
		if (table.balance(seat) < amount) throw new Handler.Refusal(1, "Not enough money");
		bet(seat, slot, amount);
		return r;
	}

	private void bet(Table.Seat seat, byte slot, long amount) throws Exception {
		if (table.balance(seat) < amount) return;
		table.pay(seat, -amount);
		if (!bets.containsKey(slot)) bets.put(slot, new LinkedHashMap<Byte, Long>());
		Long before = bets.get(slot).get(seat.id);
		bets.get(slot).put(seat.id, (before == null ? 0 : before) + amount);
		OutboundMessage m = new OutboundMessage("RAISE");
		m.writeByte(seat.id);
		m.writeByte(slot);
		m.writeLong(amount);
		table.push(m);
	}

	/** Betting time is over: open the bowl, then pay. */
	@Override
	public void timeout(Table.Seat none) throws Exception {
		table.endTurn();
		phase = "open";
		dice = roll();
		winners = winners(dice);
		history.add(dice);
		if (history.size() > 11) history.remove(0);
		OutboundMessage m = new OutboundMessage("OPEN");
		m.write(dice);
		writeWinners(m);
		table.push(m);
		table.pushState();
		table.later(openMs, new Table.Task() {
			@Override
			public void run() throws Exception {
				divide();
			}
		});
	}

	private void writeWinners(OutboundMessage m) throws Exception {
		m.writeByte((byte) winners.size());
		for (Map.Entry<Byte, Byte> e : winners.entrySet()) {
			m.writeByte(e.getKey());
			m.writeByte(e.getValue());
		}
	}

	/** DIVIDE_CHIP: the banker takes the losing slots, pays into the winning ones, which pay their players. */
	private void divide() throws Exception {
		Map<Byte, Long> lost = new LinkedHashMap<Byte, Long>(), won = new LinkedHashMap<Byte, Long>();
		Map<Byte, Map<Byte, Long>> paid = new LinkedHashMap<Byte, Map<Byte, Long>>();
		long[] earned = new long[table.seats.length];
		for (Map.Entry<Byte, Map<Byte, Long>> e : bets.entrySet()) {
			byte slot = e.getKey();
			for (Map.Entry<Byte, Long> b : e.getValue().entrySet()) {
				if (!winners.containsKey(slot)) {
					lost.put(slot, (lost.containsKey(slot) ? lost.get(slot) : 0) + b.getValue());
					continue;
				}
				long win = b.getValue() * rates().get(slot) / 100 * winners.get(slot);
				won.put(slot, (won.containsKey(slot) ? won.get(slot) : 0) + win);
				if (!paid.containsKey(slot)) paid.put(slot, new LinkedHashMap<Byte, Long>());
				paid.get(slot).put(b.getKey(), b.getValue() + win);
				earned[b.getKey()] += b.getValue() + win;
			}
		}
		OutboundMessage m = new OutboundMessage("DIVIDE_CHIP");
		for (Map<Byte, Long> part : new Map[]{lost, won}) {
			m.writeByte((byte) part.size());
			for (Map.Entry<Byte, Long> e : part.entrySet()) {
				m.writeByte(e.getKey());
				m.writeLong(e.getValue());
			}
		}
		m.writeByte((byte) paid.size());
		for (Map.Entry<Byte, Map<Byte, Long>> e : paid.entrySet()) {
			m.writeByte(e.getKey());
			m.writeByte((byte) e.getValue().size());
			for (Map.Entry<Byte, Long> p : e.getValue().entrySet()) {
				m.writeByte(p.getKey());
				m.writeLong(p.getValue());
			}
		}
		table.push(m);
		phase = "";
		table.finish(winners.isEmpty() ? "" : "Winning slots: " + winners.keySet(), earned);
	}

	@Override
	public void command(Table.Seat seat, String code, InboundMessage in) throws Exception {
		throw new Handler.Refusal(1, code + " is not played here");
	}

	@Override
	public void botMove(Table.Seat seat) {
	}

	@Override
	public Table.State state(Table.Seat viewer) {
		return new Table.State(phase, 0, phase.equals("bet") ? "Place your bets" : phase.equals("open") ? "Opening" : "Shaking");
	}

	@Override
	public void writeBoard(Table.Seat viewer, OutboundMessage m) throws Exception {
		m.writeInt((int) shakeMs);
		m.writeInt((int) openMs);
		m.write(dice);
		writeWinners(m);
		Map<Byte, Long> all = new LinkedHashMap<Byte, Long>(), own = new LinkedHashMap<Byte, Long>();
		for (Map.Entry<Byte, Map<Byte, Long>> e : bets.entrySet()) {
			for (Map.Entry<Byte, Long> b : e.getValue().entrySet()) {
				all.put(e.getKey(), (all.containsKey(e.getKey()) ? all.get(e.getKey()) : 0) + b.getValue());
				if (viewer != null && b.getKey() == viewer.id) own.put(e.getKey(), b.getValue());
			}
		}
		for (Map<Byte, Long> part : new Map[]{all, own}) {
			m.writeByte((byte) part.size());
			for (Map.Entry<Byte, Long> e : part.entrySet()) {
				m.writeByte(e.getKey());
				m.writeLong(e.getValue());
			}
		}
		m.writeByte((byte) (table.playing && dice.length == 0 ? 1 : 0));
	}
}
