// Game-server stand-in: poker (zone "poker") — the smallest hold'em: two cards each, one betting round, the five board cards, the showdown.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each player puts the bet in; in seat order each then folds, checks or calls, raises (the call plus the amount) or
 * goes all in until all still in have put in as much and acted; bots check or call. The best five of the seven
 * cards takes the pot (split on a tie). Cards are server ids; the pot is settled by Table.finish.
 */
public class PokerRules extends GameRules {
	public static final String[] HANDS = {"High card", "Pair", "Two pairs", "Three of a kind", "Straight", "Flush", "Full house", "Four of a kind", "Straight flush"};
	public static long turnMs = 20000;
	public List<Byte>[] hands;
	public long[] put;
	public final List<Byte> board = new ArrayList<Byte>();
	private boolean[] folded;
	private final Set<Table.Seat> acted = new HashSet<Table.Seat>();
	private boolean shown;

	@Override
	public byte seats() {
		return 5;
	}

	/** A hand's strength (3 or 5 cards): its category << 20, then the ranks (A high) by group size, in five places. */
	public static long rank(List<Byte> cards) {
		int[] n = new int[15], groups = new int[5];
		int suits = 0, count = 0;
		for (byte c : cards) {
			n[(c & 15) == 1 ? 14 : c & 15]++;
			suits |= 1 << (c >> 4);
		}
		long r = 0;
		for (int k = 4; k > 0; k--)
			for (int v = 14; v > 1; v--)
				if (n[v] == k) {
					r = r << 4 | v;
					groups[k]++;
					count++;
				}
		r <<= 4 * (5 - count);
		boolean straight = groups[1] == 5 && ((r >> 16) - (r & 15) == 4 || r == 0xE5432), flush = cards.size() == 5 && Integer.bitCount(suits) == 1;
		if (straight && r == 0xE5432) r = 0x54321;
		int cat = straight && flush ? 8 : groups[4] > 0 ? 7 : groups[3] > 0 && groups[2] > 0 ? 6 : flush ? 5 : straight ? 4 : groups[3] > 0 ? 3 : groups[2];
		return (long) cat << 20 | r;
	}

	/** The best five of the cards. */
	public static long best(List<Byte> cards) {
		long best = -1;
		for (int i = 0; i < cards.size(); i++)
			for (int j = i + 1; j < cards.size(); j++) {
				List<Byte> five = new ArrayList<Byte>(cards);
				five.remove(j);
				five.remove(i);
				best = Math.max(best, rank(five));
			}
		return best;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void start() throws Exception {
		List<Byte> deck = TienLenRules.deck(table);
		hands = new List[table.seats.length];
		put = new long[table.seats.length];
		folded = new boolean[table.seats.length];
		acted.clear();
		shown = false;
		board.clear();
		board.addAll(deck.subList(0, 5));
		for (Table.Seat seat : table.players()) {
			hands[seat.id] = new ArrayList<Byte>(deck.subList(5 + 2 * seat.id, 7 + 2 * seat.id));
			put(seat, table.bet);
		}
	}

	@Override
	public void play() throws Exception {
		table.turn(table.players().get(0), turnMs);
	}

	private long high() {
		long high = 0;
		for (long p : put) high = Math.max(high, p);
		return high;
	}

	private void put(Table.Seat seat, long amount) throws Exception {
		put[seat.id] = amount;
		OutboundMessage m = new OutboundMessage("TABLE.ATTR");
		m.writeByte(seat.id);
		m.writeAscii("bet");
		m.writeString(String.valueOf(amount));
		m.writeString("");
		m.writeString(String.valueOf(amount));
		table.push(m);
	}

	@Override
	public void command(Table.Seat seat, String code, InboundMessage in) throws Exception {
		if (seat != table.turnSeat()) throw new Handler.Refusal(1, "It is not your turn");
		long high = high(), balance = table.balance(seat);
		if (code.equals("FOLD")) folded[seat.id] = true;
		else if (code.equals("CHECK") && put[seat.id] < high) throw new Handler.Refusal(1, "Call or fold");
		else if (code.equals("CALL")) put(seat, Math.min(high, balance));
		else if (code.equals("RAISE") || code.equals("ALL_IN")) {
			long to = code.equals("ALL_IN") ? balance : high + in.readLong();
			if (to > balance) throw new Handler.Refusal(1, "Not enough money");
			put(seat, Math.max(to, put[seat.id]));
			if (to > high) acted.clear();
		} else if (!code.equals("CHECK")) throw new Handler.Refusal(1, code + " is not played here");
		acted.add(seat);
		next(seat);
	}

	@Override
	public void botMove(Table.Seat seat) throws Exception {
		command(seat, put[seat.id] < high() ? "CALL" : "CHECK", null);
	}

	@Override
	public void timeout(Table.Seat seat) throws Exception {
		command(seat, put[seat.id] < high() ? "FOLD" : "CHECK", null);
	}

	/** The next seat still in that must act, or the showdown. */
	private void next(Table.Seat from) throws Exception {
		List<Table.Seat> players = table.players(), in = new ArrayList<Table.Seat>();
		for (Table.Seat seat : players) if (!folded[seat.id]) in.add(seat);
		for (int i = 1; in.size() > 1 && i <= players.size(); i++) {
			Table.Seat seat = players.get((players.indexOf(from) + i) % players.size());
			// done: folded, or acted and put in as much as the others or all it has
			if (folded[seat.id] || acted.contains(seat) && (put[seat.id] == high() || put[seat.id] >= table.balance(seat))) continue;
			table.turn(seat, turnMs);
			return;
		}
		table.endTurn();
		shown = true;
		TienLenRules.move(table, board, (byte) -1, 1, (byte) -1, 2);
		long top = -1;
		for (Table.Seat seat : in) {
			TienLenRules.move(table, hands[seat.id], seat.id, 1, seat.id, 1);
			top = Math.max(top, best(all(seat)));
		}
		List<Table.Seat> winners = new ArrayList<Table.Seat>();
		for (Table.Seat seat : in) if (best(all(seat)) == top || in.size() == 1) winners.add(seat);
		long pot = 0;
		long[] earned = new long[table.seats.length];
		for (Table.Seat seat : players) {
			pot += put[seat.id];
			earned[seat.id] = -put[seat.id];
		}
		StringBuilder result = new StringBuilder();
		for (Table.Seat seat : winners) {
			earned[seat.id] += pot / winners.size();
			result.append(result.length() == 0 ? "" : ", ").append(seat.name());
		}
		table.finish(result + (in.size() > 1 ? " wins with " + HANDS[(int) (top >> 20)] : " wins"), earned);
	}

	private List<Byte> all(Table.Seat seat) {
		List<Byte> l = new ArrayList<Byte>(hands[seat.id]);
		l.addAll(board);
		return l;
	}

	@Override
	public Table.State state(Table.Seat viewer) {
		Table.Seat turn = table.turnSeat();
		if (viewer == null) return new Table.State("viewTable", 0, "");
		if (viewer != turn) return new Table.State("play", 0, turn == null ? "" : turn.name() + "'s turn");
		boolean owes = put[viewer.id] < high();
		return new Table.State("turn", 0, "Your turn").command("FOLD", 0, false).command(owes ? "CALL" : "CHECK", 2, false).command("RAISE", 1, true).command("ALL_IN", 1, false);
	}

	@Override
	public void writeBoard(Table.Seat viewer, OutboundMessage m) throws Exception {
		List<Table.Seat> players = table.players();
		m.writeByte((byte) (players.size() + 1));
		for (Table.Seat seat : players) TienLenRules.writeLine(m, seat.id, hands[seat.id], seat == viewer || shown && !folded[seat.id]);
		// the centre: the cards to come closed in the deck (line 1), the board open (line 2)
		m.writeByte((byte) -1);
		m.writeByte((byte) 2);
		TienLenRules.writeCards(m, 1, shown ? new ArrayList<Byte>() : board, false);
		TienLenRules.writeCards(m, 2, shown ? board : new ArrayList<Byte>(), true);
	}
}
