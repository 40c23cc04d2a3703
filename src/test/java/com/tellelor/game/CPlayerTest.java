/*
 * Checks that CPlayer's available balances subtract the held amounts and that currency picks chips
 * by default and stars at 1; the update hooks are overridden as no-ops.
 */
package com.tellelor.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CPlayerTest {

	@Test
	public void availableBalancesLeaveOutWhatIsHeld() {
		CPlayer player = new CPlayer() {
			protected void updateFullName() {
			}

			protected void updateAvatar() {
			}

			protected void updateChipBalance() {
			}

			protected void updateStarBalance() {
			}

			protected void updateMailUnreadCount() {
			}
		};
		player.setChipBalance(1000);
		player.setChipHoldBalance(300);
		player.setStarBalance(50);
		player.setStarHoldBalance(20);
		// 1000 minus 300 held leaves 700; 50 minus 20 leaves 30.
		assertEquals(700, player.getChipAvailableBalance());
		assertEquals(30, player.getStarAvailableBalance());
		assertEquals(700, player.getCurrencyAvailableBalance());
		player.currency = 1;
		assertEquals(30, player.getCurrencyAvailableBalance());
	}
}
