package com.tellelor.game.callback;

import com.tellelor.game.GU;

/**
 * Opens the market built from the login's market config, at the tab path given (null: the last
 * tab).
 */
public class ShowMarketCallback implements Callback {
	private final String[] tabPath;

	public ShowMarketCallback(String[] tabPath) {
		this.tabPath = tabPath;
	}

	@Override
	public void call() throws Exception {
		new ShowDynamicDialogCallback(GU.getApp().marketConfig, tabPath).call();
	}
}
