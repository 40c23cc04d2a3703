package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.TopPlayerTabbedDialog;

/** Opens the top players on the tab chosen last time. */
public class ShowTopPlayerCallback implements Callback {

	@Override
	public void call() throws Exception {
		GU.showDialog(new TopPlayerTabbedDialog(null));
	}
}
