/*
 * Plays each table game in the running app against Harness.server: sit logs in a fresh account and
 * quick plays into a seat, then each test reads the client's table and the server's Table (under a
 * lock on Harness.server) to make a move and check hands, bets and balances. endSoon reaches into
 * the server's Tien Len rules to shorten a match, and home undoes its change to the shared turnMs
 * after every test. Most waits poll a condition with a timeout, and UI work runs through
 * Harness.on.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.KlakloukRules;
import com.tellelor.game.server.MauBinhRules;
import com.tellelor.game.server.PokerRules;
import com.tellelor.game.server.Session;
import com.tellelor.game.server.Table;
import com.tellelor.game.server.TienLenRules;
import com.tellelor.util.StringUtil;

/** The table games against the stand-in: Tien Len, its replay, Klaklouk, Sesku, poker and Mau Binh. */
public class GameJobTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@After
	public void home() throws Exception {
		// endSoon lowers the static turnMs to 1500, so it is reset here to keep later tests at the
		// normal turn length.
		TienLenRules.turnMs = 20000;
		Harness.home();
		run(new Callback() {
			@Override
			public void call() throws Exception {
				((App) GU.getApp()).loginAnonymous();
			}
		});
		// Each test starts from the anonymous lobby, as sit expects.
		Harness.waitFor("anonymous login", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous() && GU.currentPlace instanceof Lobby;
			}
		});
	}

	static void run(final Callback c) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				c.call();
				return null;
			}
		});
	}

	/** Logs in with the chips, opens the zone's tile and, when it shows the zone screen, quick plays. */
	static Account sit(final String zone, long chips) throws Exception {
		// The dice zones go straight to quickPlay with the zone name; the card zones first open
		// the zone screen and then quick play from there.
		final boolean dice = zone.equals("klaklouk") || zone.equals("sesku");
		final Account a = Harness.server.newAccount(null, "secret1", null);
		a.chip = chips;
		run(new LoginCallback(a.nick, a.password, false));
		Harness.waitFor("the login", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.getCPlayer().getId() == a.id && GU.currentPlace instanceof Lobby;
			}
		});
		// the first lobby of a run opens the settings menu
		Thread.sleep(1500);
		Harness.home();
		// what the zone's lobby tile calls
		run(new Callback() {
			@Override
			public void call() throws Exception {
				if (dice)
					GU.currentPlace.quickPlay("", (byte) -1, zone);
				else
					GU.currentPlace.enterChild(zone, "", (byte) 0, null, false);
			}
		});
		if (!dice) {
			// the zone screen's quick play button
			Harness.waitForText(GU.getString("QUICK_PLAY"));
			run(new Callback() {
				@Override
				public void call() throws Exception {
					((ZoneImpl) GU.currentPlace).quickPlay("", (byte) -1);
				}
			});
		}
		Harness.waitFor("the table", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A slot id of 0 or more means the player has been given a seat.
				return GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).getCPlayerSlotId() >= 0;
			}
		});
		return a;
	}

	static AbstractGameTable<?> table() {
		return (AbstractGameTable<?>) GU.currentPlace;
	}

	/** The stand-in's table of the player. */
	static Table serverTable(Account a) {
		// Reads the server's session-to-table map under the same lock the server code is read
		// under elsewhere in these tests; returns null when the account has no table.
		synchronized (Harness.server) {
			for (Map.Entry<Session, Table> e : Harness.server.tables.at.entrySet())
				if (e.getKey().account == a)
					return e.getValue();
		}
		return null;
	}

	static PCCardLine hand() {
		PCTable<?> t = (PCTable<?>) table();
		// The player's hand is the first line of the card slot of the player's own seat.
		return t.getSlot(t.getCPlayerSlotId()).getCardSlot().getLines().getFirst();
	}

	static List<Byte> ids(PCCardLine line) {
		List<Byte> l = new ArrayList<Byte>();
		for (PCCard c : line.getCards())
			l.add(c.getId());
		return l;
	}

	/** Raises these cards of the hand (client ids) and lowers the others, as taps on them do. */
	static void raise(final List<Byte> ids) throws Exception {
		run(new Callback() {
			@Override
			public void call() {
				for (PCCard c : hand().getCards())
					((PCTable<?>) table()).changeCardState(c, ids.contains(c.getId()) ? PCCard.STATE_UP : PCCard.STATE_CENTER);
			}
		});
	}

	static void waitTurn() throws Exception {
		Harness.waitFor("the player's turn", 60, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// It must be the player's turn and the table state must offer at least one
				// command, so that the buttons can be used.
				return table().isCPlayerTurn() && table().getState().commands.size() > 0;
			}
		});
	}

	/** Leaves each bot its highest card and shortens the turns, so that the match ends soon. */
	static void endSoon(Table t) {
		synchronized (Harness.server) {
			TienLenRules.turnMs = 1500;
			TienLenRules rules = (TienLenRules) t.rules;
			for (Table.Seat seat : t.players()) {
				// The top card is found by comparing TienLenCard values; 0 marks that no card has
				// been seen yet.
				byte top = 0;
				for (byte c : rules.hands[seat.id])
					if (top == 0 || TienLenCard.create(c).compareTo(TienLenCard.create(top)) > 0)
						top = c;
				// Only bots are cut down to one card, so they play out quickly; the player keeps
				// the full hand.
				if (seat.bot)
					rules.hands[seat.id] = new ArrayList<Byte>(Collections.singletonList(top));
			}
		}
	}

	static void waitEnd(final Table t) throws Exception {
		Harness.waitFor("the end of the match", 90, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !table().isPlaying() && !t.playing;
			}
		});
		// the side bets' results come a second later; back closes them
		Harness.waitForText(GU.getString("SIDE_BET.RESULT"));
		// Closes a window every 700 ms until closeLastWindow returns false, meaning none is left.
		do
			Thread.sleep(700);
		while (Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.closeLastWindow();
			}
		}));
	}

	@Test
	public void tienLen() throws Exception {
		Account a = sit("1", 100000);
		final Table t = serverTable(a);
		final TienLenRules rules = (TienLenRules) t.rules;
		waitTurn();
		assertEquals(13, hand().getCards().size());
		// no card raised: the client refuses to fire
		run(new Callback() {
			@Override
			public void call() {
				hand().clearCardState();
			}
		});
		Harness.click(GU.getString("FIRE_CARD"));
		Harness.waitForText(GU.getString("PLAYING_CARD.NO_CARD_SELECTED"));
		final List<Byte> dealt = Harness.on(new Callable<List<Byte>>() {
			@Override
			public List<Byte> call() {
				return ids(hand());
			}
		});
		// two cards of different ranks make no set: the stand-in refuses them
		byte other = dealt.get(1);
		for (byte id : dealt)
			if (id % 13 != dealt.get(0) % 13)
				other = id;
		raise(Arrays.asList(dealt.get(0), other));
		Harness.click(GU.getString("FIRE_CARD"));
		Harness.waitFor("the refusal", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either refusal message is accepted.
				return !Harness.find("Those cards make no set").isEmpty() || !Harness.find("Those cards do not beat the table").isEmpty();
			}
		});
		assertEquals(13, hand().getCards().size());
		Harness.click(GU.getString("SORT_CARD"));
		// One tap on sort matches the first sort of a new advisor.
		assertEquals(new TlmnAdvisor().sort(dealt), ids(hand()));
		// raise the plainest legal move and fire it
		final List<Byte> move;
		synchronized (Harness.server) {
			// The plainest move is worked out on the server's copy of the hand against the last
			// move, under the lock.
			move = TienLenRules.plainMove(rules.hands[table().getCPlayerSlotId()], rules.last);
		}
		List<Byte> ids = new ArrayList<Byte>();
		// The move is in server ids, and the hand is raised by client ids.
		for (byte id : move)
			ids.add(CardUtil.idBySvrId.get(id));
		raise(ids);
		// the raise and the suggestion it asks for settle before the fire
		Thread.sleep(250);
		Harness.click(GU.getString("FIRE_CARD"));
		Harness.waitFor("the cards fired", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hand().getCards().size() == 13 - move.size();
			}
		});
		assertEquals(13 - move.size(), rules.hands[table().getCPlayerSlotId()].size());
		waitTurn();
		boolean leading;
		synchronized (Harness.server) {
			// A pass while leading is refused with a message, whereas a pass while following ends
			// the player's turn.
			leading = rules.last.isEmpty();
		}
		Harness.click(GU.getString("PASS_TURN"));
		if (!leading)
			Harness.waitFor("the pass", 10, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !table().isCPlayerTurn();
				}
			});
		else
			Harness.waitForText("You lead this round: fire your cards");
		endSoon(t);
		waitEnd(t);
		// A finished match has changed the balance, whether the player won or lost.
		assertTrue(a.chip != 100000);
		waitBalance(a);
	}

	@Test
	public void tienLenReplay() throws Exception {
		final Table t = serverTable(sit("1", 100000));
		Harness.waitFor("the deal", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return table().isPlaying() && t.playing;
			}
		});
		endSoon(t);
		waitEnd(t);
		int moves = 0;
		// Counts the record lines that have a token followed by f, p or c as moves.
		for (String line : t.record)
			moves += line.matches("\\S+ [fpc]( .*)?") ? 1 : 0;
		tap("buttonReplay");
		Harness.waitFor("the replay", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof AbstractGameTable && table().isReplaying() && table().data.containsKey("buttonFFW");
			}
		});
		// the place fades in
		Thread.sleep(1000);
		tap("buttonFFW");
		assertEquals(moves, table().replayData.getNumberOfMove());
		// After fast-forwarding, the turn index is zero-based and sits on the last move.
		assertEquals(moves - 1, table().replayData.turn);
		tap("buttonMatchInfo");
		Harness.waitForText(GU.getString("MATCH_INFO"));
		Harness.waitForText(String.valueOf(moves));
	}

	@Test
	public void klaklouk() throws Exception {
		final Account a = sit("klaklouk", 100000);
		final KlakloukRules rules = (KlakloukRules) serverTable(a).rules;
		final int shown = bet((byte) 0x12);
		Harness.waitFor("the bet", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One tap of the smallest chip bets 100; the server balance must drop by that
				// amount and the client must show the same balance.
				return dice().board.getBetSlot((byte) 0x12).betAmount == 100 && a.chip == 100000 - 100 && GU.getCPlayer().getChipBalance() == a.chip;
			}
		});
		Harness.waitFor("the roll in the history", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dice().historyPanel.getChildren().size == shown + 1 && !table().isPlaying();
			}
		});
		// If slot 0x12 is among the winners of the dice the server rolled, the expected balance is
		// 100000 + 500; otherwise the 100 bet is lost.
		assertEquals(rules.winners(rules.dice).containsKey((byte) 0x12) ? 100000 + 500 : 100000 - 100, a.chip);
		synchronized (Harness.server) {
			a.chip = 50;
			// Lowers the balance to 50, below the 100 chip, and tells the client so; the bet below
			// is then refused and the balance stays at 50.
			Harness.server.balanceChanged(a);
		}
		bet((byte) 3);
		Harness.waitForText("Not enough money");
		assertEquals(50, a.chip);
	}

	@Test
	public void sesku() throws Exception {
		final Account a = sit("sesku", 100000);
		final int shown = bet((byte) 4);
		Harness.waitForText("1:12");
		Harness.waitFor("the bet", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dice().board.getBetSlot((byte) 4).betAmount == 100 && a.chip == 100000 - 100;
			}
		});
		Harness.waitFor("the roll in the history", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dice().historyPanel.getChildren().size == shown + 1 && !table().isPlaying();
			}
		});
		waitBalance(a);
	}

	@Test
	public void poker() throws Exception {
		final Account a = sit("poker", 100000);
		final Table t = serverTable(a);
		waitTurn();
		assertEquals(2, hand().getCards().size());
		// the raise dialog opens at the least, the bet; a touch on the slider moves it along the track, the up arrow then
		// adds a bet a tap and the down arrow takes one off; the bots call
		Harness.click(GU.getString("RAISE"));
		// Taps the slider track, which moves the value above a single bet.
		raiseDialogPart(1);
		final long touched = sliderValue();
		assertTrue(touched > t.bet);
		// Up, up, down: one bet more than the value the slider touch set.
		for (int arrow : new int[]{0, 0, 2})
			raiseDialogPart(arrow);
		Harness.waitFor("the raise of a bet more", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Label) raiseDialog().getChildren().get(1)).getText().toString().equals(StringUtil.formatMoney(touched + t.bet));
			}
		});
		Harness.click(GU.getString("OK"));
		Harness.waitFor("the showdown", 40, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !t.playing && ((PCTable<?>) table()).getCenterCardSlot().getLines().get(1).getCards().size() == 5;
			}
		});
		PokerRules rules = (PokerRules) t.rules;
		int me = table().getCPlayerSlotId();
		assertEquals(touched + 2 * t.bet, rules.put[me]);
		// everyone called: the best hands share the pot of all the puts
		long top = -1, mine = 0;
		int players = 0, winners = 0;
		for (int id = 0; id < rules.hands.length; id++) {
			if (rules.hands[id] == null) continue;
			List<Byte> cards = new ArrayList<Byte>(rules.hands[id]);
			cards.addAll(rules.board);
			long best = PokerRules.best(cards);
			if (id == me) mine = best;
			players++;
			winners = best > top ? 1 : best == top ? winners + 1 : winners;
			top = Math.max(top, best);
		}
		long put = rules.put[me];
		// Everyone put the same amount, so a winner gets the whole pot shared among the winners: 3
		// players putting 1000 with 2 winners gives 1500 each.
		assertEquals(100000 - put + (mine == top ? players * put / winners : 0), a.chip);
		waitBalance(a);
	}

	static PokerBetDialog raiseDialog() {
		for (Actor a : GU.getStage().getActors())
			if (a instanceof PokerBetDialog)
				return (PokerBetDialog) a;
		return null;
	}

	static long sliderValue() throws Exception {
		return Harness.on(new Callable<Long>() {
			@Override
			public Long call() {
				// The slider is child 1 of the group at child 2 of the dialog, the same group
				// whose parts raiseDialogPart taps.
				return (long) ((Slider) ((Group) raiseDialog().getChildren().get(2)).getChildren().get(1)).getValue();
			}
		});
	}

	/** Taps the raise dialog's up arrow (0), slider (1) or down arrow (2) where the user sees it; it times out while another part covers it. */
	static void raiseDialogPart(final int index) throws Exception {
		Harness.waitFor("the raise dialog's part " + index, 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (raiseDialog() == null)
					return false;
				Actor part = ((Group) raiseDialog().getChildren().get(2)).getChildren().get(index);
				// Taps only when the part is not covered, as a user's tap would land; otherwise it
				// keeps polling until the timeout.
				if (!Harness.uncovered(part))
					return false;
				Harness.tap(part);
				return true;
			}
		});
	}

	@Test
	public void mauBinh() throws Exception {
		final Table t = serverTable(sit("maubinh", 100000));
		Harness.waitFor("the cards to set", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until all 13 cards are dealt and the table offers SUBMIT_CARD.
				return hand().getCards().size() == 13 && table().getStateButtonByCommandCode().containsKey("SUBMIT_CARD");
			}
		});
		final List<Byte> before = new ArrayList<Byte>();
		final List<Byte> dealt = Harness.on(new Callable<List<Byte>>() {
			@Override
			public List<Byte> call() {
				before.addAll(ids(hand()));
				// raising two cards swaps them
				((PCTable<?>) table()).changeCardState(hand().getCards().get(0), PCCard.STATE_UP);
				((PCTable<?>) table()).changeCardState(hand().getCards().get(12), PCCard.STATE_UP);
				return ids(hand());
			}
		});
		// After the swap, the card that was last is now first.
		assertEquals(before.get(12), dealt.get(0));
		Harness.click(GU.getString("SUBMIT_CARD"));
		Harness.waitFor("the result", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !t.playing && !table().isPlaying();
			}
		});
		List<Byte> sent = new ArrayList<Byte>();
		for (byte id : dealt)
			sent.add(CardUtil.svrIdById.get(id));
		// The submitted order, turned into server ids, must equal the hand the server stored for
		// the player.
		assertEquals(sent, ((MauBinhRules) t.rules).hands[table().getCPlayerSlotId()]);
	}

	/** The client shows the balance the stand-in keeps (BALANCE_CHANGED). */
	static void waitBalance(final Account a) throws Exception {
		Harness.waitFor("the balance", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.getCPlayer().getChipBalance() == a.chip;
			}
		});
	}

	static com.tellelor.game.core.klaklouk.GameTable dice() {
		return (com.tellelor.game.core.klaklouk.GameTable) table();
	}

	/** Waits for the betting time, taps the smallest chip and the bet slot; returns the rolls shown. */
	static int bet(final byte slot) throws Exception {
		Harness.waitFor("the betting time", 40, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Betting is open only while the state code is "bet" and the chip buttons have
				// been shown.
				return table().getState().code.equals("bet") && dice().chipButtonPanel.getChildren().size > 0;
			}
		});
		return Harness.on(new Callable<Integer>() {
			@Override
			public Integer call() {
				// Taps the first chip button, then every board button whose user object is the
				// wanted bet slot.
				Harness.tap(dice().chipButtonPanel.getChildren().first());
				for (Actor button : dice().board.getChildren())
					if (button.getUserObject() == dice().board.getBetSlot(slot))
						Harness.tap(button);
				// The history size before the roll; callers wait for it to grow by one.
				return dice().historyPanel.getChildren().size;
			}
		});
	}

	/** Taps the table's button kept under the name in its data. */
	static void tap(final String name) throws Exception {
		Harness.waitFor(name, 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the table data holds a button under the name before tapping it.
				return table().data.get(name) != null;
			}
		});
		run(new Callback() {
			@Override
			public void call() {
				Harness.tap((Actor) table().data.get(name));
			}
		});
	}
}
