// Game-server stand-in: a player's account, kept in memory.
package com.tellelor.game.server;

public class Account {
	public final long id;
	public String nick, password, fullName, fbToken;
	/** The verified phone, or null. */
	public String phone;
	public short avatarId;
	public boolean male, verified;
	public long chip, star, chipHold, starHold, vipPoint;
	public byte vipLevelId;
	public final long created = System.currentTimeMillis();

	public Account(long id) {
		this.id = id;
	}
}
