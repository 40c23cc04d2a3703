/*
 * A seat holding its card slot, with the points label placed left by the player's half width and
 * 40 below its half height.
 */
package com.tellelor.game.core.pc;

import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.PlayerImpl;

public class PCTableSlot extends TableSlotBase {
	private PCCardSlot cardSlot;
	
	public PCTableSlot(byte slotId, PCCardSlot cardSlot) {
		super(slotId);
		this.cardSlot = cardSlot;
		addActor(cardSlot);
		
		pointLabel.setPosition(-PlayerImpl.expectedHW, -PlayerImpl.expectedHH - 40);
		addActor(pointLabel);
	}
	
	public PCCardSlot getCardSlot() {
		return cardSlot;
	}
}
