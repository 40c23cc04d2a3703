/*
 * Seats are placed for the Mau Binh layout, and the player's hand is put in sorted order whenever
 * board data loads. changeCardState turns a second raised card into a swap. fillBoardState then
 * reads the hand straight from the first line, so the order seen on screen is the order sent.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.tienlen.TienLenCardSlot;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The player's 13 cards arrive sorted by MauBinhCard; tapping two of them swaps them, and
 * SUBMIT_CARD sends the hand in its order: back 5, middle 5, front 3. The server decides the rest.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
	public GameTable(String code, boolean allowDebug, Place returnPlace) {
		super(code, allowDebug, returnPlace);
	}

	@Override
	public PCCardSlot createCardSlot(byte lineCount) {
		// Lines after the first stay hidden, and other hands are laid in a row only when
		// replaying.
		return new TienLenCardSlot(cs, lineCount, false, isReplaying());
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String placement) {
		// The hand at "b" runs to the right of the avatar, so that seat sits at the left edge.
		float x = GU.clientHW(), y = GU.clientHH() + 160;
		// Any placement not listed keeps x at the centre and y 160 above it; "r" and "l" change
		// only x, and "t" changes only y.
		switch (placement) {
		case "b":
			x = PlayerImpl.expectedHW + 8;
			y = PlayerImpl.expectedHH + 16;
			break;
		case "r":
			x = GU.clientWidth() - PlayerImpl.expectedHW - 8;
			break;
		case "t":
			y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
			break;
		case "l":
			x = PlayerImpl.expectedHW + 8;
			break;
		}
		slot.setPosition(x, y);
	}

	@Override
	public void loadBoardData(InboundMessage message, boolean animate) throws Exception {
		super.loadBoardData(message, animate);
		PCTableSlot slot = getSlot(getCPlayerSlotId());
		if (slot == null) {
			return;
		}
		PCCardLine line = slot.getCardSlot().getLines().getFirst();
		// A copy, since changeCardIndex reorders the line's own list.
		List<PCCard> cards = new ArrayList<PCCard>(line.getCards());
		Collections.sort(cards, new Comparator<PCCard>() {
			@Override
			public int compare(PCCard a, PCCard b) {
				return toMauBinhCard(a).compareTo(toMauBinhCard(b));
			}
		});
		// Putting the i-th smallest card at index i in turn leaves earlier indices fixed, so the
		// line ends in sorted order.
		for (int i = 0; i < cards.size(); i++) {
			line.changeCardIndex(cards.get(i), i, false);
		}
		// While dealing, the cards are on their way and only their places change.
		line.alignElements(!animate);
	}

	private MauBinhCard toMauBinhCard(PCCard card) {
		// Client id to server id, which MauBinhCard's table is keyed by.
		return MauBinhCard.cardsByEncodedValue.get(CardUtil.svrIdById.get(card.getId()));
	}

	@Override
	public void changeCardState(PCCard card, byte newState) {
		super.changeCardState(card, newState);
		PCTableSlot slot = getSlot(getCPlayerSlotId());
		// Only raising a card can make a pair to swap.
		if (slot == null || newState != PCCard.STATE_UP) {
			return;
		}
		PCCardLine line = slot.getCardSlot().getLines().getFirst();
		List<PCCard> cards = line.getCards();
		for (PCCard other : cards) {
			if (other != card && other.getState() == PCCard.STATE_UP) {
				int idx = cards.indexOf(other);
				// With the card at 2 and the other at 7, the other goes to 2 and pushes the card
				// to 3; the card then goes to 7, so the two trade places.
				line.changeCardIndex(other, cards.indexOf(card), false);
				line.changeCardIndex(card, idx, false);
				// Lowering every card leaves none raised, ready for the next pair; returning at
				// once also ends the iteration over the list just changed.
				line.clearCardState();
				return;
			}
		}
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();
		// No UI yet, so there is no button to place.
		if (ui == null) {
			return;
		}
		positionStateButton("SUBMIT_CARD", GU.clientHW(), PlayerImpl.expectedH + cs.nH + (GU.landscapeMode() ? -92 : 88), 175, 66);
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] {"SUBMIT_CARD"};
	}

	/**
	 * The board of SUBMIT_CARD is the whole hand, in its order.
	 */
	@Override
	public void fillBoardState(OutboundMessage message, Callback function) throws Exception {
		List<Byte> hand = getCPlayerHandCards();
		if (hand == null) {
			// No seat: nothing is written and the callback is not called.
			return;
		}
		byte[] ids = new byte[hand.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = hand.get(i);
		}
		message.write(idsToSvrIds(ids));
		function.call();
	}
}
