package com.tellelor.game.callback;

import com.tellelor.game.place.CPlayerProfileTabbedDialog;

/**
 * Opens the current player's profile dialog at the given tab; a null tab keeps the last one.
 */
public class ShowCPlayerProfileCallback implements Callback {
	private final String tab;

	public ShowCPlayerProfileCallback(String tab) {
		this.tab = tab;
	}

	@Override
	public void call() throws Exception {
		CPlayerProfileTabbedDialog.show(tab);
	}
}
