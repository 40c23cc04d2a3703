/*
 * Shows a seconds-only countdown for a match start, with a large number placed above a headline
 * label that carries the given text.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.kotcrab.vis.ui.widget.VisLabel;

public class MatchStartCountdown extends DigitalCountdown {

	public MatchStartCountdown(long duration, String text) {
		// label is the superclass field set from this VisLabel; it is placed 48 above the origin,
		// and the headline 40 below it.
		super(duration, null, new VisLabel("", "n-b-xx-large"));

		label.setAlignment(Align.center);
		label.setSize(240, 240);
		label.setPosition(0, 48, Align.center);
		
		setShowHour(false);
		setShowMinute(false);
		
		Label.LabelStyle style = new Label.LabelStyle();
		style.background = UI.tint("bg_headline", Color.WHITE);
		// The background's padding widens the headline by 64 on each side and by 4 above and below
		// the text.
		style.background.setLeftWidth(64);
		style.background.setRightWidth(64);
		style.background.setTopHeight(4);
		style.background.setBottomHeight(4);
		style.font = GU.getFont("large");
		Label headlineLabel = new Label(text, style);
		headlineLabel.setPosition(0, -40, Align.center);
		addActor(headlineLabel);
	}

}
