package com.tellelor.game.core;

/**
 * A player of a recorded match, matched to the record's lines by nickName.
 */
public class Competitor
{
	public String nickName;
	public long id;
	public String fullName;
	public boolean isMale;
	public String avatar;
	public short avatarId;
	public long score;
	public byte level;
	public long chipBalance;
	public long starBalance;
}
