package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.GU;
import com.tellelor.game.place.EventDialog;
import com.tellelor.game.place.JackpotContainer;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.MiniGameContainer;
import com.tellelor.game.place.TopPlayerTabbedDialog;
import com.tellelor.game.server.LobbyHandlers;
import com.tellelor.game.server.SlotHandlers;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.HeadLine;
import com.tellelor.game.ui.SideBanner;
import com.tellelor.util.StringUtil;

/** L1-L3, L10, L11: zone tiles by category, banners and the event dialog, head lines, the floating ring and jackpot panel, the jackpot notice. */
public class LobbyJobTest {
	@BeforeClass
	public static void start() throws Exception {
		// Harness.start returns at once when the app already exists, so every job test class
		// shares one app and one server.
		Harness.start();
	}

	@Before
	@After
	public void home() throws Exception {
		Harness.home();
	}

	@Test
	public void zoneTilesFollowTheCategoryWithPlayersPotsAndPromotions() throws Exception {
		final LobbyHandlers lobby = Harness.server.lobby;
		synchronized (Harness.server) {
			// Vegas loses its promotion, monkey gets x3, and a game with no tile gets x9; neither
			// x2 nor x9 may then show.
			lobby.promotions.remove("vegas_slot");
			lobby.promotions.put("monkey_slot", "x3");
			lobby.promotions.put("no_such_game", "x9");
		}
		try {
			Harness.click(GU.getString("CARD_GAME"));
			waitShown("VEGAS_SLOTPotTable", false);
			waitShown("KLAKLOUKPlayerTable", true);
			Harness.waitFor("the card zones' player counts", 10, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The card zones are ready once no tile still shows the upper-cased hl_bet
					// name and the SESKU tile's player label, an AnimatedNumberLabel held as its
					// user object, counts above zero.
					return Harness.find(GU.getString("ZONENAME.hl_bet").toUpperCase()).isEmpty() && value(Harness.find("SESKUPlayerTable").get(0).getUserObject()) > 0;
				}
			});
			Harness.click(GU.getString("SLOT_GAME"));
			waitShown("KLAKLOUKPlayerTable", false);
			waitShown("VEGAS_SLOTPotTable", true);
			Harness.waitForText("x3");
			// The slot category is stored as index 2 in the "lobby" preferences.
			assertEquals(2, Gdx.app.getPreferences("lobby").getInteger("categoryIndex"));
			assertTrue(Harness.on(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Map<?, ?> pots = (Map<?, ?>) Harness.find("MONKEY_SLOTPotTable").get(0).getUserObject();
					boolean ok = Harness.find("x9").isEmpty() && Harness.find("x2").isEmpty() && pots.keySet().equals(lobby.pots.get("monkey_slot").keySet());
					for (Map.Entry<?, ?> e : pots.entrySet()) {
						long shown = value(e.getValue());
						// Each tier's shown pot must lie between its bet times 5000 and the served
						// pot; for a bet of 100 that is at least 500000.
						ok &= shown >= (Integer) e.getKey() * 5000L && shown <= lobby.pots.get("monkey_slot").get(e.getKey());
					}
					return ok;
				}
			}));
		} finally {
			// Restores the default promotions and the all category, so later tests see the lobby
			// as served.
			synchronized (Harness.server) {
				lobby.promotions.put("vegas_slot", "x2");
				lobby.promotions.remove("monkey_slot");
				lobby.promotions.remove("no_such_game");
			}
			Harness.click(GU.getString("ALL_GAME"));
		}
		waitShown("VEGAS_SLOTPotTable", true);
		waitShown("KLAKLOUKPlayerTable", true);
		Harness.waitForText("x2");
	}

	@Test
	public void aBannerOpensTheEventDialogWhoseActionFollowsItsLink() throws Exception {
		// A one-element array lets the polled callable hand the chosen banner back to the test.
		final SideBanner[] shown = new SideBanner[1];
		Harness.waitFor("an event banner in place", 30, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the banners arrive after the lobby opens; a window fading out may still cover them
				if (!(GU.currentPlace instanceof LobbyImpl) || ((LobbyImpl) GU.currentPlace).sideBanners == null)
					return false;
				// Only a banner whose type is not 1 qualifies. It must be on a stage, at x 0 and
				// reached by a tap on its centre. When several qualify, the last wins.
				for (SideBanner b : ((LobbyImpl) GU.currentPlace).sideBanners)
					if (b.type != 1 && b.actor != null && b.actor.getStage() != null && b.actor.getX() == 0 && Harness.uncovered(b.actor))
						shown[0] = b;
				// tapped in the same frame, before a layout can move it
				if (shown[0] != null)
					Harness.tap(shown[0].actor);
				return shown[0] != null;
			}
		});
		// The banner texture must be 434 pixels high.
		assertEquals(434, shown[0].texture.getHeight());
		waitShown(EventDialog.class, true);
		for (String title : new String[]{"Welcome", "Vegas slot", "Fan page"})
			Harness.waitForText(title);
		Harness.click("Welcome");
		// The Welcome page's Top players action must swap the event dialog for the top players
		// dialog.
		Harness.click("Top players");
		waitShown(TopPlayerTabbedDialog.class, true);
		waitShown(EventDialog.class, false);
		Harness.home();
		// The same dialog must also open from the custom link, without a banner.
		route("vh://showEvent");
		waitShown(EventDialog.class, true);
		Harness.waitForText("Every table and machine of the lobby is open.");
	}

	@Test
	public void anEndedBannerLeavesAndALaterOneComesIn() throws Exception {
		// A day here is 86400000 ms.
		long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		synchronized (Harness.server) {
			// in the served order: the welcome banner not yet, vegas for 12 s, the fan page from 17 s on
			Harness.server.lobby.bannerTimes.put("welcome", new long[]{now + day, now + 2 * day});
			Harness.server.lobby.bannerTimes.put("vegas", new long[]{now - day, now + 12000});
			Harness.server.lobby.bannerTimes.put("fanpage", new long[]{now + 17000, now + day});
		}
		try {
			// AccountJobTest.logout runs after the banner times are set, and again in finally once
			// they are cleared.
			AccountJobTest.logout();
			final SideBanner[] vegas = new SideBanner[1];
			// The 12 s limit matches the vegas banner's remaining time.
			Harness.waitFor("the vegas banner", 12, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (SideBanner b : banners())
						if (b.id.equals("vegas") && b.actor != null && b.actor.getStage() != null)
							vegas[0] = b;
					return vegas[0] != null;
				}
			});
			// Passes only when the fan page banner is on a stage and the vegas actor has left its
			// stage; 30 s covers the 17 s start.
			Harness.waitFor("vegas gone and the fan page in", 30, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (SideBanner b : banners())
						if (b.id.equals("fanpage") && b.actor != null && b.actor.getStage() != null)
							return vegas[0].actor.getStage() == null;
					return false;
				}
			});
		} finally {
			synchronized (Harness.server) {
				Harness.server.lobby.bannerTimes.clear();
			}
			AccountJobTest.logout();
		}
	}

	@Test
	public void headLinesScrollAndAPushedLineOpensItsLink() throws Exception {
		Harness.waitFor("a served head line", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any of the three served lines in a label named headlineLabel counts.
				for (Actor a : Harness.find("headlineLabel"))
					if (((Label) a).getText().toString().matches("Welcome to the game!|The richest players of the week|The Vegas slot's jackpot keeps growing"))
						return true;
				return false;
			}
		});
		// The pushed line carries a link and its text as a cheat command sent through chat.
		say("cheat#HEADLINE.CREATE vh://showEvent Big win tonight");
		Harness.waitForText("Big win tonight");
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				for (Actor a : Harness.find("Big win tonight"))
					Harness.tap(a.getParent());
				return null;
			}
		});
		waitShown(EventDialog.class, true);
		assertTrue(Harness.find("Big win tonight").get(0).getParent() instanceof HeadLine);
	}

	@Test
	public void theFloatingRingCountsDownAndTheJackpotPanelShowsTheTiersPots() throws Exception {
		final MiniGameContainer ring = FloatAccordion.getInstance(MiniGameContainer.class);
		final JackpotContainer jackpot = FloatAccordion.getInstance(JackpotContainer.class);
		Harness.waitFor("both buttons in their corners", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ring at the right edge less 104 and the top less 140, jackpot at x 104; at 1200
				// wide the ring sits at x 1096.
				return ring.getX() == GU.clientWidth() - 104 && jackpot.getX() == 104 && ring.getY() == GU.clientHeight() - 140;
			}
		});
		// Opening the ring must list the five mini games by their icon names.
		tapOrigin(ring);
		for (String game : new String[]{"ic_highlow_l", "ic_even_odd_l", "ic_mini_poker_l", "ic_candy_slot_l", "ic_luckywheel"})
			Harness.waitForText(game);
		Harness.waitFor("the high-low countdown", 40, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				long s = ring.countdown.getRemainSeconds();
				// The countdown label shows the remaining seconds in two digits, so 7 shows as
				// "07".
				return s > 0 && ring.countdown.getLabel().getText().toString().equals(String.format("%02d", s));
			}
		});
		tapOrigin(ring);
		// Closes the ring before the jackpot panel opens.
		tapOrigin(jackpot);
		Harness.click("10K");
		final Map<Integer, Long> pots = Harness.server.lobby.pots.get("vegas_slot");
		Harness.waitFor("the 10K pot", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				long v = value(Harness.find("VEGAS_SLOT_POT_VALUE").get(0));
				// The 10K pot must lie between 10000 times 5000, that is 50000000, and the served
				// pot.
				return v >= 50000000L && v <= pots.get(10000);
			}
		});
		// The chosen bet is kept in the "jackpot" preferences.
		assertEquals(10000, Gdx.app.getPreferences("jackpot").getInteger("betAmount"));
		// the panel's 30 s refresh fetches the pots anew
		final long raised;
		synchronized (Harness.server) {
			raised = pots.get(10000) + 10000000L;
			// The pot is raised by 10000000, so only a fresh fetch can reach the new value.
			pots.put(10000, raised);
		}
		Harness.waitFor("the refreshed 10K pot", 40, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value(Harness.find("VEGAS_SLOT_POT_VALUE").get(0)) >= raised;
			}
		});
		Harness.click("100");
		tapOrigin(jackpot);
		Harness.waitFor("the panel closed", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Closing the panel must leave neither its pot label nor the ring's icons.
				return Harness.find("VEGAS_SLOT_POT_VALUE").isEmpty() && Harness.find("ic_highlow_l").isEmpty();
			}
		});
	}

	@Test
	public void aJackpotWonElsewhereDropsInANotice() throws Exception {
		// The handler registered for VEGAS_SLOT.SPIN is cast to SlotHandlers to push a mini poker
		// jackpot of 12345678 at bet 1000.
		synchronized (Harness.server) {
			((SlotHandlers) Harness.server.handlers.get("VEGAS_SLOT.SPIN")).notifyJackpot("mini_poker", 1000, "Lucky Sokha", 12345678);
		}
		// The expected notice fills the NOTIFY_JACKPOT template's placeholders, with the 1000 bet
		// written as 1K.
		waitShown(GU.getString("NOTIFY_JACKPOT").replace("$nickName$", "Lucky Sokha").replace("$gameName$", GU.getString("ZONENAME.mini_poker"))
				.replace("$amount$", StringUtil.formatMoney(12345678) + " " + GU.getString("MONEY_UNIT.0")).replace("$bet$", "1K"), true);
	}

	/** Sends the text from the place's chat box as a user types it and leaves the field, then closes the box. */
	static void say(final String text) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				GU.currentPlace.showChatBox();
				com.tellelor.game.ui.ChatBox box = (com.tellelor.game.ui.ChatBox) GU.currentPlace.chatBox;
				// Focus moves to the field before the text is set and is cleared afterwards, as a
				// user typing and leaving would do.
				GU.getStage().setKeyboardFocus(box.textField);
				box.textField.setText(text);
				GU.getStage().setKeyboardFocus(null);
				box.hide();
				return null;
			}
		});
	}

	static void route(final String uri) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Opens the link on the render thread, as a tap on it would.
				GU.openCustomizedURI(uri);
				return null;
			}
		});
	}

	/** The banners of the lobby shown (none before they arrive). */
	static List<SideBanner> banners() {
		List<SideBanner> list = GU.currentPlace instanceof LobbyImpl ? ((LobbyImpl) GU.currentPlace).sideBanners : null;
		// Gives an empty new list outside the lobby or before banners arrive, so callers can loop
		// without a null check.
		return list == null ? new ArrayList<SideBanner>() : list;
	}

	static long value(Object label) {
		// A label of another type throws ClassCastException; Harness.on rethrows it in the test.
		return ((AnimatedNumberLabel) label).getValue();
	}

	/** Waits until an actor of the class, or with the name, shows (or no longer does). */
	static void waitShown(final Object what, final boolean shown) throws Exception {
		Harness.waitFor(what + (shown ? " shown" : " gone"), 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A string matches by name or text at any depth. A class matches only visible
				// direct children of the stage root. Void.class stands in for a string, so its
				// instance check never matches.
				boolean found = what instanceof String && !Harness.find((String) what).isEmpty();
				for (Actor a : GU.getStage().getRoot().getChildren())
					found |= a.isVisible() && ((Class<?>) (what instanceof Class ? what : Void.class)).isInstance(a);
				return found == shown;
			}
		});
	}

	/** Taps the floating button at its centre, the accordion's origin. */
	static void tapOrigin(final Actor accordion) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// Taps the accordion's local origin, not the centre of its bounds as Harness.tap
				// does.
				Vector2 p = GU.getStage().stageToScreenCoordinates(accordion.localToStageCoordinates(new Vector2()));
				GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
				GU.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
				return null;
			}
		});
		// Gives the accordion 600 ms before the next step acts on it.
		Thread.sleep(600);
	}
}
