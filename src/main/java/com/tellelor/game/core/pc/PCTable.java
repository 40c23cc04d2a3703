/*
 * Base of the card tables: each seat's PCTableSlot holds a PCCardSlot, and one more card slot sits
 * in the table centre. Subclasses supply the id mapping, the card slots and the seat positions,
 * and updateSlotPosition gives each seat a placement turned so the player's seat is at the bottom.
 * A tap on a card of the hand raises or lowers it and asks the advisor again, and each new turn
 * resets the suggestion. createUI must run before clearCards or updateSlotPosition, since the
 * centre slot is made there.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.place.Place;

import java.util.LinkedList;
import java.util.List;

public abstract class PCTable<S extends PCTableSlot> extends AbstractGameTable<S> {
	/**
	 * Shared by every card line as the time of a full move; state changes use half of it.
	 */
	public static float moveDuration = 0.4f;
	
	protected PCCardSprite cs;
	/** Whether the current suggestion has been shown. */
	protected boolean suggested;
	/**
	 * Card ids the advisor last returned, or null.
	 */
	private List<Byte> suggestion;
	private PCCardSlot centerCardSlot;
	
	/** Tapping a card of the player's hand raises it, or lowers it when raised. */
	private final ClickListener cardListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The listener actor is the card the listener was added to by applyMouseHandlerOnCard.
			PCCard card = (PCCard) event.getListenerActor();
			changeCardState(card, card.getState() == PCCard.STATE_UP ? PCCard.STATE_CENTER : PCCard.STATE_UP);
			updateSuggestion(false);
		}
	};
	
	public PCTable(String code, boolean allowDebug, Place returnPlace) {
		super(code, allowDebug, returnPlace);
	}
	
	public abstract byte[] svrIdsToIds(byte[] svrIds);
	
	public abstract byte[] idsToSvrIds(byte[] ids);
	
	public abstract byte getClosedCardId();
	
	public abstract PCCardSlot createCardSlot(byte lineCount);
	
	public abstract void applySlotPosition(S slot, String placement);
	
	protected PCCardSlot createCenterCardSlot() {
		return createCardSlot((byte) 1);
	}
	
	@Override
	public void createUI() throws Exception {
		// Made first, as super.createUI may lay the slots out.
		centerCardSlot = createCenterCardSlot();
		centerCardSlot.setPlacement("c");
		super.createUI();
		ui.addActor(centerCardSlot);
	}
	
	@Override
	public void updateSlotPosition() {
		centerCardSlot.setPosition(GU.clientHW(), GU.clientHH());
		
		String[] placements = getSlotPlacements();
		// The anchor seat, seat 0 when the player has none, sits at "b"; the next seats follow.
		byte anchor = getAnchorSlotId();
		if (anchor < 0) anchor = 0;
		for (byte i = 0; i < getNumberOfSlot(); i++) {
			S slot = getSlot(i);
			if (slot == null) continue;
			
			// Four seats with anchor 2 put seat 3 at index (3 - 2 + 4) % 4 = 1, "r", and seat 0 at
			// index 2, "t"; adding the length keeps the index non-negative.
			String placement = placements[(i - anchor + placements.length) % placements.length];
			slot.getCardSlot().setPlacement(placement);
			applySlotPosition(slot, placement);
		}
	}
	
	protected String[] getSlotPlacements() {
		switch (getNumberOfSlot()) {
		case 2:
			return new String[] {"b", "t"};
		case 3:
			return new String[] {"b", "r", "l"};
		}
		return new String[] {"b", "r", "t", "l"};
	}
	
	public PCCardSlot getCenterCardSlot() {
		return centerCardSlot;
	}
	
	public void clearCards() {
		// Slots may not exist yet, so only the centre slot is taken as given.
		if (getSlots() != null) {
			for (S slot : getSlots()) {
				slot.getCardSlot().clearCards();
			}
		}
		centerCardSlot.clearCards();
	}
	
	public void applyHideState(String placement, PCCardLine line) {
		line.setCollapsed(true);
	}
	
	public void applyShowState(String placement, PCCardLine line) {
		line.setCollapsed(false);
	}
	
	/**
	 * Moves the cards of the given slot, of every slot and the centre when null, to their places
	 * in the given time.
	 */
	public void updateCardPosition(PCCardSlot cardSlot, float duration) {
		if (cardSlot == null) {
			if (getSlots() != null) {
				for (S slot : getSlots()) {
					updateCardPosition(slot.getCardSlot(), duration);
				}
			}
			// After every seat's slot, the centre is handled by the loop below.
			cardSlot = centerCardSlot;
		}
		for (PCCardLine line : cardSlot.getLines()) {
			line.animateReturn(duration);
		}
	}
	
	public boolean isCPlayerHandLine(byte slotId, byte lineIdx) {
		// The slotId >= 0 test stops a match when both ids are negative.
		return slotId >= 0 && slotId == getCPlayerSlotId() && lineIdx == 0;
	}
	
	public void applyMouseHandlerOnCard(PCCard card) {
		card.addListener(cardListener);
	}
	
	public void removeMouseHandlerOnCard(PCCard card) {
		card.removeListener(cardListener);
	}
	
	public PCCard findCard(PCCardSlot cardSlot, byte id) {
		for (PCCardLine line : cardSlot.getLines()) {
			PCCard card = line.findCard(id);
			if (card != null) {
				return card;
			}
		}
		return null;
	}
	
	public void changeCardState(PCCard card, byte newState) {
		card.setState(newState);
		((PCCardLine) card.getParent()).alignElements(false);
		card.animateReturn(moveDuration / 2);
	}
	
	public List<Byte> getCPlayerHandCards() {
		S slot = getSlot(getCPlayerSlotId());
		// Null when the player has no seat; otherwise the ids of the first line in their current
		// order.
		if (slot == null) return null;
		
		List<Byte> ids = new LinkedList<Byte>();
		for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
			ids.add(card.getId());
		}
		return ids;
	}
	
	public PCAdvisor getAdvisor() {
		return null;
	}
	
	protected Object getAdvisorData() {
		return null;
	}
	
	@Override
	public void setTurn(byte slotId, long duration, long extra) {
		super.setTurn(slotId, duration, extra);
		// A new turn allows the suggestion to be presented again.
		updateSuggestion(true);
	}
	
	/**
	 * On the player's turn, asks the advisor for the cards that complete the raised ones and
	 * presents them; reset allows a new presentation.
	 */
	public void updateSuggestion(boolean reset) {
		if (reset) suggested = false;
		
		S slot = getSlot(getCPlayerSlotId());
		PCAdvisor advisor = getAdvisor();
		if (slot == null || advisor == null || !isCPlayerTurn()) return;
		
		List<Byte> cardGo = new LinkedList<Byte>();
		List<Byte> cardLeft = new LinkedList<Byte>();
		// The raised cards of the hand are the ones chosen so far; the rest may still be
		// suggested.
		for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
			(card.getState() == PCCard.STATE_UP ? cardGo : cardLeft).add(card.getId());
		}
		suggestion = advisor.suggest(getAdvisorData(), cardGo, cardLeft);
		if (suggestion != null) {
			presentSuggestion();
		}
	}
	
	/**
	 * Raises and highlights the suggested cards, which the advisor adds to the raised ones.
	 */
	protected void presentSuggestion() {
		// Each suggested card goes through changeCardState, so subclass overrides of it also run.
		suggested = true;
		for (PCCard card : getSlot(getCPlayerSlotId()).getCardSlot().getLines().getFirst().getCards()) {
			if (suggestion.contains(card.getId())) {
				card.setHighlight(true);
				changeCardState(card, PCCard.STATE_UP);
			}
		}
	}
}
