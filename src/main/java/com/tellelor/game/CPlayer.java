/*
 * Holds the signed-in player's state for the client. The setters for full name, avatar, chip
 * balance, star balance and unread mail count store the value first and then call an abstract
 * update hook, so a subclass can refresh what is on screen. Other setters only store. Available
 * balances are derived on each call by subtracting the held amount, and the currency byte picks
 * which of the two is used.
 */
package com.tellelor.game;

import java.util.Map;

/**
 * The signed-in player. Setters of shown values call the update hooks so the screens follow.
 */
public abstract class CPlayer {
	/**
	 * A uri opened once, on the next lobby open.
	 */
	public static String targetUrl;

	protected long id;
	protected String nickName;
	protected String fullName;
	protected short avatarId;
	protected boolean male;
	protected boolean verified;
	protected long chipBalance;
	protected long starBalance;
	protected long chipHoldBalance;
	protected long starHoldBalance;
	protected long vipPoint;
	protected String vipLevelCode;
	protected long vipPointBonus;
	protected byte vipLevelId;
	protected int mailUnreadCount;
	protected boolean showLuckyWheel;
	protected byte currency;
	/**
	 * Starts at 1, so a player whose rate is never set reads 1.0.
	 */
	protected double entranceRate = 1;
	/**
	 * setTableAttrs keeps the caller's map itself, not a copy, so later changes to that map show
	 * here.
	 */
	protected Map<String, String> tableAttrs;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		// The field is assigned before the hook runs, so the hook reads the new name; the same
		// order holds in the other hooked setters.
		this.fullName = fullName;
		updateFullName();
	}

	public short getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(short avatarId) {
		this.avatarId = avatarId;
		updateAvatar();
	}

	public void setMale(boolean male) {
		this.male = male;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public long getChipBalance() {
		return chipBalance;
	}

	public void setChipBalance(long chipBalance) {
		this.chipBalance = chipBalance;
		updateChipBalance();
	}

	public void setStarBalance(long starBalance) {
		this.starBalance = starBalance;
		updateStarBalance();
	}

	public void setChipHoldBalance(long chipHoldBalance) {
		this.chipHoldBalance = chipHoldBalance;
	}

	public void setStarHoldBalance(long starHoldBalance) {
		this.starHoldBalance = starHoldBalance;
	}

	/**
	 * The balance less what is held.
	 */
	public long getChipAvailableBalance() {
		// Computed on each call, with no lower bound: a chip balance of 1000 with 250 held gives
		// 750, and a hold above the balance gives a negative result.
		return chipBalance - chipHoldBalance;
	}

	public long getStarAvailableBalance() {
		return starBalance - starHoldBalance;
	}

	/**
	 * Currency 0 is chips, any other stars.
	 */
	public long getCurrencyAvailableBalance() {
		// Only currency 0 selects chips; 1 or any other byte value selects stars.
		return currency == 0 ? getChipAvailableBalance() : getStarAvailableBalance();
	}

	public byte getCurrency() {
		return currency;
	}

	public double getEntranceRate() {
		return entranceRate;
	}

	/**
	 * The attributes of the table the player is at.
	 */
	public Map<String, String> getTableAttrs() {
		return tableAttrs;
	}

	public void setTableAttrs(Map<String, String> tableAttrs) {
		this.tableAttrs = tableAttrs;
	}

	public void setVipPoint(long vipPoint) {
		this.vipPoint = vipPoint;
	}

	public void setVipLevelCode(String vipLevelCode) {
		this.vipLevelCode = vipLevelCode;
	}

	public void setVipPointBonus(long vipPointBonus) {
		this.vipPointBonus = vipPointBonus;
	}

	public void setVipLevelId(byte vipLevelId) {
		this.vipLevelId = vipLevelId;
	}

	public int getMailUnreadCount() {
		return mailUnreadCount;
	}

	public void setMailUnreadCount(int mailUnreadCount) {
		// The count is stored before updateMailUnreadCount runs, which reads it to set both the
		// text and the visibility.
		this.mailUnreadCount = mailUnreadCount;
		updateMailUnreadCount();
	}

	public boolean shouldShowLuckyWheel() {
		return showLuckyWheel;
	}

	public void setShowLuckyWheel(boolean showLuckyWheel) {
		this.showLuckyWheel = showLuckyWheel;
	}

	protected abstract void updateFullName();

	protected abstract void updateAvatar();

	protected abstract void updateChipBalance();

	protected abstract void updateStarBalance();

	protected abstract void updateMailUnreadCount();
}
