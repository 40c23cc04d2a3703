package com.tellelor.game.core.slot;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** Which state a slot's promotion shows in: coming (start time in red), active (countdown) or expired (the next one shows). */
public class PromotionTest {
	@Test
	public void theStateFollowsTheServerClockAndTheEndIsExclusive() {
		// the server's clock runs 5 s ahead of the local one: a promotion starting at server time 20000 starts locally at 15000
		Promotion p = new Promotion(new Date(20000), 5000, 1000, "x2");
		assertEquals(Promotion.STATE_COMMING, p.computeState(14999));
		assertEquals(Promotion.STATE_ACTIVE, p.computeState(15000));
		assertEquals(Promotion.STATE_ACTIVE, p.computeState(15999));
		assertEquals(Promotion.STATE_EXPIRED, p.computeState(16000));
	}
}
