package com.tellelor.game.ui;

import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * A label showing a number that counts to each new value. Subclasses may change the text through
 * formatValue, which runs for every value shown.
 */
public class AnimatedNumberLabel extends VisLabel {
	private final AnimatedNumber animatedNumber;

	public AnimatedNumberLabel(long value, String styleName) {
		super("", styleName);
		animatedNumber = new AnimatedNumber(value);
		setText(formatValue(value));
	}

	public AnimatedNumberLabel(long value, LabelStyle style) {
		super("", style);
		animatedNumber = new AnimatedNumber(value);
		setText(formatValue(value));
	}

	public String formatValue(long value) {
		return animatedNumber.format(value);
	}

	public AnimatedNumber getAnimatedNumber() {
		return animatedNumber;
	}

	public long getValue() {
		return animatedNumber.getValue();
	}

	public void setValue(long value) {
		animatedNumber.setValue(value);
	}

	public void finishAnimation() {
		animatedNumber.finish();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (animatedNumber.act(delta)) {
			setText(formatValue(animatedNumber.getShownValue()));
		}
	}
}
