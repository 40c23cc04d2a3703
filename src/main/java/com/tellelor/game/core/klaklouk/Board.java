/*
 * Keeps the per-slot UI of a bet board in maps keyed by slot id: buttons, highlight and factor
 * actors, the cPlayer amount labels and the payout-rate labels. Subclasses fill these maps, and
 * each button carries its BetSlot as its user object. Chip calls work out a start point and pass
 * the new total to that BetSlot. Collecting is firing with a negated amount. A slot click is
 * forwarded to the stored callback with the slot id.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

abstract public class Board extends Group {
	protected ArgCallback<Byte> 							betSlotClickedCallback;
	protected Map<Byte, Button> 							betSlotButtonById 			= new HashMap<>();
	protected Map<Byte, Actor> 								betSlotHighlightById 		= new HashMap<>();
	protected Map<Byte, Actor> 								betSlotFactorById 			= new HashMap<>();
	protected Map<Byte, AnimatedNumberLabel> 				betSlotCPlayerAmountLabelById = new HashMap<>();
	protected Map<Byte, Label> 								betSlotPayoutRateLabelById = new HashMap<>();
	protected LabelStyle 									cPlayerBetAmountLabelStyle;

	/**
	 * Returns null for an unknown id; otherwise the slot is read back from the button's user
	 * object.
	 */
	public BetSlot getBetSlot(byte id) {
		Button button = betSlotButtonById.get(id);
		if (button == null) {
			return null;
		}
		return (BetSlot) button.getUserObject();
	}

	/**
	 * Built on first use, then reused for every label that asks for it.
	 */
	protected LabelStyle getCPlayerBetAmountLabelStyle() {
		if (cPlayerBetAmountLabelStyle == null) {
			cPlayerBetAmountLabelStyle = createCPlayerBetAmountLabelStyle();
		}
		return cPlayerBetAmountLabelStyle;
	}

	protected LabelStyle createCPlayerBetAmountLabelStyle() {
		LabelStyle style = new LabelStyle();
		style.font 						= GU.getFont("medium");
		style.background 				= ((NinePatchDrawable) GU.getDrawable("box")).tint(new Color(0x88));
		style.fontColor 				= new Color(0xffcc00ff);
		return style;
	}

	/**
	 * Unknown ids are ignored; the amount is added to the label's current value, so a negative
	 * amount lowers it.
	 */
	public void fireCPlayerChip(byte id, long amount) {
		if (betSlotButtonById.get(id) == null) {
			return;
		}
		AnimatedNumberLabel label = betSlotCPlayerAmountLabelById.get(id);
		if (label != null) {
			label.setValue(label.getValue() + amount);
		}
	}

	/**
	 * Unlike the firing path, this does not check that a button exists; only the label map is
	 * consulted.
	 */
	public void collectCPlayerChip(byte id) {
		AnimatedNumberLabel label = betSlotCPlayerAmountLabelById.get(id);
		if (label != null) {
			label.setValue(0);
		}
	}

	public void fireChip(Actor sourceActor, byte id, long amount) {
		fireChip(sourceActor, id, amount, 0.4f);
	}

	/**
	 * The start point is the source actor's centre in stage coordinates, or null without a source;
	 * the fourth argument is duration/12, e.g. 0.4 gives about 0.033.
	 */
	public void fireChip(Actor sourceActor, byte id, long amount, float duration) {
		BetSlot betSlot = getBetSlot(id);
		if (betSlot == null) {
			return;
		}
		Vector2 beginPos = sourceActor != null ? sourceActor.localToStageCoordinates(
				new Vector2(sourceActor.getWidth() / 2, sourceActor.getHeight() / 2)
			) : null;
		betSlot.setBetAmount(betSlot.betAmount + amount, beginPos, duration, duration / 12);
	}

	/**
	 * Reuses the firing path with a negative amount, so the slot total goes down by the given
	 * value.
	 */
	public void collectChip(Actor sourceActor, byte id, long amount) {
		fireChip(sourceActor, id, -amount);
	}

	public void collectChip(Actor sourceActor, byte id, long amount, float duration) {
		fireChip(sourceActor, id, -amount, duration);
	}

	/**
	 * The label lookup has no null check, so a payout-rate label must be registered for every id
	 * that has a button.
	 */
	public void setBetSlotPayoutRate(byte id, float rate) {
		if (betSlotButtonById.get(id) == null) {
			return;
		}
		Label label = betSlotPayoutRateLabelById.get(id);
		label.setText("1:" + StringUtil.format(rate, "#.###"));
	}

	public void setBetSlotClickedCallback(ArgCallback<Byte> callback) {
		betSlotClickedCallback = callback;
	}

	/**
	 * Detaches every highlight and factor actor and empties both maps, so the next highlight call
	 * starts with nothing to replace.
	 */
	public void clearBetSlotHighlight() {
		for (Actor actor : betSlotHighlightById.values()) {
			actor.remove();
		}
		betSlotHighlightById.clear();

		for (Actor actor : betSlotFactorById.values()) {
			actor.remove();
		}
		betSlotFactorById.clear();
	}

	/**
	 * Each button's user object is cast to KKBetSlot; each total goes to zero from the slot's own
	 * centre over 0.2 with a final argument of 0.
	 */
	public void clearBetSlot() {
		for (Button button : betSlotButtonById.values()) {
			KKBetSlot betSlot = (KKBetSlot) button.getUserObject();
			betSlot.setBetAmount(0, betSlot.localToStageCoordinates(new Vector2(
				betSlot.getWidth() / 2,
				betSlot.getHeight() / 2)), 0.2f, 0);
		}
		for (AnimatedNumberLabel label : betSlotCPlayerAmountLabelById.values()) {
			label.setValue(0);
		}
	}

	/**
	 * Keys are slot ids; values are the multiple to show for each slot.
	 */
	abstract public void highlightBetSlot(Map<Byte, Byte> betSlotMultiple);
}
