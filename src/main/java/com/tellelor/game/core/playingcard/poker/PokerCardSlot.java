/*
 * Lays out the card lines of one player slot by its placement code. It picks a scale and shifts
 * side lines by PlayerImpl.expectedHW + 44 plus cs.sHW or cs.xsHW: positive for 'bl', 'b' and
 * 'tl', negative for 'br' and 'tr'. It then sets each line's expand and collapse sizes.
 * setBandName puts an animated label above the first line.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PokerCardSlot extends PCCardSlot {
	private Group bandNameContainer;
	
	public PokerCardSlot(PCCardSprite cs, byte lineCount, boolean allLinesVisible, boolean horizontal) {
		super(cs, lineCount, allLinesVisible, horizontal);
	}
	
	@Override
	public PCCardLine createCardLine() {
		return new PokerCardLine(cs);
	}
	
	@Override
	protected void applyPosition(byte index, PCCardLine line) {
		// This is a first scale: 'c' gets nScale, 'b' gets sScale and anything else gets xsScale.
		// The second switch overrides it for 'c' lines.
		String placement = getPlacement();
		line.setScale(placement.equals("c") ? cs.nScale 
				: (placement.equals("b") 
					? cs.sScale 
					: cs.xsScale));
		addActor(line);
		
		final float dx = PlayerImpl.expectedHW + 44;
		// 'c' has no case here, so its lines are positioned in the next switch.
		switch (placement) {
		case "bl":
		case "b":
			line.setPosition(dx + cs.sHW, -40);
			break;
		case "tl":
			line.setPosition(dx + cs.xsHW, 0);
			break;
		case "br":
			line.setPosition(-(dx + cs.sHW), -40);
			break;
		case "tr":
			line.setPosition(-(dx + cs.xsHW), 0);
			break;
		}
		
		switch (placement) {
		case "c":
			// Line 0 under "c" is drawn higher and at the smallest scale. Other "c" lines are
			// 5 cards wide.
			if (index ==0) {
				line.setPosition(0, GU.landscapeMode() ? 200 : 320);
				line.setScale(cs.xxsScale);
				line.update(false, 0, 0, 0, 0, Align.center);
			} else {
				line.setPosition(0, 52);
				line.setScale(cs.nScale);
				line.update(false, 5*cs.w, 0, cs.w, 0, Align.center);				
			}
			break;
		case "b":
			// Expanded and collapsed states share scale and width, so toggling leaves a 'b' line
			// looking the same.
			line.initExpandAndCollapse()
			.setExpandScale(cs.sScale)
			.setExpandSize(cs.w*.75f, 0)
			.setCollapseScale(cs.sScale)
			.setCollapseSize(cs.w*.75f, 0)
			.setCollapseDisplayCardCount(false)
			.update(false, cs.w*.75f, 0, cs.w, 0, Align.center);
			break;
		case "bl":
		case "tl":
		case "br":
		case "tr":
			// Side placements collapse to width cs.hw at xsScale and expand to three quarters of a
			// card width at sScale.
			line.initExpandAndCollapse()
			.setExpandScale(cs.sScale)
			.setExpandSize(cs.w*.75f, 0)
			.setCollapseScale(cs.xsScale)
			.setCollapseSize(cs.hw, 0)
			.setCollapseDisplayCardCount(false)
			.update(false, cs.hw, 0, cs.w, 0, Align.center);
			break;
		}
	}
	
	public void setBandName(String bandName) {
		if (bandNameContainer != null) {
			bandNameContainer.remove();
			bandNameContainer = null;
		}
		
		// Null or empty only clears the old label.
		if (bandName != null && bandName.length() > 0) {
			VisLabel l = new VisLabel(bandName, "large");
			l.getColor().set(0xffcc00ff);
			// Centring the label on the group's origin makes the scale-up, which pivots on that
			// origin, grow it about its centre, from 0.1875 to 0.75 over half a second.
			l.setPosition(0, 0, Align.center);
			bandNameContainer = new Group();
			bandNameContainer.addActor(l);
			PCCardLine line = getLines().getFirst();
			bandNameContainer.setPosition(line.getX(), line.getY() + cs.sHH + 16);
			addActor(bandNameContainer);
			bandNameContainer.setScale(.1875f);
			bandNameContainer.addAction(Actions.scaleTo(.75f, .75f, .5f));
		}
	}
}
