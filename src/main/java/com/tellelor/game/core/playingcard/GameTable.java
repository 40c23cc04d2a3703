/*
 * A card-game table that builds the card sprite factory, rebuilds the board from server messages,
 * animates dealing and moving cards, and replays recorded matches. loadBoardData turns a board
 * message into cards on each slot's lines, then either deals them out from the center with
 * staggered delays or lays them out at once. The MOVE handler and most replay steps go through
 * moveCards, which picks a target line with determineTargetCardLine and may open a new fired line
 * in the center. Fired lines share the lastFiredCardLines history. prepareReplaying must run
 * before replayDoForward or replayDoBackward, because it builds the MatchData move list they index
 * by turn.
 */
package com.tellelor.game.core.playingcard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.ReplayMatchData;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.IntegerHolder;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class GameTable extends PCTable<PCTableSlot> {
	/**
	 * Replay record built by prepareReplaying; moves is kept in file order, so the replay turn
	 * counter indexes it directly and the move count is its size.
	 */
	public static class MatchData extends ReplayMatchData {
		public List<MoveData> moves;
		public Date startTime;
		public Date endTime;
		public String result;
		
		public MatchData() {
			moves = new LinkedList<MoveData>();
		}
		
		@Override
		public int getNumberOfMove() {
			return moves.size();
		}
	}
	
	/**
	 * Set by moveCards when cards move inside one slot into line index 3; with several cards, the
	 * last one moved wins.
	 */
	public PCCard lastRemovedCard;
	
	/**
	 * One replay step; prepareReplaying sets type to one of 'c', 'p', 'f', 's', 't', 'e', 'd' or
	 * 'r', and cards holds client-side card ids.
	 */
	public static class MoveData {
		public PCTableSlot slot;
		public char type;
		public byte[] cards;
		public byte targetSlotId;
	}
	
	/**
	 * Fired-line history with the newest at index 0; createFiredCardLine shifts it on every new
	 * line.
	 */
	private PCCardLine[] lastFiredCardLines = new PCCardLine[4];
	
	public GameTable(String code, boolean allowDebug, Place returnPlace) {
		super(code, allowDebug, returnPlace);
	}
	
	@Override
	public void createUI() throws Exception {
		// cs is assigned before the superclass builds its UI, so any card created during that
		// build finds it set.
		cs = createPlayerCardSprite();
		super.createUI();
	}
	
	public PlayingCardSprite createPlayerCardSprite() {
		return new PlayingCardSprite(((App) GU.getApp()).deckAtlas
				, getCardLargeScale(), getCardNormalScale()
				, getCardSmallScale(), getCardTinyScale(), getCardExtraTinyScale());
	}

	@Override
	public void destroyUI() {
		super.destroyUI();
		
		// With cs null, loadBoardData creates no cards and moveCards returns at once.
		cs = null;
	}
	
	@Override
	public byte[] svrIdsToIds(byte[] svrIds) {
		return CardUtil.svrIdsToIds(svrIds);
	}
	@Override
	public byte[] idsToSvrIds(byte[] ids) {
		return CardUtil.idsToSvrIds(ids);
	}
	
	@Override
	public PCTableSlot createTableSlot(byte slotId) {
		return new PCTableSlot(slotId, createCardSlot((byte) 4));
	}
	@Override
	public byte getClosedCardId() {
		return PlayingCardSprite.CLOSED_ID;
	}

	/**
	 * Replays always use 4 slots; otherwise the table attribute maxNumberOfSlot decides, for
	 * example "6" gives 6, and a missing or empty value gives 4. A non-numeric value makes
	 * Byte.valueOf throw NumberFormatException.
	 */
	@Override
	public byte getNumberOfSlot() {
		if (isReplaying()) {
			return 4;
		}
		
		Map<String, String> attrs = GU.getCPlayer().getTableAttrs();
		String s = attrs == null ? null : attrs.get("maxNumberOfSlot");
		if (s == null || s.isEmpty()) {
			return 4;
		}
		return Byte.valueOf(s);
	}
	
	@Override
	public void loadBoardData(final InboundMessage message, final boolean animate) throws Exception {
		// Clearing every slot first means slots that the message doesn't mention end up empty,
		// with no icon, a white tint and no attributes.
		clearCards();
		
		if (getSlots() != null) {
			for (PCTableSlot slot : getSlots()) {
				PCCardSlot cardSlot = slot.getCardSlot();
				
				cardSlot.setIcon(null, (byte) 0, true);
				
				if (!cardSlot.getPlacement().equals("b")) {
					PCCardLine line = cardSlot.getLines().getFirst();
					if (isPlaying()) {
						applyHideState(cardSlot.getPlacement(), line);
					} else {
						applyShowState(cardSlot.getPlacement(), line);
					}
				}
				
				slot.setColor(new Color(1, 1, 1, 1));
				slot.setAttr(null, null, null, null);
			}
		}
		
		final List<PCTableSlot> playerSlots = new LinkedList<PCTableSlot>();
		
		// Message layout: slot count; then, per slot, slot id and line count; then, per line, a
		// 1-based line index and a card count. A negative count means an explicit server id list
		// follows, and a count of zero or more means that many closed cards.
		byte numOfSlot = message.readByte();
		for (byte i=0; i<numOfSlot; i++) {
			byte slotId = message.readByte();
			
			PCTableSlot slot = getSlot(slotId);
			
			if (slot != null) {
				playerSlots.add(slot);
			}
			
			// An id with no matching slot stands for the center; such slots are left out of
			// playerSlots, so they are not dealt out in the animation below.
			PCCardSlot cardSlot = slot == null ? getCenterCardSlot() : slot.getCardSlot();
			
			byte numOfLine = message.readByte();
			for (byte n=0; n<numOfLine; n++) {
				byte lineIdx = message.readByte();
				// Converts the 1-based server index to the 0-based index used by getCardLine.
				lineIdx--;
				PCCardLine cardLine = cardSlot.getCardLine(lineIdx);
				
				byte numOfCard = message.readByte();
				
				if (numOfCard < 0) {
					byte[] cardIds = svrIdsToIds(message.readBytes());
					List<PCCard> firedCards = new LinkedList<PCCard>();
					for (byte id : cardIds) {
						if (cs != null) {
							// The flag is false only for a non-center, non-closed card while
							// animating; those cards start unopened, and the scheduled pass at the
							// end of this method flips them after the deal.
							PCCard card = cs.createCard(id,
									cardSlot != getCenterCardSlot()
										&& animate
										&& id != getClosedCardId() ? false : true);
							// Open cards bound for the center go to a freshly fired line rather
							// than the message's line; closed center cards stay on the addressed
							// line.
							if (cardSlot == getCenterCardSlot()
									&& id != getClosedCardId()) {
								// fire cards
								firedCards.add(card);
							} else {
								if (isCPlayerHandLine(slotId, lineIdx)) {
									applyMouseHandlerOnCard(card);
								}
								
								if (cardLine != null) {
									cardLine.addCard(card, -1, false);
								}
							}
						}
					}
					if (firedCards.size() > 0) {
						PCCardLine firedCardLine = determineTargetCardLine(getCenterCardSlot()
								, (byte) 1, (byte) firedCards.size());
						if (firedCardLine != null) {
							for (PCCard card : firedCards) {
								firedCardLine.addCard(card, -1, false);
							}
							firedCardLine.alignElements(true);
						}
					}
				} else {
					for (byte c=0; c<numOfCard; c++) {
						if (cs != null) {
							PCCard card = cs.createCard(getClosedCardId(), true);
							if (isCPlayerHandLine(slotId, lineIdx)) {
								applyMouseHandlerOnCard(card);
							}
							
							if (cardLine != null) {
								cardLine.addCard(card, -1, false);
							}
						}
					}
				}
				
				if (cardLine != null) {
					cardLine.alignElements(false, false);
				}
			}
		}
		
		// Start delay of the next dealt card, growing by 0.07 s per card; for example, two slots
		// with three cards each give delays 0 to 0.35, and totalT ends at 0.42, when the reveal
		// runs.
		float totalT = 0;
		if (animate) {
			final Map<PCTableSlot, IntegerHolder> cursorsL = new HashMap<PCTableSlot, IntegerHolder>();
			final Map<PCTableSlot, IntegerHolder> cursorsC = new HashMap<PCTableSlot, IntegerHolder>();
			for (PCTableSlot slot : playerSlots) {
				cursorsL.put(slot, new IntegerHolder(0));
				cursorsC.put(slot, new IntegerHolder(0));
			}
			PCCardLine centerTarget = getCenterCardSlot().getCardLine((byte) 0);
			final Vector2 centerOrigin = centerTarget.localToStageCoordinates(new Vector2(0, 0));
			// Deals round-robin, one card per player slot per pass, until no slot has any card
			// left.
			while (true) {
				boolean nothingToDo = true;
				for (PCTableSlot slot : playerSlots) {
					PCCard card = determineNextCard(slot, cursorsL, cursorsC);
					if (card == null) continue;
					
					// Puts the card at the center line's origin in its own line's coordinates,
					// scaled to look center-sized, so animateReturn then flies it back to its
					// laid-out place.
					PCCardLine cardLine = (PCCardLine) card.getParent();
					Vector2 v = cardLine.stageToLocalCoordinates(new Vector2(centerOrigin.x, centerOrigin.y));
					card.setPosition(v.x, v.y, Align.center);
					card.setScale(centerTarget.getScaleX() / cardLine.getScaleX());
					
					final PCCard nextCard = card;
					GU.schedule(new Runnable() {
						@Override
						public void run() {
							nextCard.animateReturn(PCTable.moveDuration);
						}
					}, totalT);
					
					totalT += 0.07f;
					
					nothingToDo = false;
				}
				
				if (nothingToDo) break;
			}
			
			// Center cards animate straight away, without the deal delay.
			for (PCCardLine cardLine : getCenterCardSlot().getLines()) {
				for (PCCard card : cardLine.getCards()) {
					card.animateReturn(PCTable.moveDuration);
				}
			}
		} else {
			updateCardPosition(null, 0);
		}
		
		if (animate) {
			// Runs after the last dealt card has started moving and opens every card still
			// unopened, using its own id.
			GU.schedule(new Runnable() {
				@Override
				public void run() {
					for (PCTableSlot slot : playerSlots) {
						for (PCCardLine cardLine : slot.getCardSlot().getLines()) {
							for (PCCard card : cardLine.getCards()) {
								if (!card.isOpen()) {
									card.changeFace(card.getId(), true, true);
								}
							}
							
							cardLine.updateCardVisibility(true);
						}
					}
					
				}
			}, totalT);
		}
	}
	
	/**
	 * Walks a slot's cards line by line using two cursors, line and card, that persist between
	 * calls. The inner loop returns on its first pass and post-increments the card cursor. When a
	 * line is used up, the card cursor resets and the line cursor advances. Example: lines of
	 * sizes 2, 0 and 1 yield L0C0, then L0C1, then L2C0, then null.
	 */
	private PCCard determineNextCard(PCTableSlot slot
			, Map<PCTableSlot, IntegerHolder> cursorsL
			, Map<PCTableSlot, IntegerHolder> cursorsC) {
		IntegerHolder cursorL = cursorsL.get(slot);
		IntegerHolder cursorC = cursorsC.get(slot);
		
		LinkedList<PCCardLine> lines = slot.getCardSlot().getLines();
		for (; cursorL.value < lines.size(); cursorL.value++) {
			List<PCCard> cards = lines.get(cursorL.value).getCards();
			for (; cursorC.value < cards.size(); cursorC.value++) {
				return cards.get(cursorC.value++);
			}
			
			cursorC.value = 0;
		}
		
		return null;
	}
	
	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		
		GU.getWebSocketClient().registerHandler("MOVE", new RequestHandler() {
			@Override
			public void handle(String command, InboundMessage message) throws Exception {
				byte[] cardIds = svrIdsToIds(message.readBytes());
				byte slotId = message.readByte();
				byte cardLineIdx = message.readByte();
				cardLineIdx--;
				byte targetSlotId = message.readByte();
				byte targetCardLineIdx = message.readByte();
				targetCardLineIdx--;
				byte idx = message.readByte();
				
				byte cPlayerSlotId = getCPlayerSlotId();
				
				if (cPlayerSlotId == slotId && targetCardLineIdx == 1 && cardLineIdx == 3) {
					GU.playSound("eat_lost");
				} else if (cPlayerSlotId == targetSlotId && targetCardLineIdx == 1&& cardLineIdx == 3) {
					GU.playSound("eat_win");
				}
				
				if (targetSlotId >= 0 && (slotId != targetSlotId || cardLineIdx == targetCardLineIdx)) {
					GU.playSound("card_take");
				} else {
					GU.schedule(new Runnable() {
						@Override
						public void run() {
							GU.playSound("card_drop");
						}
					}, 0.15f);
				}

				// A t of -1 makes moveCards use PCTable.moveDuration.
				moveCards(cardIds
						, slotId, cardLineIdx
						, targetSlotId, targetCardLineIdx
						, idx, -1);
				
				updateStateButton();
			}
		});
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if (client != null) {
			client.unregisterHandler("MOVE");
		}
	}
	
	/**
	 * For the center slot, a new fired line sized to numOfCards is returned, except when replaying
	 * game "0", where the center's line lineId is used. When not replaying, replayGameId is never
	 * read because of short-circuiting. Other slots index their lines directly with lineId.
	 */
	public PCCardLine determineTargetCardLine(final PCCardSlot slot
			, final byte lineId
			, byte numOfCards) {
		if (slot == getCenterCardSlot()
				&& (!isReplaying() || !replayGameId.equals("0"))) {
			return createFiredCardLine(numOfCards);
		}
		return slot.getLines().get(lineId);
	}
	
	/**
	 * The width is (n-1) card widths times 0.8 in landscape or 0.6 in portrait, capped at 480 or
	 * 360. For example, 5 cards of width 100 in landscape give 320. The line is offset randomly by
	 * up to ±44 (landscape) or ±32 (portrait) in x, and between -52 and -4 in y.
	 */
	public PCCardLine createFiredCardLine(byte numOfCards) {
		// fire cards
		PCCardLine cardLine = new PCCardLine(cs);
		cardLine.setScale(cs.nScale);
		cardLine.update(false, Math.min((int) ((numOfCards - 1) * cs.w * (GU.landscapeMode() ? 0.8f : 0.6f))
				, GU.landscapeMode() ? 480 : 360), 0
				, cs.w, 0, Align.center, false, false, true);
		cardLine.setPosition(GU.landscapeMode() ? Math.round(Math.random() * 88 - 44) 
				: Math.round(Math.random() * 64 - 32)
				, Math.round(Math.random() * 48 - 24) - 28);
		getCenterCardSlot().addCardLine(cardLine);
		
		// After the shift, the entry at index 3 is the fourth-newest fired line and is removed, so
		// at most the three newest tracked lines stay visible. The third-newest is tinted darker
		// gray and the second-newest lighter gray.
		lastFiredCardLines[3] = lastFiredCardLines[2];
		lastFiredCardLines[2] = lastFiredCardLines[1];
		lastFiredCardLines[1] = lastFiredCardLines[0];
		lastFiredCardLines[0] = cardLine;
		
		if (lastFiredCardLines[3] != null) {
			lastFiredCardLines[3].remove();
		}
		if (lastFiredCardLines[2] != null) {
			for (PCCard c : lastFiredCardLines[2].getCards()) {
				c.setColor(new Color(0x888888ff));
			}
		}
		if (lastFiredCardLines[1] != null) {
			for (PCCard c : lastFiredCardLines[1].getCards()) {
				c.setColor(new Color(0xccccccff));
			}
		}
		return cardLine;
	}
	
	/**
	 * Same as the main overload with cards drawn face up.
	 */
	public void moveCards(byte[] cardIds
			, byte slotId, byte cardLineIdx
			, byte targetSlotId, byte targetCardLineIdx
			, byte idx
			, float t) {
		moveCards(cardIds, true
				, slotId, cardLineIdx
				, targetSlotId, targetCardLineIdx
				, idx, t);
	}
	public void moveCards(byte[] cardIds, boolean drawFaceUp
			, byte slotId, byte cardLineIdx
			, byte targetSlotId, byte targetCardLineIdx
			, byte idx
			, float t) {
		if (cs == null
				|| cardIds == null
				|| cardIds.length == 0) return;
		
		if (t < 0) {
			t = PCTable.moveDuration;
		}
		
		// Slot ids without a slot, such as -1, resolve to the center card slot.
		PCTableSlot slot = getSlot(slotId);
		PCTableSlot targetSlot = getSlot(targetSlotId);
		PCCardSlot cardSlot = slot == null ? getCenterCardSlot() : slot.getCardSlot();
		PCCardSlot targetCardSlot = targetSlot == null ? getCenterCardSlot() : targetSlot.getCardSlot();
		
		PCCardLine sourceCardLine = cardSlot.getCardLine(cardLineIdx);
		// The target line is resolved once for the whole batch, so a fired line is sized for every
		// card moved.
		PCCardLine targetCardLine = determineTargetCardLine(targetCardSlot, targetCardLineIdx
				, (byte) cardIds.length);
		
		byte cPlayerSlotId = getCPlayerSlotId();
		
		List<PCCard> cards = new LinkedList<PCCard>();
		
		for (byte id : cardIds) {
				// A card not found in the source slot, such as one in an opponent's hidden hand,
				// is taken from a closed card on the source line and given its real id. If no
				// closed card exists, a new card is created and added to the source line, at the
				// end for the center and at the front for player slots, so it can animate out of
				// that line.
				PCCard card = findCard(cardSlot, id);
				
				if (card == null) {
					card = sourceCardLine.findCard(getClosedCardId());
					if (card != null) {
						card.changeFace(id, drawFaceUp, false);
					} else {
						card = cs.createCard(id, drawFaceUp);
						sourceCardLine.addCard(card, cardSlot == getCenterCardSlot() ? -1 : 0, false);
					}
				} else if (!drawFaceUp) {
					card.changeFace(id, drawFaceUp, false);
				}
				
				changeCardState(card, PCCard.STATE_CENTER);
				card.setHighlight(false);
				
				cards.add(card);
				
				prepareMove(slotId, cardLineIdx, targetSlotId, targetCardLineIdx, targetCardLine, card);
				
				if (cPlayerSlotId >= 0
						&& targetSlotId == cPlayerSlotId
						&& targetCardLineIdx == 0) {
					applyMouseHandlerOnCard(card);
				}
				
				if (slotId == targetSlotId && targetCardLineIdx == 3) {
					lastRemovedCard = card;
				}
		}
		
		// Cards are added only after all of them are prepared, all at the same index idx.
		for (PCCard card : cards) {
			targetCardLine.doAdd(card, idx, true);
		}
		
		targetCardLine.alignElements(false);
		targetCardLine.animateReturn(t);
		// The source line closes its gap in a quarter of the move time; this is skipped when
		// source and target are the same line.
		if (sourceCardLine != targetCardLine) {
			sourceCardLine.animateReturn(t / 4);
		}
	}

	/**
	 * Called by moveCards once for each card before any card is added: it detaches the card's
	 * mouse handler and lets the target line prepare for it. This version uses only targetCardLine
	 * and card.
	 */
	public void prepareMove(byte slotId, byte cardLineIdx
			, byte targetSlotId, byte targetCardLineIdx
			, PCCardLine targetCardLine, PCCard card) {
		removeMouseHandlerOnCard(card);
		targetCardLine.prepareAdd(card);
	}

	@Override
	public void fillBoardState(OutboundMessage message, Callback function) throws Exception {
		PCTableSlot slot = getSlot(getCPlayerSlotId());
		if (slot == null) return;
		
		PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();
		List<Byte> cards = new LinkedList<Byte>();
		for (PCCard card : cardLine.getCards()) {
			if (card.getState() != PCCard.STATE_UP && cardLine.getCards().size() > 1) continue;
			cards.add(card.getId());
		}
		if (cards.size() <= 0) {
			handleStateError(GU.getString("PLAYING_CARD.NO_CARD_SELECTED"));
			return;
		}
		byte[] cardIds = new byte[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			cardIds[i] = cards.get(i);
		}
		cardIds = idsToSvrIds(cardIds);
		
		if (getState() != null && getState().mode == 1) {
			message.writeByte(cardIds[0]);
		} else {
			message.write(cardIds);
		}
		super.fillBoardState(message, function);
	}

	@Override
	protected void loadMatchStartedData(final InboundMessage message) throws Exception {
		if (getSlots() == null) return;
		
		animateCollectCard(new Runnable() {
			@Override
			public void run() {
				try {
					GameTable.super.loadMatchStartedData(message);
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
		});
	}

	/**
	 * Moves every card in each slot's first line, and in the center's first line, toward the
	 * center origin with its face changed, and hands the callback only to the first card animated.
	 * If there are no cards, the callback runs immediately; a null callback is skipped.
	 */
	public void animateCollectCard(Runnable function) {
		PCCardLine centerTarget = getCenterCardSlot().getLines().getFirst();
		Vector2 centerOrigin = centerTarget.localToStageCoordinates(new Vector2(0, 0));
		if (getSlots() != null) {
			for (PCTableSlot slot : getSlots()) {
				PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();
				// Computed once per slot, because each line has its own local coordinates.
				Vector2 v = cardLine.stageToLocalCoordinates(new Vector2(centerOrigin.x, centerOrigin.y));
				for (PCCard card : cardLine.getCards()) {
					card.targetX = v.x;
					card.targetY = v.y;
					card.targetR = 0;
					card.changeFace(card.getId(), false, true);
					card.animateReturn(PCTable.moveDuration, function);
					function = null;
				}
			}
		}
		
		for (PCCard card : centerTarget.getCards()) {
			card.targetX = 0;
			card.targetY = 0;
			card.targetR = 0;
			card.changeFace(card.getId(), false, true);
			card.animateReturn(PCTable.moveDuration, function);
			
			function = null;
		}
		
		if (function != null) {
			function.run();
		}
	}
	
	@Override
	protected void debug(List<String> args) throws Exception {
		super.debug(args);
		
		switch (args.get(0)) {
		case "animateCollectCard":
			animateCollectCard(null);
			break;
		case "fireCards":
			debugFireCards(args);
			break;
		}
	}
	
	protected void debugFireCards(List<String> args) {
		// Fires the first count codes of the fixed list (default 9) as a new center line.
		String count = getArg(args, 1, "9");
		List<String> codes = StringUtil.toStringVector("5T,8B,9B,9R,10T,10C,JT,JR,QB,QT,QR,KB,AB,2T");
		if (codes.size() > Byte.valueOf(count)) {
			codes = codes.subList(0, Byte.valueOf(count));
		}
		byte[] cardIds = new byte[codes.size()];
		int i = 0;
		for (String code : codes) {
			cardIds[i++] = CardUtil.idBySvrId.get(Card.humanCodeToEncodedId(code)).byteValue();
		}
		createFiredCardLine(Byte.valueOf(count))
			.setCardIds(cardIds, true, false);
	}
	
	@Override
	public void prepareReplaying(List<Competitor> competitors, List<String[]> lines) throws Exception {
		super.prepareReplaying(competitors, lines);
		
		Map<Byte, Byte> idToSlotId = new HashMap<Byte, Byte>();
		
		// The center starts as 23 closed cards before any replay move.
		byte[] cardIds = new byte[23];
		for (byte i= 0; i < cardIds.length; i++) {
			cardIds[i] = getClosedCardId();
		}
		getCenterCardSlot().getLines().getFirst().setCardIds(cardIds, false, false);
		
		replayData = new MatchData();
		MatchData cdata = (MatchData) replayData;
		
		// loadIdx counts "load" lines and slotId is the slot they fill; idToSlotId maps the load
		// index to that slot.
		byte loadIdx = 0;
		byte slotId = 0;
		// Each line is split into words: words[0] is the actor, words[1] the verb and words[2] the
		// payload. Lines with fewer than two words are skipped.
		for (int i= 0; i < lines.size(); i++) {
			String[] words = lines.get(i);
			if (words.length < 2) continue;
			
			switch (words[1]) {
			// Load lines take slots 0, 1, 2… in file order. The competitor is matched by nickname,
			// then by position; failing both, a placeholder is used whose id comes from an earlier
			// "id" line or defaults to slotId + 1, so slot 0 gets 1.
			case "l":
			case "load":
				String s = words[0];
				Competitor competitor = null;
				for (Competitor c : competitors) {
					if (s.equals(c.nickName)) {
						competitor = c;
						break;
					}
				}
				
				byte nextSlotId = (byte) (slotId + 1);
				byte nextLoadIdx = (byte) (loadIdx + 1);
				
				idToSlotId.put(loadIdx, slotId);
				
				if (competitor == null && competitors.size() > slotId) {
					competitor = competitors.get(slotId);
				}
				
				if (competitor != null) {
					updatePlayer(slotId, competitor.id, competitor.fullName
							, competitor.isMale, competitor.avatar, competitor.avatarId
							, competitor.score, competitor.level, competitor.chipBalance, competitor.starBalance, false);
				} else {
					Long pid = cdata.playerIdBySlotId.get(slotId);
					if (pid == null) pid = nextSlotId + 0l;
					updatePlayer(slotId, pid, s, true, "", (short) 0, 0, (byte) 0, 0, 0, false);
				}
				
				PCTableSlot slot = getSlot(slotId);
				slot.getPointLabel().remove();
				String[] codes = StringUtil.toStringArray(words[2], ",");
				byte[] ids = CardUtil.humanCodesToIds(codes);
				replaySetCards(slot.getCardSlot(), ids);
				
				slotId = nextSlotId;
				loadIdx = nextLoadIdx;
				
				break;
			case "c":
			case "clear":
				MoveData cMove = new MoveData();
				cMove.type = 'c';
				
				cdata.moves.add(cMove);
				
				break;
			case "p":
			case "pass":
				MoveData pMove = new MoveData();
				
				s = words[0];
				// A one-character actor is a load index, mapped to the slot that load line filled;
				// a longer actor maps to slot 0. For example, "1" means the slot of the second
				// load line.
				if (s.length() == 1) {
					pMove.slot = getSlot(idToSlotId.get(Byte.valueOf(s)));
				} else {
					pMove.slot = getSlot((byte) 0);
				}
				
				pMove.type = 'p';
				
				cdata.moves.add(pMove);
				
				break;
			case "result":
				// The words after the verb are joined with ";", so "a b" becomes "a;b".
				StringBuilder resultStr = new StringBuilder();
				for (int j=2; j<words.length; j++) {
					if (j>2) {
						resultStr.append(";");
					}
					resultStr.append(words[j]);
				}
				cdata.result = resultStr.toString();
				break;
			case "start":
				cdata.startTime = StringUtil.parseDate(words[2], "yyyyMMddHHmmss");
				break;
			case "finish":
				cdata.endTime = StringUtil.parseDate(words[2], "yyyyMMddHHmmss");
				break;
			case "id":
				cdata.playerIdBySlotId.put(Byte.valueOf(words[0]), Long.valueOf(words[2]));
				break;
			case "f":
			case "fire":
			case "s":
			case "send":
			case "submit":
			case "t":
			case "take":
			case "e":
			case "eat":
			case "d":
			case "drop":
			case "r":
			case "remove":
				MoveData move = new MoveData();
				
				s = words[0];
				if (s.length() == 1) {
					move.slot = getSlot(idToSlotId.get(Byte.valueOf(s)));
				} else {
					move.slot = getSlot((byte) 0);
				}
				
				// Only the full word "submit" gives type 's'; "s", "send", "f" and "fire" all fall
				// to the default 'f'.
				switch (words[1]) {
				case "submit":
					move.type = 's';
					break;
				case "t":
				case "take":
					move.type = 't';
					break;
				case "e":
				case "eat":
					move.type = 'e';
					break;
				case "d":
				case "drop":
					move.type = 'd';
					break;
				case "r":
				case "remove":
					move.type = 'r';
					break;
				default:
					move.type = 'f';
				}
				
				if (words.length > 2) {
					move.cards = CardUtil.humanCodesToIds(
							StringUtil.toStringArray(words[2], ","));
				} else {
					move.cards = new byte[0];
				}
				
				cdata.moves.add(move);
				
				break;
			}
		}
	}
	
	/**
	 * Replaces the slot's first line with the given ids.
	 */
	protected void replaySetCards(PCCardSlot cardSlot, byte[] cardIds) {
		cardSlot.getLines().getFirst().setCardIds(cardIds, true, true);
	}
	
	@Override
	protected void replayDoForward(boolean jump) {
		MatchData cdata = (MatchData) replayData;
		MoveData move = cdata.moves.get(cdata.turn);
		
		float t = jump ? 0 : PCTable.moveDuration;
		
		if (move.type == 'f') {
			if (replayGameId.equals("0")) {
				moveCards(move.cards, move.slot.getId(), (byte) 0, move.slot.getId(), (byte) 3, (byte) -1, t);
			} else {
				moveCards(move.cards, move.slot.getId(), (byte) 0, (byte) -1, (byte) 0, (byte) -1, t);
			}
		} else if (move.type == 't') {
			moveCards(move.cards, (byte) -1, (byte) 0, move.slot.getId(), (byte) 0, (byte) -1, t);
		} else if (move.type == 'e') {
			MoveData prevMove = cdata.moves.get(cdata.turn - 1);
			moveCards(move.cards, prevMove.slot.getId(), (byte) 3, move.slot.getId(), (byte) 1, (byte) -1, t);
		} else if (move.type == 'd') {
			if (move.cards == null || move.cards.length == 0) {
				move.slot.getCardSlot().setIcon("no_band", (byte) 0, false);
			} else {
				moveCards(move.cards, move.slot.getId(), (byte) 0, move.slot.getId(), (byte) 1, (byte) -1, t);
			}
		} else if (move.type == 'p') {
			move.slot.getCardSlot().setIcon("pass_turn", (byte) 1, true);
		} else if (move.type == 'c') {
			while (getCenterCardSlot().getLines().size() > 1) {
				getCenterCardSlot().removeCardLine(getCenterCardSlot().getCardLine((byte) 1));
			}
			
			getCenterCardSlot().clearCards();
			
			for (PCTableSlot slot : getSlots()) {
				PCCardSlot cardSlot = slot.getCardSlot();
				if (cardSlot.getIcon() != null && cardSlot.getIcon().equals("pass_turn")) {
					cardSlot.setIcon(null, (byte) 0, true);
				}
			}
		} else if (move.type == 's') {
			replaySetCards(move.slot.getCardSlot(), move.cards);
		}
	}
	
	/**
	 * Reverses the move at index turn + 1, mirroring replayDoForward with source and target
	 * swapped and resetting icons.
	 */
	@Override
	protected void replayDoBackward(boolean jump) throws Exception {
		MatchData cdata = (MatchData) replayData;
		MoveData move = cdata.moves.get(cdata.turn + 1);
		
		float t = jump ? 0 : PCTable.moveDuration;
		
		if (move.type == 'f') {
			if (replayGameId.equals("0")) {
				moveCards(move.cards, move.slot.getId(), (byte) 3, move.slot.getId(), (byte) 0, (byte) -1, t);
			} else {
				moveCards(move.cards, (byte) -1, (byte) 0, move.slot.getId(), (byte) 0, (byte) -1, t);
			}
		} else if (move.type == 't') {
			moveCards(move.cards, move.slot.getId(), (byte) 0, (byte) -1, (byte) 0, (byte) -1, t);
		} else if (move.type == 'e') {
			MoveData prevMove = cdata.moves.get(cdata.turn);
			moveCards(move.cards, move.slot.getId(), (byte) 1, prevMove.slot.getId(), (byte) 3, (byte) -1, t);
		} else if (move.type == 'd') {
			if (move.cards == null || move.cards.length == 0) {
				move.slot.getCardSlot().setIcon(null, (byte) 0, false);
			} else {
				moveCards(move.cards, move.slot.getId(), (byte) 1, move.slot.getId(), (byte) 0, (byte) -1, t);
			}
		} else if (move.type == 'p') {
			move.slot.getCardSlot().setIcon(null, (byte) 0, true);
		} else if (move.type == 'c') {
			
		} else if (move.type == 's') {
			replaySetCards(move.slot.getCardSlot(), move.cards);
		}
	}
	
	@Override
	public void replayShowEnding() {
		replayShowMatchInfo();
	}
	
	@Override
	public void replayShowMatchInfo() {
		// The title falls back to zone name, bet and money unit. The duration is whole seconds,
		// truncated, so 95,400 ms shows as "95s".
		GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
			@Override
			protected void createUI(Table table) {
				getButtonsTable().padTop(0f);
				
				String title = replayMatchTitle;
				if (title == null || title.isEmpty()) {
					title = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount
							+ " " + GU.getString("MONEY_UNIT");
				}
				replayAddTitle(table, title);
				VisTable tbl = new VisTable();
				
				table.add(tbl).colspan(2).row();
				
				MatchData cdata = (MatchData) replayData;
				
				replayAddMatchResult(tbl, cdata.result);
				
				replayAddMatchAttr(table, "PLAYING_CARD.START_TIME", cdata.startTime == null ? "<unknown>"
						: StringUtil.formatDate(cdata.startTime, "HH:mm, dd/MM/yyyy"));
				
				if (cdata.startTime != null && cdata.endTime != null) {
					long period = cdata.endTime.getTime() - cdata.startTime.getTime();
					replayAddMatchAttr(table, "PLAYING_CARD.DURATION", String.valueOf(period / 1000) + "s");
				} else {
					replayAddMatchAttr(table, "PLAYING_CARD.DURATION", "<unknown>");
				}
				replayAddMatchAttr(table, "PLAYING_CARD.MOVE_COUNT", String.valueOf(cdata.getNumberOfMove()));
				
				ShareMatchCallback callback = new ShareMatchCallback(replayTransId, replayGameId);
				addButton("SHARE_ON_FB", 1, 260, callback);
				
				addButton("CANCEL", 0, null);
			}
		});
	}
	
	/**
	 * These scales feed PlayingCardSprite in createPlayerCardSprite; a subclass can override them
	 * to resize this table's cards.
	 */
	public float getCardExtraTinyScale() {
		return 0.4f;
	}

	public float getCardLargeScale() {
		return 1.2f;
	}

	public float getCardNormalScale() {
		return 1f;
	}

	public float getCardSmallScale() {
		return 0.7f;
	}

	public float getCardTinyScale() {
		return 0.5f;
	}
}
