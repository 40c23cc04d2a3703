package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.BuyAvatarDialog;
import com.tellelor.game.place.CPlayerProfileTabbedDialog;
import com.tellelor.game.place.CandySlotDialog;
import com.tellelor.game.place.ChangePasswordDialog;
import com.tellelor.game.place.EventDialog;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.place.IM;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.MiniPokerDialog;
import com.tellelor.game.place.MonkeySlotDialog;
import com.tellelor.game.place.RechargeBySCPanel;
import com.tellelor.game.place.RefineProfileDialog;
import com.tellelor.game.place.RegisterDialog;
import com.tellelor.game.place.ResetPasswordDialog;
import com.tellelor.game.place.SelectLoginMethodDialog;
import com.tellelor.game.place.TopPlayerTabbedDialog;
import com.tellelor.game.place.TransferPanel;
import com.tellelor.game.place.VegasSlotDialog;
import com.tellelor.game.place.WithdrawBySCPanel;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.SessionHandlers;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.TabbedDialog;

/** S10-S12, L12, L13: server alerts and routes, the settings menu, quitting, place pushes and links. */
public class SessionJobTest {
	/** What the app handed to Gdx.net.openURI (a browser, a dialer), recorded instead of opened. */
	static final List<String> opened = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void start() throws Exception {
		// Harness.start must run first, because the proxy wraps whatever Gdx.net it sets up.
		Harness.start();
		// The original Net is kept so that every call other than openURI is forwarded to it
		// unchanged.
		final Net net = Gdx.net;
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class[] { Net.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object p, Method m, Object[] args) throws Throwable {
				// Only openURI is intercepted; any other method, such as an HTTP request, reaches
				// the real Net with the same arguments.
				if (!m.getName().equals("openURI"))
					return m.invoke(net, args);
				// The URI is recorded and true is returned as if it had opened, so no browser or
				// dialer starts. The list is synchronized because the app adds to it while the
				// test thread reads it.
				opened.add((String) args[0]);
				return true;
			}
		});
	}

	@Before
	public void lobby() throws Exception {
		Harness.home();
		// Clearing here matters for the route test, which compares the whole list with exactly one
		// URI.
		opened.clear();
		// the recharge opens on its first tab, not on the one another test picked last
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// The key is removed on the app side through Harness.on, so the recharge panel
				// falls back to its first tab.
				Gdx.app.getPreferences("RECHARGE").remove("tabName");
				return null;
			}
		});
	}

	@After
	public void anonymous() throws Exception {
		// Delegates the after-test step to StartJobTest.anonymous, so both test classes leave the
		// app in the same state.
		new StartJobTest().anonymous();
	}

	/** Opens the Klaklouk zone, whose screen holds a chat box, the cheat channel (the lobby has no chat). */
	static void zone() throws Exception {
		run(new Callback() {
			@Override
			public void call() throws Exception {
				// Opened as a route, the same way a link or a NAVIGATE push would open it.
				GU.openCustomizedURI("vh://Lobby.klaklouk");
			}
		});
		// Waiting for the chat box to be on a stage, not just for the Zone, keeps cheat() from
		// typing before the chat field exists.
		Harness.waitFor("the zone", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof Zone && ((Actor) GU.currentPlace.chatBox).getStage() != null;
			}
		});
	}

	static void noWindow() throws Exception {
		Harness.waitFor("no window", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// found skips invisible actors and their children, so a hidden dialog does not
				// count as a window.
				return found(VisDialog.class, GU.getStage().getRoot()).isEmpty();
			}
		});
	}

	/** Taps the place's menu or exit button once no window covers it. */
	static void tap(final String button) throws Exception {
		noWindow();
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// Any string other than "menu" taps the exit button.
				Harness.tap(button.equals("menu") ? GU.currentPlace.menuButton : GU.currentPlace.exitButton);
				return null;
			}
		});
	}

	/** Types "cheat#" + order into the zone's chat and sends it, as a user does. */
	static void cheat(String order) throws Exception {
		noWindow();
		// a chat line sent within 200 ms of the last one is dropped by the client
		Thread.sleep(250);
		// The chat field is located by the INPUT_CHAT string, and the order gets the "cheat#"
		// prefix that marks it for the server.
		Harness.type(GU.getString("INPUT_CHAT"), "cheat#" + order);
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				((ChatBox) GU.currentPlace.chatBox).call();
				return null;
			}
		});
	}

	/** Whether a visible actor is of the class (the place counts), or a visible label or button reads the text. */
	static boolean shows(Object what) throws Exception {
		// A String argument is only ever matched against label and button text. A Class argument
		// also matches the current place itself, which the stage search may not reach.
		return !found(what, GU.getStage().getRoot()).isEmpty() || what instanceof Class && ((Class<?>) what).isInstance(GU.currentPlace);
	}

	/**
	 * Depth-first search from a, pruning each invisible subtree. Text matches by contains, so
	 * looking for "7,654,321" also finds a label reading "Chips: 7,654,321". Actors that are
	 * neither Label nor TextButton never match a string. A class matches its subclasses too.
	 */
	static List<Actor> found(Object what, Actor a) {
		List<Actor> all = new ArrayList<Actor>();
		if (!a.isVisible())
			return all;
		String text = a instanceof Label ? ((Label) a).getText().toString() : a instanceof TextButton ? ((TextButton) a).getText().toString() : null;
		if (what instanceof Class ? ((Class<?>) what).isInstance(a) : text != null && text.contains((String) what))
			all.add(a);
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				all.addAll(found(what, c));
		return all;
	}

	static void waitShows(final Object what) throws Exception {
		// Polls for up to 15 s, and the thing looked for names the wait in its failure message.
		Harness.waitFor(String.valueOf(what), 15, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return shows(what);
			}
		});
	}

	static boolean showsNow(final Object what) throws Exception {
		// A single check with no waiting, used to assert that something is absent right now.
		return Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return shows(what);
			}
		});
	}

	static Account login() throws Exception {
		// Each call makes a fresh account with the password "secret1", so tests do not share
		// balances or state.
		Account a = Harness.server.newAccount(null, "secret1", null);
		StartJobTest.login(a.nick, "secret1");
		Harness.home();
		return a;
	}

	static void run(final Callback c) throws Exception {
		// Adapts a Callback, which returns nothing, to the Callable that Harness.on takes.
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				c.call();
				return null;
			}
		});
	}

	/** S10: ALERT pushes by type (0 OK, 17 recharge, 51 reload, 18 login) and a refused request's text. */
	@Test
	public void serverAlertsOfferWhatTheirTypeAsks() throws Exception {
		zone();
		cheat("ALERT 0 The table is closed");
		waitShows("The table is closed");
		Harness.click(GU.getString("OK"));
		cheat("ALERT 17 Not enough chips");
		waitShows("Not enough chips");
		Harness.waitForText(GU.getString("CANCEL"));
		Harness.click(GU.getString("RECHARGE"));
		waitShows(RechargeBySCPanel.class);
		back();
		// The place's ui object is taken before the alert so that reloaded() can tell when a new
		// one replaces it.
		Object ui = ui();
		cheat("ALERT 51 The table moved on");
		// The client fills the pushed text into the OUT_OF_SYNC_ALERT template at $content$.
		waitShows(GU.getString("OUT_OF_SYNC_ALERT").replace("$content$", "The table moved on"));
		Harness.click(GU.getString("YES"));
		reloaded(ui);
		cheat("ALERT 18 Log in to play");
		waitShows(SelectLoginMethodDialog.class);
		back();
		// The profile of an id with no account is refused, and the server's refusal text must be
		// shown.
		run(new ShowProfileCallback(987654321L, null));
		waitShows("No such player");
	}

	/** S10: CONFIRM_NAVIGATE asks first (No opens nothing, Yes opens the route); NAVIGATE opens at once. */
	@Test
	public void confirmNavigateAsksAndNavigateOpens() throws Exception {
		zone();
		cheat("CONFIRM_NAVIGATE vh://showTopPlayer See the richest players?");
		waitShows("See the richest players?");
		Harness.click(GU.getString("NO"));
		// Absence has no event to wait for, so a fixed one-second pause comes before the check.
		Thread.sleep(1000);
		assertFalse(showsNow(TopPlayerTabbedDialog.class));
		cheat("CONFIRM_NAVIGATE vh://showTopPlayer See the richest players?");
		Harness.click(GU.getString("YES"));
		waitShows(TopPlayerTabbedDialog.class);
		back();
		// A plain route sent as a cheat order arrives as NAVIGATE, which opens without asking.
		cheat("vh://menu");
		waitShows(GU.getString("SETTING"));
	}

	/** S10: each vh:// route opens what it names (logged in, so the player's own screens open too). */
	@Test
	public void everyRouteOpensWhatItNames() throws Exception {
		login();
		// Pairs of route name and expectation: a dialog class, a text on screen, or for outside
		// links the exact URI handed to openURI.
		Object[] routes = { "activatePhone", GU.getString("SMS_PHONE_VERIFY"), "buyAvatar", BuyAvatarDialog.class,
				"changePassword", ChangePasswordDialog.class, "feedBack", App.hotLine, "highLowBet", HighLowBetDialog.class,
				"oddEvenBet", HighLowBetDialog.class, "im", IM.class, "listScratchCard", GU.getString("MY_CARD"), "miniPoker",
				MiniPokerDialog.class, "openFbFanPage", App.fanPage, "installAndroid", App.linkAndroid, "installDesktop",
				App.linkDesktop, "installIOS", App.linkIos, "register", RegisterDialog.class, "refineProfile",
				RefineProfileDialog.class, "resetPassword", ResetPasswordDialog.class, "showCandySlot", CandySlotDialog.class,
				"showCPlayerProfile", CPlayerProfileTabbedDialog.class, "showProfile", CPlayerProfileTabbedDialog.class,
				"showEvent", EventDialog.class, "showLogin", SelectLoginMethodDialog.class, "showMarket", TabbedDialog.class,
				"showMonkeySlot", MonkeySlotDialog.class, "showRecharge", RechargeBySCPanel.class, "showTopPlayer",
				TopPlayerTabbedDialog.class, "showUIExample", "UI Example", "showVegasSlot", VegasSlotDialog.class, "showVIP",
				WithdrawBySCPanel.class, "TransferCallback", TransferPanel.class, "verify", GU.getString("SMS_PHONE_VERIFY"),
				"menu", GU.getString("SETTING"), "Lobby.klaklouk", Zone.class };
		// Steps by two so that i is always a route name and i + 1 its expectation.
		for (int i = 0; i < routes.length; i += 2) {
			final String uri = "vh://" + routes[i];
			run(new Callback() {
				@Override
				public void call() throws Exception {
					GU.openCustomizedURI(uri);
				}
			});
			// Install and fan page routes open nothing in the app, so the only evidence is the
			// single recorded URI.
			if (uri.contains("install") || uri.contains("FanPage"))
				assertEquals(uri, Collections.singletonList(routes[i + 1]), opened);
			else
				waitShows(routes[i + 1]);
			opened.clear();
			// Returning home after each route keeps one opened window from covering or satisfying
			// the next one.
			Harness.home();
		}
	}

	/** S11: the menu's switches turn sound and music off and on; the language switch tells the server and reloads. */
	@Test
	public void settingsMenuSwitchesSoundMusicAndLanguage() throws Exception {
		tap("menu");
		waitShows(GU.getString("SETTING"));
		// Two rounds toggle each switch twice, so both directions are checked and the settings end
		// where they started.
		for (int round = 0; round < 2; round++)
			for (final String key : new String[] { "SETTING_SOUND", "SETTING_MUSIC" })
				assertTrue(key, Harness.on(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						Actor label = Harness.find(GU.getString(key)).get(0);
						// The switch is taken to be the sibling that directly follows its label in
						// the same parent.
						TextButton sw = (TextButton) label.getParent().getChildren().get(label.getParent().getChildren().indexOf(label, true) + 1);
						boolean sound = key.equals("SETTING_SOUND"), was = sound ? GU.getSoundManager().isEnabled() : GU.getMusicManager().isEnabled();
						Harness.tap(sw);
						boolean now = sound ? GU.getSoundManager().isEnabled() : GU.getMusicManager().isEnabled();
						// A pass needs three things: the manager's state flipped, the switch text
						// set to the key's ".1" text when on or ".0" when off, and the new state
						// saved to preferences.
						return now != was && sw.getText().toString().equals(GU.getString(key + (now ? ".1" : ".0")))
								&& Gdx.app.getPreferences("setting").getBoolean(sound ? "soundEnabled" : "musicEnabled") == now;
					}
				}));
		// Switching to km and then en leaves the app in the en locale for the tests that follow.
		for (final String locale : new String[] { "km", "en" }) {
			final Object ui = ui();
			Harness.click(GU.getString("LANGUAGE." + locale));
			Harness.waitFor("the " + locale + " texts", 10, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					List<Actor> l = Harness.find(GU.getString("LANGUAGE." + locale));
					// A pass needs the app locale, the server session, the saved preference and a
					// rebuilt ui to all agree, with the new language's button checked and the menu
					// reopened exactly once.
					return GU.getApp().getLocale().equals(locale) && locale.equals(StartJobTest.session().locale)
							&& locale.equals(Gdx.app.getPreferences("setting").getString("locale")) && GU.currentPlace.ui != ui
							&& ((Button) l.get(0).getParent()).isChecked() && Harness.find(GU.getString("SETTING")).size() == 1;
				}
			});
		}
	}

	/** S12: the exit button and the back key in the lobby ask before quitting (No stays); back closes the top window first. */
	@Test
	public void exitButtonAndBackKeyAskBeforeQuitting() throws Exception {
		tap("exit");
		waitShows(GU.getString("QUIT_CONFIRMATION"));
		Harness.click(GU.getString("NO"));
		tap("menu");
		waitShows(GU.getString("SETTING"));
		// With the menu open, back closes only the menu, and no quit dialog may appear.
		back();
		gone(GU.getString("SETTING"));
		assertFalse(showsNow(GU.getString("QUIT_CONFIRMATION")));
		// Only once no window is open does back ask to quit.
		back();
		waitShows(GU.getString("QUIT_CONFIRMATION"));
		Harness.click(GU.getString("NO"));
		gone(GU.getString("QUIT_CONFIRMATION"));
		assertTrue(showsNow(Lobby.class));
	}

	static void back() throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// The key is sent to the stage the same way a device's back key reaches it.
				GU.getStage().keyDown(com.badlogic.gdx.Input.Keys.BACK);
				return null;
			}
		});
	}

	static void gone(final Object what) throws Exception {
		// Polls for up to 5 s until nothing matching is shown.
		Harness.waitFor(what + " to go", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !shows(what);
			}
		});
	}

	static Object ui() throws Exception {
		return Harness.on(new Callable<Object>() {
			@Override
			public Object call() {
				// The ui object's identity is the marker that a reload rebuilt the place.
				return GU.currentPlace.ui;
			}
		});
	}

	static void reloaded(final Object ui) throws Exception {
		Harness.waitFor("the place reloaded", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace.ui != ui;
			}
		});
	}

	/** L12: the pushes a place takes: balance (in the lobby's header), then ribbon, broadcast, chip spray, storage, reload. */
	@Test
	public void placePushesShowInThePlace() throws Exception {
		final Account a = login();
		// Locked on the server while the chips are changed and pushed, since server threads read
		// the same account.
		synchronized (Harness.server) {
			a.chip = 7654321;
			Harness.server.balanceChanged(a);
		}
		// The header groups thousands, so 7654321 is shown as "7,654,321".
		waitShows("7,654,321");
		zone();
		cheat("RIBBON_MESSAGE Lucky hour: double chips");
		waitShows("Lucky hour: double chips");
		cheat("BROADCAST Drinks are on me");
		Harness.waitFor("the broadcast line", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The search is limited to the chat box, and the ": " prefix matches the line
				// after the sender's name.
				return !found(": Drinks are on me", (Actor) GU.currentPlace.chatBox).isEmpty();
			}
		});
		cheat("ANIMATE_CHIP_EXPLOSION 5000");
		waitShows(ParticleEffectActor.class);
		// The arguments are the preferences name "jobs", the key "greeting", and the rest of the
		// line as the value.
		cheat("PUT_LOCAL_STORAGE jobs greeting hello there");
		Harness.waitFor("the stored value", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "hello there".equals(Gdx.app.getPreferences("jobs").getString("greeting", null));
			}
		});
		cheat("GET_LOCAL_STORAGE jobs greeting");
		// The handler registered under GET_LOCAL_STORAGE is where the client's answer ends up,
		// stored per account id.
		final SessionHandlers h = (SessionHandlers) Harness.server.handlers.get("GET_LOCAL_STORAGE");
		Harness.waitFor("the client's answer", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (Harness.server) {
					// The map is read under the server's lock, the same lock held at the chip push
					// above.
					return "hello there".equals(h.localStorage.get(a.id));
				}
			}
		});
		Object ui = ui();
		cheat("RELOAD");
		reloaded(ui);
	}

	/** L12, S12: ENTER_PLACE opens the zone the server put the player in; the back key leaves it for the lobby. */
	@Test
	public void enterPlaceOpensTheZoneAndBackLeavesIt() throws Exception {
		zone();
		cheat("ENTER_PLACE zone sesku");
		Harness.waitFor("the zone", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof Zone && GU.currentPlace.getId().equals("sesku");
			}
		});
		// The server's session must agree that the player is in sesku.
		assertEquals("sesku", StartJobTest.session().zone);
		back();
		Harness.waitFor("the lobby", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Leaving the zone must bring back the lobby and also clear the zone in the
				// session.
				return GU.currentPlace instanceof Lobby && StartJobTest.session().zone == null;
			}
		});
	}

	/** L13: the lobby's fan page button; the install links, feedback with the hot line to call, and the UI gallery by NAVIGATE. */
	@Test
	public void linksOpenTheirPages() throws Exception {
		Harness.click(GU.getString("FAN_PAGE"));
		Harness.waitFor("the fan page", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return opened.contains(App.fanPage);
			}
		});
		zone();
		cheat("vh://installDesktop");
		Harness.waitFor("the desktop link", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The desktop install link is built from the server's HTTP address followed by
				// "/desktop".
				return opened.contains(Harness.server.getHttpUrl() + "/desktop");
			}
		});
		cheat("vh://feedBack");
		waitShows("012 345 678");
		Harness.click(GU.getString("CALL"));
		Harness.waitFor("the call", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The call button hands over the hot line with a "tel:" prefix and its spaces
				// kept.
				return opened.contains("tel:012 345 678");
			}
		});
		cheat("vh://showUIExample");
		waitShows("UI Example");
		// "VisTextButton" is looked for as a shown text, which tells the gallery's contents apart
		// from its title alone.
		waitShows("VisTextButton");
	}
}
