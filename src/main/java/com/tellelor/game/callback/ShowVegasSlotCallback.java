package com.tellelor.game.callback;

import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.VegasSlotDialog;

public class ShowVegasSlotCallback implements Callback {
	@Override
	public void call() throws Exception {
		// Anonymous users are sent to login unless anonymous play is allowed.
		if (!App.allowAnonymousPlay && ((App) GU.getApp()).isLoggedInAnonymous()) {
			new ShowLoginCallback().call();
			return;
		}
		GU.showDialog(new VegasSlotDialog());
	}
}
