package com.tellelor.game.core.playingcard.poker;

import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;

/**
 * Five seats round the table; the centre holds the deck (line 1) and the community cards (line 2).
 * The server deals, takes the commands and decides the hands.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
	private PokerBetDialog betDialog;

	public GameTable(String code, boolean allowDebug, Place returnPlace) {
		super(code, allowDebug, returnPlace);
	}

	@Override
	public PCCardSlot createCardSlot(byte lineCount) {
		return new PokerCardSlot(cs, lineCount, false, false);
	}

	@Override
	protected PCCardSlot createCenterCardSlot() {
		return createCardSlot((byte) 2);
	}

	/**
	 * Cards always go to the line the server names, the community cards too.
	 */
	@Override
	public PCCardLine determineTargetCardLine(PCCardSlot slot, byte lineId, byte numOfCards) {
		return slot.getLines().get(lineId);
	}

	@Override
	public byte getNumberOfSlot() {
		return 5;
	}

	@Override
	protected String[] getSlotPlacements() {
		return new String[] {"b", "br", "tr", "tl", "bl"};
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String placement) {
		// The side seats are 520 px left or right of the centre, the lower ones 100 px below it
		// and the upper ones 180 px above; the player's own seat is at the bottom.
		float x = GU.clientHW() + (placement.endsWith("r") ? 520 : -520);
		float y = GU.clientHH() + (placement.startsWith("t") ? 180 : -100);
		if (placement.equals("b")) {
			x = GU.clientHW() - 160;
			y = PlayerImpl.expectedHH + 16;
		}
		slot.setPosition(x, y);
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] {"FOLD", "CHECK", "CALL", "RAISE", "ALL_IN"};
	}

	/**
	 * RAISE carries the amount chosen in the bet dialog: from the table's bet, in steps of it, up
	 * to the player's chips. Closing the dialog sends nothing.
	 */
	@Override
	public void fillBoardState(final OutboundMessage message, final Callback function) throws Exception {
		PCTableSlot slot = getSlot(getCPlayerSlotId());
		if (slot == null || slot.getPlayer() == null) {
			return;
		}
		betDialog = new PokerBetDialog(betAmount, betAmount, slot.getPlayer().getChipBalance(), (int) betAmount, new ArgCallback<Long>() {
			@Override
			public void call(Long amount) throws Exception {
				betDialog.hide();
				message.writeLong(amount);
				function.call();
			}
		});
		betDialog.show();
	}
}
