// Game-server stand-in: Tien Len (zone "1") — 13 cards each, fire or pass in turn, the first to empty the hand wins.
package com.tellelor.game.server;

import com.tellelor.game.core.playingcard.Card;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor.Util;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Cards are server ids (Card.getEncoded). Each loser pays the bet to the winner. The replay record's lines: actor (a
 * nick, or the seat's index in the match; x for none), verb (l load, f fire, p pass, c clear, start, finish, result),
 * arguments.
 */
public class TienLenRules extends GameRules {
	public static long turnMs = 20000;
	/** Each seat's hand; the last move on the table (empty: the leader of a round plays anything). */
	public List<Byte>[] hands;
	public List<Byte> last = new ArrayList<Byte>();
	/** Who fired the last move, and who passed in this round. */
	private Table.Seat lastSeat;
	private boolean[] passed;

	@Override
	public byte seats() {
		String n = table.attrs.get("maxNumberOfSlot");
		return n == null || n.isEmpty() ? 4 : Byte.parseByte(n);
	}

	/** The cards as TlmnAdvisor.Util reads them: highest first. */
	static List<TienLenCard> cards(List<Byte> ids) {
		List<TienLenCard> l = new ArrayList<TienLenCard>();
		for (byte id : ids) l.add(TienLenCard.create(id));
		Collections.sort(l);
		Collections.reverse(l);
		return l;
	}

	/**
	 * Whether the move may follow the last one (empty: any set leads): the same kind, as many cards and a higher top
	 * card (a same-suit straight only by a same-suit one); three pairs in a row or four of a kind chop a single 2,
	 * four pairs in a row or four of a kind a pair of 2s or three pairs, four pairs a four of a kind, more pairs fewer.
	 */
	public static boolean beats(List<Byte> move, List<Byte> last) {
		List<TienLenCard> m = cards(move), p = cards(last);
		int t = m.isEmpty() ? Util.FIRE_UNKNOWN : Util.determineFireType(m, false, false);
		if (t == Util.FIRE_UNKNOWN || p.isEmpty()) return t != Util.FIRE_UNKNOWN;
		int u = Util.determineFireType(p, false, false);
		if (t == u && m.size() == p.size())
			return m.get(0).compareTo(p.get(0)) > 0 && (u != Util.FIRE_SEQUENCE || !Util.isSameType(p) || Util.isSameType(m));
		boolean two = p.get(0).getValue() == 2, quad = t == Util.FIRE_QUAD_PAIR;
		int pairs = t == Util.FIRE_SEQUENCE_PAIR || t == Util.FIRE_SUPER_SEQUENCE_PAIR ? m.size() / 2 : 0;
		switch (u) {
		case Util.FIRE_SINGLE_CARD:
			return two && (pairs >= 3 || quad);
		case Util.FIRE_DOUBLE_PAIR:
			return two && (pairs >= 4 || quad);
		case Util.FIRE_SEQUENCE_PAIR:
			return pairs >= 4 || quad;
		case Util.FIRE_QUAD_PAIR:
			return pairs >= 4;
		case Util.FIRE_SUPER_SEQUENCE_PAIR:
			return pairs > p.size() / 2;
		}
		return false;
	}

	/** The plainest legal move: the lowest card when leading, else what the client's advisor finds, else null. */
	public static List<Byte> plainMove(List<Byte> hand, List<Byte> last) {
		if (last.isEmpty()) return new ArrayList<Byte>(Collections.singletonList(lowest(hand)));
		List<Byte> s = new TlmnAdvisor().suggest(convert(last, true), new ArrayList<Byte>(), convert(hand, true));
		s = s == null ? null : convert(s, false);
		return s != null && hand.containsAll(s) && beats(s, last) ? s : null;
	}

	private static List<Byte> convert(List<Byte> ids, boolean toClient) {
		List<Byte> l = new ArrayList<Byte>();
		for (byte id : ids) l.add((toClient ? CardUtil.idBySvrId : CardUtil.svrIdById).get(id));
		return l;
	}

	private static byte lowest(List<Byte> hand) {
		return cards(hand).get(hand.size() - 1).getEncoded();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void start() throws Exception {
		List<Byte> deck = deck(table);
		hands = new List[table.seats.length];
		passed = new boolean[table.seats.length];
		last.clear();
		lastSeat = null;
		table.record.add("x start " + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		for (Table.Seat seat : table.players()) {
			hands[seat.id] = new ArrayList<Byte>(deck.subList(0, 13));
			deck.subList(0, 13).clear();
			table.record.add(seat.account.nick + " l " + codes(hands[seat.id]));
			status(seat, "");
		}
	}

	@Override
	public void play() throws Exception {
		// the holder of the lowest card leads
		Table.Seat first = null;
		for (Table.Seat seat : table.players())
			if (first == null || TienLenCard.create(lowest(hands[seat.id])).compareTo(TienLenCard.create(lowest(hands[first.id]))) < 0) first = seat;
		table.turn(first, turnMs);
	}

	@Override
	public void command(Table.Seat seat, String code, InboundMessage in) throws Exception {
		if (seat != table.turnSeat()) throw new Handler.Refusal(1, "It is not your turn");
		if (code.equals("PASS_TURN")) pass(seat);
		else if (code.equals("FIRE_CARD")) {
			List<Byte> move = new ArrayList<Byte>();
			for (byte id : in.readBytes()) move.add(id);
			if (!hands[seat.id].containsAll(move) || move.isEmpty()) throw new Handler.Refusal(1, "Those cards are not in your hand");
			if (!beats(move, last)) throw new Handler.Refusal(1, last.isEmpty() ? "Those cards make no set" : "Those cards do not beat the table");
			fire(seat, move);
		} else throw new Handler.Refusal(1, code + " is not played here");
	}

	@Override
	public void botMove(Table.Seat seat) throws Exception {
		List<Byte> move = plainMove(hands[seat.id], last);
		if (move == null) pass(seat);
		else fire(seat, move);
	}

	@Override
	public void timeout(Table.Seat seat) throws Exception {
		botMove(seat);
	}

	private void pass(Table.Seat seat) throws Exception {
		if (last.isEmpty()) throw new Handler.Refusal(1, "You lead this round: fire your cards");
		passed[seat.id] = true;
		table.record.add(index(seat) + " p");
		status(seat, "pass_turn");
		next(seat);
	}

	private void fire(Table.Seat seat, List<Byte> move) throws Exception {
		hands[seat.id].removeAll(move);
		last = move;
		lastSeat = seat;
		table.record.add(index(seat) + " f " + codes(move));
		move(table, move, seat.id, 1, (byte) -1, 1);
		if (hands[seat.id].isEmpty()) finish(seat);
		else next(seat);
	}

	/** The turn goes to the next seat still in the round; when it comes back to the last to fire, a new round. */
	private void next(Table.Seat from) throws Exception {
		List<Table.Seat> players = table.players();
		for (int i = 1; i <= players.size(); i++) {
			Table.Seat seat = players.get((players.indexOf(from) + i) % players.size());
			if (seat == lastSeat) {
				last = new ArrayList<Byte>();
				table.record.add("x c");
				for (Table.Seat o : players) if (passed[o.id]) status(o, "");
				passed = new boolean[table.seats.length];
			} else if (passed[seat.id]) continue;
			table.turn(seat, turnMs);
			return;
		}
	}

	private void finish(Table.Seat winner) throws Exception {
		long[] earned = new long[table.seats.length];
		StringBuilder result = new StringBuilder();
		for (Table.Seat seat : table.players()) {
			if (seat == winner) continue;
			earned[seat.id] = -Math.min(table.bet, table.balance(seat));
			earned[winner.id] -= earned[seat.id];
			result.append(' ').append(seat.account.nick).append(':').append(earned[seat.id]);
		}
		table.record.add("x finish " + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		table.record.add("x result " + winner.account.nick + ":+" + earned[winner.id] + result);
		for (Table.Seat seat : table.players()) status(seat, "");
		table.finish(winner.name() + " wins", earned);
	}

	private int index(Table.Seat seat) {
		return table.players().indexOf(seat);
	}

	private static String codes(List<Byte> ids) {
		StringBuilder b = new StringBuilder();
		for (byte id : ids) b.append(b.length() == 0 ? "" : ",").append(Card.encodedIdToHumanCode(id));
		return b.toString();
	}

	private void status(Table.Seat seat, String name) throws Exception {
		OutboundMessage m = new OutboundMessage("TABLE.STATUS");
		m.writeByte(seat.id);
		m.writeAscii(name);
		m.writeShort((short) -1);
		table.push(m);
	}

	@Override
	public Table.State state(Table.Seat viewer) {
		Table.Seat turn = table.turnSeat();
		if (viewer == null) return new Table.State("viewTable", 0, "");
		if (viewer != turn || !viewer.inMatch) return new Table.State("play", 0, turn == null ? "" : turn.name() + "'s turn");
		return new Table.State("turn", 0, last.isEmpty() ? "Your lead" : "Your turn").command("FIRE_CARD", 1, true).command("PASS_TURN", 0, false);
	}

	@Override
	public void writeBoard(Table.Seat viewer, OutboundMessage m) throws Exception {
		List<Table.Seat> players = table.playing ? table.players() : new ArrayList<Table.Seat>();
		m.writeByte((byte) (players.size() + (last.isEmpty() || !table.playing ? 0 : 1)));
		for (Table.Seat seat : players) writeLine(m, seat.id, hands[seat.id], seat == viewer);
		if (!last.isEmpty() && table.playing) writeLine(m, (byte) -1, last, true);
	}

	static List<Byte> deck(Table table) {
		List<Byte> deck = new ArrayList<Byte>();
		for (int t = 0; t < 4; t++) for (int v = 1; v <= 13; v++) deck.add((byte) (t << 4 | v));
		Collections.shuffle(deck, table.tables.srv.random);
		return deck;
	}

	/** MOVE: the cards from a seat's line (slot -1: the centre's; lines 1-based) to another, at its end. */
	static void move(Table table, List<Byte> cards, byte fromSlot, int fromLine, byte toSlot, int toLine) throws Exception {
		OutboundMessage m = new OutboundMessage("MOVE");
		m.write(ids(cards));
		m.writeByte(fromSlot);
		m.writeByte((byte) fromLine);
		m.writeByte(toSlot);
		m.writeByte((byte) toLine);
		m.writeByte((byte) -1);
		table.push(m);
	}

	/** A seat's (slot -1: the centre's) single line 1 in the loadBoardData layout. */
	static void writeLine(OutboundMessage m, byte slotId, List<Byte> cards, boolean open) throws Exception {
		m.writeByte(slotId);
		m.writeByte((byte) 1);
		writeCards(m, 1, cards, open);
	}

	/** A line: its 1-based index, then the cards open (their ids) or closed (their count). */
	static void writeCards(OutboundMessage m, int line, List<Byte> cards, boolean open) throws Exception {
		m.writeByte((byte) line);
		m.writeByte((byte) (open ? -1 : cards.size()));
		if (open) m.write(ids(cards));
	}

	static byte[] ids(List<Byte> cards) {
		byte[] ids = new byte[cards.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = cards.get(i);
		return ids;
	}
}
