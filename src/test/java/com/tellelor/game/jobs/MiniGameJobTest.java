/*
 * JUnit tests for the mini poker, high-low / odd-even and lucky wheel dialogs, driving the UI and
 * fixing outcomes through the test server's handlers. A test logs in a new account with a set chip
 * balance via login(), opens a dialog from a floating panel, a callback or a custom URI, and then
 * checks the server's account object and what the stage shows. The helpers walk the stage's actor
 * tree depth first to find buttons by drawable, labels by text and keypad keys by caption.
 * High-low rounds are stepped by phase() and fresh(), which call the handler's advance() directly.
 * home() runs after every test and returns to an anonymous lobby.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.MiniPokerCallback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.place.JackpotContainer;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.LuckyWheelDialog;
import com.tellelor.game.place.MiniGameContainer;
import com.tellelor.game.place.MiniPokerDialog;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.HighLowHandlers;
import com.tellelor.game.server.LuckyWheelHandlers;
import com.tellelor.game.server.MiniPokerHandlers;
import com.tellelor.game.server.Session;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.SpineActor;

/** G5 mini poker, G6 high-low / odd-even, G7 lucky wheel. */
public class MiniGameJobTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@After
	public void home() throws Exception {
		Harness.home();
		// The anonymous login is started only when a player is still logged in; otherwise the app
		// is already where the next test expects it.
		if (!on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous();
			}
		})) {
			on(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					((App) GU.getApp()).loginAnonymous();
					return true;
				}
			});
			// Both conditions are awaited, because the anonymous flag alone could be seen before
			// the lobby replaces the current place.
			Harness.waitFor("the anonymous login", 30, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((App) GU.getApp()).isLoggedInAnonymous() && GU.currentPlace instanceof Lobby;
				}
			});
		}
	}

	static <T> T on(Callable<T> step) throws Exception {
		return Harness.on(step);
	}

	static Account login(long chip) throws Exception {
		Harness.home();
		// The nick and password are read back from a for the login below.
		final Account a = Harness.server.newAccount(null, "secret", null);
		// The balance is set on the server's account before the login; the tests compare against
		// a.chip, which the server changes.
		a.chip = chip;
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				GU.getApp().loginByNickName(a.nick, a.password, null);
				return true;
			}
		});
		Harness.waitFor("the login", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends only when the current player is this account and a Lobby is shown.
				return GU.getCPlayer().getId() == a.id && GU.currentPlace instanceof Lobby;
			}
		});
		// A fixed one-second pause after the lobby appears, before the caller starts tapping.
		Thread.sleep(1000);
		return a;
	}

	/** Taps the floating panel's round button, at its origin where a SpineActor's hit circle is centred. */
	static void open(final Class<? extends FloatAccordion> panel) throws Exception {
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first SpineActor child is taken as the button; its origin goes from local to
				// stage to screen coordinates, because Stage.touchDown and touchUp take screen
				// coordinates.
				for (Actor c : FloatAccordion.getInstance(panel).getChildren()) {
					if (!(c instanceof SpineActor)) continue;
					Vector2 p = GU.getStage().stageToScreenCoordinates(c.localToStageCoordinates(new Vector2()));
					GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
					GU.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
					return true;
				}
				// When no SpineActor exists nothing is tapped; the result is not checked, so the
				// next wait is where that shows.
				return false;
			}
		});
		// The panel is given a second to open before the caller clicks inside it.
		Thread.sleep(1000);
	}

	/** Taps the visible button showing that drawable. */
	static void tapButton(final String drawable) throws Exception {
		Harness.waitFor(drawable, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// GU.getDrawable is looked up on every poll, and button() compares drawables by
				// identity.
				Actor b = button(GU.getStage().getRoot(), GU.getDrawable(drawable));
				// The tap sits inside the wait, so it is retried until the button appears and then
				// happens once, since the wait stops on true.
				if (b != null) Harness.tap(b);
				return b != null;
			}
		});
	}

	static Actor button(Actor a, Drawable d) {
		// An invisible actor hides its whole subtree, so buttons inside hidden groups are never
		// found.
		if (!a.isVisible()) return null;
		// Matched by the imageUp drawable of the button's style, compared with ==, not by text.
		if (a instanceof VisImageButton && ((VisImageButton) a).getStyle().imageUp == d) return a;
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
			Actor f = button(c, d);
			if (f != null) return f;
		}
		return null;
	}

	/** Waits for a visible label containing the text. */
	static void shows(final String part) throws Exception {
		Harness.waitFor(part, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label(GU.getStage().getRoot(), part) != null;
			}
		});
	}

	static Label label(Actor a, String part) {
		if (!a.isVisible()) return null;
		// A substring match, e.g. "Two pair" also matches a label reading "Two pair, 5x".
		if (a instanceof Label && ((Label) a).getText().toString().contains(part)) return (Label) a;
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
			Label f = label(c, part);
			if (f != null) return f;
		}
		return null;
	}

	/** Presses back and waits until no list or help window is left. */
	static void back() throws Exception {
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// BACK is sent to the stage as a key press, which is expected to close the top
				// window.
				return GU.getStage().keyDown(Keys.BACK);
			}
		});
		Harness.waitFor("the window to close", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the root's direct children are checked; the wait goes on while any
				// VisDialog remains there.
				for (Actor a : GU.getStage().getRoot().getChildren()) if (a instanceof VisDialog) return false;
				return true;
			}
		});
	}

	static void balanceShown(final Account a) throws Exception {
		Harness.waitFor("the balance " + a.chip, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// a.chip is read at each poll, so this waits for the client to show the server's
				// current balance.
				return GU.getCPlayer().getChipBalance() == a.chip;
			}
		});
	}

	static MiniPokerHandlers poker() {
		// The server keeps its handlers in a map keyed by message name; poker and high-low each
		// look theirs up by one of its messages.
		return (MiniPokerHandlers) Harness.server.handlers.get("MINI_POKER.SPIN");
	}

	static HighLowHandlers hl() {
		return (HighLowHandlers) Harness.server.handlers.get("HL_BET.BET");
	}

	static <T extends NakedDialog> T dialog(final Class<T> c) throws Exception {
		Harness.waitFor(c.getSimpleName(), 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polled until the dialog's single instance exists.
				return NakedDialog.getInstance(c) != null;
			}
		});
		// A one-second pause after the dialog exists, before the test clicks inside it.
		Thread.sleep(1000);
		return NakedDialog.getInstance(c);
	}

	/** G5: opened from the jackpot panel (whose poll shares GET_AVAILABLE_POT), a 1K spin of two pair pays 5x; lists and help. */
	@Test
	public void miniPoker() throws Exception {
		Account a = login(100000);
		open(JackpotContainer.class);
		Harness.click("MINI_POKER_POT_VALUE");
		dialog(MiniPokerDialog.class);
		Harness.click("1K");
		// The hand for the next spin is fixed on the handler before the spin button is tapped.
		poker().nextCards = new byte[]{0x1B, 0x3B, 0x28, 0x08, 0x03};
		tapButton("mini_poker_spin_button");
		Harness.waitFor("the band", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The spin counts as finished once an Image with the poker_band@7 drawable is on
				// the stage.
				return image(GU.getStage().getRoot(), GU.getDrawable("poker_band@7"));
			}
		});
		// 100000 minus the 1,000 stake plus 5 x 1,000 gives 104000 on the server.
		assertEquals(100000 - 1000 + 5000, a.chip);
		balanceShown(a);
		tapButton("mini_poker_history");
		shows("Two pair");
		back();
		tapButton("mini_poker_rank");
		shows(a.nick);
		back();
		tapButton("mini_poker_help");
		shows("Jackpot");
		shows("Pair of jacks or better");
	}

	static boolean image(Actor a, Drawable d) {
		if (a instanceof Image && ((Image) a).getDrawable() == d) return true;
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (image(c, d)) return true;
		return false;
	}

	/** A royal flush wins the pot, which starts again at 5000 bets, and every player gets NOTIFY_JACKPOT. */
	@Test
	public void miniPokerJackpot() throws Exception {
		Account a = login(100000);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The callback opens the dialog directly, skipping the jackpot panel.
				new MiniPokerCallback().call();
				return true;
			}
		});
		dialog(MiniPokerDialog.class);
		Harness.click("100");
		// The pot for the 100 bet is read before the spin; the win must be at least this value
		// plus 2.
		long pot = Harness.server.lobby.pots.get("mini_poker").get(100) + 2;
		poker().nextCards = new byte[]{0x3A, 0x3B, 0x3C, 0x3D, 0x31};
		tapButton("mini_poker_spin_button");
		shows(a.nick + " won the Mini poker jackpot");
		// Element 4 of the first spin the handler recorded is read as the amount won.
		long win = (Long) poker().spins.get(0)[4];
		assertTrue(win >= pot);
		// 100000 minus the 100 stake plus the whole win.
		assertEquals(100000 - 100 + win, a.chip);
		// After the jackpot the pot for 100 must hold less than was just paid out.
		assertTrue(Harness.server.lobby.pots.get("mini_poker").get(100) < win);
	}

	/** A spin above the balance is not sent: the dialog says so. */
	@Test
	public void miniPokerBalanceNotEnough() throws Exception {
		Account a = login(50);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				new MiniPokerCallback().call();
				return true;
			}
		});
		dialog(MiniPokerDialog.class);
		Harness.click("100");
		tapButton("mini_poker_spin_button");
		shows("balance is not enough");
		// The balance stays at 50 because the dialog refuses the 100 spin before sending it.
		assertEquals(50, a.chip);
		// No recorded spin may carry this account's id in element 0.
		for (Object[] spin : poker().spins) assertFalse(spin[0].equals(a.id));
	}

	/** G6: from the mini-game ring, a 10K bet on HIGH in a fresh round, committed against the other side, then dice and payout. */
	@Test
	public void highLow() throws Exception {
		final Account a = login(100000);
		open(MiniGameContainer.class);
		Harness.click("ic_highlow_l");
		final HighLowBetDialog d = dialog(HighLowBetDialog.class);
		final HighLowHandlers hl = hl();
		// Bets go into a new round so that the round's phases below start from the beginning.
		fresh(hl);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Pressing HIGH's bet button opens the keypad whose keys are tapped next.
				Harness.tap(d.getRecord(HighLowBetDialog.HIGH).betButton);
				return true;
			}
		});
		// Two 5K keys add up to the 10,000 stake that is asserted below.
		key(d, "5K");
		key(d, "5K");
		key(d, "OK");
		shows("Bet placed.");
		// rounds[0] is read as the current round, where the bet was placed.
		final HighLowHandlers.Round r = hl.rounds[0];
		assertEquals(10000, r.bet(a.id).amount);
		// The full stake leaves the balance as soon as the bet is placed.
		assertEquals(90000, a.chip);
		// The commit needs money on the other side, so the test waits until LOW's total is above
		// 0.
		Harness.waitFor("a bet on LOW", 40, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return r.total[1] > 0;
			}
		});
		// At phase 2 the bet is split so that committed plus refund equals the 10,000 stake; at
		// least part must be committed.
		phase(hl, 2);
		final HighLowHandlers.Bet b = r.bet(a.id);
		assertEquals(10000, b.committed + b.refund);
		assertTrue(b.committed > 0);
		Harness.waitFor("the committed bet", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Commas are removed before comparing, e.g. "5,000" becomes "5000".
				return d.getRecord(HighLowBetDialog.HIGH).myBetAmountLabel.getText().toString().replace(",", "").equals("" + b.committed);
			}
		});
		phase(hl, 3);
		// the ring's countdown, fed by START, polls the same clock: now the wait for the next round
		final MiniGameContainer ring = FloatAccordion.getInstance(MiniGameContainer.class);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The ring's countdown is updated by hand after phase 3, and its remaining seconds
				// must drop to at most DICE plus RESULT.
				ring.updateCountdown();
				return true;
			}
		});
		Harness.waitFor("the ring's countdown", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ring.countdown.getRemainSeconds() <= HighLowHandlers.DICE + HighLowHandlers.RESULT;
			}
		});
		phase(hl, 4);
		// A win on index 0 pays committed x 1980 / 1000 in integer math, e.g. 6000 committed gives
		// 100000 - 6000 + 11880 = 105880; the refunded part is back in the balance.
		assertEquals(100000 - b.committed + (r.win == 0 ? b.committed * 1980 / 1000 : 0), a.chip);
		balanceShown(a);
	}

	/** The keypad does not send a bet below the minimum (1,000): it says so. */
	@Test
	public void highLowBetBelowMinimum() throws Exception {
		final Account a = login(100000);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The custom URI opens the bet dialog without the ring.
				GU.getApp().openCustomizedURI("vh://highLowBet");
				return true;
			}
		});
		final HighLowBetDialog d = dialog(HighLowBetDialog.class);
		final HighLowHandlers hl = hl();
		fresh(hl);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Harness.tap(d.getRecord(HighLowBetDialog.LOW).betButton);
				return true;
			}
		});
		// MODE then 9 is expected to give a bet below the minimum.
		key(d, "MODE");
		key(d, "9");
		key(d, "OK");
		shows("The bet must be at least 1,000");
		// No bet is recorded for the account and the balance is untouched.
		assertNull(hl.rounds[0].bet(a.id));
		assertEquals(100000, a.chip);
	}

	/** Moves the rounds on to the phase. */
	static void phase(HighLowHandlers hl, int phase) throws Exception {
		while (hl.phase != phase) hl.advance();
	}

	/** Starts a fresh round (after the last dice have rolled on the screen) and waits for the dialog to show it. */
	static void fresh(HighLowHandlers hl) throws Exception {
		// Starting from phase 4, the pause lets the last dice finish on screen, then one advance
		// opens the next round, whose "#id" the dialog must show.
		phase(hl, 4);
		Thread.sleep(3000);
		hl.advance();
		Harness.waitForText("#" + hl.rounds[0].id);
		Thread.sleep(500);
	}

	/** Taps the keypad's key with that text. */
	static void key(final HighLowBetDialog d, final String text) throws Exception {
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the subtree under the dialog's first child is searched for the key.
				Harness.tap(textButton(d.getChildren().first(), text));
				return true;
			}
		});
	}

	static Actor textButton(Actor a, String text) {
		// The caption must match exactly, e.g. "5K" does not match "15K".
		if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return a;
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
			Actor f = textButton(c, text);
			if (f != null) return f;
		}
		return null;
	}

	/** Type switch, statistics, help, history, ranking, the chain event and a round's detail, on Odd-Even. */
	@Test
	public void highLowSideScreens() throws Exception {
		login(100000);
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				GU.getApp().openCustomizedURI("vh://highLowBet");
				return true;
			}
		});
		final HighLowBetDialog d = dialog(HighLowBetDialog.class);
		// Clicking the "High low" title switches the dialog to odd-even, which the next two lines
		// check.
		Harness.click("High low");
		Harness.waitForText("Even odd");
		assertEquals(HighLowBetDialog.TYPE_ODD_EVEN, d.getType());
		// Each pair is a button drawable and a text its screen must show.
		String[][] screens = {{"hl_bet_stats", "Even odd statistics"}, {"hl_bet_help", "Even-odd: bet"}, {"hl_bet_history", "Even odd history"},
				{"hl_bet_rank", "Even odd ranking"}, {"hl_bet_event", "Even-odd event:"}};
		for (String[] s : screens) {
			tapButton(s[0]);
			shows(s[1]);
			// The event screen also needs its WIN CHAIN tab, and a new account's chain is expected
			// to be 0.
			if (s[0].equals("hl_bet_event")) {
				Harness.click("WIN CHAIN");
				shows("Current chain: 0 (0)");
			}
			back();
		}
		// no round played yet: the statistics open all the same
		final HighLowHandlers hl = hl();
		// Phase 3 is reached before the history is emptied, so the statistics are shown with no
		// round played.
		phase(hl, 3);
		List<HighLowHandlers.Round> played;
		synchronized (Harness.server) {
			// The finished rounds of type 1 are copied out and cleared under the server's lock,
			// then put back at the front after the statistics are checked.
			played = new ArrayList<HighLowHandlers.Round>(hl.done.get(1));
			hl.done.get(1).clear();
		}
		tapButton("hl_bet_stats");
		shows("Dice 3");
		synchronized (Harness.server) {
			hl.done.get(1).addAll(0, played);
		}
		back();
		// The id of the last finished round is clicked to open that round's detail.
		String code = String.valueOf(hl().done.get(1).get(hl().done.get(1).size() - 1).id);
		Harness.click(code);
		shows("Session #" + code);
		shows("Refund");
	}

	/** G7: from the ring, one of the day's three turns; the prize is credited and the turns shown are the server's. */
	@Test
	public void luckyWheel() throws Exception {
		final Account a = login(100000);
		open(MiniGameContainer.class);
		Harness.click("ic_luckywheel");
		final LuckyWheelDialog w = dialog(LuckyWheelDialog.class);
		// A new account starts with three spins of the wheel.
		assertEquals(3, w.getNumberOfSpin());
		tapSpin();
		final LuckyWheelHandlers lw = (LuckyWheelHandlers) Harness.server.handlers.get("SPIN_LUCKY_WHEEL");
		Harness.waitFor("the prize", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any one of the three outcome messages shows that the spin has ended.
				for (String m : new String[]{"You won", "One more turn!", "No luck"}) if (label(GU.getStage().getRoot(), m) != null) return true;
				return false;
			}
		});
		// turns(a)[1] is the server's count of turns left; the dialog must show the same number.
		assertEquals(lw.turns(a)[1], (int) on(new Callable<Integer>() {
			@Override
			public Integer call() {
				return w.getNumberOfSpin();
			}
		}));
		// "You won" is on screen exactly when the balance went above 100000.
		assertEquals(label(GU.getStage().getRoot(), "You won") != null, a.chip > 100000);
		balanceShown(a);
	}

	static void tapSpin() throws Exception {
		on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Actor spin = null;
				// The last VisImageButton found among the dialog's grandchildren is the one
				// tapped; none leaves spin null for Harness.tap.
				for (Actor c : NakedDialog.getInstance(LuckyWheelDialog.class).getChildren())
					if (c instanceof Group) for (Actor b : ((Group) c).getChildren()) if (b instanceof VisImageButton) spin = b;
				Harness.tap(spin);
				return true;
			}
		});
	}

	/** SHOW_LUCKY_WHEEL opens the wheel; with no turns left a spin is not sent: an alert says so. */
	@Test
	public void luckyWheelOutOfTurns() throws Exception {
		final Account a = login(100000);
		LuckyWheelHandlers lw = (LuckyWheelHandlers) Harness.server.handlers.get("SPIN_LUCKY_WHEEL");
		// The server's count of turns left is set to 0 before the wheel is opened.
		lw.turns(a)[1] = 0;
		synchronized (Harness.server) {
			// SHOW_LUCKY_WHEEL is sent to every session of this account, under the server's lock.
			for (Session s : Harness.server.sessions) if (s.account == a) s.send(new OutboundMessage("SHOW_LUCKY_WHEEL"));
		}
		dialog(LuckyWheelDialog.class);
		tapSpin();
		shows("You have no turns left.");
		assertEquals(0, lw.turns(a)[1]);
		assertEquals(100000, a.chip);
	}
}
