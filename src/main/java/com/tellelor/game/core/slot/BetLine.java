package com.tellelor.game.core.slot;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

/**
 * A bet line: lineIds[reel] is the row it crosses on that reel, row 0 at the top. Whether it is
 * selected lives in its button and is kept in the panel's preferences, selected by default.
 */
public class BetLine {
	public final byte id;
	public final byte[] lineIds;
	public Button button;
	public float initPosX, initPosY;
	/**
	 * True when the line's button stands left of the reels, where the drawn line starts.
	 */
	public boolean initPosFirst;

	public BetLine(byte id, byte[] lineIds) {
		this.id = id;
		this.lineIds = lineIds;
	}

	public void setupInitPos(float x, float y, boolean first) {
		initPosX = x;
		initPosY = y;
		initPosFirst = first;
	}

	/**
	 * Saves the button's state and refreshes the panel's line count and total bet.
	 */
	public void saveState(SlotPanel slotPanel) {
		Preferences pref = slotPanel.getPreferences();
		pref.putBoolean("betLine_" + id, button.isChecked());
		pref.flush();
		slotPanel.updateSelectedBetLineCount();
	}

	public void loadState(SlotPanel slotPanel) {
		button.setChecked(slotPanel.getPreferences().getBoolean("betLine_" + id, true));
	}
}
