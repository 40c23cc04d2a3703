// Game-server stand-in: the zones, rooms and tables of the table games, and the commands that reach them.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * How a game plugs in: write one class extending GameRules (seats, start, play, command, botMove, timeout, state,
 * writeBoard; request for its own commands such as BET, listed in GAME_COMMANDS), then give it to its zone with one
 * line in the constructor below, e.g. {@code game("1", TienLenRules.class);}. A Table (one rules instance each)
 * does the rest: seats and bots, watchers, the countdown, TABLE.START/STATE/TURN pushes, turn timers (Table.turn;
 * a bot's turn calls botMove, a player's timeout calls timeout), money (Table.pay), Table.finish (pays, pushes
 * TABLE.FINISH, side bets, next match) and Table.record lines for the replay. A zone without rules has no tables.
 */
public class Tables implements Handler {
	/** Game commands besides TABLE.COMMAND; GameRules.request answers them. */
	static final String[] GAME_COMMANDS = {"HINT", "BET"};
	static final String[] BOT_NAMES = {"Sokha", "Dara", "Vuthy", "Chenda", "Bopha", "Rithy", "Sreyleak", "Piseth", "Kosal", "Mealea", "Visal", "Nary"};
	final StandInServer srv;
	public final Map<String, Zone> zones = new LinkedHashMap<String, Zone>();
	/** The table each session is at (seated or watching). */
	public final Map<Session, Table> at = new HashMap<Session, Table>();
	final List<Account> bots = new ArrayList<Account>();
	final Set<Account> botsSeated = new HashSet<Account>();
	/** Winnings by zone/currency, then by account. */
	private final Map<String, Map<Long, Long>> scores = new HashMap<String, Map<Long, Long>>();
	private final Map<Long, Object[]> replays = new HashMap<Long, Object[]>();
	private long nextTransId = 1;

	public static class Zone {
		public final String id;
		public final int[] bets;
		public final short rate;
		public final List<Room> rooms = new ArrayList<Room>();
		Class<? extends GameRules> rules;
		/** Players of each bet elsewhere, for GET_BET_AMT_PLAYER_COUNT. */
		final int[] others;

		Zone(String id, short rate, int[] bets) {
			this.id = id;
			this.rate = rate;
			this.bets = bets;
			others = new int[bets.length];
		}

		public Room room(String id) {
			for (Room r : rooms) if (String.valueOf(r.id).equals(id)) return r;
			return null;
		}
	}

	public static class Room {
		public final byte id, currency;
		public final String name;
		public final List<Table> tables = new ArrayList<Table>();
		short nextTableId = 1;

		Room(int id, String name, int currency) {
			this.id = (byte) id;
			this.name = name;
			this.currency = (byte) currency;
		}

		public Table table(String id) {
			for (Table t : tables) if (String.valueOf(t.id).equals(id)) return t;
			return null;
		}
	}

	Tables(StandInServer srv) {
		this.srv = srv;
		int[] cardBets = {100, 500, 1000, 5000, 10000, 50000};
		for (String id : new String[]{"1", "poker", "maubinh"}) {
			Zone z = zone(id, 500, cardBets);
			z.rooms.add(new Room(1, "Beginner", 0));
			z.rooms.add(new Room(2, "Master", 0));
			z.rooms.add(new Room(3, "Star", 1));
		}
		for (String id : new String[]{"klaklouk", "sesku"}) zone(id, 100, new int[]{100, 1000}).rooms.add(new Room(1, "Dice", 0));
		// one line a game:
		game("1", TienLenRules.class);
		game("klaklouk", KlakloukRules.class);
		game("sesku", SeskuRules.class);
		game("poker", PokerRules.class);
		game("maubinh", MauBinhRules.class);
		for (String name : BOT_NAMES) freeBot(0);
		botsSeated.clear();
		for (Account b : bots) for (Zone z : zones.values()) addScore(z.id, 0, b.id, 1000 * (1 + srv.random.nextInt(500)));
		srv.on(this, "GET_ZONE_DATA", "GET_BET_AMT_PLAYER_COUNT", "TOP_SCORE_PLAYER", "QUICK_PLAY", "ENTER_PLACE_REQ", "LEAVE_PLACE", "CREATE_TABLE", "GET_TABLE_DATA", "CONFIG", "INVITE_REQ", "KICK", "THROW_ITEM_REQ", "TABLE.LOAD", "TABLE.COMMAND", "TABLE.LIST_PLAYER", "TABLE.GET_REPLAY");
		srv.on(this, GAME_COMMANDS);
		srv.sessionEnds.add(new StandInServer.SessionEnd() {
			@Override
			public void ended(Session s) throws Exception {
				Table t = at.remove(s);
				if (t != null) t.leave(s);
			}
		});
	}

	private Zone zone(String id, int rate, int[] bets) {
		Zone z = new Zone(id, (short) rate, bets);
		for (int i = 0; i < bets.length; i++) z.others[i] = srv.random.nextInt(60);
		zones.put(id, z);
		return z;
	}

	void game(String zoneId, Class<? extends GameRules> rules) {
		zones.get(zoneId).rules = rules;
	}

	/** A bot account not seated anywhere, with at least the chips given; a new one when all sit. */
	Account freeBot(long chips) {
		Account bot = null;
		for (Account b : bots) if (bot == null && !botsSeated.contains(b)) bot = b;
		if (bot == null) {
			String name = BOT_NAMES[bots.size() % BOT_NAMES.length] + (bots.size() < BOT_NAMES.length ? "" : " " + bots.size());
			bot = srv.newAccount("bot" + (bots.size() + 1), null, name);
			bots.add(bot);
		}
		bot.chip = Math.max(bot.chip, chips);
		bot.star = Math.max(bot.star, chips);
		botsSeated.add(bot);
		return bot;
	}

	public long score(String zoneId, byte currency, long accountId) {
		Long v = scores(zoneId, currency).get(accountId);
		return v == null ? 0 : v;
	}

	void addScore(String zoneId, int currency, long accountId, long amount) {
		Map<Long, Long> m = scores(zoneId, currency);
		Long v = m.get(accountId);
		m.put(accountId, (v == null ? 0 : v) + amount);
	}

	private Map<Long, Long> scores(String zoneId, int currency) {
		String key = zoneId + "/" + currency;
		if (!scores.containsKey(key)) scores.put(key, new HashMap<Long, Long>());
		return scores.get(key);
	}

	/** Keeps the finished match's record for TABLE.GET_REPLAY; returns its transaction id. */
	long saveReplay(Table t, String result) {
		List<Account> players = new ArrayList<Account>();
		for (Table.Seat seat : t.players()) players.add(seat.account);
		replays.put(nextTransId, new Object[]{t, players, new ArrayList<String>(t.record), "#" + nextTransId + " " + t.name()});
		return nextTransId++;
	}

	/** The table at the path ("Lobby." left out or not), or null. */
	public Table find(String path) {
		String[] p = (path.startsWith("Lobby.") ? path.substring(6) : path).split("\\.");
		Zone z = zones.get(p[0]);
		Room r = z == null || p.length < 2 ? null : z.room(p[1]);
		return r == null || p.length < 3 ? null : r.table(p[2]);
	}

	private Zone zone(InboundMessage in) throws Exception {
		Zone z = zones.get(in.readAscii());
		if (z == null) throw new Refusal(1, "No such game");
		return z;
	}

	private Table table(Session s) throws Exception {
		Table t = at.get(s);
		if (t == null) throw new Refusal(1, "You are not at a table");
		return t;
	}

	private long balance(Session s, Room r) {
		return r.currency == 0 ? s.account.chip : s.account.star;
	}

	/** Refuses a player whose balance is below the zone's entrance rate times the bet. */
	private void checkMoney(Session s, Zone z, Room r, int betAmtId) throws Exception {
		long need = (long) (z.rate / 100.0 * z.bets[betAmtId]);
		if (balance(s, r) < need) throw new Refusal(1, "Not enough money: this table needs " + need);
	}

	/** Takes the session away from its table, then seats it or lets it watch. */
	private Table enter(Session s, Table t, boolean watch, String password) throws Exception {
		Table last = at.get(s);
		if (last == t && (watch || t.seatOf(s) != null)) return t;
		if (last == t) t.watchers.remove(s);
		else if (last != null) {
			at.remove(s);
			last.leave(s);
		}
		if (watch) {
			t.watchers.add(s);
			t.pushCount();
		}
		else {
			String pw = t.attrs.get("password");
			if (!pw.isEmpty() && !pw.equals(password) && t.ownerId != s.account.id) throw new Refusal(1, "Wrong password");
			checkMoney(s, t.zone, t.room, t.betAmtId);
			t.sit(s);
		}
		at.put(s, t);
		s.zone = t.zone.id;
		return t;
	}

	private Table open(Zone z, Room r, byte betAmtId, byte type, Map<String, String> attrs) throws Exception {
		if (z.rules == null) throw new Refusal(1, "No table of this game is open yet");
		Table t = new Table(this, z, r, r.nextTableId++, betAmtId, type, attrs);
		r.tables.add(t);
		return t;
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		OutboundMessage r = StandInServer.reply(in);
		String code = in.getCommandCode();
		if (code.equals("GET_ZONE_DATA")) {
			Zone z = zone(in);
			s.zone = z.id;
			r.writeByte((byte) z.bets.length);
			for (int b : z.bets) r.writeInt(b);
			r.writeByte((byte) z.rooms.size());
			for (Room room : z.rooms) {
				r.writeByte(room.id);
				r.writeString(room.name);
				r.writeByte(room.currency);
			}
			r.writeShort(z.rate);
		} else if (code.equals("GET_BET_AMT_PLAYER_COUNT")) {
			Zone z = zone(in);
			r.writeByte((byte) z.bets.length);
			for (byte i = 0; i < z.bets.length; i++) {
				z.others[i] = Math.max(0, z.others[i] + srv.random.nextInt(5) - 2);
				int n = z.others[i];
				for (Room room : z.rooms) for (Table t : room.tables) if (t.betAmtId == i) n += t.humans();
				r.writeByte(i);
				r.writeInt(n);
			}
		} else if (code.equals("TOP_SCORE_PLAYER")) {
			Zone z = zone(in);
			final Map<Long, Long> m = scores(z.id, in.readByte());
			List<Long> ids = new ArrayList<Long>(m.keySet());
			Collections.sort(ids, new Comparator<Long>() {
				@Override
				public int compare(Long a, Long b) {
					return m.get(b).compareTo(m.get(a));
				}
			});
			ids = ids.subList(0, Math.min(10, ids.size()));
			r.writeByte((byte) ids.size());
			for (Long id : ids) {
				Account a = srv.accounts.get(id);
				r.writeLong(id);
				r.writeString(a.fullName);
				r.writeShort(a.avatarId);
				r.writeLong(m.get(id));
			}
		} else if (code.equals("QUICK_PLAY")) {
			Zone z = zone(in);
			Room room = z.room(in.readAscii());
			if (room == null) room = z.rooms.get(0);
			byte betAmtId = in.readByte();
			// any bet: the highest the balance covers
			for (byte i = 0; betAmtId < 0 && i < z.bets.length; i++)
				if (i == z.bets.length - 1 || balance(s, room) < z.rate / 100.0 * z.bets[i + 1]) betAmtId = i;
			checkMoney(s, z, room, betAmtId);
			Table t = null;
			for (Table o : room.tables)
				if (t == null && o.betAmtId == betAmtId && !o.playing && o.attrs.get("password").isEmpty() && o.humans() < o.seats.length) t = o;
			if (t == null) t = open(z, room, betAmtId, (byte) 2, new HashMap<String, String>());
			enter(s, t, false, "");
			r.writeAscii(t.path());
		} else if (code.equals("ENTER_PLACE_REQ")) {
			String path = in.readAscii();
			String password = in.readString();
			boolean watch = in.readByte() == 2;
			Table t = find(path);
			if (t != null) enter(s, t, watch, password);
			else if (path.split("\\.").length >= 3) throw new Refusal(1, "The table is closed");
			else if (zones.containsKey(path.split("\\.")[0])) s.zone = path.split("\\.")[0];
		} else if (code.equals("LEAVE_PLACE")) {
			String path = in.readAscii();
			Table t = at.get(s);
			if (t != null && t.path().equals(path)) {
				at.remove(s);
				t.leave(s);
			} else if (path.equals(s.zone)) s.zone = null;
			return null;
		} else if (code.equals("CREATE_TABLE")) {
			Zone z = zone(in);
			Room room = z.room(in.readAscii());
			byte betAmtId = in.readByte();
			if (room == null || betAmtId < 0 || betAmtId >= z.bets.length) throw new Refusal(1, "No such room or bet");
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			for (byte n = in.readByte(); n > 0; n--) attrs.put(in.readAscii(), in.readString());
			checkMoney(s, z, room, betAmtId);
			Table t = open(z, room, betAmtId, (byte) 1, attrs);
			t.ownerId = s.account.id;
			enter(s, t, false, attrs.get("password"));
			r.writeShort(t.id);
		} else if (code.equals("GET_TABLE_DATA")) {
			Table t = find(in.readAscii());
			if (t == null) throw new Refusal(1, "The table is closed");
			r.writeLong(t.ownerId);
			r.writeByte((byte) t.occupied());
			for (Table.Seat seat : t.seats) {
				if (seat.account == null) continue;
				Account a = seat.account;
				r.writeLong(a.id);
				r.writeString(a.fullName);
				r.writeAscii("");
				r.writeShort(a.avatarId);
				r.writeLong(a.chip);
				r.writeLong(a.star);
				r.writeLong(score(t.zone.id, t.room.currency, a.id));
				r.writeByte(a.vipLevelId);
			}
			r.writeByte((byte) (t.attrs.size() - 1));
			for (Map.Entry<String, String> a : t.attrs.entrySet()) {
				if (a.getKey().equals("password")) continue;
				r.writeAscii(a.getKey());
				r.writeString(a.getValue());
			}
			r.writeByte(t.type);
			r.writeByte(t.betAmtId);
		} else if (code.equals("CONFIG")) {
			Table t = table(s);
			if (t.ownerId != s.account.id) throw new Refusal(1, "Only the table's owner can change it");
			for (byte n = in.readByte(); n > 0; n--) {
				String name = in.readAscii();
				String value = in.readString();
				if (!name.equals("betAmt")) t.attrs.put(name, value);
			}
			t.pushInfo();
		} else if (code.equals("INVITE_REQ")) {
			Table t = table(s);
			long id = in.readLong();
			int sent = 0;
			for (Session o : srv.sessions) {
				if (o.account == null || o.account.id != id || !t.zone.id.equals(o.zone) || t.seatOf(o) != null) continue;
				OutboundMessage m = new OutboundMessage("INVITE");
				m.writeString(s.account.fullName);
				m.writeByte(t.room.id);
				m.writeShort(t.id);
				m.writeString(t.attrs.get("password"));
				o.send(m);
				sent++;
			}
			if (sent == 0) throw new Refusal(1, "The player is not in this game's zone");
		} else if (code.equals("KICK")) {
			Table t = table(s);
			Table.Seat seat = t.seatOf(in.readLong());
			if (t.ownerId != s.account.id) throw new Refusal(1, "Only the table's owner can kick");
			if (seat == null || seat.session == s) throw new Refusal(1, "The player is not at your table");
			if (t.playing && seat.inMatch) throw new Refusal(1, "Wait for the match to end");
			Session kicked = seat.session;
			if (kicked == null) t.empty(seat);
			else {
				at.remove(kicked);
				t.leave(kicked);
				OutboundMessage m = new OutboundMessage("ENTER_PLACE");
				m.writeAscii("zone");
				m.writeAscii(t.zone.id);
				kicked.send(m);
				m = new OutboundMessage("ALERT");
				m.writeString("The table's owner asked you to leave the table");
				m.writeByte((byte) 0);
				kicked.send(m);
			}
		} else if (code.equals("THROW_ITEM_REQ")) {
			Table t = table(s);
			Table.Seat from = t.seatOf(s);
			byte to = in.readByte();
			byte item = in.readByte();
			if (from == null) throw new Refusal(1, "Take a seat to throw items");
			if (to < 0 || to >= t.seats.length || t.seats[to].account == null || to == from.id || item < 1 || item > 6)
				throw new Refusal(1, "Nobody to throw at");
			OutboundMessage m = new OutboundMessage("THROW_ITEM");
			m.writeByte(from.id);
			m.writeByte(to);
			m.writeByte(item);
			t.push(m);
		} else if (code.equals("TABLE.LOAD")) {
			Table t = table(s);
			t.writeLoad(r, s);
			s.send(r);
			t.pushCount();
			if (t.seatOf(s) != null) t.countdown();
			return null;
		} else if (code.equals("TABLE.COMMAND")) {
			Table t = table(s);
			Table.Seat seat = t.seatOf(s);
			if (seat == null) throw new Refusal(1, "Take a seat to play");
			if (!t.playing || !seat.inMatch) throw new Refusal(1, "Wait for the next match");
			t.rules.command(seat, in.readAscii(), in);
		} else if (code.equals("TABLE.LIST_PLAYER")) {
			Table t = table(s);
			List<Account> l = new ArrayList<Account>();
			for (Table.Seat seat : t.seats) if (seat.account != null) l.add(seat.account);
			for (Session w : t.watchers) l.add(w.account);
			// then the zone's players who sit at no table, whom INVITE_REQ accepts
			for (Session o : srv.sessions)
				if (o.account != null && t.zone.id.equals(o.zone) && (at.get(o) == null || at.get(o).seatOf(o) == null) && !l.contains(o.account)) l.add(o.account);
			r.writeByte((byte) l.size());
			for (Account a : l) {
				r.writeLong(a.id);
				r.writeString(a.fullName);
				r.writeShort(a.avatarId);
			}
		} else if (code.equals("TABLE.GET_REPLAY")) {
			Object[] rp = replays.get(in.readLong());
			if (rp == null) throw new Refusal(1, "No record of that match");
			Table t = (Table) rp[0];
			@SuppressWarnings("unchecked") List<Account> players = (List<Account>) rp[1];
			@SuppressWarnings("unchecked") List<String> lines = (List<String>) rp[2];
			r.writeAscii(t.zone.id);
			r.writeString((String) rp[3]);
			r.writeLong(t.bet);
			r.writeByte((byte) players.size());
			for (Account a : players) {
				r.writeAscii(a.nick);
				r.writeLong(a.id);
				r.writeString(a.fullName);
				r.writeByte((byte) (a.male ? 1 : 0));
				r.writeAscii("");
				r.writeShort(a.avatarId);
				r.writeLong(score(t.zone.id, t.room.currency, a.id));
				r.writeByte(a.vipLevelId);
				r.writeLong(a.chip);
				r.writeLong(a.star);
			}
			r.writeShort((short) lines.size());
			for (String line : lines) r.writeString(line);
		} else {
			Table t = table(s);
			return t.rules.request(s, t.seatOf(s), in);
		}
		return r;
	}
}
