/*
 * Fills the star-level template's three placeholders with the old level, new level and level name,
 * then shows the result as an alert.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;

/** Tells the player they rose from one star level to another. */
public class UpdateStarLevelCallback implements Callback {
	private final int oldLevel, newLevel;
	private final String levelName;

	public UpdateStarLevelCallback(int oldLevel, int newLevel, String levelName) {
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
		this.levelName = levelName;
	}

	@Override
	public void call() {
		// Each replacement works on the previous step's string, so the placeholders are filled one
		// after another.
		String s = StringUtil.replaceAll(GU.getString("UPDATE_STAR_LEVEL"), "$oldLevel$", String.valueOf(oldLevel));
		s = StringUtil.replaceAll(s, "$newLevel$", String.valueOf(newLevel));
		GU.alert(StringUtil.replaceAll(s, "$levelName$", levelName), 0);
	}
}
