/*
 * Exercises TlmnAdvisor through human card codes: ids turns space-separated codes into client ids,
 * suggest passes the previous move (null when leading), the raised cards and the rest of the hand,
 * and codes turns the answer back into codes for comparison. The advisor is an instance field, so
 * each test starts with an advisor that has not yet been asked to sort.
 */
package com.tellelor.game.core.playingcard.tienlen.ai;

import static org.junit.Assert.assertEquals;

import com.tellelor.game.core.playingcard.Card;
import com.tellelor.game.core.playingcard.CardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TlmnAdvisorTest {
	/**
	 * sort keeps state between calls, and JUnit creates a new test instance for every test method,
	 * so each test begins at the first sort order.
	 */
	private final TlmnAdvisor advisor = new TlmnAdvisor();
	
	/** Client ids of space-separated human codes. */
	private static List<Byte> ids(String codes) {
		List<Byte> r = new ArrayList<Byte>();
		// Without this check, splitting "" would yield one empty code rather than no cards.
		if (codes.isEmpty()) return r;
		for (byte id : CardUtil.humanCodesToIds(codes.split(" "))) {
			r.add(id);
		}
		return r;
	}
	
	/**
	 * Turns client ids into human codes through their server ids; the sorted form makes the
	 * comparison independent of the order the advisor returns.
	 */
	private static String codes(List<Byte> ids, boolean sorted) {
		List<String> r = new ArrayList<String>();
		for (Byte id : ids) {
			r.add(Card.encodedIdToHumanCode(CardUtil.svrIdById.get(id)));
		}
		if (sorted) Collections.sort(r);
		return r.toString();
	}
	
	private String suggest(String lastMove, String selected, String rest) {
		// A null answer means the advisor found nothing to suggest, and it is passed through
		// unchanged.
		List<Byte> r = advisor.suggest(lastMove == null ? null : ids(lastMove), ids(selected), ids(rest));
		return r == null ? null : codes(r, true);
	}
	
	@Test
	public void sortCyclesPairsRunsAscending() {
		List<Byte> hand = ids("5B 3T 4R 5C 9B 3C");
		// Each sort call moves on to the next grouping: first pairs, then runs (3T 4R 5B), then
		// plain ascending order.
		assertEquals("[3T, 3C, 5B, 5C, 4R, 9B]", codes(advisor.sort(hand), false));
		assertEquals("[3T, 4R, 5B, 3C, 5C, 9B]", codes(advisor.sort(hand), false));
		assertEquals("[3T, 3C, 4R, 5B, 5C, 9B]", codes(advisor.sort(hand), false));
	}
	
	@Test
	public void suggestsTheLowestAnswer() {
		// Out of 4R 9B 6T 2C, the lowest single that beats 5B is 6T; the higher 9B and 2C are kept
		// back.
		assertEquals("[6T]", suggest("5B", "", "4R 9B 6T 2C"));
		// Same rank: only a higher suit beats it.
		assertEquals("[6C]", suggest("6R", "", "6T 6C 7B"));
		// A same-suit straight needs a same-suit straight.
		assertEquals("[6B, 7B, 8B]", suggest("3B 4B 5B", "", "4T 5T 6T 6B 7B 8B 9R"));
		assertEquals("[4T, 5T, 6B]", suggest("3B 4R 5B", "", "4T 5T 6T 6B 7B 8B 9R"));
		// The top rank's lower suit loses to the pivot: its higher suit is tried next.
		assertEquals("[3B, 4B, 5C]", suggest("3T 4T 5R", "", "3B 4B 5B 5C 9R"));
	}
	
	@Test
	public void chopsASingleTwoWithThreePairs() {
		// Three consecutive pairs (3, 4 and 5) beat a single 2C. Without 4T only two pairs are
		// left, so nothing is suggested.
		assertEquals("[3B, 3T, 4B, 4T, 5C, 5R]", suggest("2C", "", "3B 3T 4B 4T 5R 5C 9B"));
		assertEquals(null, suggest("2C", "", "3B 3T 4B 5R 5C 9B"));
	}
	
	@Test
	public void leadingCompletesTheSelection() {
		// Only the cards to add come back.
		assertEquals("[7R]", suggest(null, "7B 7T", "7R 9C KB"));
		// A single 7B cannot be completed from 7R 9C KB to the set the test expects, so the
		// advisor gives no suggestion.
		assertEquals(null, suggest(null, "7B", "7R 9C KB"));
	}
}
