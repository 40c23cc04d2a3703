/*
 * Builds the notice text by filling the NOTIFY_JACKPOT string with the nickname, the localized
 * game name, the short-formatted bet and the formatted reward followed by its money unit. The text
 * sits beside the game icon in a table that is added straight to the stage, not shown as a dialog.
 * An action sequence then animates the table and removes it.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Notice that a player hit a jackpot: it drops in at the top of the screen with the game's icon,
 * stays 5 s and fades out.
 */
public class NotifyJackpotCallback implements Callback {
	private final String gameCode, nickName;
	private final int betAmount;
	private final long rewardAmount;
	private final byte rewardType;

	public NotifyJackpotCallback(String gameCode, byte gameType, int betAmount, String nickName, long rewardAmount, byte rewardType) {
		this.gameCode = gameCode;
		this.betAmount = betAmount;
		this.nickName = nickName;
		this.rewardAmount = rewardAmount;
		this.rewardType = rewardType;
	}

	@Override
	public void call() throws Exception {
		String text = GU.getString("NOTIFY_JACKPOT");
		text = StringUtil.replaceAll(text, "$nickName$", nickName);
		text = StringUtil.replaceAll(text, "$gameName$", GU.getString("ZONENAME." + gameCode));
		text = StringUtil.replaceAll(text, "$bet$", StringUtil.formatShortMoney(betAmount));
		text = StringUtil.replaceAll(text, "$amount$", StringUtil.formatMoney(rewardAmount) + " " + GU.getString("MONEY_UNIT." + rewardType));
		Table notice = new VisTable();
		notice.background("bg_headline").pad(8, 24, 8, 24).defaults().space(12);
		notice.add(new VisImage("ic_" + gameCode));
		notice.add(new VisLabel(text, "medium"));
		// pack sizes the table first so its height is known for positioning and for the slide
		// distance.
		notice.pack();
		// Disabled so the notice never blocks touches on the widgets beneath it.
		notice.setTouchable(Touchable.disabled);
		// Horizontally centred at clientHW, with its bottom edge at clientHH * 2, where the
		// downward slide starts.
		notice.setPosition(GU.clientHW(), GU.clientHH() * 2, Align.bottom);
		// Slides down by its own height plus 72 over 0.5 s; a 60-high notice moves 132. It then
		// waits 5 s, fades for 0.5 s and removes itself, about 6 s in all.
		notice.addAction(Actions.sequence(Actions.moveBy(0, -notice.getHeight() - 72, 0.5f), Actions.delay(5), Actions.fadeOut(0.5f), Actions.removeActor()));
		GU.getStage().addActor(notice);
	}
}
