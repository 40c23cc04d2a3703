// Game-server stand-in: the top players — the richest (TOP_RICH_PLAYER) and the VIP ranking of a period (TOP_VIP_PLAYER).
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopPlayerHandlers implements Handler {
	/** Regular players of the server, made at the start with their chips and the VIP points of the last two years. */
	static final String[] REGULARS = {"sokha", "dara", "vanna", "bopha", "rithy", "chenda", "piseth", "sreymom", "visal", "kosal", "malis", "narith"};
	/** The fields a VIP period type (1 day, 2 week, 3 month, 4 year) steps by. */
	static final int[] PERIOD_FIELDS = {Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
	/** VIP points earned: player id, time, points. */
	public final List<long[]> vipPoints = new ArrayList<long[]>();
	private final StandInServer srv;

	TopPlayerHandlers(StandInServer srv) {
		this.srv = srv;
		long now = System.currentTimeMillis();
		for (String nick : REGULARS) {
			Account a = srv.newAccount(nick, null, Character.toUpperCase(nick.charAt(0)) + nick.substring(1));
			a.chip = 10000 + srv.random.nextInt(20000000);
			for (int i = 0; i < 200; i++) earn(a, now - (long) (srv.random.nextDouble() * 730 * LobbyHandlers.DAY), 1 + srv.random.nextInt(500));
		}
		srv.on(this, "TOP_RICH_PLAYER", "TOP_VIP_PLAYER");
	}

	public void earn(Account a, long time, long points) {
		vipPoints.add(new long[]{a.id, time, points});
		a.vipPoint += points;
	}

	/** The start and end of a period: 0 the current one, 1 the one before, ... */
	static long[] span(byte type, byte period, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (type == 2) c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		if (type >= 3) c.set(Calendar.DAY_OF_MONTH, 1);
		if (type == 4) c.set(Calendar.MONTH, Calendar.JANUARY);
		c.add(PERIOD_FIELDS[type - 1], -period);
		long start = c.getTimeInMillis();
		c.add(PERIOD_FIELDS[type - 1], 1);
		return new long[]{start, c.getTimeInMillis()};
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		final Map<Account, Long> score = new LinkedHashMap<Account, Long>();
		String[][] cols;
		if (in.getCommandCode().equals("TOP_RICH_PLAYER")) {
			boolean star = in.readByte() == 1;
			for (Account a : srv.accounts.values()) score.put(a, star ? a.star : a.chip);
			cols = new String[][]{{"name", "Player", "0"}, {"balance", star ? "Stars" : "Chips", "7"}};
		} else {
			byte type = in.readByte(), period = in.readByte();
			if (type < 1 || type > 4 || period < 0) throw new Refusal(1, "No VIP ranking for period " + type + "." + period);
			long[] span = span(type, period, System.currentTimeMillis());
			for (long[] p : vipPoints) {
				Account a = srv.accounts.get(p[0]);
				if (p[1] >= span[0] && p[1] < span[1]) score.put(a, (score.containsKey(a) ? score.get(a) : 0) + p[2]);
			}
			cols = new String[][]{{"name", "Player", "0"}, {"point", "VIP points", "5"}};
		}
		List<Account> ranked = new ArrayList<Account>(score.keySet());
		Collections.sort(ranked, new Comparator<Account>() {
			@Override
			public int compare(Account a, Account b) {
				return Long.compare(score.get(b), score.get(a));
			}
		});
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Account a : ranked) rows.add(new Object[]{a.fullName, score.get(a)});
		page(r, cols, true, rows, in.readInt(), in.readByte());
		return r;
	}

	/**
	 * A page of a RemoteDataListPanel list: the columns (code, title, type; all growing), whether a rank leads each
	 * row, then the rows from the offset: a string for a type-0 column, a long for the others (types 5 to 8).
	 */
	public static void page(OutboundMessage r, String[][] cols, boolean ranked, List<Object[]> rows, int offset, int limit) throws Exception {
		r.writeByte((byte) cols.length);
		for (String[] c : cols) {
			r.writeAscii(c[0]);
			r.writeString(c[1]);
			r.writeByte(Byte.parseByte(c[2]));
			r.writeShort((short) 0);
		}
		r.writeByte((byte) (ranked ? 1 : 0));
		int n = Math.max(0, Math.min(limit, rows.size() - offset));
		r.writeByte((byte) n);
		for (Object[] row : rows.subList(offset, offset + n)) {
			for (int i = 0; i < cols.length; i++) {
				if (cols[i][2].equals("0")) r.writeString((String) row[i]);
				else r.writeLong((Long) row[i]);
			}
		}
	}
}
