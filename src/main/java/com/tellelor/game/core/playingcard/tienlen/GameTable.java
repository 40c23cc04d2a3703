/*
 * Runs a Tien Len table on top of the shared playing-card table, adding a chip pot in the middle,
 * a sort button and a reset-selection button for the current player's hand, and four fixed seat
 * positions. When a match ends, each loser's amount is animated into the pot after half a second.
 * Winners are paid out of it at two seconds, and then the pot is cleared. Button visibility is
 * updated in updateStateButton, setTurn and changeCardState from whose turn it is and the state
 * code. The suggestion logic gets the card ids of the last centre line as its advisor data.
 */
package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.Chip;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.State;
import com.tellelor.game.core.StateCommand;
import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class GameTable 
extends com.tellelor.game.core.playingcard.GameTable {
	/**
	 * Built in createUI, so layoutUI and matchFinished rely on createUI having run first.
	 */
	private BetSlot potBetSlot ;
	private PCAdvisor advisor = new TlmnAdvisor();
	private VisTextButton sortButton = new VisTextButton(GU.getString("SORT_CARD"), "btn_blue");
	private VisTextButton resetSelectionButton ;
	public GameTable(String code, boolean allowDebug, Place returnPlace) {
		super(code, allowDebug, returnPlace);
		
		GU.addClickCallback(sortButton, new Callback() {
			@Override
			public void call() {
				final byte cSlotId = getCPlayerSlotId();
				final PCTableSlot slot = getSlot(cSlotId);
				if(slot==null) return;
				
				final PCAdvisor advisor = getAdvisor();
				if( advisor == null ) return;
				
				// The advisor returns the hand's card ids in sorted order; a null or empty result
				// leaves the hand untouched.
				List<Byte> sorted = advisor.sort(getCPlayerHandCards());
				if(sorted==null||sorted.isEmpty()) return;
				
				int i = 0;
				final PCCardLine line = slot.getCardSlot().getLines().getFirst();
				// Moves each sorted card to position i of the first line, so after the loop the
				// line follows the advisor's order; animateReturn then slides the cards to their
				// new places.
				for(byte c:sorted) {
					line.changeCardIndex(line.findCard(c), i++, false);
				}
				
				line.animateReturn(PCTable.moveDuration);
			}
		});
		
		resetSelectionButton = new VisTextButton(GU.getString("RESET_SELECTION"), "btn_yellow");
		// Hidden at first; changeCardState shows it once two or more cards are raised.
		resetSelectionButton.setVisible(false);
		GU.addClickCallback(resetSelectionButton, new Callback() {
			@Override
			public void call() {
				final byte cPlayerSlotId = getCPlayerSlotId();
				final PCTableSlot slot = getSlot(cPlayerSlotId);	
				if(slot==null) return;
				final PCCardLine line = slot.getCardSlot().getLines().getFirst();
				// Lowers every raised card, refreshes the suggestion and hides the button again
				// until a new multi-card selection.
				line.clearCardState();
				updateSuggestion(true);
				resetSelectionButton.setVisible(false);
			}
		});
		
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		potBetSlot = new BetSlot() {
			@Override
			protected void updateBetChipLabel(long curBetAmount) {
				// tien len dont need to print chip amount
			}
			@Override
			public int getMaxChipDenomination() {
				// Caps a chip's value at a fifth of the pot, with the cast truncating, e.g. a pot
				// of 1003 gives 200.
				return (int)(this.betAmount / 5);
			}
			@Override
			protected void animateBetChipFired(final long beginAmount, final int denom, boolean tween, Vector2 src, final float duration, final float delay) {
				final Chip chip = new Chip(denom);
				betChips.add(chip);
				
				// Picks a random point in an ellipse around chipTX/chipTY with radii chipRW and
				// chipRH; e.g. angle 0 and dist 0.5 puts x at chipTX + 48 with the radius of 96
				// set below.
				float angle = MathUtils.random()*MathUtils.PI2;
				float dist  = MathUtils.random();
				
				float x = chipTX + MathUtils.cos(angle) * chipRW * dist;
				float y = chipTY + MathUtils.sin(angle) * chipRH * dist;
				
				// moveTo places the chip's bottom-left corner, so the target is shifted by half
				// the chip size to centre it on the chosen point.
				x -= chip.getWidth ()/2;
				y -= chip.getHeight()/2;
				
				// src arrives in stage coordinates; a copy is converted so the caller's vector is
				// not changed.
				src = stageToLocalCoordinates(new Vector2(src));
				chip.setPosition(src.x, src.y, Align.center);
				chip.setRotation((float)(Math.random()*180));
				addActor(chip);
				
				SequenceAction seq = new SequenceAction();
				// A delayed chip stays invisible while it waits, then appears before it moves.
				if(delay > 0f) {
					seq.addAction(Actions.alpha(0f));
					seq.addAction(Actions.delay(delay));
					seq.addAction(Actions.alpha(1f));
				}
				
				// With tween, the chip starts at double size and a separate action shrinks it back
				// to 1 over the same duration as the move.
				if(tween) {
					seq.addAction(Actions.scaleTo(2f, 2f));
					seq.addAction(Actions.run(new Runnable() {
						@Override public void run() {
							chip.addAction(Actions.scaleTo(1f, 1f, duration));
						}
					}));
				}
				
				seq.addAction(Actions.moveTo(x, y, duration));
				// On arrival, plays the throw sound and calls the label update, which is empty in
				// this pot.
				seq.addAction(Actions.run(new Runnable() {
					@Override public void run() {
						GU.playSound("chip_throw");
						updateBetChipLabel(beginAmount);
					}
				}));
				
				// After landing, a tweened chip swells slightly and bounces back to normal size.
				if(tween) {
					seq.addAction(Actions.scaleTo(1.25f, 1.25f,  duration/4f));
					seq.addAction(Actions.scaleTo(1f   , 1f, duration, Interpolation.bounceOut));
				}
				
				chip.addAction(seq);
			}
		};
		// Radii of the ellipse where chips land around the pot centre.
		potBetSlot.chipRW = 96;
		potBetSlot.chipRH = 64;
		
		ui.addActor(potBetSlot);
		
	}
	
	@Override
	public void layoutUI(boolean changeSize) throws Exception {
		super.layoutUI(changeSize);
		// Keeps the pot at the centre of the client area after each resize.
		potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
	}
	
	@Override
	protected void matchFinished(final InboundMessage msg, final List<SlotResult> slotResults, String handCodes, long slotCount) {
		super.matchFinished(msg, slotResults, handCodes, slotCount);
		// Brings the pot in front so the chips that fly in are drawn above the other table actors.
		potBetSlot.toFront();
		
		GU.schedule(new Callback() {
		   	@Override public void call() {// collect losses into the pot
			   	for(SlotResult slot:slotResults) {
			   		if(slot.getEarnValue() < 0L) {
						final PCTableSlot tableSlot = getSlot(slot.getSlotId());
						if(tableSlot!=null) {
							final Vector2 dst = tableSlot.localToStageCoordinates(new Vector2(tableSlot.getWidth()/2, tableSlot.getHeight()/2));
							// A loss has a negative earn value, so subtracting it grows the pot,
							// e.g. pot 0 with earn -100 gives 100. The slot's centre in stage
							// coordinates goes with it.
							long betBalance = (potBetSlot.betAmount - slot.getEarnValue());
							potBetSlot.setBetAmount(betBalance    ,dst, 0.4f, 0.1f);
						}
			   		}
			   	}
			}
		}, 0.5f);
		
		GU.schedule(new Callback() {
			@Override public void call() {// pay any earn
				for(SlotResult slot:slotResults) {
					if(slot.getEarnValue() > 0L) {
						final PCTableSlot tableSlot = getSlot(slot.getSlotId());
						if(tableSlot!=null) {
							final Vector2 dst = tableSlot.localToStageCoordinates(new Vector2(tableSlot.getWidth()/2, tableSlot.getHeight()/2));
							// A win is positive, so the pot shrinks, e.g. pot 300 with earn 200
							// leaves 100.
							long betBalance = (potBetSlot.betAmount - slot.getEarnValue());
							potBetSlot.setBetAmount(betBalance    ,dst, 0.4f, 0.1f);
						}
					}
				}
				
				// Empties the pot once all winners have been paid, passing no point and zero
				// timings.
				potBetSlot.setBetAmount(0, null, 0f, 0f);
			}
		}, 2f);
	}
	
	@Override
	public PCCardSlot createCardSlot(byte lineCount) {
		return new TienLenCardSlot(cs, lineCount, false, isReplaying());
	}
	
	@Override public void applySlotPosition(final PCTableSlot slot, String pos) {
		// A third of the width beyond 1200, e.g. width 1500 gives 100. Side seats sit sSize + 600
		// - expectedHW - 8 from the centre. A code other than the four cases leaves the slot at
		// (0, 0).
		final int sSize = (GU.clientWidth() - 1200)/3;
		
		float x = 0, y = 0;
		switch(pos) {
		case "b":
			x = GU.clientHW() - (sSize + 600 - PlayerImpl.expectedHW - 8) ;
			y = PlayerImpl.expectedHH + 16;
			break;
		case "r":
			x = GU.clientHW() + (sSize + 600 - PlayerImpl.expectedHW - 8) ;
			y = GU.clientHH() + 160;
			break;
		case "t":
			x = GU.clientHW();
			y = GU.clientHeight() - PlayerImpl.expectedHH + 32;
			break;
		case "l":
			x = GU.clientHW() - (sSize + 600 - PlayerImpl.expectedHW - 8) ;
			y = GU.clientHH() + 160;
			break;
		}
		
		slot.setPosition(x, y);
	}
	
	@Override
	public void updateStateButton() {
		super.updateStateButton();
		if(ui == null) return;
		
		final float bW = 175f, bH = 66f;
		// Height of the button row, which is 92 below the base in landscape mode and 88 above it
		// otherwise.
		final float bs = 65f, by = PlayerImpl.expectedH + cs.nH + (GU.landscapeMode() ? -92 : 88);
		
		// Fire sits 240 left of centre and pass 240 right of it. Sort is at 480 and reset at the
		// centre.
		positionStateButton("FIRE_CARD"      , GU.clientHW()-(bW+bs), by, bW, bH);
		positionStateButton("PASS_TURN"      , GU.clientHW()+(bW+bs), by, bW, bH);
		
		sortButton.setSize(bW, bH);
		sortButton.setPosition(GU.clientHW()+(bW+bs)*2f, by, Align.center);
		
		State state = getState();
		// Sort is shown only while the current player is seated, the match is playing and the
		// state is not viewTable.
		if(getCPlayerSlotId()>=0 && isPlaying()) {
			if(state!=null&&!state.code.equals("viewTable")) {
				ui.addActor(sortButton);
			} else {
				sortButton.remove();
			}
		} else {
			sortButton.remove();
		}
		
		resetSelectionButton.setSize(bW, bH);
		resetSelectionButton.setPosition(GU.clientHW(), by, Align.center);
		// Reset is offered only on the current player's turn in the "turn" state.
		if(isCPlayerTurn()) {
			if(state != null && state.code.equals("turn")) {
				ui.addActor(resetSelectionButton);
			} else {
				resetSelectionButton.remove();
			}
		} else {
			resetSelectionButton.remove();
		}
		
	}
	
	@Override
	public String getStateButtonStyle(byte role, String command) {
		if (command.equals("PASS_TURN" )) return "btn_red";
		return super.getStateButtonStyle(role, command);
	}

	@Override public void changeCardState(PCCard card, byte newState) {
		super.changeCardState(card, newState);
		
		final PCTableSlot cSlot = getSlot(cPlayerSlotId);
		if(cSlot!=null) {
			byte selCount = 0;
			// Counts raised cards in the hand line; one raised card does not show the button.
			for(final PCCard c:cSlot.getCardSlot().getLines().getFirst().getCards()) {
				if(   c.getState() == PCCard.STATE_UP) selCount++;
			}
			
			resetSelectionButton.setVisible(selCount>1);
		}
	}
	
	@Override public void setTurn(byte slotId, long duration, long extra) {
		super.setTurn(slotId, duration, extra);
			
		if(isCPlayerTurn() && getState()!=null&&getState().code.equals("turn")) {
			ui.addActor(resetSelectionButton);
		} else {
			resetSelectionButton.remove();
		}
	}
	
	@Override protected String[] getVisibleCommandCodes() {
		return new String[] {
			"FIRE_CARD",
			"PASS_TURN",
		};
	}
	
	@Override public PCAdvisor      getAdvisor() { return advisor; }
	
	@Override protected Object getAdvisorData() {
		final LinkedList<PCCardLine> lns = getCenterCardSlot().getLines();
		// With at most one centre line there is nothing to follow, so no data is given.
		if(lns.size()<=1) return null;
		
		final List    <Byte     > ids = new LinkedList();
		final PCCardLine lastLine = lns.getLast();
		for(PCCard card:lastLine.getCards()) ids.add(card.getId());
		return ids;
	}
	
	@Override protected void presentSuggestion() {
		// Skips showing the suggestion again once one has been presented.
		if(suggested) return;
		super.presentSuggestion();
	}
	
	@Override public void fireStateCommand(StateCommand command) throws Exception {
		super.fireStateCommand(command);
		// After a pass is sent, any raised cards in the hand are lowered.
		if(command.code==null)             return;
		if(!command.code.equalsIgnoreCase("PASS_TURN")) return;
		
		final PCTableSlot slot = getSlot(getCPlayerSlotId());
		if(slot==null) return;
		
		slot.getCardSlot().getLines().getFirst().clearCardState();
	}
	
}
