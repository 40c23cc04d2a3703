/*
 * Callback that shows a new BuyAvatarDialog through GU.showDialog each time it runs.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.BuyAvatarDialog;

public class BuyAvatarCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new BuyAvatarDialog());
	}
}
