// Game-server stand-in: the own profile's tabs (PLAYER_PROFILE -2/-3/-5), safe box, password, display name, avatars, phone and account history.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileHandlers implements Handler {
	/** The VIP point each level starts at. */
	static final long[] VIP_LEVELS = {0, 1000, 5000, 20000, 100000, 500000};
	/** The card games whose wins, losses and draws the profile counts, with their names. */
	static final String[][] CARD_GAMES = {{"1", "Tien Len"}, {"klaklouk", "Klaklouk"}, {"sesku", "Sesku"}, {"poker", "Poker"}, {"maubinh", "Mau Binh"}};
	static final int AVATARS = 40;
	static final String[][] TRANS_COLUMNS = {{"TIME", "Time", "6"}, {"NOTE", "Transaction", "0"}, {"AMOUNT", "Amount", "8"}, {"BALANCE", "Balance", "7"}};

	private final StandInServer srv;
	/** Chips locked in the safe box, by account id. */
	public final Map<Long, Long> locked = new HashMap<Long, Long>();
	/** Wins, losses and draws by account id, then game code. */
	final Map<Long, Map<String, int[]>> stats = new HashMap<Long, Map<String, int[]>>();
	final Map<Long, Set<Short>> avatars = new HashMap<Long, Set<Short>>();
	/** The account history, newest last: time, note, signed amount, chip balance after. */
	final Map<Long, List<Object[]>> history = new HashMap<Long, List<Object[]>>();

	ProfileHandlers(StandInServer srv) {
		this.srv = srv;
		srv.on(this, "LOCK_CHIP_BAL", "UNLOCK_CHIP_BAL", "CHANGE_PASSWORD", "REFINE_PROFILE", "LIST_AVATAR", "BUY_AVATAR",
				"ACTIVATE_PHONE", "CHANGE_PHONE", "LIST_ACCOUNT_TRANS");
	}

	/** The chip price of an avatar: the first ten are free. */
	static short avatarPrice(int id) {
		return (short) (id <= 10 ? 0 : id * 500);
	}

	/** Counts a finished match of a card game for the profile's statistics (result 0 win, 1 loss, 2 draw); call it synchronized on the server. */
	public void recordMatch(Account a, String game, int result) {
		Map<String, int[]> m = stats.get(a.id);
		if (m == null) stats.put(a.id, m = new HashMap<String, int[]>());
		if (!m.containsKey(game)) m.put(game, new int[3]);
		m.get(game)[result]++;
	}

	/** Moves chips (negative: takes them) with a line in the account history and pushes the new balance; call it synchronized on the server. */
	public void move(Account a, long amount, String note) throws Exception {
		a.chip += amount;
		List<Object[]> h = history.get(a.id);
		if (h == null) history.put(a.id, h = new ArrayList<Object[]>());
		h.add(new Object[]{System.currentTimeMillis(), note, amount, a.chip});
		srv.balanceChanged(a);
	}

	/** Checks an SMS token ("SMS|...") against the phone it must have verified (any phone when null) and returns that phone. */
	String checkToken(String token, String phone) throws Exception {
		String verified = srv.sms.phone(token);
		if (phone != null && !phone.equals(verified)) throw new Refusal(1, "The phone verified is not the account's phone");
		return verified;
	}

	static long available(Account a) {
		return a.chip - a.chipHold;
	}

	/** PLAYER_PROFILE modes other than 0 (read up to the mode by AccountHandlers), for the player's own account. */
	OutboundMessage profile(Session s, Account a, byte mode, InboundMessage in) throws Exception {
		if (a != s.account) throw new Refusal(1, "Only your own profile shows that");
		OutboundMessage r = StandInServer.reply(in);
		if (mode == -2) {
			int level = 0;
			while (level < VIP_LEVELS.length - 2 && a.vipPoint >= VIP_LEVELS[level + 1]) level++;
			r.writeLong(a.created);
			r.writeLong(a.vipPoint);
			r.writeAscii("VIP " + level);
			r.writeLong(0);
			r.writeLong(VIP_LEVELS[level]);
			r.writeLong(VIP_LEVELS[level + 1]);
			r.writeAscii("vip" + level);
			r.writeByte((byte) CARD_GAMES.length);
			Map<String, int[]> m = stats.get(a.id);
			for (String[] g : CARD_GAMES) {
				int[] wld = m != null && m.containsKey(g[0]) ? m.get(g[0]) : new int[3];
				r.writeAscii(g[0]);
				r.writeString(g[1]);
				for (int n : wld) r.writeInt(n);
			}
		} else if (mode == -3) {
			r.writeAscii(a.phone == null ? "" : a.phone);
			r.writeByte((byte) (a.phone != null ? 1 : 0));
		} else if (mode == -5) {
			r.writeLong(available(a));
			r.writeLong(lockedOf(a));
			r.writeAscii(a.phone == null ? "" : a.phone);
		} else {
			throw new Refusal(1, "PLAYER_PROFILE " + mode + " is not served by the stand-in");
		}
		return r;
	}

	public long lockedOf(Account a) {
		Long l = locked.get(a.id);
		return l == null ? 0 : l;
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		Account a = s.account;
		if (a == null) throw new Refusal(1, "Log in first");
		OutboundMessage r = StandInServer.reply(in);
		switch (in.getCommandCode()) {
		case "LOCK_CHIP_BAL": {
			long amount = in.readLong();
			if (amount < 1 || amount > available(a)) throw new Refusal(1, String.format("You can lock from 1 to %,d chips", available(a)));
			locked.put(a.id, lockedOf(a) + amount);
			move(a, -amount, "Locked in the safe box");
			break;
		}
		case "UNLOCK_CHIP_BAL": {
			long amount = in.readLong();
			checkToken(in.readLongAscii(), a.phone);
			if (amount < 1 || amount > lockedOf(a)) throw new Refusal(1, String.format("You can unlock from 1 to %,d chips", lockedOf(a)));
			locked.put(a.id, lockedOf(a) - amount);
			move(a, amount, "Unlocked from the safe box");
			break;
		}
		case "CHANGE_PASSWORD": {
			String old = in.readString(), pw = in.readString();
			if (a.password == null || !a.password.equals(old)) throw new Refusal(1, "The old password is wrong");
			a.password = pw;
			break;
		}
		case "REFINE_PROFILE": {
			String name = in.readAscii().trim();
			for (Account o : srv.accounts.values())
				if (o != a && name.equalsIgnoreCase(o.fullName)) throw new Refusal(1, "The name " + name + " is taken");
			a.fullName = name;
			break;
		}
		case "LIST_AVATAR": {
			in.readAscii();
			int start = Math.max(1, in.readShort()), count = in.readByte(), end = Math.min(AVATARS + 1, start + count);
			r.writeByte((byte) (end - start));
			for (int id = start; id < end; id++) {
				r.writeShort((short) id);
				r.writeAscii("builtin" + id);
				r.writeShort(avatarPrice(id));
			}
			r.writeShort((short) (start > 1 ? Math.max(1, start - count) : -1));
			r.writeShort((short) (end <= AVATARS ? end : -1));
			break;
		}
		case "BUY_AVATAR": {
			short id = in.readShort();
			if (id < 1 || id > AVATARS) throw new Refusal(1, "No such avatar");
			Set<Short> owned = avatars.get(a.id);
			if (owned == null) avatars.put(a.id, owned = new HashSet<Short>());
			if (id != a.avatarId && !owned.contains(id) && avatarPrice(id) > 0) {
				if (available(a) < avatarPrice(id)) throw new Refusal(17, String.format("The avatar costs %,d chips", avatarPrice(id)));
				move(a, -avatarPrice(id), "Avatar " + id);
			}
			owned.add(id);
			a.avatarId = id;
			break;
		}
		case "ACTIVATE_PHONE":
			setPhone(a, checkToken(in.readLongAscii(), null));
			break;
		case "CHANGE_PHONE":
			checkToken(in.readLongAscii(), a.phone);
			setPhone(a, checkToken(in.readLongAscii(), null));
			break;
		case "LIST_ACCOUNT_TRANS": {
			in.readByte();
			List<Object[]> h = history.get(a.id);
			List<Object[]> rows = new ArrayList<Object[]>();
			if (h != null) for (int i = h.size() - 1; i >= 0; i--) rows.add(h.get(i));
			writeList(r, in, TRANS_COLUMNS, rows);
			break;
		}
		}
		return r;
	}

	private void setPhone(Account a, String phone) throws Exception {
		for (Account o : srv.accounts.values())
			if (o != a && phone.equals(o.phone)) throw new Refusal(1, "The phone " + phone + " belongs to another account");
		a.phone = phone;
		a.verified = true;
	}

	/**
	 * Writes a page of rows in RemoteDataListPanel's layout, reading its int offset and byte limit from the request.
	 * Columns: code, title, type (0 string, 1 ascii, 6 date, 7 money, 8 signed money; others as the panel reads them).
	 */
	public static void writeList(OutboundMessage r, InboundMessage in, String[][] columns, List<Object[]> rows) throws Exception {
		int offset = in.readInt(), limit = in.readByte();
		r.writeByte((byte) columns.length);
		for (String[] c : columns) {
			r.writeAscii(c[0]);
			r.writeString(c[1]);
			r.writeByte(Byte.parseByte(c[2]));
			r.writeShort((short) 0);
		}
		r.writeByte((byte) 0);
		int end = Math.min(rows.size(), offset + limit);
		r.writeByte((byte) Math.max(0, end - offset));
		for (int i = offset; i < end; i++) {
			Object[] row = rows.get(i);
			for (int c = 0; c < columns.length; c++) {
				switch (Integer.parseInt(columns[c][2])) {
				case 0: r.writeString(String.valueOf(row[c])); break;
				case 1: r.writeAscii(String.valueOf(row[c])); break;
				case 2: r.writeByte(((Number) row[c]).byteValue()); break;
				case 3: r.writeShort(((Number) row[c]).shortValue()); break;
				case 4: r.writeInt(((Number) row[c]).intValue()); break;
				default: r.writeLong(((Number) row[c]).longValue());
				}
			}
		}
	}
}
