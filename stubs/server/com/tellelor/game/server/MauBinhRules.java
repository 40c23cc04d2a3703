// Game-server stand-in: Mau Binh (zone "maubinh") — 13 cards each set as back 5, middle 5, front 3, then compared row by row.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every player sends SUBMIT_CARD with the whole hand in its order within the table's time (else the hand stays as
 * dealt); bots set theirs highest first. Each pair of players compares back, middle and front (PokerRules.rank): a
 * row won is the bet won from the other. A hand whose back is below its middle or its middle below its front loses
 * every row.
 */
public class MauBinhRules extends GameRules {
	public static long arrangeMs = 40000;
	public List<Byte>[] hands;
	private boolean[] submitted;
	private boolean shown;

	@Override
	public byte seats() {
		return 4;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void start() throws Exception {
		List<Byte> deck = TienLenRules.deck(table);
		hands = new List[table.seats.length];
		submitted = new boolean[table.seats.length];
		shown = false;
		for (Table.Seat seat : table.players()) hands[seat.id] = new ArrayList<Byte>(deck.subList(13 * seat.id, 13 * seat.id + 13));
	}

	@Override
	public void play() throws Exception {
		table.turn(null, arrangeMs);
		for (Table.Seat seat : table.players()) {
			if (!seat.bot) continue;
			Collections.sort(hands[seat.id], new Comparator<Byte>() {
				@Override
				public int compare(Byte a, Byte b) {
					return key(b) - key(a);
				}
			});
			submitted[seat.id] = true;
		}
	}

	/** 2 lowest, A highest; the suit breaks ties. */
	private static int key(byte card) {
		return ((card & 15) + 11) % 13 * 4 + (card >> 4);
	}

	@Override
	public void command(Table.Seat seat, String code, InboundMessage in) throws Exception {
		if (!code.equals("SUBMIT_CARD")) throw new Handler.Refusal(1, code + " is not played here");
		if (submitted[seat.id]) throw new Handler.Refusal(1, "Your hand is set already");
		List<Byte> hand = new ArrayList<Byte>();
		for (byte id : in.readBytes()) hand.add(id);
		if (hand.size() != 13 || !hand.containsAll(hands[seat.id])) throw new Handler.Refusal(1, "Those are not your cards");
		hands[seat.id] = hand;
		submitted[seat.id] = true;
		table.pushState();
		for (Table.Seat o : table.players()) if (!submitted[o.id]) return;
		timeout(null);
	}

	/** The rows' ranks: back, middle, front; all -1 when the hand is set wrong. */
	static long[] rows(List<Byte> hand) {
		long[] r = {PokerRules.rank(hand.subList(0, 5)), PokerRules.rank(hand.subList(5, 10)), PokerRules.rank(hand.subList(10, 13))};
		return r[0] < r[1] || r[1] < r[2] ? new long[]{-1, -1, -1} : r;
	}

	/** Time is up or every hand is set: show the hands and settle. */
	@Override
	public void timeout(Table.Seat none) throws Exception {
		table.endTurn();
		shown = true;
		List<Table.Seat> players = table.players();
		long[] earned = new long[table.seats.length];
		for (Table.Seat a : players) {
			TienLenRules.move(table, hands[a.id], a.id, 1, a.id, 1);
			for (Table.Seat b : players)
				for (int i = 0; i < 3; i++) earned[a.id] += Long.signum(rows(hands[a.id])[i] - rows(hands[b.id])[i]) * table.bet;
		}
		StringBuilder result = new StringBuilder();
		for (Table.Seat a : players) result.append(result.length() == 0 ? "" : ", ").append(a.name()).append(earned[a.id] >= 0 ? " +" : " ").append(earned[a.id]);
		table.finish(result.toString(), earned);
	}

	@Override
	public void botMove(Table.Seat seat) {
	}

	@Override
	public Table.State state(Table.Seat viewer) {
		if (viewer == null) return new Table.State("viewTable", 0, "");
		if (!viewer.inMatch || submitted[viewer.id]) return new Table.State("wait", 0, "Waiting for the other hands");
		return new Table.State("arrange", 0, "Set your cards: back 5, middle 5, front 3").command("SUBMIT_CARD", 1, true);
	}

	@Override
	public void writeBoard(Table.Seat viewer, OutboundMessage m) throws Exception {
		List<Table.Seat> players = table.players();
		m.writeByte((byte) players.size());
		for (Table.Seat seat : players) TienLenRules.writeLine(m, seat.id, hands[seat.id], seat == viewer || shown);
	}
}
