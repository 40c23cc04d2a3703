package com.tellelor.game.core.slot;

import java.util.Map;
import java.util.TreeMap;

/**
 * A winning combination: the symbol each listed reel must show, and its prize. countByType holds
 * how many reels must show each symbol, in symbol order.
 */
public class Payout {
	public final Map<Byte, Byte> countByType = new TreeMap<>();
	public final byte prizeType;
	public final float rate;

	public Payout(Map<Byte, Byte> symbolByReel, byte prizeType, float rate) {
		this.prizeType = prizeType;
		this.rate = rate;
		if (symbolByReel != null) {
			for (Byte symbol : symbolByReel.values()) {
				Byte count = countByType.get(symbol);
				countByType.put(symbol, (byte) (count == null ? 1 : count + 1));
			}
		}
	}
}
