// Game-server stand-in: the core — HTTP and WebSocket plumbing, the command registry, accounts and sessions.
package com.tellelor.game.server;

import com.sun.net.httpserver.HttpServer;
import com.tellelor.game.CommandTranslator;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens on loopback: HTTP pages (WebPages) and the WebSocket at /ws/gameServer in the client's
 * framing. Each command goes by name to the Handler registered for it; handlers, timers and
 * connection events run synchronized on this object.
 */
public class StandInServer implements Handler {
	public final CommandTranslator translator;
	public final Random random = new Random();
	public final Map<String, Handler> handlers = new HashMap<String, Handler>();
	public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	public final List<Session> sessions = new ArrayList<Session>();
	/** Runs timed work (rounds, keep-alive); tasks synchronize on the server themselves. */
	public final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
	public final LobbyHandlers lobby;
	public final SmsHandlers sms;
	public final CaptchaHandlers captcha;
	public final ProfileHandlers profile;
	public final Tables tables;
	private HttpServer http;
	private WebSocketServer ws;
	private long nextAccountId = 1000;

	/** Arguments: [httpPort [wsPort]], by default 8080 and 8081. */
	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
		System.out.println("Stand-in serving " + s.getHttpUrl() + " and ws://127.0.0.1:" + s.getWsPort() + "/ws/gameServer");
	}

	/** Starts on the ports given; 0 takes a free port. */
	public static StandInServer start(int httpPort, int wsPort) throws Exception {
		StandInServer s = new StandInServer();
		s.listen(httpPort, wsPort);
		return s;
	}

	public StandInServer() throws Exception {
		translator = new CommandTranslator("CommandCode.txt");
		on(this, "PING", "PONG", "GET_CLIENT_MODE");
		new AccountHandlers(this);
		sms = new SmsHandlers(this);
		captcha = new CaptchaHandlers(this);
		new LoginHandlers(this);
		lobby = new LobbyHandlers(this);
		new HighLowHandlers(this);
		new ChatHandlers(this);
		new TopPlayerHandlers(this);
		new SocialHandlers(this);
		new SessionHandlers(this);
		profile = new ProfileHandlers(this);
		new MoneyHandlers(this);
		new SlotHandlers(this);
		new MiniPokerHandlers(this);
		new LuckyWheelHandlers(this);
		tables = new Tables(this);
	}

	public void on(Handler h, String... codes) {
		for (String code : codes) handlers.put(code, h);
	}

	/** A reply to the request: its code and status 0, the fields to follow. */
	public static OutboundMessage reply(InboundMessage in) throws Exception {
		OutboundMessage m = new OutboundMessage(in);
		m.writeByte((byte) 0);
		return m;
	}

	public synchronized Account newAccount(String nick, String password, String fullName) {
		Account a = new Account(nextAccountId++);
		a.nick = nick != null ? nick : "player" + a.id;
		a.password = password;
		a.fullName = fullName != null ? fullName : "Player " + a.id;
		a.avatarId = (short) (1 + random.nextInt(20));
		a.male = random.nextBoolean();
		a.chip = 100000;
		accounts.put(a.id, a);
		return a;
	}

	public synchronized Account findAccount(String nick) {
		for (Account a : accounts.values()) if (a.nick.equalsIgnoreCase(nick)) return a;
		return null;
	}

	public String getHttpUrl() {
		return "http://127.0.0.1:" + getHttpPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getWsPort() {
		return ws.getPort();
	}

	private void listen(int httpPort, int wsPort) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", new WebPages(this));
		http.start();
		final CountDownLatch bound = new CountDownLatch(1);
		final Exception[] failure = new Exception[1];
		ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort), 1) {
			@Override
			public void onStart() {
				bound.countDown();
			}

			@Override
			public void onError(WebSocket conn, Exception e) {
				if (conn == null) {
					failure[0] = e;
					bound.countDown();
				} else {
					e.printStackTrace();
				}
			}

			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				if (!handshake.getResourceDescriptor().startsWith("/ws/gameServer")) {
					conn.close(CloseFrame.POLICY_VALIDATION);
					return;
				}
				Session s = new Session(StandInServer.this, conn);
				conn.setAttachment(s);
				synchronized (StandInServer.this) {
					sessions.add(s);
				}
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				synchronized (StandInServer.this) {
					Session s = conn.getAttachment();
					sessions.remove(s);
					for (SessionEnd e : sessionEnds) {
						try {
							e.ended(s);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onMessage(WebSocket conn, ByteBuffer message) {
				byte[] dat = new byte[message.remaining()];
				message.get(dat);
				try {
					dispatch(conn.<Session>getAttachment(), dat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ws.setReuseAddr(true);
		ws.start();
		bound.await();
		if (failure[0] != null) {
			stop();
			throw failure[0];
		}
		// The server's own keep-alive; the client answers PONG.
		clock.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				synchronized (StandInServer.this) {
					for (Session s : sessions) s.send(new OutboundMessage("PING"));
				}
			}
		}, 10, 10, TimeUnit.SECONDS);
	}

	/** Runs, synchronized on the server, when a connection closes; each area adds what it must undo. */
	public interface SessionEnd {
		void ended(Session s) throws Exception;
	}

	public final List<SessionEnd> sessionEnds = new ArrayList<SessionEnd>();

	/** Pushes BALANCE_CHANGED (type -1, a refresh) with the account's balances to each of its connections. */
	public synchronized void balanceChanged(Account a) throws Exception {
		for (Session s : sessions) {
			if (s.account != a) continue;
			OutboundMessage m = new OutboundMessage("BALANCE_CHANGED");
			m.writeByte((byte) -1);
			m.writeLong(a.chip);
			m.writeLong(a.star);
			m.writeLong(a.chipHold);
			m.writeLong(a.starHold);
			s.send(m);
		}
	}

	public void stop() throws Exception {
		clock.shutdownNow();
		ws.stop(1000);
		http.stop(0);
	}

	/** Reads a frame as the client's processMessage does and answers it. */
	synchronized void dispatch(Session s, byte[] dat) throws Exception {
		String code;
		int offset;
		if (dat[0] < 0) {
			code = new String(dat, 1, -dat[0]);
			offset = 1 - dat[0];
		} else {
			offset = 2;
			int cc = (dat[0] << 8) | (dat[1] & 0xFF);
			code = translator.getCommandCode(cc);
			if (code == null) code = String.valueOf(cc);
		}
		OutboundMessage reply;
		try {
			Handler h = handlers.get(code);
			if (h == null) {
				System.out.println("Stand-in: " + code + " is not served");
				throw new Refusal(1, code + " is not served by the stand-in");
			}
			reply = h.handle(s, new InboundMessage(code, dat, offset));
		} catch (Exception e) {
			if (!(e instanceof Refusal)) e.printStackTrace();
			reply = new OutboundMessage(code);
			reply.writeByte(e instanceof Refusal ? ((Refusal) e).status : 1);
			reply.writeString(e instanceof Refusal ? e.getMessage() : String.valueOf(e));
		}
		if (reply != null) s.send(reply);
	}

	/** PING is answered with PONG; GET_CLIENT_MODE, the client's idle request, with its status. */
	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		if (in.getCommandCode().equals("PING")) s.send(new OutboundMessage("PONG"));
		return in.getCommandCode().equals("GET_CLIENT_MODE") ? reply(in) : null;
	}
}
