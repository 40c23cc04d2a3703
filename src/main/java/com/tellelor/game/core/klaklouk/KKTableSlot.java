package com.tellelor.game.core.klaklouk;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.PlayerImpl;

/**
 * A seat round the Klaklouk or Sesku board. Its bets go on the board, so it only shows the player,
 * the points and the match countdown.
 */
public class KKTableSlot extends TableSlotBase {
	public KKTableSlot(byte id) {
		super(id);
		matchCountdown.setVisible(false);
		addActor(pointLabel);
		addActor(matchCountdown);
	}

	/**
	 * The points and the countdown go on the side facing the board: left of the seats on the right
	 * ("r", "tr", "br"), right of the others.
	 */
	public void setPlacement(String placement) {
		float x = placement.endsWith("r") ? -PlayerImpl.expectedW : PlayerImpl.expectedW;
		pointLabel.setPosition(x, 0, Align.center);
		matchCountdown.setPosition(x, -40, Align.center);
	}
}
