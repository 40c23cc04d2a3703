/*
 * Lays out a board for faces 1 to 6 with one button per single face and one per unordered pair of
 * faces. Each button is placed from a design-space rectangle and holds a KKBetSlot, a cPlayer
 * amount label and a payout-rate label. Clicks call the shared callback with the button's id.
 * Highlighting adds a pulsing image, and for multiples above 1 a rocking factor image, to each
 * listed slot, replacing that slot's previous one.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedHashMap;
import java.util.Map;

public class KKBoard extends Board {
	public KKBoard() {
		// The loops create 6 single-face buttons plus 15 pair buttons, 21 in all; the boundary
		// table below covers the same 21 ids.
		for (byte p = 1; p <= 6; p++) {
			final byte singleId = toBetSlotId(p, (byte) 0);
			betSlotButtonById.put(singleId, createBetSlotButton(singleId));
			for (byte q = (byte) (p + 1); q <= 6; q++) {
				final byte id = toBetSlotId(p, q);
				betSlotButtonById.put(id, createBetSlotButton(id));
			}
		}
		// Insertion order sets the order buttons are added, so the thin pair strips added last sit
		// above the large squares they overlap, e.g. 4-1 at x 828-880 over face 4 at x 645-853.
		Map<Byte, Rectangle> boundary = new LinkedHashMap<>();
		boundary.put(toBetSlotId((byte) 4, (byte) 0), convertSlotArea(645, 282, 208, 203));
		boundary.put(toBetSlotId((byte) 1, (byte) 0), convertSlotArea(856, 282, 208, 203));
		boundary.put(toBetSlotId((byte) 2, (byte) 0), convertSlotArea(1067, 282, 208, 203));
		boundary.put(toBetSlotId((byte) 5, (byte) 0), convertSlotArea(645, 488, 208, 203));
		boundary.put(toBetSlotId((byte) 6, (byte) 0), convertSlotArea(856, 488, 208, 203));
		boundary.put(toBetSlotId((byte) 3, (byte) 0), convertSlotArea(1067, 488, 208, 203));
		boundary.put(toBetSlotId((byte) 4, (byte) 2), convertSlotArea(506, 282, 134, 100));
		boundary.put(toBetSlotId((byte) 1, (byte) 3), convertSlotArea(506, 385, 134, 100));
		boundary.put(toBetSlotId((byte) 2, (byte) 6), convertSlotArea(506, 488, 134, 100));
		boundary.put(toBetSlotId((byte) 3, (byte) 5), convertSlotArea(506, 591, 134, 100));
		boundary.put(toBetSlotId((byte) 5, (byte) 2), convertSlotArea(1280, 282, 134, 100));
		boundary.put(toBetSlotId((byte) 4, (byte) 6), convertSlotArea(1280, 385, 134, 100));
		boundary.put(toBetSlotId((byte) 1, (byte) 5), convertSlotArea(1280, 488, 134, 100));
		boundary.put(toBetSlotId((byte) 3, (byte) 4), convertSlotArea(1280, 591, 134, 100));
		boundary.put(toBetSlotId((byte) 5, (byte) 4), convertSlotArea(674, 460, 150, 52));
		boundary.put(toBetSlotId((byte) 1, (byte) 6), convertSlotArea(885, 460, 150, 52));
		boundary.put(toBetSlotId((byte) 3, (byte) 2), convertSlotArea(1096, 460, 150, 52));
		boundary.put(toBetSlotId((byte) 4, (byte) 1), convertSlotArea(828, 303, 52, 150));
		boundary.put(toBetSlotId((byte) 2, (byte) 1), convertSlotArea(1040, 303, 52, 150));
		boundary.put(toBetSlotId((byte) 6, (byte) 3), convertSlotArea(1040, 519, 52, 150));
		boundary.put(toBetSlotId((byte) 6, (byte) 5), convertSlotArea(828, 519, 52, 150));

		for (Map.Entry<Byte, Rectangle> entry : boundary.entrySet()) {
			byte id 			= entry.getKey();
			Rectangle rect 		= entry.getValue();
			Button button 		= betSlotButtonById.get(id);
			button.setSize(rect.width, rect.height);
			button.setPosition(rect.x, rect.y);

			BetSlot betSlot 	= (BetSlot) button.getUserObject();
			// Chip radii use half the smaller of 148 and the button side, less 14: 208x203 gives
			// 60x60, 134x100 gives 60x36, 52x150 gives 12x60.
			betSlot.setPosition(button.getWidth() / 2, button.getHeight() / 2, Align.center);
			betSlot.chipTY 		= 0;
			betSlot.chipRW 		= (int) (Math.min(148, button.getWidth()) / 2 - 14);
			betSlot.chipRH 		= (int) (Math.min(148, button.getHeight()) / 2 - 14);

			Label label 		= betSlotCPlayerAmountLabelById.get(id);
			label.setPosition(button.getWidth() / 2, button.getHeight() / 2, Align.center);
			// The payout-rate label spans the top 32 pixels of the button.
			betSlotPayoutRateLabelById.get(id).setBounds(0, button.getHeight() - 32, button.getWidth(), 32);
			addActor(button);
		}
	}

	/**
	 * Converts a top-left, y-down design rectangle to a y-up one where design point (960, 480) is
	 * the origin; e.g. (645, 282, 208, 203) becomes x -315, y -5.
	 */
	private Rectangle convertSlotArea(int x, int y, int w, int h) {
		return new Rectangle(x - 960, 960 - y - h - 480, w, h);
	}

	/**
	 * Builds one slot's button together with its label and slot children, and registers both
	 * labels under the id.
	 */
	private Button createBetSlotButton(final byte id) {
		AnimatedNumberLabel cPlayerAmountLabel = new AnimatedNumberLabel(0, getCPlayerBetAmountLabelStyle()) {
			@Override
			public String formatValue(long value) {
				// Visibility is set as a side effect of formatting, so the label hides whenever
				// its value is zero or below.
				setVisible(value > 0);
				return StringUtil.formatShortMoney(value);
			}
		};
		cPlayerAmountLabel.getAnimatedNumber().setActDuration(200);
		cPlayerAmountLabel.setTouchable(Touchable.disabled);
		cPlayerAmountLabel.setAlignment(Align.center);
		cPlayerAmountLabel.setSize(80, 32);
		betSlotCPlayerAmountLabelById.put(id, cPlayerAmountLabel);
		Label payoutRateLabel = new VisLabel("", "medium", new Color(0x6bca4a88));
		betSlotPayoutRateLabelById.put(id, payoutRateLabel);
		payoutRateLabel.setTouchable(Touchable.disabled);
		payoutRateLabel.setAlignment(Align.center);

		Button.ButtonStyle style = new Button.ButtonStyle();
		style.over 				= UI.tint("white", 0xffcc0044);
		VisButton button 		= new VisButton(style);
		// The callback field is read at click time, so it can be set after construction; the id is
		// captured per button.
		GU.addClickCallback(button, new Callback() {
			@Override
			public void call() throws Exception {
				if (betSlotClickedCallback != null) {
					betSlotClickedCallback.call(id);
				}
			}
		});
		// A new LabelStyle is built from the skin style on each call, so later changes to it leave
		// the skin's own style as it was.
		BetSlot betSlot 		= new KKBetSlot() {
			@Override
			protected Label.LabelStyle getLabelStyle() {
				return new Label.LabelStyle(VisUI.getSkin().get("n-b-medium-yellow", Label.LabelStyle.class));
			}
		};
		// Touch is disabled on the slot and both labels so that clicks on them reach the button.
		betSlot.setTouchable(Touchable.disabled);
		button.addActor(betSlot);
		// getBetSlot and clearBetSlot find the slot through this user object.
		button.setUserObject(betSlot);
		button.addActor(cPlayerAmountLabel);
		button.addActor(payoutRateLabel);
		return button;
	}

	/**
	 * Puts the smaller value in the high nibble and the larger in the low nibble, so order does
	 * not matter: (4,0) gives 4, and (4,2) or (2,4) give 0x24.
	 */
	public static byte toBetSlotId(byte p, byte q) {
		return (byte) ((Math.min(q, p) << 4) | Math.max(p, q));
	}

	@Override
	public void highlightBetSlot(Map<Byte, Byte> betSlotMultiple) {
		for (Map.Entry<Byte, Byte> entry : betSlotMultiple.entrySet()) {
			byte id 		 	= entry.getKey();
			byte multiple		= entry.getValue();
			Button button 		= betSlotButtonById.get(id);
			if (button == null) {
				continue;
			}

			VisImage highlight = new VisImage("btn_klaklouk_highlight");
			highlight.setOrigin(Align.center);
			highlight.addAction(Actions.forever(Actions.sequence(
				Actions.alpha(0.5f, 0.25f),
				Actions.alpha(1.0f, 0.25f),
				Actions.delay(0.5f)
			)));
			highlight.setSize(button.getWidth() + 18, button.getHeight() + 18);
			highlight.setPosition(button.getWidth() / 2, button.getHeight() / 2, Align.center);
			button.addActor(highlight);
			Actor lastHighlightActor = betSlotHighlightById.get(id);
			if (lastHighlightActor != null) {
				lastHighlightActor.remove();
			}
			betSlotHighlightById.put(id, highlight);

			// The factor image is chosen by the multiple in its name and rocks between -10 and 10
			// degrees.
			if (multiple > 1) {
				VisImage multiImage = new VisImage("btn_klaklouk_factor_" + multiple);
				multiImage.setOrigin(Align.center);
				multiImage.addAction(Actions.forever(Actions.sequence(
					Actions.rotateTo(-10, 0.25f),
					Actions.rotateTo( 10, 0.25f)
				)));
				multiImage.setPosition(button.getWidth() / 2, button.getHeight() / 2, Align.center);
				button.addActor(multiImage);
				Actor lastMultipleActor = betSlotFactorById.get(id);
				if (lastMultipleActor != null) {
					lastMultipleActor.remove();
				}
				betSlotFactorById.put(id, multiImage);
			}
		}
	}
}
