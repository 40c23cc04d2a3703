package com.tellelor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Row of reels, one column each, hSpace apart and centred on the machine. Every reel holds two
 * images more than the visible lines; drawing is clipped to the machine's bounds, which hides them.
 */
public class SlotMachine extends Table {
	private final Reel[] reels;
	private final int lineCount;
	private final float hSpace, vSpace;
	private int spinningReels;

	public SlotMachine(Drawable[] symbols, int reelCount, float symbolScale, int lineCount, float hSpace, float vSpace) {
		this.lineCount = lineCount;
		this.hSpace = hSpace;
		this.vSpace = vSpace;
		setClip(true);
		reels = new Reel[reelCount];
		for (int i = 0; i < reels.length; i++) {
			final int reelIndex = i;
			reels[i] = new Reel(symbols, lineCount + 2, symbolScale, vSpace) {
				@Override
				public void reelStatusChange(boolean locking) {
					if (!locking) {
						reelCompleted(reelIndex);
					}
				}
			};
			addActor(reels[i]);
		}
	}

	@Override
	public float getPrefWidth() {
		return reels.length * hSpace;
	}

	@Override
	public float getPrefHeight() {
		return lineCount * vSpace;
	}

	/**
	 * A reel's x is the centre of its column and its y the machine's middle, where the middle line
	 * lies.
	 */
	@Override
	public void layout() {
		for (int i = 0; i < reels.length; i++) {
			reels[i].setPosition(getWidth() / 2 + (i - (reels.length - 1) / 2f) * hSpace, getHeight() / 2);
		}
	}

	public Reel[] getReels() {
		return reels;
	}

	public boolean isSpinning() {
		return spinningReels > 0;
	}

	/**
	 * Reel i starts i * delay seconds after the call and stops after numOfSpin wraps on
	 * idsPerReel[i], whose entry k lands on line lineCount - 1 - k (entry 0 on the bottom line).
	 * The machine counts as spinning from this call until the last reel stops.
	 */
	public void spin(final int numOfSpin, final int velocity, float delay, byte[][] idsPerReel) {
		spinningReels = reels.length;
		spinningChanged();
		for (int i = 0; i < reels.length; i++) {
			final Reel reel = reels[i];
			final byte[] ids = idsPerReel[i];
			reel.addAction(Actions.delay(i * delay, Actions.run(new Runnable() {
				@Override
				public void run() {
					reel.spin(numOfSpin, velocity, ids);
				}
			})));
		}
	}

	/**
	 * Hook fired whenever isSpinning() changes.
	 */
	protected void spinningChanged() {
	}

	/**
	 * Hook fired when reel reelIndex stops; the last one ends the spin.
	 */
	protected void reelCompleted(int reelIndex) {
		if (--spinningReels == 0) {
			spinningChanged();
		}
	}
}
