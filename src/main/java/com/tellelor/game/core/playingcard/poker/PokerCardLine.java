/*
 * Poker card line; it only passes the card sprite to its parent.
 */
package com.tellelor.game.core.playingcard.poker;

import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSprite;

public class PokerCardLine extends PCCardLine {
	public PokerCardLine(PCCardSprite cs) {
		super(cs);
	}
}
