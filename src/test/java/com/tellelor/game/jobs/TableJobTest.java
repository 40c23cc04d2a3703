/*
 * Exercises game tables from the client side: getting table info from an invite, creating and
 * renaming a table, acting on seats, and playing a match through to the end. An Other opens a
 * second raw WebSocket connection bound to a fresh account, sends commands the test composes, and
 * records the command names it receives so the test can wait on them. Each test enters a zone with
 * ZoneJobTest.enterZone(100000) and compares the client's screen with the server's Table, which
 * ZoneJobTest.tableOf returns for an account. The @After step returns home and logs out.
 * matchEndAndLeave speeds up bots and turns through static fields and restores them in finally.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.KickCallback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableSlot;
import com.tellelor.game.core.Zone;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.CPlayerProfileTabbedDialog;
import com.tellelor.game.place.ThrowItemDialog;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.Session;
import com.tellelor.game.server.Table;
import com.tellelor.game.server.TienLenRules;
import com.tellelor.game.ui.SpineActor;
import com.kotcrab.vis.ui.widget.VisTextField;

/** T2 table info from an invite, T3 create and configure, T10/G8 seat actions, T11 match end and leaving. */
public class TableJobTest {
	@BeforeClass
	public static void start() throws Exception {
		// Starts the shared client and server once for the class.
		Harness.start();
	}

	@After
	public void home() throws Exception {
		// Returns home before logging out, so each test begins outside any table.
		Harness.home();
		ZoneJobTest.logout();
	}

	/** A second player on a connection of its own, driven by the test; keeps the names of what it is sent. */
	static class Other extends WebSocketClient {
		/**
		 * The account is made when the Other is constructed, before any connection exists.
		 */
		final Account account = Harness.server.newAccount(null, "secret1", null);
		/**
		 * onMessage runs on the socket's own thread while the test thread polls got, so the list
		 * must take concurrent reads and appends.
		 */
		final List<String> got = new CopyOnWriteArrayList<String>();
		Session session;

		Other() throws Exception {
			super(new URI("ws://127.0.0.1:" + Harness.server.getWsPort() + "/ws/gameServer"));
			// connectBlocking returns after the handshake, so the server already holds a session
			// for this connection.
			connectBlocking();
			final int port = getLocalSocketAddress(getConnection()).getPort();
			// Finds that session by matching its remote port with this client's local port, then
			// binds the account to it directly, so no login message is ever sent.
			Harness.waitFor("the session", 5, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					synchronized (Harness.server) {
						for (Session s : Harness.server.sessions)
							if (s.conn.getRemoteSocketAddress().getPort() == port)
								(session = s).account = account;
					}
					return session != null;
				}
			});
		}

		void send(OutboundMessage m) throws Exception {
			// Encodes with the server's own translator, so command codes match what the server
			// expects.
			send(m.toByteArray(Harness.server.translator));
		}

		void waitFor(final String code) throws Exception {
			Harness.waitFor(code, 15, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return got.contains(code);
				}
			});
		}

		@Override
		public void onMessage(ByteBuffer b) {
			byte[] d = new byte[b.remaining()];
			b.get(d);
			// A negative first byte means the command name is written out: -d[0] bytes from index
			// 1, so d[0] = -5 gives a 5-byte name. Otherwise the first two bytes form a big-endian
			// code; masking d[1] with 0xFF stops sign extension, so {0x01, 0x80} gives 384 and not
			// 128.
			got.add(d[0] < 0 ? new String(d, 1, -d[0]) : Harness.server.translator.getCommandCode((d[0] << 8) | (d[1] & 0xFF)));
		}

		@Override
		public void onMessage(String s) {
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception e) {
		}
	}

	/**
	 * Runs a client Callback on the client's thread and waits for it to finish.
	 */
	static void run(final Callback c) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				c.call();
				return null;
			}
		});
	}

	static AbstractGameTable<?> table() {
		return (AbstractGameTable<?>) GU.currentPlace;
	}

	static void setField(final String name, final String text) throws Exception {
		// Waits for the text first, then sets the last matching actor, which the test treats as
		// the field of the newest form.
		Harness.waitForText(name);
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				List<Actor> f = Harness.find(name);
				((VisTextField) f.get(f.size() - 1)).setText(text);
				return null;
			}
		});
	}

	@Test
	public void tableInfoFromInvite() throws Exception {
		Account me = ZoneJobTest.enterZone(100000);
		Other b = new Other();
		try {
			// QUICK_PLAY from the second player carries two ASCII fields and a byte. Waiting for
			// its reply ensures the player is seated before the invite.
			OutboundMessage m = new OutboundMessage("QUICK_PLAY");
			m.writeAscii("1");
			m.writeAscii("1");
			m.writeByte((byte) 0);
			b.send(m);
			b.waitFor("QUICK_PLAY");
			Table t = ZoneJobTest.tableOf(b.account);
			m = new OutboundMessage("INVITE_REQ");
			m.writeLong(me.id);
			b.send(m);
			// The invite banner names the inviter; the lines after it check the table card that
			// the invite opens.
			Harness.waitForText(b.account.fullName + " " + GU.getString("INVITE_YOU"));
			// the seated player's card, the server's table, and both ways in (5 x 100 is covered)
			Harness.waitForText(b.account.fullName);
			Harness.waitForText(GU.getString("PUBLIC_TABLE"));
			Harness.waitForText(GU.getString("ENTER_PLAY"));
			// Entering as a viewer puts the client at the inviter's table without a seat, which is
			// what the two assertions below check.
			Harness.click(GU.getString("ENTER_VIEW"));
			ZoneJobTest.waitPlace(AbstractGameTable.class);
			final long bId = b.account.id;
			Harness.waitFor("the seated player", 10, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return table().getTablePlayers().containsKey(bId);
				}
			});
			assertSame(t, ZoneJobTest.tableOf(me));
			assertNull("watching, not seated", t.seatOf(me.id));
		} finally {
			b.close();
		}
	}

	@Test
	public void createAndConfigure() throws Exception {
		Account me = ZoneJobTest.enterZone(100000);
		// no button of the first commit opens the form: the room calls it with its id
		run(new Callback() {
			@Override
			public void call() throws Exception {
				((com.tellelor.game.core.AbstractTableBuilder) ((Zone) GU.currentPlace).tb).showCreationForm("2", null);
			}
		});
		setField("formattedName", "Kampot nights");
		Harness.click(GU.getString("CREATE_TABLE"));
		ZoneJobTest.waitPlace(AbstractGameTable.class);
		Table t = ZoneJobTest.tableOf(me);
		assertEquals(1, t.type);
		assertEquals(2, t.room.id);
		assertEquals("the form's default bet", 3, t.betAmtId);
		assertEquals(me.id, t.ownerId);
		Harness.waitForText("Kampot nights");
		// the name shows while the creation form still fades out over it (and TABLE.LOAD's spinner may cover it)
		Harness.waitFor("the name uncovered", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Harness.uncovered(Harness.find("Kampot nights").get(0));
			}
		});

		// the owner renames it from the name label
		Harness.click("Kampot nights");
		Harness.waitForText(GU.getString("TABLE_CONFIGURATION"));
		setField("formattedName", "Siem Reap");
		Harness.click(GU.getString("UPDATE"));
		Harness.waitForText("Siem Reap");
		assertEquals("Siem Reap", t.attrs.get("formattedName"));
		ZoneJobTest.back();

		// once the table is another's, the form is read-only
		synchronized (Harness.server) {
			// Moving ownership to account 1 and pushing the info tells the client that it no
			// longer owns the table. The pause gives that update time to arrive before the name is
			// clicked.
			t.ownerId = 1;
			t.pushInfo();
		}
		Thread.sleep(500);
		Harness.click("Siem Reap");
		Harness.waitForText(GU.getString("TABLE_CONFIGURATION"));
		// Without an UPDATE button, the configuration form cannot be changed.
		assertTrue(Harness.find(GU.getString("UPDATE")).isEmpty());
	}

	@Test
	public void seatActions() throws Exception {
		final Account me = ZoneJobTest.enterZone(100000);
		Harness.click(GU.getString("QUICK_PLAY"));
		ZoneJobTest.waitPlace(AbstractGameTable.class);
		final Table t = ZoneJobTest.tableOf(me);
		Harness.waitFor("a bot", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return table().getTablePlayers().size() > 1;
			}
		});
		// throw item 3 at the first bot: the ring opens over its seat, the stand-in pushes THROW_ITEM to all
		final AbstractTableSlot[] bot = new AbstractTableSlot[1];
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// The loop keeps overwriting bot[0], so it ends on the last slot it meets that is
				// not the player's own.
				for (AbstractTableSlot slot : table().getTablePlayers().values())
					if (slot.getPlayer().getPlayerId() != me.id)
						bot[0] = slot;
				Harness.tap(bot[0].getPlayer());
				return null;
			}
		});
		Harness.waitFor("the ring", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Actor a : Harness.stage().getRoot().getChildren())
					if (a instanceof ThrowItemDialog && ((Group) a).getChildren().size == 7) {
						Harness.tap(((Group) a).getChild(3));
						return true;
					}
				return false;
			}
		});
		Harness.waitFor("the thrown item", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A SpineActor on the stage root is the thrown item's animation.
				for (Actor a : Harness.stage().getRoot().getChildren())
					if (a instanceof SpineActor)
						return true;
				return false;
			}
		});

		// own seat: the own profile
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// Taps the avatar in the player's own slot, found through getCPlayerSlotId.
				Harness.tap(table().getSlot(table().getCPlayerSlotId()).getPlayer());
				return null;
			}
		});
		Harness.waitFor("the own profile", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Actor a : Harness.stage().getRoot().getChildren())
					if (a instanceof CPlayerProfileTabbedDialog)
						return true;
				return false;
			}
		});
		ZoneJobTest.back();

		// invite a player in the zone; the quick-play table is the first player's, who may kick
		final Other b = new Other();
		try {
			// GET_ZONE_DATA for zone "1" puts the second player in the zone, so the table's
			// Players list can offer it.
			OutboundMessage m = new OutboundMessage("GET_ZONE_DATA");
			m.writeAscii("1");
			b.send(m);
			b.waitFor("GET_ZONE_DATA");
			// the table's Players list offers the zone player; the avatar opens the profile with Invite
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() {
					Harness.tap((Actor) table().data.get("listTablePlayerButton"));
					return null;
				}
			});
			Harness.waitForText(b.account.fullName);
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() {
					// The avatar is the first child of the container holding the player's name
					// label.
					Harness.tap(Harness.find(b.account.fullName).get(0).getParent().getChildren().first());
					return null;
				}
			});
			Harness.click(GU.getString("INVITE"));
			b.waitFor("INVITE");
			Harness.waitForText(GU.getString("INVITATION_SENT"));
			// Steps back out of the dialogs opened for the invite.
			for (int i = 0; i < 3; i++)
				ZoneJobTest.back();
			// The second player joins the table by its path, with an empty string and a zero byte
			// as the other fields.
			m = new OutboundMessage("ENTER_PLACE_REQ");
			m.writeAscii(t.path());
			m.writeString("");
			m.writeByte((byte) 0);
			b.send(m);
			b.waitFor("ENTER_PLACE_REQ");
			assertNotNull(t.seatOf(b.account.id));
			assertEquals(me.id, t.ownerId);
			// The table still belongs to the player, so the kick is allowed and the kicked player
			// is sent ENTER_PLACE.
			run(new KickCallback(b.account.id));
			b.waitFor("ENTER_PLACE");
			assertNull(t.seatOf(b.account.id));
			// a bot in the match cannot be kicked
			Harness.waitFor("the match", 15, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return t.playing;
				}
			});
			// Once t.playing is true, a kick aimed at a bot is refused with the message waited for
			// below.
			run(new KickCallback(bot[0].getPlayer().getPlayerId()));
			Harness.waitForText("Wait for the match to end");
		} finally {
			b.close();
		}
	}

	@Test
	public void matchEndAndLeave() throws Exception {
		Account me = ZoneJobTest.enterZone(100000);
		// The old values are saved and restored in finally, because both are static and shared
		// with every other test.
		long botDelay = Table.botDelay, turnMs = TienLenRules.turnMs;
		Table.botDelay = 20;
		TienLenRules.turnMs = 300;
		try {
			final Map<String, String> attrs = new LinkedHashMap<String, String>();
			// Two slots make the match a duel between the player and one bot.
			attrs.put("maxNumberOfSlot", "2");
			run(new Callback() {
				@Override
				public void call() throws Exception {
					((Zone) GU.currentPlace).createTable("1", (byte) 0, attrs, null);
				}
			});
			ZoneJobTest.waitPlace(AbstractGameTable.class);
			Harness.waitFor("the match countdown", 10, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return table().data.get("matchCountdown") != null;
				}
			});
			// Chips are read before the match, so the side bet's result shows up as a change.
			long before = me.chip;
			// the player's turns time out and play the plainest move: the match ends with a side bet with the bot
			Harness.waitFor("the side bet", 120, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !Harness.find(GU.getString("SIDE_BET.RESULT")).isEmpty();
				}
			});
			assertFalse(ZoneJobTest.tableOf(me).playing);
			assertTrue(me.chip != before);
		} finally {
			Table.botDelay = botDelay;
			TienLenRules.turnMs = turnMs;
		}
		// Two backs leave the table's screens; the wait for ZoneImpl and the null table confirm
		// that the player left.
		ZoneJobTest.back();
		ZoneJobTest.back();
		ZoneJobTest.waitPlace(ZoneImpl.class);
		assertNull(ZoneJobTest.tableOf(me));
	}
}
