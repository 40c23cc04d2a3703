/*
 * Builds the deck once in a static initializer, one card per type in Card.cardTypes and per value
 * 1 to 13, and indexes it by list, human code and encoded byte. Cards rank the ace above the king
 * and sort by rank first, then by the type's position.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.Card;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MauBinhCard extends Card {
	public static final List<MauBinhCard> availableCards = new LinkedList<MauBinhCard>();
	public static final Map<String, MauBinhCard> cardsByHumanCodedValue = new HashMap<String, MauBinhCard>();
	public static final Map<Byte, MauBinhCard> cardsByEncodedValue = new HashMap<Byte, MauBinhCard>();
	
	static {
		// A failure goes to GU.handleException, leaving the tables holding only the cards built so
		// far.
		try {
			for (char type : cardTypes) {
				for (byte value = 1; value < 14; value++) {
					MauBinhCard card = new MauBinhCard();
					card.init(type, value);
					
					availableCards.add(card);
					
					cardsByHumanCodedValue.put(card.getHumanCodedValue(), card);
					cardsByEncodedValue.put(card.getEncoded(), card);
				}
			}
		} catch (Exception e) {
			GU.handleException(e);
		}
	}
	
	private int evaluateValue;
	private int compareValue;
	
	@Override
	protected void initSpecificValue() {
		evaluateValue = getValue();
		// Only value 1 becomes 14, so evaluate values run from 2 to 14. Example: value 1 at type
		// index 2 gives compareValue 14*4+2 = 58.
		if (evaluateValue < 2) {
			evaluateValue += 13;
		}
		
		compareValue = evaluateValue * 4;
		compareValue += Card.cardTypes.indexOf(getType());
	}
	
	@Override
	public int getEvaluateValue() {
		return evaluateValue;
	}
	
	public int getCompareValue() {
		return compareValue;
	}
	
	@Override
	public int compareTo(Card another) {
		// Casts its argument, so comparing with a card of another class throws ClassCastException.
		return getCompareValue() - ((MauBinhCard) another).getCompareValue();
	}
}
