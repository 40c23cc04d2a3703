/*
 * Drives the running app through Harness for profile and account jobs: each test creates an
 * account on Harness.server, logs in by password, works the dialogs by tapping names or texts and
 * typing into fields, then checks both the screen and the server-side Account. Input is only sent
 * once the UI is idle (no progress blocker and no moving window) and the target has stayed in the
 * same place across two polls. After every test the app returns home and logs back in anonymously,
 * so each test starts logged out.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.callback.ShowCPlayerProfileCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.BuyAvatarDialog;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.server.Account;

/** A1-A3, A5: the own profile's tabs, another player's profile, password, display name, avatar and phone. */
public class AccountJobTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@After
	public void home() throws Exception {
		// Logs out only when the app is not already logged in anonymously; logging out from that
		// state would wait for a lobby switch that may not come.
		Harness.home();
		if (!Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous();
			}
		}))
			logout();
	}

	/** A new account of the stand-in with the chips and phone given (null: none). */
	static Account account(long chips, String phone) {
		// Every account gets the password secret1, which the password tests type as the old
		// password.
		Account a = Harness.server.newAccount(null, "secret1", null);
		a.chip = chips;
		a.avatarId = 1;
		a.phone = phone;
		// An account counts as verified exactly when it has a phone.
		a.verified = phone != null;
		return a;
	}

	/** Logs in as a new account with the chips (and no phone). */
	static Account login(long chips) throws Exception {
		return login(account(chips, null));
	}

	/** Logs in by password as the account and waits for the new lobby. */
	static Account login(final Account a) throws Exception {
		relogin(new LoginCallback(a.nick, a.password, false), a.id);
		return a;
	}

	static void logout() throws Exception {
		relogin(new Callback() {
			@Override
			public void call() throws Exception {
				((App) GU.getApp()).loginAnonymous();
			}
		}, 0);
	}

	/** Runs the login and waits until the lobby it opens shows, as the account (0: anonymous). */
	private static void relogin(Callback login, final long id) throws Exception {
		// Remembers the current place, so that the wait below only accepts a newly opened lobby
		// and not the one already showing.
		final Object lobby = Harness.on(new Callable<Object>() {
			@Override
			public Object call() {
				return GU.currentPlace;
			}
		});
		run(login);
		Harness.waitFor("the login", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				App app = (App) GU.getApp();
				return GU.currentPlace != lobby && GU.currentPlace instanceof Lobby
						&& (id == 0 ? app.isLoggedInAnonymous() : !app.isLoggedInAnonymous() && GU.getCPlayer().getId() == id);
			}
		});
	}

	static void run(final Callback c) throws Exception {
		// Runs the callback through Harness.on, which is also how the other UI reads in these
		// tests are made.
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				c.call();
				return null;
			}
		});
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		Harness.waitFor(what, 15, condition);
	}

	/** Whether a progress blocker or a moving window would take a tap. */
	static boolean busy() throws Exception {
		// progressBlocker is a private static field of GU, so it is read by reflection; a non-null
		// value means a blocker is showing.
		Field f = GU.class.getDeclaredField("progressBlocker");
		f.setAccessible(true);
		boolean busy = f.get(null) != null;
		for (Actor a : Harness.stage().getRoot().getChildren())
			busy |= a instanceof Window && a.hasActions();
		return busy;
	}

	/** Taps the last visible actor with the name or text once it stays put and nothing would take the tap. */
	static void click(final String nameOrText) throws Exception {
		// A one-element array, so the anonymous callable can keep the last seen position from one
		// poll to the next.
		final Vector2[] last = new Vector2[1];
		waitFor(nameOrText, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				List<Actor> all = Harness.find(nameOrText);
				Vector2 at = all.isEmpty() ? null : all.get(all.size() - 1).localToStageCoordinates(new Vector2());
				// The target counts as still only when the same position was seen on the previous
				// poll as well, so the first poll never taps.
				boolean still = at != null && at.equals(last[0]);
				last[0] = at;
				if (busy() || !still)
					return false;
				// When several actors match, the last one found is tapped, as the method comment
				// says.
				Harness.tap(all.get(all.size() - 1));
				return true;
			}
		});
	}

	/** Taps the 12th avatar of the open avatar dialog. */
	static void tapAvatar12() throws Exception {
		waitFor("avatar 12", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Waits until at least 12 avatars have loaded, because avatar 12 sits at index 11.
				if (busy() || avatars().size() < 12)
					return false;
				Harness.tap(avatars().get(11));
				return true;
			}
		});
	}

	static void alert(String text) throws Exception {
		alert(text, "OK");
	}

	/** Waits for an alert and taps its button until it is gone (a progress blocker may take a tap). */
	static void alert(final String text, final String button) throws Exception {
		Harness.waitForText(text);
		// Up to 20 rounds of 250 ms, about 5 s, until both the text and the button are gone; the
		// button is tapped on every fourth round, roughly once a second, so that a tap swallowed
		// by a blocker is repeated.
		for (int i = 0; i < 20 && !Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Harness.find(text).isEmpty() && Harness.find(button).isEmpty();
			}
		}); i++) {
			if (i % 4 == 0)
				click(button);
			Thread.sleep(250);
		}
	}

	/** Runs the SMS dialog: the phone (null when fixed) then the code the stand-in "sent", read off its ALERT. */
	static void sms(String phone) throws Exception {
		// With a null phone the field is left alone and the number already filled in is sent.
		if (phone != null)
			Harness.type("Phone number", phone);
		click("Send SMS");
		final String[] code = new String[1];
		waitFor("the SMS", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Searches the whole stage every poll until a label shows the code.
				return (code[0] = smsCode(Harness.stage().getRoot())) != null;
			}
		});
		// Closes the alert that showed the code before the code is typed in.
		alert("OK");
		Harness.type("OTP", code[0]);
		click("Verify");
	}

	/**
	 * Depth-first search of the actor tree; the first label whose text contains the code pattern
	 * wins.
	 */
	private static String smsCode(Actor a) {
		if (a instanceof Label) {
			Matcher m = Pattern.compile("verification code is (\\d+)").matcher(((Label) a).getText());
			if (m.find())
				return m.group(1);
		}
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren()) {
				String code = smsCode(c);
				if (code != null)
					return code;
			}
		return null;
	}

	@Test
	public void ownProfileShowsStatsPhoneSafeBoxAndHistory() throws Exception {
		final Account a = account(300000, "012345678");
		a.vipPoint = 1500;
		login(a);
		run(new ShowCPlayerProfileCallback("PROFILE"));
		// The expected text comes from the account's vipPoint of 1500.
		Harness.waitForText("VIP points: 500 / 4000");
		Harness.waitForText("Tien Len");
		click("SECURITY");
		Harness.waitForText("Verified phone number: 012345678");
		click("SAFE_BOX");
		Harness.type("Amount", "50000");
		click("Execute");
		alert("50,000 locked in the safe box.");
		// Locking 50000 of 300000 leaves 250000 in the balance.
		assertEquals(250000, a.chip);
		assertEquals(50000L, Harness.server.profile.lockedOf(a));
		Harness.waitForText("Locked balance: 50,000");
		click("HISTORY");
		Harness.waitForText("Locked in the safe box");
	}

	@Test
	public void anotherPlayersProfileShowsTheirNameAndChips() throws Exception {
		Account b = account(123456, null);
		// Opened while logged in anonymously from the lobby, with no zone, so no Invite button is
		// expected.
		run(new ShowProfileCallback(b.id, null));
		Harness.waitForText(b.fullName);
		Harness.waitForText("123,456");
		// the lobby offers no invite; a zone does
		assertTrue(Harness.find("Invite").isEmpty());
		Harness.home();
		login(100000);
		run(new Callback() {
			@Override
			public void call() throws Exception {
				GU.currentPlace.enterChild("1", "", (byte) 0, null, false);
			}
		});
		waitFor("the zone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof Zone;
			}
		});
		// The second argument names the zone entered above, and this time the profile offers
		// Invite.
		run(new ShowProfileCallback(b.id, "1"));
		Harness.waitForText(b.fullName);
		Harness.waitForText("Invite");
	}

	@Test
	public void passwordDisplayNameAndAvatarChange() throws Exception {
		final Account a = account(100000, null);
		// The empty name sets off the display-name prompt that the test fills in below.
		a.fullName = "";
		login(a);
		// an account with no display name is asked for one at login
		final String name = "Name" + a.id;
		Harness.type("Full name", name);
		click("Save");
		waitFor("the new display name", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(a.fullName) && !Harness.find(name).isEmpty();
			}
		});
		run(new ChangePasswordCallback());
		Harness.type("Old password", "secret1");
		Harness.type("New password", "secret22");
		Harness.type("Confirm password", "secret22");
		click("Update");
		alert("Your password is changed.");
		assertEquals("secret22", a.password);
		run(new BuyAvatarCallback());
		tapAvatar12();
		waitFor("avatar 12 bought", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.getCPlayer().getAvatarId() == 12;
			}
		});
		assertEquals(12, a.avatarId);
		// The avatar costs 6000 chips, as the alert in the refused-purchase test also shows.
		assertEquals(100000 - 6000, a.chip);
	}

	/** The avatar buttons of the open avatar dialog, in order. */
	static List<Actor> avatars() {
		List<Actor> found = new ArrayList<Actor>();
		collect(Harness.stage().getRoot(), found);
		return found;
	}

	private static void collect(Actor a, List<Actor> found) {
		// Collects buttons whose class is nested inside BuyAvatarDialog, matched by class-name
		// prefix; it does not search inside a matched button.
		if (a instanceof Button && a.getClass().getName().startsWith(BuyAvatarDialog.class.getName() + "$"))
			found.add(a);
		else if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				collect(c, found);
	}

	@Test
	public void phoneActivatedThenChangedBySms() throws Exception {
		final Account a = login(account(100000, null));
		run(new ShowCPlayerProfileCallback("SECURITY"));
		click("Activate");
		sms("098765432");
		alert("Your phone number is activated.");
		assertEquals("098765432", a.phone);
		click("Change");
		// The first sms confirms the current fixed number, and the second verifies the new number.
		sms(null);
		sms("011222333");
		alert("Your phone number is changed.");
		assertEquals("011222333", a.phone);
		Harness.waitForText("Verified phone number: 011222333");
	}

	@Test
	public void wrongOldPasswordIsRefusedAndAMismatchedConfirmationNeverSent() throws Exception {
		Account a = login(100000);
		run(new ChangePasswordCallback());
		Harness.type("Old password", "secret1");
		Harness.type("New password", "secret22");
		// The confirmation does not match, so Update sends nothing; the password stays secret1 at
		// the end.
		Harness.type("Confirm password", "secret23");
		click("Update");
		// Now the old password is wrong and the confirmation matches, so the server refuses the
		// request.
		Harness.type("Old password", "wrong1");
		Harness.type("Confirm password", "secret22");
		click("Update");
		alert("The old password is wrong");
		assertEquals("secret1", a.password);
	}

	@Test
	public void safeBoxChecksTheBalanceAndUnlocksWithTheSmsCode() throws Exception {
		final Account a = login(account(100000, "012345678"));
		// Puts 40000 into the safe box directly on the server, without going through the UI.
		Harness.server.profile.locked.put(a.id, 40000L);
		run(new ShowCPlayerProfileCallback("SAFE_BOX"));
		// 100001 is one more than the balance of 100000, so the amount is refused.
		Harness.type("Amount", "100001");
		click("Execute");
		alert("The amount should not exceed your balance of 100,000.");
		click("Unlock");
		Harness.type("Amount", "30000");
		click("Execute");
		sms(null);
		alert("30,000 unlocked from the safe box.");
		// Unlocking 30000 raises the balance from 100000 to 130000 and lowers the locked amount
		// from 40000 to 10000.
		assertEquals(130000, a.chip);
		assertEquals(10000, Harness.server.profile.lockedOf(a));
	}

	@Test
	public void anAvatarDearerThanTheBalanceIsRefused() throws Exception {
		final Account a = login(1000);
		run(new BuyAvatarCallback());
		tapAvatar12();
		// Too expensive at a balance of 1000, so the alert is closed with Cancel and no purchase
		// is made.
		alert("The avatar costs 6,000 chips", "Cancel");
		assertEquals(1000, a.chip);
		assertEquals(1, a.avatarId);
		// scrolled to the end, the list loads its next pages of 18, each once, though an event comes in after a
		// page's reply arrived and before it was handled
		final Callable<Boolean> scrolled = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The scroll pane is taken to be two levels above the first avatar button.
				ScrollPane p = (ScrollPane) avatars().get(0).getParent().getParent();
				p.setScrollPercentY(1);
				p.updateVisualScroll();
				// Fired after moving the scroll to the end, so that the pane's listeners react to
				// the new position.
				p.fire(new Event());
				return avatars().size() >= 40;
			}
		};
		// Two scrolls in one Harness.on call, 300 ms apart, so the second comes before the first
		// page's reply has been handled.
		Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				scrolled.call();
				Thread.sleep(300);
				return scrolled.call();
			}
		});
		waitFor("the next pages", scrolled);
		// Exactly 40 avatars: no page was added twice.
		assertEquals(40, (int) Harness.on(new Callable<Integer>() {
			@Override
			public Integer call() {
				return avatars().size();
			}
		}));
	}
}
