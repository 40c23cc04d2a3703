package com.tellelor.game.callback;

/**
 * VIP players cash out through the market's WITHDRAW tab.
 */
public class ShowVIPCallback implements Callback {
	@Override
	public void call() throws Exception {
		new ShowMarketCallback(new String[]{"WITHDRAW"}).call();
	}
}
