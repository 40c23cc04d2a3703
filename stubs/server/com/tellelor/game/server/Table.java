// Game-server stand-in: one game table — seats (players and bots), watchers, state, turns, timers, money and the TABLE.* pushes.
package com.tellelor.game.server;

import com.tellelor.game.network.OutboundMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wire layouts as core/AbstractGameTable's class comment gives them. The match runs: a player loads the table ->
 * bots fill seats -> countdown -> rules.start, TABLE.START, TABLE.STATE, rules.play -> turns -> finish -> countdown
 * again while a player stays.
 */
public class Table {
	/** Milliseconds a bot thinks before its move. */
	public static long botDelay = 1200;
	public final Tables tables;
	public final Tables.Zone zone;
	public final Tables.Room room;
	public final short id;
	public final byte betAmtId;
	public final long bet;
	/** formattedName, password, betAmt and the game's own. */
	public final Map<String, String> attrs = new LinkedHashMap<String, String>();
	/** 2: a public table the server opened; 1: a player's. */
	public final byte type;
	public long ownerId;
	public GameRules rules;
	public Seat[] seats;
	public final List<Session> watchers = new ArrayList<Session>();
	public boolean playing;
	/** Lines of the match's replay record (TABLE.GET_REPLAY); a finish with lines stores the replay. */
	public final List<String> record = new ArrayList<String>();
	private Seat turnSeat;
	private boolean turnOn, counting;
	private long turnEnds;
	private int turnSeq, epoch;

	public class Seat {
		public final byte id;
		public Account account;
		/** Null for a bot, or for a player who left during the match (a bot plays the seat on). */
		public Session session;
		public boolean bot, left;
		/** Seated when the match started. */
		public boolean inMatch;

		Seat(byte id) {
			this.id = id;
		}

		public String name() {
			return account.fullName;
		}
	}

	/** What a viewer sees: code, mode, message and the commands offered as buttons. */
	public static class State {
		final String code, message;
		final byte mode;
		final List<Object[]> commands = new ArrayList<Object[]>();

		public State(String code, int mode, String message) {
			this.code = code;
			this.mode = (byte) mode;
			this.message = message;
		}

		/** role 1 positive, 2 blue, else negative; board: the client writes its board state after the code. */
		public State command(String code, int role, boolean board) {
			commands.add(new Object[]{code, (byte) role, board});
			return this;
		}
	}

	public interface Task {
		void run() throws Exception;
	}

	Table(Tables tables, Tables.Zone zone, Tables.Room room, short id, byte betAmtId, byte type, Map<String, String> attrs) throws Exception {
		this.tables = tables;
		this.zone = zone;
		this.room = room;
		this.id = id;
		this.betAmtId = betAmtId;
		this.bet = zone.bets[betAmtId];
		this.type = type;
		this.attrs.put("formattedName", "");
		this.attrs.put("password", "");
		this.attrs.putAll(attrs);
		this.attrs.put("betAmt", String.valueOf(betAmtId));
		rules = zone.rules.newInstance();
		rules.table = this;
		seats = new Seat[rules.seats()];
		for (byte i = 0; i < seats.length; i++) seats[i] = new Seat(i);
	}

	public String path() {
		return zone.id + "." + room.id + "." + id;
	}

	public String name() {
		String n = attrs.get("formattedName");
		return n.isEmpty() ? String.valueOf(id) : n;
	}

	public Seat seatOf(Session s) {
		for (Seat seat : seats) if (s != null && seat.session == s) return seat;
		return null;
	}

	public Seat seatOf(long accountId) {
		for (Seat seat : seats) if (seat.account != null && seat.account.id == accountId) return seat;
		return null;
	}

	/** The seats in the current match. */
	public List<Seat> players() {
		List<Seat> l = new ArrayList<Seat>();
		for (Seat seat : seats) if (seat.inMatch && seat.account != null) l.add(seat);
		return l;
	}

	public int humans() {
		int n = 0;
		for (Seat seat : seats) if (seat.session != null) n++;
		return n;
	}

	int occupied() {
		int n = 0;
		for (Seat seat : seats) if (seat.account != null) n++;
		return n;
	}

	/** The sessions that see the table: seated players and watchers. */
	public List<Session> sessions() {
		List<Session> l = new ArrayList<Session>(watchers);
		for (Seat seat : seats) if (seat.session != null) l.add(seat.session);
		return l;
	}

	public void push(OutboundMessage m) {
		for (Session s : sessions()) s.send(m);
	}

	/** Runs the task after ms, synchronized on the server, unless the table stopped meanwhile. */
	public void later(long ms, final Task task) {
		final int e = epoch;
		tables.srv.clock.schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (tables.srv) {
					if (e != epoch) return;
					try {
						task.run();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}, ms, TimeUnit.MILLISECONDS);
	}

	// --- money -----------------------------------------------------------------------------------------------------

	public long balance(Seat seat) {
		return room.currency == 0 ? seat.account.chip : seat.account.star;
	}

	/** Moves the amount to (or, negative, from) the seat's balance, never below 0; returns what moved. */
	public long pay(Seat seat, long amount) throws Exception {
		amount = Math.max(amount, -balance(seat));
		if (room.currency == 0) seat.account.chip += amount;
		else seat.account.star += amount;
		tables.srv.balanceChanged(seat.account);
		pushSeat(seat);
		return amount;
	}

	// --- writing ---------------------------------------------------------------------------------------------------

	void writeInfo(OutboundMessage m) throws Exception {
		m.writeLong(bet);
		m.writeLong(ownerId);
		m.writeByte((byte) attrs.size());
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			m.writeAscii(a.getKey());
			m.writeString(a.getValue());
		}
	}

	void writeSeat(OutboundMessage m, Seat seat) throws Exception {
		Account a = seat.account;
		m.writeByte(seat.id);
		m.writeLong(a == null ? 0 : a.id);
		m.writeString(a == null ? "" : a.fullName);
		m.writeByte((byte) (a != null && a.male ? 1 : 0));
		m.writeAscii("");
		m.writeShort(a == null ? 0 : a.avatarId);
		m.writeLong(a == null ? 0 : tables.score(zone.id, room.currency, a.id));
		m.writeByte(a == null ? 0 : a.vipLevelId);
		m.writeLong(a == null ? 0 : a.chip);
		m.writeLong(a == null ? 0 : a.star);
		m.writeByte((byte) (a != null && a.id == ownerId ? 1 : 0));
	}

	void writeState(OutboundMessage m, Seat viewer) throws Exception {
		State st = playing ? rules.state(viewer) : new State(viewer == null ? "viewTable" : "wait", 0, counting ? "The match starts soon" : "Waiting for players");
		m.writeAscii(st.code);
		m.writeByte(st.mode);
		m.writeString(st.message);
		m.writeByte((byte) st.commands.size());
		for (Object[] c : st.commands) {
			m.writeAscii((String) c[0]);
			m.writeByte((Byte) c[1]);
			m.writeByte((byte) ((Boolean) c[2] ? 1 : 0));
		}
	}

	void writeTurn(OutboundMessage m) throws Exception {
		m.writeByte(turnOn && turnSeat != null ? turnSeat.id : -1);
		m.writeLong(turnOn ? Math.max(1, turnEnds - System.currentTimeMillis()) : 0);
		m.writeLong(0);
	}

	/** The TABLE.LOAD reply's fields for the session. */
	void writeLoad(OutboundMessage m, Session s) throws Exception {
		writeInfo(m);
		m.writeByte((byte) occupied());
		for (Seat seat : seats) if (seat.account != null) writeSeat(m, seat);
		m.writeByte((byte) (playing ? 1 : 0));
		writeState(m, seatOf(s));
		writeTurn(m);
		rules.writeBoard(seatOf(s), m);
	}

	// --- pushes ----------------------------------------------------------------------------------------------------

	public void pushInfo() throws Exception {
		OutboundMessage m = new OutboundMessage("TABLE.INFO");
		writeInfo(m);
		push(m);
	}

	public void pushSeat(Seat seat) throws Exception {
		OutboundMessage m = new OutboundMessage("TABLE.PLAYER");
		writeSeat(m, seat);
		push(m);
		pushCount();
	}

	/** The number of people at the table, seated or watching. */
	void pushCount() throws Exception {
		OutboundMessage m = new OutboundMessage("TABLE.PLAYER_COUNT");
		m.writeInt(occupied() + watchers.size());
		push(m);
	}

	/** Each viewer's state (it may differ by seat, e.g. the commands of the seat whose turn it is). */
	public void pushState() throws Exception {
		for (Session s : sessions()) {
			OutboundMessage m = new OutboundMessage("TABLE.STATE");
			writeState(m, seatOf(s));
			s.send(m);
		}
	}

	/** TABLE.START with each viewer's board. */
	void pushStart() throws Exception {
		for (Session s : sessions()) {
			OutboundMessage m = new OutboundMessage("TABLE.START");
			rules.writeBoard(seatOf(s), m);
			s.send(m);
		}
	}

	/** The match countdown (ms < 0 hides it) over the table, or on a seat. */
	public void pushCountdown(Seat seat, long ms, String message) throws Exception {
		OutboundMessage m = new OutboundMessage("TABLE.COUNTDOWN");
		m.writeByte(seat == null ? -1 : seat.id);
		m.writeLong(ms);
		m.writeString(message);
		push(m);
	}

	// --- turns -----------------------------------------------------------------------------------------------------

	/** Gives the turn to the seat (null: the whole table) for ms: then rules.timeout, or rules.botMove for a bot. */
	public void turn(final Seat seat, long ms) throws Exception {
		turnSeat = seat;
		turnOn = true;
		turnEnds = System.currentTimeMillis() + ms;
		final int seq = ++turnSeq;
		OutboundMessage m = new OutboundMessage("TABLE.TURN");
		writeTurn(m);
		push(m);
		pushState();
		final boolean bot = seat != null && seat.session == null;
		later(bot ? botDelay + tables.srv.random.nextInt(800) : ms, new Task() {
			@Override
			public void run() throws Exception {
				if (seq != turnSeq) return;
				if (bot) rules.botMove(seat);
				else rules.timeout(seat);
			}
		});
	}

	/** The seat whose turn it is, or null (no turn, or the table's own). */
	public Seat turnSeat() {
		return turnOn ? turnSeat : null;
	}

	/** Ends the current turn without giving another. */
	public void endTurn() {
		turnOn = false;
		turnSeat = null;
		turnSeq++;
	}

	// --- the match -------------------------------------------------------------------------------------------------

	/** Seats bots, then counts down to a match when enough are seated and none is on. */
	void countdown() throws Exception {
		if (playing || counting || humans() == 0) return;
		seatBots();
		if (occupied() < rules.minPlayers()) return;
		counting = true;
		long ms = rules.startDelay();
		pushCountdown(null, ms, "The match starts in");
		pushState();
		later(ms, new Task() {
			@Override
			public void run() throws Exception {
				counting = false;
				if (humans() == 0 || occupied() < rules.minPlayers()) {
					pushCountdown(null, -1, "");
					pushState();
					return;
				}
				for (Seat seat : seats) seat.inMatch = seat.account != null;
				playing = true;
				record.clear();
				rules.start();
				pushStart();
				pushState();
				rules.play();
			}
		});
	}

	/**
	 * The match ends: pays each seat its earned amount (by seat id; losses are capped at the balance), pushes
	 * TABLE.FINISH, settles side bets, frees the seats of those who left and counts down to the next match.
	 */
	public void finish(String result, long[] earned) throws Exception {
		endTurn();
		playing = false;
		long[] paid = new long[seats.length];
		OutboundMessage m = new OutboundMessage("TABLE.FINISH");
		m.writeLong(record.isEmpty() ? 0 : tables.saveReplay(this, result));
		m.writeString(result);
		List<Seat> players = players();
		m.writeByte((byte) players.size());
		for (Seat seat : players) {
			paid[seat.id] = pay(seat, earned[seat.id]);
			if (paid[seat.id] > 0) tables.addScore(zone.id, room.currency, seat.account.id, paid[seat.id]);
			tables.srv.profile.recordMatch(seat.account, zone.id, paid[seat.id] > 0 ? 0 : paid[seat.id] < 0 ? 1 : 2);
			m.writeByte(seat.id);
			m.writeLong(paid[seat.id]);
		}
		push(m);
		if (rules.sideBets()) sideBets(players, paid);
		for (Seat seat : seats) {
			seat.inMatch = false;
			if (seat.left) empty(seat);
		}
		pushState();
		if (humans() == 0) stop();
		else later(3000, new Task() {
			@Override
			public void run() throws Exception {
				countdown();
			}
		});
	}

	/** Each seat of the match against the next, where a player sits in either: whoever earned more wins the bet from the other. */
	private void sideBets(List<Seat> players, long[] paid) throws Exception {
		if (players.size() < 2) return;
		for (int i = 0; i < (players.size() == 2 ? 1 : players.size()); i++) {
			Seat a = players.get(i), b = players.get((i + 1) % players.size());
			if (a.session == null && b.session == null) continue;
			long v = Long.signum(paid[a.id] - paid[b.id]) * bet;
			// the loser pays what it has; the winner gets that
			if (v > 0) v = -pay(b, -v);
			else if (v < 0) v = pay(a, v);
			if (v > 0) pay(a, v);
			else if (v < 0) pay(b, -v);
			sideBetResult(a, v, b.account);
			sideBetResult(b, -v, a.account);
		}
	}

	/** The result as the seat sees it: its gain, and the other's name (the locale texts read it so). */
	private void sideBetResult(Seat seat, long value, Account other) throws Exception {
		if (seat.session == null) return;
		OutboundMessage m = new OutboundMessage("SIDE_BET.RESULT");
		m.writeLong(value);
		m.writeString(other.fullName);
		seat.session.send(m);
	}

	// --- seating ---------------------------------------------------------------------------------------------------

	/** Seats the player at the first free seat (a bot gives up its seat between matches), or at the seat they left. */
	Seat sit(Session s) throws Exception {
		Seat free = seatOf(s.account.id);
		if (free != null && free.left) {
			// back during the match that a bot played on for them
			free.session = s;
			free.left = false;
			return free;
		}
		free = null;
		for (Seat seat : seats) if (seat.account == null && free == null) free = seat;
		for (Seat seat : seats) if (free == null && seat.bot && !playing) free = empty(seat);
		if (free == null) throw new Handler.Refusal(1, "The table is full");
		free.account = s.account;
		free.session = s;
		free.bot = free.left = false;
		if (seatOf(ownerId) == null) ownerId = s.account.id;
		pushSeat(free);
		return free;
	}

	private void seatBots() throws Exception {
		int bots = 0;
		for (Seat seat : seats) if (seat.bot) bots++;
		for (Seat seat : seats) {
			if (bots >= rules.bots() || seat.account != null) continue;
			seat.account = tables.freeBot(bet * 20);
			seat.bot = true;
			bots++;
			pushSeat(seat);
		}
	}

	Seat empty(Seat seat) throws Exception {
		if (seat.bot) tables.botsSeated.remove(seat.account);
		seat.account = null;
		seat.session = null;
		seat.bot = seat.left = seat.inMatch = false;
		pushSeat(seat);
		return seat;
	}

	/** The session goes: a watcher at once, a player between matches (during one a bot plays the seat on). */
	void leave(Session s) throws Exception {
		if (watchers.remove(s)) pushCount();
		Seat seat = seatOf(s);
		if (seat != null && playing && seat.inMatch) {
			seat.session = null;
			seat.left = true;
		} else if (seat != null) empty(seat);
		if (seatOf(ownerId) == null) {
			// the table passes to the next player seated
			Seat next = null;
			for (Seat o : seats) if (o.session != null && next == null) next = o;
			ownerId = next == null ? 0 : next.account.id;
			pushInfo();
			if (next != null) pushSeat(next);
		}
		if (humans() == 0) stop();
	}

	/** Nobody plays any more: pending timers drop, bots go; with no watcher either, the table closes. */
	void stop() throws Exception {
		epoch++;
		endTurn();
		playing = counting = false;
		for (Seat seat : seats) if (seat.account != null && seat.session == null) empty(seat);
		pushCountdown(null, -1, "");
		pushState();
		if (watchers.isEmpty()) room.tables.remove(this);
	}
}
