/*
 * Drives the running client through the shared Harness. Each test logs in a fresh account with a
 * chosen balance and opens zone "1" from the lobby. It then checks both the text on screen and the
 * seats on the harness server's tables. Harness.start runs once for the class. After each test,
 * home() logs back in anonymously, so the next test starts from the lobby without the previous
 * account.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.Session;
import com.tellelor.game.server.Table;
import com.tellelor.util.StringUtil;

/** T1: the zone screen — rooms, bets with player counts, leaderboard, quick play, the out-of-money alert. */
public class ZoneJobTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@After
	public void home() throws Exception {
		Harness.home();
		logout();
	}

	static void logout() throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				((App) GU.getApp()).loginAnonymous();
				return null;
			}
		});
		// Both conditions must hold: being anonymous does not end the wait until the lobby is also
		// the current place.
		Harness.waitFor("anonymous login", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous() && GU.currentPlace instanceof Lobby;
			}
		});
	}

	/** Logs in a new account with the chips and opens the Tien Len zone as its lobby tile does. */
	static Account enterZone(long chips) throws Exception {
		final Account a = Harness.server.newAccount(null, "secret1", null);
		// The balance is set on the account before the login, so the session opens on an account
		// that already holds it.
		a.chip = chips;
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				new LoginCallback(a.nick, a.password, false).call();
				return null;
			}
		});
		Harness.waitFor("the login", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matching the id ends the wait only once this new account, not the earlier
				// anonymous one, is the current player.
				return GU.getCPlayer().getId() == a.id && GU.currentPlace instanceof Lobby;
			}
		});
		Harness.home();
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Opens the child with id "1", which is one of the zone codes that the server's
				// login reply lists.
				GU.currentPlace.enterChild("1", "", (byte) 0, null, false);
				return null;
			}
		});
		waitPlace(ZoneImpl.class);
		// PlayerTable0 labels the first bet's button, so its text appearing means the zone's bets
		// have been drawn.
		Harness.waitForText("PlayerTable0");
		Harness.shot("/tmp/zw/zone1.png");
		return a;
	}

	static void waitPlace(final Class<?> c) throws Exception {
		Harness.waitFor(c.getSimpleName(), 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A place can be current before its UI is built, so both conditions are required.
				return c.isInstance(GU.currentPlace) && GU.currentPlace.ui != null;
			}
		});
	}

	/** The table the account's session is at on the stand-in, or null. */
	static Table tableOf(Account a) {
		// Holds the server's lock while scanning its sessions. The account's first session decides
		// the result, and a session with no table also gives null.
		synchronized (Harness.server) {
			for (Session s : Harness.server.sessions)
				if (s.account == a)
					return Harness.server.tables.at.get(s);
			return null;
		}
	}

	static void back() throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				Harness.stage().keyDown(com.badlogic.gdx.Input.Keys.BACK);
				return null;
			}
		});
		// Gives the screen time to react to the key; callers still wait for the place they expect.
		Thread.sleep(700);
	}

	@Test
	public void zoneScreen() throws Exception {
		final Account a = enterZone(100000);
		for (String room : new String[]{"BEGINNER", "MASTER", "STAR"})
			Harness.waitForText(room);
		// six bets, each with its player count; the leaderboard lists the zone's winners from rank 4 as "04."
		Harness.waitForText("PlayerTable5");
		Harness.waitForText("04.");
		Harness.click("STAR");
		Thread.sleep(1500);
		assertTrue("nobody has won stars yet", Harness.find("04.").isEmpty());
		assertTrue("no stars for the lowest bet", Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Button) Harness.find("PlayerTable0").get(0).getParent()).isDisabled();
			}
		}));
		Harness.click("BEGINNER");
		Harness.waitForText("04.");

		// quick play takes the highest bet that 5 x bet covers: 10,000 (index 4)
		Harness.click(GU.getString("QUICK_PLAY"));
		waitPlace(AbstractGameTable.class);
		Table t = tableOf(a);
		assertNotNull(t.seatOf(a.id));
		assertEquals(4, t.betAmtId);
		back();
		waitPlace(ZoneImpl.class);
		// Both sides are checked: the session maps to no table, and the table holds no seat for
		// the id.
		assertNull("the seat is given up", tableOf(a));
		assertNull(t.seatOf(a.id));

		// 50,000 is offered (the balance covers the bet) but playing needs 5 x 50,000
		Harness.click(StringUtil.formatShortMoney(50000));
		// The alert has $amount$ and $currency$ tokens. The amount is 5 x 50,000 = 250,000 in
		// formatMoney form, and the currency is the MONEY_UNIT.0 string.
		String alert = StringUtil.replaceAll(GU.getString("OUT_OF_MONEY_ALERT"), "$amount$", StringUtil.formatMoney(250000));
		Harness.waitForText(StringUtil.replaceAll(alert, "$currency$", GU.getString("MONEY_UNIT.0")));
		assertFalse(Harness.find(GU.getString("RECHARGE")).isEmpty());
		assertNull(tableOf(a));
	}
}
