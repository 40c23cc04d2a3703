/*
 * Shows a RegisterDialog titled with the localized REGISTER string, passing true and null.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.RegisterDialog;

public class RegisterCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new RegisterDialog(GU.getString("REGISTER"), true, null));
	}
}
