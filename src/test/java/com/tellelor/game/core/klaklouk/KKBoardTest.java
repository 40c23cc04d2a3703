package com.tellelor.game.core.klaklouk;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class KKBoardTest {
	@Test
	public void betSlotIds() {
		// Singles are the face itself; a pair puts the smaller face in the high nibble, whatever
		// the order.
		assertEquals(4, KKBoard.toBetSlotId((byte) 4, (byte) 0));
		assertEquals(0x24, KKBoard.toBetSlotId((byte) 4, (byte) 2));
		assertEquals(0x24, KKBoard.toBetSlotId((byte) 2, (byte) 4));
		assertEquals(0x56, KKBoard.toBetSlotId((byte) 6, (byte) 5));

		Set<Byte> ids = new HashSet<Byte>();
		for (byte p = 1; p <= 6; p++) {
			ids.add(KKBoard.toBetSlotId(p, (byte) 0));
			for (byte q = (byte) (p + 1); q <= 6; q++) {
				ids.add(KKBoard.toBetSlotId(p, q));
			}
		}
		assertEquals(21, ids.size());
	}
}
