/*
 * A card for the game logic, built from the one-byte code of the other Card class or from its
 * human code, and sharing that class's suit list. Subclasses set their own values in
 * initSpecificValue.
 */
package com.tellelor.game.core.playingcard.ai;

import java.util.List;

public abstract class Card implements Comparable<Card> {
	public static List<Character> cardTypes = com.tellelor.game.core.playingcard.Card.cardTypes;
	
	private char type;
	private byte value;
	
	public void init(byte codedValue) {
		// Bits above the low four pick the suit.
		type = cardTypes.get(codedValue >> 4);
		value = (byte) (codedValue & 15);
		initSpecificValue();
	}
	
	public void initFromHumanCodedValue(String humanCodedValue) {
		init(com.tellelor.game.core.playingcard.Card.humanCodeToEncodedId(humanCodedValue));
	}
	
	protected abstract void initSpecificValue();
	
	public int getValue() {
		return value;
	}
	
	public char getType() {
		return type;
	}
	
	public int getEvaluateValue() {
		return value;
	}
	
	public byte getEncoded() {
		return (byte) (cardTypes.indexOf(type) << 4 | value);
	}
}
