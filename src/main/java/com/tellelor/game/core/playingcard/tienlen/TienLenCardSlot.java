package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class TienLenCardSlot extends PCCardSlot {
	public TienLenCardSlot(PCCardSprite cs, byte lineCount, boolean allLinesVisible, boolean horizontal) {
		super(cs, lineCount, allLinesVisible, horizontal);
	}
	
	@Override
	protected void applyPosition(byte index, PCCardLine line) {
		String placement = getPlacement();
		// Every line shares the first line's place; only the first one shows unless all do.
		if (index == 0 || allLinesVisible) {
			addActor(line);
		}
		
		final float dx = PlayerImpl.expectedHW + 24;
		switch (placement) {
		case "c":
			// The deck: one stack in the centre.
			line.setScale(cs.nScale);
			line.update(false, 0, 0, 0, 0, Align.center);
			break;
		case "b":
			// The player's hand runs to the right of the avatar, 13 cards over 12 steps, with no
			// count left from another placement.
			line.setCollapseDisplayCardCount(false);
			line.setScale(cs.nScale);
			line.setPosition(dx + cs.hw * cs.nScale, 0);
			line.update(false, 12 * cs.w * .55f, 0, cs.w * .55f, 0, Align.left);
			break;
		default:
			// The other hands lie toward the centre: a closed stack showing the number of cards,
			// or, expanded, a row of small cards.
			boolean right = placement.equals("r");
			line.setPosition(right ? -(dx + cs.sHW) : dx + cs.sHW, 0);
			line.setScale(cs.xsScale);
			line.initExpandAndCollapse()
			.setExpandScale(cs.sScale)
			.setExpandSize(cs.w * 4, 0)
			.setCollapseScale(cs.xsScale)
			.setCollapseSize(0, 0)
			.setCollapseDisplayCardCount(true)
			.update(false, 0, 0, cs.hw, 0, right ? Align.right : Align.left);
			if (horizontal) {
				line.setCollapsed(false);
			}
			break;
		}
	}
}
