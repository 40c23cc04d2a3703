/*
 * Checks that AnimatedNumber reports its target at once while the shown value moves toward it over
 * the act duration.
 */
package com.tellelor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AnimatedNumberTest {

	@Test
	public void countsToTheTargetWhileGetValueIsTheTargetAtOnce() {
		AnimatedNumber n = new AnimatedNumber(100);
		n.setActDuration(1000);
		n.setValue(300);
		assertEquals(300, n.getValue());
		assertEquals(100, n.getShownValue());
		// act takes seconds and the duration is 1000: half way, 100 + (300 - 100) / 2 = 200.
		assertTrue(n.act(0.5f));
		assertEquals(200, n.getShownValue());
		// A new target mid-way counts on from the value shown.
		n.setValue(0);
		n.act(0.25f);
		// From 200 toward 0, a quarter of the duration gives 200 - 200 / 4 = 150.
		assertEquals(150, n.getShownValue());
		n.act(1);
		assertEquals(0, n.getShownValue());
		assertFalse(n.act(1));
	}

	@Test
	public void finishJumpsAndFormatFollowsTheFlag() {
		AnimatedNumber n = new AnimatedNumber(0);
		n.setValue(12345678);
		n.finish();
		assertEquals(12345678, n.getShownValue());
		assertTrue(n.act(0));
		// The short form rounds to two decimals: 12,345,678 becomes "12.35M".
		assertEquals("12.35M", n.format(n.getShownValue()));
		n.setFormatLongMoney(true);
		assertTrue(n.act(0));
		assertEquals("12,345,678", n.format(n.getShownValue()));
	}
}
