/*
 * A playing card held as a suit letter from cardTypes and a value 1 to 13, converted between that,
 * a one-byte code and a human code such as "10C". Subclasses fill in their own values in
 * initSpecificValue, which init calls.
 */
package com.tellelor.game.core.playingcard;

import java.util.Arrays;
import java.util.List;

public abstract class Card implements Comparable<Card> {
	public static List<Character> cardTypes = Arrays.asList('B', 'T', 'R', 'C');
	private static final List<String> valueCodes = Arrays.asList("", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K");
	
	private char type;
	private byte value;
	
	public void init(char type, byte value) {
		this.type = type;
		this.value = value;
		initSpecificValue();
	}
	
	protected abstract void initSpecificValue();
	
	public String getHumanCodedValue() {
		return encodedIdToHumanCode(getEncoded());
	}
	
	public byte getEncoded() {
		return (byte) (cardTypes.indexOf(type) << 4 | value);
	}
	
	public int getValue() {
		return value;
	}
	
	public char getType() {
		return type;
	}
	
	public int getEvaluateValue() {
		return value;
	}
	
	public static byte humanCodeToEncodedId(String code) {
		int n = code.length() - 1;
		// The last character is the suit and the rest the value, so "10C" gives 3 << 4 | 10.
		return (byte) (cardTypes.indexOf(code.charAt(n)) << 4 | valueCodes.indexOf(code.substring(0, n)));
	}
	
	public static String encodedIdToHumanCode(byte id) {
		return valueCodes.get(id & 15) + cardTypes.get(id >> 4);
	}
}
