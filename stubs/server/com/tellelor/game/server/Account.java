// Game-server stand-in: a player's account, kept in memory.
package com.tellelor.game.server;

public class Account {
	public final long id;
	public String nick, password, fullName, fbToken;
	public short avatarId;
	public boolean male, verified;
	public long chip, star, chipHold, starHold, vipPoint;
	public byte vipLevelId;

	public Account(long id) {
		this.id = id;
	}
}
