/*
 * Pairs a seat id with the amount that seat earned when a match finished, as read from the finish
 * push.
 */
package com.tellelor.game.core;

public class SlotResult
{
	private byte slotId;
	private long earnValue;
	
	public SlotResult(byte slotId, long earnValue)
	{
		this.slotId = slotId;
		this.earnValue = earnValue;
	}
	
	public byte getSlotId()
	{
		return slotId;
	}
	
	/**
	 * Negative for a loss.
	 */
	public long getEarnValue()
	{
		return earnValue;
	}
}
