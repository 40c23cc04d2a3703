/*
 * Adds a centred whole-second readout to the circular countdown, and refreshes the label text only
 * when the number of seconds changes.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

public class CircleDigitalCountdown extends CircleCountdown {

	private VisLabel label;
	private int remainSeconds;
	
	public CircleDigitalCountdown(long duration) {
		super(duration);
		label = new VisLabel("", "utm-neutra-large");
		init();
	}

	public CircleDigitalCountdown(long duration, TextureRegion region) {
		super(duration, region);
		label = new VisLabel("", "utm-neutra-large");
		init();
	}

	protected void init() {
		label.setAlignment(Align.center);
		label.setSize(0, 0);
		addActor(label);
	}
	
	@Override protected void sizeChanged() {
		super.sizeChanged();
		// The label has zero size, so centring it on the middle point keeps the text centred
		// whatever the countdown's size.
		label.setPosition(getWidth()/2, getHeight()/2, Align.center);
	}

	@Override public void act(float delta) {
		super.act(delta);
		// Integer division floors the result: a duration of 10000 with 1500 passed shows 8.
		// remainSeconds starts at 0, so the label stays blank until the first non-zero value
		// appears.
		int remainSec = (int) ((duration - getPassed()) / 1000);
		if(remainSeconds != remainSec) {
			remainSeconds = remainSec;
			updateText(remainSec);
		}
	}

	protected void updateText(int remainSec) {
		label.setText("" + remainSec);
	}

}
