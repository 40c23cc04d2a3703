package com.tellelor.game.callback;

import com.tellelor.game.GU;

/** Leaves the current place for its parent; in the lobby this asks to quit. */
public class ExitCallback implements Callback {

	@Override
	public void call() throws Exception {
		GU.currentPlace.close(null, false);
	}
}
