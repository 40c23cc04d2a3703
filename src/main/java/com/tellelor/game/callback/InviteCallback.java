package com.tellelor.game.callback;

import com.tellelor.game.GU;

/** Invites a player to the current table. */
public class InviteCallback implements Callback {
	private final long playerId;

	public InviteCallback(long playerId) {
		this.playerId = playerId;
	}

	@Override
	public void call() throws Exception {
		GU.getApp().sendInvitation(playerId);
	}
}
