/*
 * Bet slot with a fixed label width of 160 and no chip label update. Each fired chip moves from a
 * stage position to a random point inside an ellipse centred on chipTX/chipTY with radii
 * chipRW/chipRH.
 */
package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.Chip;

public class KKBetSlot extends BetSlot {
	@Override
	protected float getLabelWidth() {
		return 160;
	}

	@Override
	protected void updateBetChipLabel(long beginAmount) {
		// bet chip label is not updated for this slot
	}

	/**
	 * beginPos must be non-null, since it is copied and converted from stage to local coordinates;
	 * the chip is added and driven by one sequence action.
	 */
	@Override
	protected void animateBetChipFired(final long beginAmount, int firingAmount, final boolean fromTableCenter, Vector2 beginPos, final float duration, final float delay) {
		final Chip chip 		= new Chip(firingAmount);
		betChips.add(chip);
		// radiusScale scales the radius linearly, so chips gather toward the center; e.g. chipRW 60,
		// radiusScale 0.5 and angle 0 give bx = chipTX + 30.
		float angle 			= MathUtils.random() * MathUtils.PI * 2;
		float radiusScale 		= MathUtils.random();
		float bx 				= chipTX + MathUtils.cos(angle) * chipRW * radiusScale;
		float by 				= chipTY + MathUtils.sin(angle) * chipRH * radiusScale;
		// Subtracting half the chip size makes the chip's centre, not its corner, land on (bx,
		// by).
		final float endPosX 	= bx - chip.getWidth() / 2;
		final float endPosY 	= by - chip.getHeight() / 2;
		Vector2 localBeginPos 	= stageToLocalCoordinates(new Vector2(beginPos));
		chip.setPosition(localBeginPos.x, localBeginPos.y, Align.center);
		chip.setRotation((float) (Math.random() * 180));
		addActor(chip);
		SequenceAction action = new SequenceAction();

		// With a delay the chip stays invisible at its start point, then appears and begins
		// moving.
		if (delay > 0) {
			action.addAction(Actions.alpha(0));
			action.addAction(Actions.delay(delay));
			action.addAction(Actions.alpha(1));
		}
		// A chip from the table centre starts at double size; the run step adds a separate
		// scale-back action, so shrinking happens during the move rather than before it.
		if (fromTableCenter) {
			action.addAction(Actions.scaleTo(2, 2));
			action.addAction(Actions.run(new Runnable() {
				@Override public void run() {
					chip.addAction(Actions.scaleTo(1, 1, duration));
				}
			}));
		}
		action.addAction(Actions.moveTo(endPosX, endPosY, duration));
		// Runs only after the move finishes; the label update is a no-op in this class.
		action.addAction(Actions.run(new Runnable() {
			@Override public void run() {
				GU.playSound("chip_throw");
				updateBetChipLabel(beginAmount);
			}
		}));
		// On landing, a table-centre chip grows to 1.25 over a quarter of the duration, then
		// bounces back to 1.
		if (fromTableCenter) {
			action.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
			action.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
		}
		chip.addAction(action);
	}
}
