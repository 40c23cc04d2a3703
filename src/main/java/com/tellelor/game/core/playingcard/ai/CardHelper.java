/*
 * Derives hand statistics for card-play decisions from a list of cards. summarize sorts a copy of
 * the hand and counts cards per type character, splitting those counts into red and black totals.
 * It then walks the sorted cards once, treating each run of equal evaluate values as one group,
 * and records pairs and larger groups, the longest run of consecutive values and the longest run
 * of consecutive pairs. Every finding lands in the public fields of a CardsSummary, while the
 * small static tests check a whole list for one type or one colour.
 */
package com.tellelor.game.core.playingcard.ai;

import com.tellelor.util.IntegerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardHelper {
	/**
	 * Filled only by summarize. Size fields count cards, and each card field holds the last card,
	 * in sorted order, of the group or run it describes, staying null when none of two or more was
	 * found.
	 */
	public static class CardsSummary<C extends Card> {
		public List<List<C>> pairs;
		public C maxPairCard;
		public int maxPairSize;
		public C maxPairSizeCard;
		public int maxSequenceSize;
		public C maxSequenceCard;
		public int maxSequencePairSize;
		public C maxSequencePairCard;
		public int numberOfTriplePair;
		public int numberOfQuadPair;
		public int maxSameTypeSize;
		public Map<Character, IntegerHolder> cardCountByType;
		public int redCount;
		public int blackCount;
	}
	
	/**
	 * Compares neighbours only, so an empty or one-card list counts as one type.
	 */
	public static <C extends Card> boolean isSameType(List<C> cards) {
		for (int i = 1; i < cards.size(); i++) {
			if (cards.get(i - 1).getType() != cards.get(i).getType()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only types 'B' and 'T' pass, and an empty list returns true, as it does in isRed.
	 */
	public static <C extends Card> boolean isBlack(List<C> cards) {
		for (C card : cards) {
			char type = card.getType();
			if (type != 'B' && type != 'T') {
				return false;
			}
		}
		return true;
	}
	
	public static <C extends Card> boolean isRed(List<C> cards) {
		for (C card : cards) {
			char type = card.getType();
			if (type != 'R' && type != 'C') {
				return false;
			}
		}
		return true;
	}
	
	public static <C extends Card> CardsSummary<C> summarize(List<C> cards, boolean isHighA) {
		return summarize(cards, isHighA, false);
	}

	/**
	 * The input list is not reordered. Sorting uses the cards' natural order, and every run test
	 * uses getEvaluateValue, so runs are found only when that order rises with evaluate value.
	 */
	public static <C extends Card> CardsSummary<C> summarize(List<C> cards, boolean isHighA, boolean lookForSequenceWith23) {
		int i;
		
		CardsSummary<C> s = new CardsSummary<C>();
		s.pairs = new LinkedList<List<C>>();
		s.maxPairCard = null;
		s.maxPairSize = 0;
		s.maxPairSizeCard = null;
		s.maxSequenceSize = 0;
		s.maxSequenceCard = null;
		s.maxSequencePairSize = 0;
		s.maxSequencePairCard = null;
		s.numberOfTriplePair = 0;
		s.numberOfQuadPair = 0;
		s.maxSameTypeSize = 0;
		s.redCount = 0;
		s.blackCount = 0;
		int cardCount = 0;

		List<C> sortedCards = new ArrayList<C>(cards);
		Collections.sort(sortedCards);

		Map<Character, IntegerHolder> cardCountByType = new HashMap<>();
		for (i = 0; i < sortedCards.size(); i++) {
			char type = sortedCards.get(i).getType();

			IntegerHolder counter = cardCountByType.get(type);
			if (counter == null) {
				counter = new IntegerHolder(1);
				cardCountByType.put(type, counter);
			} else {
				counter.value++;
			}
		}
		s.cardCountByType = cardCountByType;
		// Any type other than 'R' or 'C' goes to blackCount, so each card lands in exactly one of
		// the two totals.
		for (Map.Entry<Character, IntegerHolder> entry : cardCountByType.entrySet()) {
			if (s.maxSameTypeSize < entry.getValue().value) {
				s.maxSameTypeSize = entry.getValue().value;
			}
			
			if (entry.getKey() == 'R' || entry.getKey() == 'C') {
				s.redCount += entry.getValue().value;
			} else {
				s.blackCount += entry.getValue().value;
			}
		}
		
		int previousValue = 0;
		C currentSequenceCard = null;
		int currentSequencePairSize = 0;
		C currentSequencePairCard = null;
		boolean previousIsPair = false;
		for (i = 0; i < sortedCards.size(); i++) {
			C card = sortedCards.get(i);
			int value = card.getEvaluateValue();
			
			int i2 = i + 1;
			if (i2 < sortedCards.size()) {
				int pairSize = 1;
				boolean continuesPairRun = false;
				// A match with the next card opens a group, and i is later moved to the group's
				// last card, so the loop resumes after it and the run test below sees the group's
				// value once. Example: 7,7,7,9 adds one pair of the first two 7s, counts one
				// triple and sets maxPairCard to the third 7.
				if (sortedCards.get(i2).getEvaluateValue() == value) {
					pairSize++;
					s.maxPairCard = sortedCards.get(i2);
					C currentPairCard = sortedCards.get(i2);
					
					List<C> aPair = new LinkedList<C>();
					aPair.add(sortedCards.get(i2 - 1));
					aPair.add(sortedCards.get(i2));
					s.pairs.add(aPair);
					
					int i3 = i2 + 1;
					if (i3 < sortedCards.size() && sortedCards.get(i3).getEvaluateValue() == value) {
						pairSize++;
						s.maxPairCard = sortedCards.get(i3);
						currentPairCard = sortedCards.get(i3);
						
						int i4 = i3 + 1;
						// For four of a kind the third and fourth cards are added to pairs as a
						// second pair.
						if (i4 < sortedCards.size() && sortedCards.get(i4).getEvaluateValue() == value) {
							pairSize++;
							s.maxPairCard = sortedCards.get(i4);
							currentPairCard = sortedCards.get(i4);
							aPair = new LinkedList<C>();
							aPair.add(sortedCards.get(i4 - 1));
							aPair.add(sortedCards.get(i4));
							s.pairs.add(aPair);
							i = i4;
						} else {
							i = i3;
						}
						// A quad also passes the next test, so numberOfTriplePair counts groups of
						// three or more.
						if (pairSize >= 4) {
							s.numberOfQuadPair++;
						}
						if (pairSize >= 3) {
							s.numberOfTriplePair++;
						}
					} else {
						i = i2;
					}
					
					// the pair continues the sequence of pairs only if it directly follows the previous one
					if (previousIsPair && (isHighA || value != 15)
							&& value == previousValue + 1) {
						currentSequencePairSize++;
						currentSequencePairCard = sortedCards.get(i);
						continuesPairRun = true;
					}
					
					if (s.maxPairSize < pairSize) {
						s.maxPairSize = pairSize;
						s.maxPairSizeCard = currentPairCard;
					}
					previousIsPair = true;
				} else {
					previousIsPair = false;
				}
				// A group that does not extend the pair run, or a single card whose neighbour
				// differs, closes the run; it replaces the best only if strictly longer.
				if (!continuesPairRun) {
					if (s.maxSequencePairSize < currentSequencePairSize) {
						s.maxSequencePairSize = currentSequencePairSize;
						s.maxSequencePairCard = currentSequencePairCard;
					}
					currentSequencePairSize = 0;
				}
			}
			
			// Scans down from the top while raw getValue() is 2 or less. A 2 adds one step, and an
			// ace (raw 1) adds another only alongside the 2. The continue skips the normal run
			// test and forces previousValue to 3. Example: evaluate values 3,4,5,14,15 with raw 1
			// and 2 on top give cardCount 2 here and 4 after the 5, then maxSequenceSize 5 after
			// the final increment.
			if (lookForSequenceWith23 && value == 3) {
				boolean has1 = false;
				boolean has2 = false;
				
				// look for 2 and A among the highest cards to extend the sequence
				for (int j = sortedCards.size() - 1; j > i; j--) {
					int value2 = sortedCards.get(j).getValue();
					if (value2 > 2) {
						break;
					}
					
					if (value2 == 2) {
						has2 = true;
					} else if (value2 == 1) {
						has1 = true;
					}
				}
				
				if (has2) {
					cardCount++;
					if (has1) {
						cardCount++;
					}
					currentSequenceCard = sortedCards.get(i);
				}
				previousValue = 3;
				continue;
			}
			
			// The run breaks when a value is not one above the previous group's, or is 15 without
			// isHighA.
			if ((!isHighA && value == 15)
					|| value != previousValue + 1) {
				if (s.maxSequenceSize < cardCount) {
					s.maxSequenceSize = cardCount;
					s.maxSequenceCard = currentSequenceCard;
				}
				cardCount = 0;
			} else {
				cardCount++;
				currentSequenceCard = sortedCards.get(i);
			}
			previousValue = value;
		}
		if (s.maxSequenceSize < cardCount) {
			s.maxSequenceSize = cardCount;
			s.maxSequenceCard = currentSequenceCard;
		}
		if (s.maxSequencePairSize < currentSequencePairSize) {
			s.maxSequencePairSize = currentSequencePairSize;
			s.maxSequencePairCard = currentSequencePairCard;
		}
		// Converts step counts to card counts: two consecutive values make 1 step and size 2. With
		// no run at all, an empty list included, both sizes come out as 1.
		s.maxSequenceSize++;
		s.maxSequencePairSize++;
		
		return s;
	}
}
