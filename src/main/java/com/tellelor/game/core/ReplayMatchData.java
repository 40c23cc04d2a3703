package com.tellelor.game.core;

import java.util.HashMap;
import java.util.Map;

public abstract class ReplayMatchData
{
	/**
	 * Index of the last move shown; -1 before the first.
	 */
	public int turn = -1;
	public Map<Byte, Long> playerIdBySlotId = new HashMap<Byte, Long>();
	
	public abstract int getNumberOfMove();
}
