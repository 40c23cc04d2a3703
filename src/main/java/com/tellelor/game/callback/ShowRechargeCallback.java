package com.tellelor.game.callback;

import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;

/**
 * Opens the RECHARGE part of the market config at the tab path given; a config without a RECHARGE
 * part opens the whole market.
 */
public class ShowRechargeCallback implements Callback {
	private final String[] tabPath;

	public ShowRechargeCallback(String[] tabPath) {
		this.tabPath = tabPath;
	}

	@Override
	public void call() throws Exception {
		DicNode config = GU.getApp().marketConfig.getChild("Children.RECHARGE");
		new ShowDynamicDialogCallback(config != null ? config : GU.getApp().marketConfig, tabPath).call();
	}
}
