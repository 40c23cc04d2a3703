// Game-server stand-in: Sesku (zone "sesku") — Klaklouk's rounds with four coins, white (0) or red (1), and six slots.
package com.tellelor.game.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Slots: 0 even and 1 odd (reds), 2 one white, 3 one red, 4 all white, 5 all red. */
public class SeskuRules extends KlakloukRules {
	@Override
	public Map<Byte, Short> rates() {
		Map<Byte, Short> m = new LinkedHashMap<Byte, Short>();
		short[] rates = {100, 100, 300, 300, 1200, 1200};
		for (byte i = 0; i < rates.length; i++) m.put(i, rates[i]);
		return m;
	}

	@Override
	public byte[] roll() {
		byte[] d = new byte[4];
		for (int i = 0; i < d.length; i++) d[i] = (byte) table.tables.srv.random.nextInt(2);
		return d;
	}

	@Override
	public Map<Byte, Byte> winners(byte[] dice) {
		int reds = 0;
		for (byte d : dice) reds += d;
		Map<Byte, Byte> m = new LinkedHashMap<Byte, Byte>();
		m.put((byte) (reds % 2), (byte) 1);
		// by reds: all white, one red, none, one white, all red
		byte slot = new byte[]{4, 3, -1, 2, 5}[reds];
		if (slot >= 0) m.put(slot, (byte) 1);
		return m;
	}
}
