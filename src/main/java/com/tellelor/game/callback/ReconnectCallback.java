package com.tellelor.game.callback;

import com.tellelor.game.App;
import com.tellelor.game.GU;

/** Logs in again the way the last login succeeded. */
public class ReconnectCallback implements Callback {

	@Override
	public void call() throws Exception {
		((App) GU.getApp()).reconnect();
	}
}
