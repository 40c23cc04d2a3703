package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.SelectLoginMethodDialog;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.Handler;
import com.tellelor.game.server.Session;
import com.tellelor.game.ui.AnimatedNumberLabel;

/** S1, S2, S8, S9: the start, the anonymous login, the Gate on a dropped connection, and the keep-alive. */
public class StartJobTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@Before
	public void lobby() throws Exception {
		Harness.home();
	}

	/** Out of the Gate (where the back key would quit) and back to the anonymous lobby. */
	@After
	public void anonymous() throws Exception {
		if (Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof Gate;
			}
		}))
			reconnect();
		Harness.home();
		if (!app().isLoggedInAnonymous()) {
			Object lobby = place();
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					app().loginAnonymous();
					return null;
				}
			});
			lobbyAfter(lobby);
		}
	}

	static App app() {
		return (App) GU.getApp();
	}

	static long playerId() throws Exception {
		return Harness.on(new Callable<Long>() {
			@Override
			public Long call() {
				return GU.getCPlayer().getId();
			}
		});
	}

	static Object place() throws Exception {
		return Harness.on(new Callable<Object>() {
			@Override
			public Object call() {
				return GU.currentPlace;
			}
		});
	}

	/** Waits for a new lobby (not the place given) with the player the stand-in's connection knows logged in. */
	static long lobbyAfter(final Object place) throws Exception {
		Harness.waitFor("the lobby", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				long id = GU.getCPlayer().getId();
				Session s = session();
				return GU.currentPlace instanceof Lobby && GU.currentPlace != place && s != null && s.account != null && s.account.id == id;
			}
		});
		return playerId();
	}

	static Session session() {
		synchronized (Harness.server) {
			return Harness.server.sessions.isEmpty() ? null : Harness.server.sessions.get(Harness.server.sessions.size() - 1);
		}
	}

	static void gate() throws Exception {
		Harness.waitFor("the Gate", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof Gate;
			}
		});
		Harness.waitForText(GU.getString("CONNECTION_INTERRUPTED"));
	}

	static void reconnect() throws Exception {
		Harness.click(GU.getString("RECONNECT"));
		lobbyAfter(null);
	}

	/** Logs in as the header's form does (not remembered) and waits for the new lobby. */
	static long login(final String nick, final String password) throws Exception {
		Object lobby = place();
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				new LoginCallback(nick, password, false).call();
				return null;
			}
		});
		return lobbyAfter(lobby);
	}

	/** The stand-in drops every connection, as a network failure does. */
	static void drop() {
		synchronized (Harness.server) {
			for (Session s : Harness.server.sessions)
				s.conn.close();
		}
	}

	/** Puts a handler under the code and returns the one it replaces. */
	static Handler swap(String code, Handler h) {
		Handler old = Harness.server.handlers.get(code);
		Harness.server.on(h, code);
		return old;
	}

	@Test
	public void startLogsInAnonymouslyAndShowsTheZoneTiles() throws Exception {
		assertTrue(Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous();
			}
		}));
		Harness.waitFor("player counts on the zone tiles", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Table t = GU.getStage().getRoot().findActor("KLAKLOUKPlayerTable");
				return t != null && ((AnimatedNumberLabel) t.getUserObject()).getValue() > 0;
			}
		});
	}

	/** S2: a failed login falls back to an anonymous login, which the stand-in serves with a new guest account. */
	@Test
	public void aFailedLoginFallsBackToANewGuest() throws Exception {
		long before = playerId();
		Object lobby = place();
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				new LoginCallback("demo", "wrong", false).call();
				return null;
			}
		});
		Harness.waitForText("Wrong nick name or password");
		long guest = lobbyAfter(lobby);
		assertNotEquals(before, guest);
		assertTrue(app().isLoggedInAnonymous());
		Account a = Harness.server.accounts.get(guest);
		assertEquals("player" + guest, a.nick);
		assertEquals(null, a.password);
	}

	/** S8: the connection drops, the Gate shows, and Reconnect logs in again (anonymously, as before). */
	@Test
	public void aDroppedConnectionShowsTheGateAndReconnectReturnsToTheLobby() throws Exception {
		long before = playerId();
		drop();
		gate();
		reconnect();
		assertNotEquals(before, playerId());
		assertTrue(app().isLoggedInAnonymous());
	}

	/** S8: Reconnect repeats the last successful login kind: a password login comes back as the same player. */
	@Test
	public void reconnectRepeatsThePasswordLoginAndTheGateOffersTheLogin() throws Exception {
		Account a = Harness.server.newAccount("reconnector", "secret1", "Re Connector");
		assertEquals(a.id, login(a.nick, "secret1"));
		drop();
		gate();
		Harness.click(GU.getString("LOGIN"));
		Harness.waitFor("the login dialog", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.getStage().getRoot().getChildren().peek() instanceof SelectLoginMethodDialog;
			}
		});
		SessionJobTest.back();
		Harness.waitFor("the dialog to go", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !(GU.getStage().getRoot().getChildren().peek() instanceof SelectLoginMethodDialog);
			}
		});
		reconnect();
		assertEquals(a.id, playerId());
		assertEquals(App.LOGIN_TYPE_PASSWORD, app().getSuccessLoginType());
	}

	/** S9: the client answers the stand-in's PING with PONG, and after a minute with no request sends GET_CLIENT_MODE. */
	@Test
	public void keepAliveAnswersPingAndSendsGetClientModeWhenIdle() throws Exception {
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		Handler[] old = new Handler[2];
		String[] codes = { "PONG", "GET_CLIENT_MODE" };
		for (int i = 0; i < 2; i++) {
			final Handler real = Harness.server.handlers.get(codes[i]);
			old[i] = swap(codes[i], new Handler() {
				@Override
				public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
					seen.add(in.getCommandCode());
					return real.handle(s, in);
				}
			});
		}
		try {
			Session s = session();
			s.send(new OutboundMessage("PING"));
			Harness.waitFor("PONG", 5, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return seen.contains("PONG");
				}
			});
			assertTrue(!seen.contains("GET_CLIENT_MODE"));
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					AbstractWebSocketClient ws = GU.getWebSocketClient();
					Field f = AbstractWebSocketClient.class.getDeclaredField("lastRequestTime");
					f.setAccessible(true);
					f.setLong(ws, System.currentTimeMillis() - 61000);
					GU.getStage().touchUp(1, 1, 0, 0);
					return null;
				}
			});
			Harness.waitFor("GET_CLIENT_MODE", 5, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return seen.contains("GET_CLIENT_MODE");
				}
			});
			assertEquals(s, session());
		} finally {
			for (int i = 0; i < 2; i++)
				swap(codes[i], old[i]);
		}
	}

	/** S9: a request the server leaves unanswered keeps the progress blocker up; after 10 s the Gate shows. */
	@Test
	public void anUnansweredRequestTimesOutToTheGate() throws Exception {
		Handler old = swap("GET_GAME_GUIDE", new Handler() {
			@Override
			public OutboundMessage handle(Session s, InboundMessage in) {
				return null;
			}
		});
		final String[] guide = new String[1];
		try {
			long asked = System.currentTimeMillis();
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					App.retrieveGameGuide("MiniPoker", new ArgCallback<String>() {
						@Override
						public void call(String arg) {
							guide[0] = arg;
						}
					});
					return null;
				}
			});
			assertTrue(Harness.on(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return GU.getStage().getRoot().getChildren().peek() instanceof HorizontalGroup;
				}
			}));
			gate();
			assertTrue(System.currentTimeMillis() - asked >= 10000);
			assertEquals(null, guide[0]);
		} finally {
			swap("GET_GAME_GUIDE", old);
		}
		long before = playerId();
		reconnect();
		assertNotEquals(before, playerId());
	}
}
