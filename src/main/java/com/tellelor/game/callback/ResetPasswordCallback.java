/*
 * Holds a login name and, when run, shows a ResetPasswordDialog for it titled with the localized
 * RESET_PASSWORD string.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.ResetPasswordDialog;

public class ResetPasswordCallback implements Callback {
	private final String loginName;

	public ResetPasswordCallback(String loginName) {
		this.loginName = loginName;
	}

	@Override
	public void call() throws Exception {
		GU.showDialog(new ResetPasswordDialog(loginName, GU.getString("RESET_PASSWORD"), true));
	}
}
