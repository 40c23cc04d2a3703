/*
 * Holds the shared data of a player actor and turns each field change into a redraw. Every setter
 * except setPlayerId returns early when the value is unchanged; otherwise it stores the value and
 * calls the matching abstract update hook that subclasses implement to refresh their widgets. The
 * currency helpers pick chips or stars according to the current player's currency setting.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tellelor.game.GU;

public abstract class Player extends Group {
	protected long playerId;
	protected String fullName;
	protected boolean isMale;
	protected int avatarId;
	protected long score;
	protected byte level;
	protected long chipBalance;
	protected long starBalance;
	protected boolean isOwner;
	
	public Player(long playerId, String fullName, boolean isMale, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean isOwner) {
		this.playerId = playerId;
		this.fullName = fullName;
		this.isMale = isMale;
		this.avatarId = avatarId;
		this.score = score;
		this.level = level;
		this.chipBalance = chipBalance;
		this.starBalance = starBalance;
		this.isOwner = isOwner;
	}
	
	/**
	 * Names longer than 12 characters become their first 10 plus "..."; fullName must be non-null
	 * here and in setFullName, which calls equals on the stored name.
	 */
	protected String getShortenFullName() {
		String shortName = this.fullName;
		if(shortName.length() > 12) {
			shortName = shortName.substring(0, 10) + "...";
		}
		return shortName;
	}
	
	public long getPlayerId() {
		return playerId;
	}
	public void setPlayerId(long playerId) {
		// Unlike the other setters, a changed id triggers no update hook.
		if(this.playerId == playerId) return;
		this.playerId = playerId;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		if(this.fullName.equals(fullName)) return;
		this.fullName = fullName;
		updateFullNameLabel();
	}
	public boolean isMale() {
		return isMale;
	}
	public void setMale(boolean isMale) {
		if(this.isMale == isMale) return;
		this.isMale = isMale;
		updateGenderImage();
	}
	public int getAvatarId() {
		return avatarId;
	}
	public void setAvatarId(int avatarId) {
		if(this.avatarId == avatarId) return;
		this.avatarId = avatarId;
		updateAvatarImage();
	}
	public long getScore() {
		return score;
	}
	public void setScore(long score) {
		if(this.score == score) return;
		this.score = score;
		updateScoreLabel();
	}
	public byte getLevel() {
		return level;
	}
	public void setLevel(byte level) {
		if(this.level == level) return;
		this.level = level;
		updateLevelImage();
	}
	public long getChipBalance() {
		return chipBalance;
	}
	public void setChipBalance(long chipBalance) {
		if(this.chipBalance == chipBalance) return;
		this.chipBalance = chipBalance;
		updateChipBalanceLabel();
	}
	public long getStarBalance() {
		return starBalance;
	}
	public void setStarBalance(long starBalance) {
		if(this.starBalance == starBalance) return;
		this.starBalance = starBalance;
		updateStarBalanceLabel();
	}
	public boolean isOwner() {
		return isOwner;
	}
	public void setOwner(boolean isOwner) {
		if(this.isOwner == isOwner) return;
		this.isOwner = isOwner;
		updateOwnerImage();
	}
	public long getCurrentCurrencyBalance() {
		// Currency 0 of the current player selects chips and any other value selects stars; the
		// choice is read on each call, not stored.
		return GU.getCPlayer().getCurrency() == 0 ? chipBalance : starBalance;
	}
	/**
	 * Goes through the setters so the balance label is refreshed. A negative amount lowers the
	 * balance, and an increase of 0 triggers no refresh because the setter sees no change.
	 */
	public void increaseCurrentCurrencyBalance(long increased) {
		if(GU.getCPlayer().getCurrency() == 0) {
			setChipBalance(getChipBalance() + increased);
		}
		else {
			setStarBalance(getStarBalance() + increased);
		}
	}
	
	protected abstract void updateFullNameLabel();
	protected abstract void updateGenderImage();
	protected abstract void updateAvatarImage();
	protected abstract void updateScoreLabel();
	protected abstract void updateLevelImage();
	protected abstract void updateOwnerImage();
	protected abstract void updateChipBalanceLabel();
	protected abstract void updateStarBalanceLabel();
}
