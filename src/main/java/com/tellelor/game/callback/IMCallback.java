package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.IM;

/** Opens the private messages; with a player id, ready to write to that player. */
public class IMCallback implements Callback {
	private final Long toPlayerId;

	public IMCallback(Long toPlayerId) {
		this.toPlayerId = toPlayerId;
	}

	@Override
	public void call() throws Exception {
		GU.showDialog(new IM(toPlayerId));
	}
}
