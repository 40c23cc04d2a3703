package com.tellelor.game.ui;

import com.tellelor.util.StringUtil;

/**
 * The number behind AnimatedNumberLabel and AnimatedNumberButton. getValue is the target at once;
 * the shown value counts from where it was to the target over the act duration (1000 ms unless
 * set).
 */
public class AnimatedNumber {
	private long value;
	private long from;
	private long shown;
	private float elapsed;
	private float duration = 1;
	private boolean formatLongMoney;
	private boolean changed;

	public AnimatedNumber(long value) {
		this.value = this.from = this.shown = value;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.from = shown;
		this.value = value;
		this.elapsed = 0;
	}

	public long getShownValue() {
		return shown;
	}

	/** Jumps to the target; the text follows on the next act. */
	public void finish() {
		elapsed = duration;
		shown = value;
		changed = true;
	}

	/** In milliseconds. */
	public void setActDuration(int actDuration) {
		this.duration = actDuration / 1000f;
	}

	public void setFormatLongMoney(boolean formatLongMoney) {
		changed |= this.formatLongMoney != formatLongMoney;
		this.formatLongMoney = formatLongMoney;
	}

	/** The full amount with grouped digits when formatLongMoney is set, else the short money form. */
	public String format(long value) {
		return formatLongMoney ? StringUtil.formatLongMoney(value) : StringUtil.formatMoney(value);
	}

	/**
	 * Moves the shown value on by delta seconds. Returns true when it, or the format, changed since
	 * the last call, so the text needs refreshing.
	 */
	public boolean act(float delta) {
		if (shown != value) {
			elapsed += delta;
			shown = elapsed >= duration ? value : from + (long) ((value - from) * (double) (elapsed / duration));
			changed = true;
		}
		boolean result = changed;
		changed = false;
		return result;
	}
}
