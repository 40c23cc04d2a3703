/*
 * Checks that Chip.divide can split an amount larger than an int into chip values, largest value
 * first, after the test fills in by hand the chip values that init would set.
 */
package com.tellelor.game.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ChipTest {

	@Test
	public void splitsAmountsAboveTheIntRange() {
		// the values init sets; init itself needs the atlas
		Chip.chipValues = new int[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000,
			10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000 };
		// 3000000007 is above the int maximum of 2147483647: 600 chips of 5000000 make 3000000000,
		// and the remaining 7 splits into 5 + 2.
		Map<Integer, Integer> chips = Chip.divide(3000000007L, -1);
		assertEquals(Arrays.asList(5000000, 5, 2), Arrays.asList(chips.keySet().toArray()));
		assertEquals(600, (int) chips.get(5000000));
	}
}
