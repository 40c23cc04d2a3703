/*
 * Callback that asks GU.currentPlace to show its menu.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class MenuCallback implements Callback {

	@Override
	public void call() {
		GU.currentPlace.showMenu();
	}
}
