/*
 * Sets up a 5-reel, 3-line slot panel with 7 symbol sprites, and builds the win-amount label on
 * the panel's message background. Subclasses must also lay out the chest-store widgets they are
 * given.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

public abstract class SlotPanel5x3 extends SlotPanel {
	public SlotPanel5x3(String code) {
		super(code);
	}
	
	@Override
	public VisLabel createAnimatedWinAmountLabel(long winAmount) {
		String winText = "+" + StringUtil.formatLongMoney(winAmount);
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = GU.getFont("n-b-x-large-yellow");
		Drawable messageBg = getMessageBg();
		// The background is applied only when getMessageBg returns one; otherwise the label has no
		// background.
		if (messageBg != null) labelStyle.background = messageBg;
		VisLabel label = new VisLabel(winText, labelStyle);
		// A fixed 320x64 box with centered text keeps the label the same size whatever the amount.
		label.setSize(320, 64);
		label.setPosition(0, 0, Align.center);
		label.setAlignment(Align.center);
		return label;
	}
	
	@Override
	public int getLineCount() {
		return 3;
	}
	
	@Override
	public int getNumOfSprite() {
		return 7;
	}
	
	@Override
	public int getReelCount() {
		return 5;
	}
	
	public abstract void layoutChestStoreUI(Table leftTable, Label midLabel, Table moneyBoardTable, Table messageTable, Button eventBtn);
}
