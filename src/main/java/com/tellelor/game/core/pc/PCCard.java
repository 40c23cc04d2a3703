/*
 * An actor for one card that draws the face or back chosen by its PCCardSprite and returns to the
 * place its line wants it in. PCCardLine.alignElements writes the targets from the card's state,
 * and animateReturn moves the card there. changeFace swaps the image, turning the card by
 * squeezing its width. State and highlight are only stored here, for the line's layout and for
 * draw.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;

public class PCCard extends Actor {
	public static final byte STATE_CENTER = 0;
	public static final byte STATE_UP = 1;
	
	/** Centre and rotation the card returns to in its line. */
	public float targetX, targetY, targetR;
	
	private PCCardSprite cs;
	private byte id;
	private boolean open;
	private byte state = STATE_CENTER;
	private boolean highlight;
	private Drawable face;
	private float flip = 1;
	/**
	 * The running move of animateReturn, kept so that a newer move can cancel it.
	 */
	private Action returnAction;
	
	public PCCard(PCCardSprite cs, byte id, boolean open) {
		this.cs = cs;
		setSize(cs.w, cs.h);
		setOrigin(Align.center);
		// Not animated, so a new card shows its face from the first frame.
		changeFace(id, open, false);
	}
	
	public byte getId() {
		return id;
	}
	
	public boolean isOpen() {
		return open;
	}
	
	public byte getState() {
		return state;
	}
	
	public void setState(byte state) {
		this.state = state;
	}
	
	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}
	
	/**
	 * The id and side change at once; animated, the card turns over and shows the new face
	 * halfway.
	 */
	public void changeFace(byte id, boolean open, boolean animate) {
		this.id = id;
		this.open = open;
		final Drawable d = cs.getDrawable(id, open);
		if (!animate) {
			face = d;
			return;
		}
		addAction(new TemporalAction(0.3f) {
			@Override
			protected void update(float percent) {
				if (percent >= 0.5f) {
					face = d;
				}
				// flip runs 1 to 0 to 1 over the action (0.25 gives 0.5, 0.5 gives 0, 0.75 gives
				// 0.5), so the face is swapped while the card is edge-on.
				flip = Math.abs(1 - 2 * percent);
			}
		});
	}
	
	public void animateReturn(float duration) {
		animateReturn(duration, null);
	}
	
	/**
	 * Moves the card back to its target at scale 1; a duration of 0 or less places it at once.
	 */
	public void animateReturn(float duration, final Runnable onEnd) {
		// A move already running is dropped first so two moves don't pull the card at once; its
		// onEnd, if any, then never runs.
		if (returnAction != null) {
			removeAction(returnAction);
			returnAction = null;
		}
		if (duration <= 0) {
			setPosition(targetX, targetY, Align.center);
			setRotation(targetR);
			setScale(1);
			if (onEnd != null) {
				onEnd.run();
			}
			return;
		}
		returnAction = Actions.parallel(
				Actions.moveToAligned(targetX, targetY, Align.center, duration, Interpolation.pow2Out),
				Actions.rotateTo(targetR, duration),
				Actions.scaleTo(1, 1, duration));
		if (onEnd != null) {
			// Chained after the parallel move, so onEnd runs only once the card has arrived.
			returnAction = Actions.sequence(returnAction, Actions.run(onEnd));
		}
		addAction(returnAction);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// flip scales only the width, about the origin set to the centre in the constructor, so
		// the card narrows in place; the cast needs a face drawable that supports rotation and
		// scale.
		Color c = getColor();
		// A highlighted card is tinted yellow.
		batch.setColor(c.r, c.g, highlight ? c.b * 0.5f : c.b, c.a * parentAlpha);
		((TransformDrawable) face).draw(batch, getX(), getY(), getOriginX(), getOriginY()
				, getWidth(), getHeight(), getScaleX() * flip, getScaleY(), getRotation());
	}
}
