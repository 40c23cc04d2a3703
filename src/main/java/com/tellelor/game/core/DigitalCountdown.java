package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Shows the time left as "hh:mm:ss", "mm:ss" (the default) or "ss", each part two digits; the
 * first part shown holds the whole rest, so 90 s without minutes reads "90". Seconds are rounded
 * up and stop at 0. The background and the label are centred on the origin.
 */
public class DigitalCountdown extends AbstractCountdown {
	protected Label label;
	private boolean showHour;
	private boolean showMinute = true;
	private long remainSeconds = -1;

	public DigitalCountdown(long duration) {
		this(duration, null, new VisLabel(""));
	}

	public DigitalCountdown(long duration, Image background, Label label) {
		super(duration);
		this.label = label;
		if (background != null) {
			background.setPosition(0, 0, Align.center);
			addActor(background);
		}
		label.setPosition(0, 0, Align.center);
		addActor(label);
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
		remainSeconds = -1;
	}

	public void setShowMinute(boolean showMinute) {
		this.showMinute = showMinute;
		remainSeconds = -1;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		long remain = Math.max(0, (duration - getPassed() + 999) / 1000);
		if (remain != remainSeconds) {
			setRemainSeconds(remain);
		}
	}

	protected void setRemainSeconds(long remainSeconds) {
		this.remainSeconds = remainSeconds;
		String text = "";
		long rest = remainSeconds;
		if (showHour) {
			text = pad(rest / 3600) + ":";
			rest %= 3600;
		}
		if (showMinute) {
			text += pad(rest / 60) + ":";
			rest %= 60;
		}
		label.setText(text + pad(rest));
	}

	private static String pad(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	public long getRemainSeconds() {
		return remainSeconds;
	}

	public Label getLabel() {
		return label;
	}
}
