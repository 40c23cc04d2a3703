// Game-server stand-in: the lucky wheel (GET_REMAIN_SPIN, SPIN_LUCKY_WHEEL) — daily turns, a prize wheel and a rate wheel.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.HashMap;
import java.util.Map;

public class LuckyWheelHandlers implements Handler {
	/** Turns each player gets a day. */
	static final int DAILY = 3;
	/** The prize wheel: type (0 chips, 2 more turns, 3 lost turn) and value. */
	static final int[][] PRIZES = {{0, 1000}, {0, 5000}, {2, 1}, {0, 10000}, {0, 2000}, {3, 0}, {0, 50000}, {0, 20000}};
	/** The rate wheel: the chips won are the prize's value times the rate. */
	static final int[] RATES = {1, 2, 1, 3, 1, 5, 2, 10};

	private final StandInServer srv;
	/** By player id: the day of the last daily turns, and the turns left. */
	public final Map<Long, int[]> turns = new HashMap<Long, int[]>();

	LuckyWheelHandlers(StandInServer srv) {
		this.srv = srv;
		srv.on(this, "GET_REMAIN_SPIN", "SPIN_LUCKY_WHEEL");
	}

	/** The player's turns, refilled to DAILY on a new day. */
	public int[] turns(Account a) {
		int today = (int) (System.currentTimeMillis() / (24 * 3600 * 1000L));
		int[] t = turns.get(a.id);
		if (t == null || t[0] != today) turns.put(a.id, t = new int[]{today, DAILY});
		return t;
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		int[] t = turns(s.account);
		if (in.getCommandCode().equals("GET_REMAIN_SPIN")) {
			r.writeInt(t[1]);
			r.writeByte((byte) PRIZES.length);
			for (int[] p : PRIZES) {
				r.writeByte((byte) p[0]);
				r.writeInt(p[1]);
			}
			r.writeByte((byte) RATES.length);
			for (int rate : RATES) {
				r.writeString("x" + rate);
				r.writeInt(rate);
			}
			return r;
		}
		if (t[1] <= 0) throw new Refusal(1, "You have no turns left.");
		t[1]--;
		int prize = srv.random.nextInt(PRIZES.length), rate = srv.random.nextInt(RATES.length);
		String text;
		if (PRIZES[prize][0] == 0) {
			long win = (long) PRIZES[prize][1] * RATES[rate];
			s.account.chip += win;
			srv.balanceChanged(s.account);
			text = "You won " + String.format("%,d", win) + " chips!";
		} else if (PRIZES[prize][0] == 2) {
			t[1] += PRIZES[prize][1];
			text = "One more turn!";
		} else {
			text = "No luck this time.";
		}
		r.writeByte((byte) prize);
		r.writeByte((byte) rate);
		r.writeString(text);
		return r;
	}
}
