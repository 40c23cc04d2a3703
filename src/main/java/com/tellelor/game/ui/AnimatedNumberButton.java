/*
 * Text button whose label counts toward each new value through an AnimatedNumber. The text is
 * refreshed only from act, on frames where the number reports a change.
 */
package com.tellelor.game.ui;

import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * A text button showing a number that counts to each new value, like AnimatedNumberLabel.
 */
public class AnimatedNumberButton extends VisTextButton {
	private final AnimatedNumber animatedNumber;

	public AnimatedNumberButton(long value, VisTextButtonStyle style) {
		super("", style);
		animatedNumber = new AnimatedNumber(value);
		// The initial text is set here because AnimatedNumber reports no change until the value or
		// format moves.
		setText(animatedNumber.format(value));
	}

	public AnimatedNumber getAnimatedNumber() {
		return animatedNumber;
	}

	public long getValue() {
		return animatedNumber.getValue();
	}

	/**
	 * Only sets the target; later act calls bring the text to it.
	 */
	public void setValue(long value) {
		animatedNumber.setValue(value);
	}

	public void finishAnimation() {
		animatedNumber.finish();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Text is rebuilt only on frames where the shown value or the format changed.
		if (animatedNumber.act(delta)) {
			setText(animatedNumber.format(animatedNumber.getShownValue()));
		}
	}
}
