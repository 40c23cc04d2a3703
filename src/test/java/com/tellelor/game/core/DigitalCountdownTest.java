/*
 * Drives a DigitalCountdown that writes into a plain label, restarting it and calling act(0) after
 * each display change so that the label text is redrawn.
 */
package com.tellelor.game.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class DigitalCountdownTest {

	@Test
	public void showsTheTimeLeftInTheChosenParts() {
		// A font built from empty font data and an empty region, so the label can take text
		// without any textures being loaded.
		Label label = new Label("", new Label.LabelStyle(new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false), null));
		DigitalCountdown c = new DigitalCountdown(0, null, label);
		// 1 h 1 min 30.5 s left, rounded up to 31 s.
		c.restart(3690500);
		c.act(0);
		assertEquals("61:31", label.getText().toString());
		c.setShowHour(true);
		c.act(0);
		assertEquals("01:01:31", label.getText().toString());
		c.setShowHour(false);
		c.setShowMinute(false);
		c.act(0);
		// With hours and minutes both hidden, the whole 3691 seconds shows as a single number.
		assertEquals("3691", label.getText().toString());
		assertEquals(3691, c.getRemainSeconds());
		// A negative restart time shows as zero seconds.
		c.restart(-5000);
		c.act(0);
		assertEquals("00", label.getText().toString());
	}
}
