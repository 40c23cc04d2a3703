package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowCandySlotCallback;
import com.tellelor.game.callback.ShowMonkeySlotCallback;
import com.tellelor.game.callback.ShowVegasSlotCallback;
import com.tellelor.game.core.slot.BetLine;
import com.tellelor.game.core.slot.SlotExclusiveDialog;
import com.tellelor.game.core.slot.SlotNakedDialog;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.SlotHandlers;

/** G1-G4: the Vegas, Monkey and Candy slots and their side screens, against the stand-in's SlotHandlers. */
public class SlotJobTest {
	/** 5x3 stops (rows top to bottom) where only line 1 (the middle row) pays: three 2s, x4. */
	static final byte[] LINE1_WINS = {3, 4, 5, 6, 1, 2, 2, 2, 4, 5, 5, 6, 1, 3, 4};

	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@After
	public void home() throws Exception {
		Harness.home();
		// the slots' settings (lines, mode, bet) back to their defaults
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				for (String code : new String[]{"vegas_slot", "monkey_slot", "candy_slot"}) {
					Gdx.app.getPreferences(code).clear();
					Gdx.app.getPreferences(code).flush();
				}
				return null;
			}
		});
		if (!Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous();
			}
		})) relogin(new Callback() {
			@Override
			public void call() throws Exception {
				((App) GU.getApp()).loginAnonymous();
			}
		}, 0);
	}

	@Test
	public void vegasSpinsRealPlayPaysTheLineFeedsThePotAndAutoSpins() throws Exception {
		Account a = login(100000);
		final SlotPanel p = open(new ShowVegasSlotCallback());
		Harness.waitForText("x2");
		long pot = pots("vegas_slot").get(100);
		spin(p, LINE1_WINS, "+800");
		// 20 lines of 100 paid, line 1 pays 4 x 100, doubled by the x2 promotion
		assertEquals(100000 - 2000 + 800, a.chip);
		assertTrue(pots("vegas_slot").get(100) >= pot + 40);
		until(p, "win", 800);
		until(p, "pot", pots("vegas_slot").get(100));
		int spins = slots().history.get("vegas_slot").size();
		Harness.click("Quick spin");
		Harness.click("Auto spin");
		spins(p, spins + 2);
		// auto spin off: the tap reaches the box once no win effect covers it
		Harness.waitFor("auto spin off", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (p.autoSpinCheckBox.isChecked() && Harness.uncovered(p.autoSpinCheckBox)) Harness.tap(p.autoSpinCheckBox);
				return !p.autoSpinCheckBox.isChecked();
			}
		});
		Harness.click("Quick spin");
		idle(p);
		assertEquals(20, slots().history.get("vegas_slot").get(0)[3]);
		until(p, "balance", a.chip);
	}

	@Test
	public void monkeyShowsTheInventoryGrantsFreeSpinsAndChestsAndTheChestStoreOpensThem() throws Exception {
		Account a = login(100000);
		long[] inv = {1, 5};
		slots().inventory.put("monkey_slot/" + a.id + "/100", inv);
		SlotPanel p = open(new ShowMonkeySlotCallback());
		until(p, "spins", 5);
		until(p, "chests", 1);
		// a spin the server refuses, then one the balance refuses: the free spins stay
		a.chip = 0;
		tap(p.spinButton);
		Harness.click("OK");
		until(p, "spins", 5);
		Thread.sleep(700);
		tap(p.spinButton);
		Harness.waitForText("Your chips balance is not enough.");
		until(p, "spins", 5);
		a.chip = 100000;
		Harness.server.balanceChanged(a);
		until(p, "balance", 100000);
		// zeros on the top row (4) and the bottom row (3): lines 2 and 19 give 10 spins each, lines 3, 18 and 20 a chest
		spin(p, new byte[]{0, 0, 0, 0, 1, 1, 2, 3, 4, 5, 0, 0, 0, 5, 6}, null);
		long[] last = slots().history.get("monkey_slot").get(0);
		assertEquals("5 of the 20 lines are paid by the free spins", 1500, last[4] - last[5]);
		assertEquals(4, inv[0]);
		assertEquals(20, inv[1]);
		until(p, "spins", 20);
		until(p, "chests", 4);
		spin(p, LINE1_WINS, null);
		last = slots().history.get("monkey_slot").get(0);
		assertEquals("the 20 lines are paid by the free spins", last[4], last[5]);
		assertEquals(0, inv[1]);
		tap(p.remainChestLabel.getParent());
		long chip = a.chip;
		Thread.sleep(700);
		Harness.click("OPEN 1");
		Harness.waitForText("OK");
		assertEquals(3, inv[0]);
		assertTrue(a.chip >= chip + 50);
		until(p, "chests", 3);
		Harness.click("OK");
		Harness.click("OPEN 10");
		Thread.sleep(500);
		assertEquals("too few chests: nothing is opened", 3, inv[0]);
	}

	@Test
	public void candyHitsTheJackpotAndNotifiesThePlayers() throws Exception {
		Account a = login(100000);
		final SlotPanel p = open(new ShowCandySlotCallback());
		pots("candy_slot").put(100, 600000L);
		// three 0s on the middle row: line 1 hits the jackpot, the pot after this spin's 2% (of 8 lines x 100)
		spin(p, new byte[]{1, 2, 3, 0, 0, 0, 4, 5, 1}, a.nick + " won the Candy slot jackpot of 600,016 chips at bet 100!");
		assertEquals(100000 - 800 + 600016, a.chip);
		assertEquals(500000, (long) pots("candy_slot").get(100));
		until(p, "pot", 500000);
		int spins = slots().history.get("candy_slot").size();
		Harness.click("auto_spin_checkbox");
		spins(p, spins + 2);
		Harness.click("auto_spin_checkbox");
		idle(p);
		tap(p.findActor("function_candy_slot_help"));
		Harness.waitForText(" = JACKPOT");
		Harness.waitForText(" = X40");
	}

	@Test
	public void sideScreensSelectLinesShowThePayoutsAndListTopPlayersAndHistory() throws Exception {
		Account a = login(100000);
		SlotPanel p = open(new ShowVegasSlotCallback());
		spin(p, LINE1_WINS, "+800");
		tap(p.selectBetLineButton);
		Harness.click("Odd");
		until(p, "lines", 10);
		back();
		for (BetLine l : p.getSelectedBetLines()) assertEquals(1, l.id % 2);
		Harness.waitForText("Line 10");
		Harness.waitForText("1,000");
		tap(p.findActor("function_help"));
		Harness.waitForText("JACKPOT");
		Harness.waitForText("x5");
		back();
		tap(p.findActor("function_rank"));
		Harness.waitForText("RANKING");
		Harness.waitForText(a.nick);
		back();
		tap(p.findActor("function_history"));
		Harness.waitForText("Lines");
		Harness.waitForText("-1,200");
	}

	@Test
	public void freePlayKeepsTheRealBalanceAndAMistakeSpinsNothing() throws Exception {
		Account a = login(1000);
		SlotPanel p = open(new ShowVegasSlotCallback());
		int spins = slots().history.get("vegas_slot").size();
		Harness.click("Real play");
		Harness.waitForText("Free play");
		until(p, "balance", 1000000);
		spin(p, LINE1_WINS, "+800");
		assertEquals(1000, a.chip);
		assertEquals(spins, slots().history.get("vegas_slot").size());
		until(p, "balance", 998800);
		assertEquals(998800, Harness.on(new Callable<Long>() {
			@Override
			public Long call() {
				return Gdx.app.getPreferences("vegas_slot").getLong("availableBalance");
			}
		}).longValue());
		Harness.click("Free play");
		until(p, "balance", 1000);
		tap(p.spinButton);
		Harness.waitForText("Your chips balance is not enough.");
		tap(p.selectBetLineButton);
		Harness.click("Clear");
		until(p, "lines", 0);
		back();
		Thread.sleep(2000);
		tap(p.spinButton);
		Harness.waitForText("Select at least one line.");
		assertEquals(spins, slots().history.get("vegas_slot").size());
		assertFalse(p.spinning);
	}

	static SlotHandlers slots() {
		return (SlotHandlers) Harness.server.handlers.get("VEGAS_SLOT.SPIN");
	}

	static Map<Integer, Long> pots(String code) {
		return Harness.server.lobby.pots.get(code);
	}

	/** Spins with the stops given and waits for the server to take them (and for the win text, if any), then for the end. */
	static void spin(SlotPanel p, byte[] strip, String winText) throws Exception {
		slots().nextStrip = strip;
		tap(p.spinButton);
		Harness.waitFor("the spin", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return slots().nextStrip == null;
			}
		});
		if (winText != null) Harness.waitForText(winText);
		idle(p);
	}

	/** Waits until the panel shows the value: the win, the pot, the free spins, the chests, the balance or the number of lines. */
	static void until(final SlotPanel p, final String what, final long value) throws Exception {
		Harness.waitFor(what + " " + value, 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value == (what.equals("lines") ? p.getSelectedBetLines().size() : what.equals("balance") ? p.availableBalanceButton.getValue()
						: (what.equals("win") ? p.winAmountLabel : what.equals("pot") ? p.potAmountLabel : what.equals("spins") ? p.remainSpinLabel
								: p.remainChestLabel).getValue());
			}
		});
	}

	/** Waits until the machine's real spins reach the count. */
	static void spins(final SlotPanel p, final int count) throws Exception {
		Harness.waitFor(count + " spins", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return slots().history.get(p.code).size() >= count;
			}
		});
	}

	/** Waits until the reels stand and the win has played. */
	static void idle(final SlotPanel p) throws Exception {
		Harness.waitFor("the spin's end", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !p.spinning && !p.slotMachine.isSpinning();
			}
		});
	}

	static void tap(final Actor a) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				Harness.tap(a);
				return null;
			}
		});
	}

	/** The back key, as a user closes the top popup; waits for its fade. */
	static void back() throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				Harness.stage().keyDown(Keys.BACK);
				return null;
			}
		});
		Thread.sleep(700);
	}

	/** Opens the slot as its button does and waits until it has come in. */
	static SlotPanel open(final Callback show) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				show.call();
				return null;
			}
		});
		final SlotPanel[] panel = new SlotPanel[1];
		Harness.waitFor("the slot", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Actor a : Harness.stage().getRoot().getChildren())
					if (a.getActions().size == 0 && (a instanceof SlotExclusiveDialog || a instanceof SlotNakedDialog))
						panel[0] = a instanceof SlotExclusiveDialog ? ((SlotExclusiveDialog) a).slotPanel : ((SlotNakedDialog) a).slotPanel;
				return panel[0] != null && panel[0].potAmountLabel.getValue() > 0;
			}
		});
		return panel[0];
	}

	/** Logs in as a new account with the chips and waits for the lobby it opens. */
	static Account login(long chip) throws Exception {
		final Account a = Harness.server.newAccount(null, "secret", null);
		a.chip = chip;
		relogin(new Callback() {
			@Override
			public void call() throws Exception {
				GU.getApp().loginByNickName(a.nick, a.password, null);
			}
		}, a.id);
		return a;
	}

	static void relogin(final Callback login, final long id) throws Exception {
		final Object lobby = Harness.on(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				login.call();
				return GU.currentPlace;
			}
		});
		Harness.waitFor("the login", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace != lobby && GU.currentPlace instanceof Lobby && (id == 0 ? ((App) GU.getApp()).isLoggedInAnonymous() : GU.getCPlayer().getId() == id);
			}
		});
	}
}
