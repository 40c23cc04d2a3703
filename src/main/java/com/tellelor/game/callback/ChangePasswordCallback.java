/*
 * Callback that shows a new ChangePasswordDialog through GU.showDialog each time it runs.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.ChangePasswordDialog;

public class ChangePasswordCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new ChangePasswordDialog());
	}
}
