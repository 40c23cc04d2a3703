/*
 * JUnit tests that drive the login screens and check that each login, registration, password reset
 * or logout ends in the expected lobby and login type. Every test starts at home through lobby()
 * and ends in anonymous(), which clears the remembered login from the "login" preferences and, if
 * needed, logs in anonymously. The static place holds the place shown just before a login is
 * triggered. mark() records it and loggedInAs() waits for a Lobby that is a different object, so
 * mark() must come before the submitting click or the old lobby would satisfy the wait. Captcha
 * codes are read from the test server's map by numeric key, and lastCaptcha keeps the newest key
 * seen.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.server.Account;

/** S3-S7 and A4: logging in by password, device id and Facebook, registering, resetting a password, logging out. */
public class LoginJobTest {
	/** The place shown before the login under way, which opens a new lobby. */
	private static Object place;
	/**
	 * Largest key seen in the server's captcha code map (0 while the map is empty); captcha()
	 * accepts only a key above it, so a code from an earlier image is never typed again.
	 */
	private static long lastCaptcha;

	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@Before
	public void lobby() throws Exception {
		Harness.home();
	}

	/** Back to anonymous, forgetting the remembered login. */
	@After
	public void anonymous() throws Exception {
		Harness.home();
		// Harness.on hands back the callable's result: true means the app is already anonymous and
		// the wait is skipped; false means a new anonymous login was started and its lobby is
		// awaited.
		if (!Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Preferences p = Gdx.app.getPreferences("login");
				// All three keys are removed so the next test's login dialog starts empty;
				// loginDialogIsPrefilledFromTheRememberedLogin writes its own values.
				p.remove("nickName");
				p.remove("password");
				p.remove("rememberMe");
				// Without flush the removals are not written to the preference store.
				p.flush();
				if (app().isLoggedInAnonymous())
					return true;
				// Recorded before loginAnonymous so that loggedInAs waits for a lobby other than
				// the one now shown.
				place = GU.currentPlace;
				app().loginAnonymous();
				return false;
			}
		}))
			loggedInAs(-1, App.LOGIN_TYPE_ANONYMOUS);
	}

	@Test
	public void headerFormLogsInAndRemembersTheLogin() throws Exception {
		Account a = account();
		// Harness.type returns the field it typed into, which the next step uses to find the box
		// beside it.
		final VisTextField password = Harness.type(GU.getString("PASSWORD"), "secret1");
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				// the remember-me box follows the password field
				Group row = password.getParent();
				// The box is taken as the child right after the password field in its row; if
				// another widget sits there, the cast to Button fails.
				Button remember = (Button) row.getChildren().get(row.getChildren().indexOf(password, true) + 1);
				// Tapped only when unchecked, because a tap toggles the box.
				if (!remember.isChecked())
					Harness.tap(remember);
				return null;
			}
		});
		loginInHeader(a, "secret1");
		loggedInAs(a.id, App.LOGIN_TYPE_PASSWORD);
		Harness.waitForText(a.fullName);
		// The nick is stored encrypted, so it is decrypted before the comparison; null when
		// rememberMe was not saved, which fails the assertion.
		assertEquals(a.nick, Harness.on(new Callable<String>() {
			@Override
			public String call() throws Exception {
				Preferences p = Gdx.app.getPreferences("login");
				return p.getBoolean("rememberMe") ? GU.getCrypto().decrypt(p.getString("nickName")) : null;
			}
		}));
	}

	@Test
	public void loginDialogIsPrefilledFromTheRememberedLogin() throws Exception {
		final Account a = account();
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Preferences p = Gdx.app.getPreferences("login");
				// Written the way a remembered login is stored, encrypted with the same crypto, so
				// the dialog can decrypt and prefill them.
				p.putString("nickName", GU.getCrypto().encrypt(a.nick));
				p.putString("password", GU.getCrypto().encrypt("secret1"));
				p.putBoolean("rememberMe", true);
				p.flush();
				// Opens the login dialog by calling its callback directly instead of going through
				// the header.
				new ShowLoginCallback().call();
				return null;
			}
		});
		Harness.click(GU.getString("LOGIN_BY_PASSWORD"));
		// The REMEMBER_ME text appears only once the password dialog is up, so LOGIN is clicked
		// only after the prefilled fields exist.
		Harness.waitForText(GU.getString("REMEMBER_ME"));
		mark();
		Harness.click(GU.getString("LOGIN"));
		loggedInAs(a.id, App.LOGIN_TYPE_PASSWORD);
		// Both the method dialog and the password dialog must be closed, which the absence of
		// REMEMBER_ME stands for here.
		waitGone("the login dialogs", GU.getString("REMEMBER_ME"));
	}

	@Test
	public void wrongPasswordIsAlertedAndFallsBackToAGuest() throws Exception {
		// account() always uses the password secret1, so wrong1 is refused.
		loginInHeader(account(), "wrong1");
		Harness.waitForText("Wrong nick name or password");
		// Because loginInHeader marked the place before the click, this waits for a fresh
		// anonymous lobby rather than accepting the one already shown.
		loggedInAs(-1, App.LOGIN_TYPE_ANONYMOUS);
	}

	@Test
	public void deviceIdLoginGivesThePlayerLastOnTheDevice() throws Exception {
		Account a = account();
		loginInHeader(a, "secret1");
		loggedInAs(a.id, App.LOGIN_TYPE_PASSWORD);
		// the login-method dialog offers this button on android and ios only; this is its callback
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				place = GU.currentPlace;
				// The device-id login is expected to return the account that just logged in by
				// password, now with LOGIN_TYPE_DEVICE_ID.
				GU.getApp().loginByDeviceId(null);
				return null;
			}
		});
		loggedInAs(a.id, App.LOGIN_TYPE_DEVICE_ID);
	}

	@Test
	public void facebookLoginTakesTheNameGivenToTheSignIn() throws Exception {
		// The remainder keeps up to five digits, e.g. a nanoTime ending in 1234567 gives
		// "Fb34567", so names vary between runs.
		String name = "Fb" + System.nanoTime() % 100000;
		Harness.click(GU.getString("LOGIN_BY_FACEBOOK"));
		typeInFocus(name);
		mark();
		Harness.click(GU.getString("OK"));
		// -1 because the new account's id is not known in advance; the next line looks it up
		// through the id now logged in.
		loggedInAs(-1, App.LOGIN_TYPE_FACEBOOK);
		// The text typed into the prompt is expected to reach the server as the account's fbToken.
		assertEquals(name, Harness.server.accounts.get(GU.getCPlayer().getId()).fbToken);
		Harness.waitForText(name);
	}

	@Test
	public void cancelledOrEmptyFacebookSignInKeepsTheGuest() throws Exception {
		long guest = GU.getCPlayer().getId();
		Harness.click(GU.getString("LOGIN_BY_FACEBOOK"));
		Harness.click(GU.getString("CANCEL"));
		// The test waits for the prompt to close, because a hiding dialog would still take the
		// next click (see closeAlert).
		waitGone("Facebook prompt", GU.getString("CANCEL"));
		// nothing is left blocking the header: the button opens the sign-in again
		Harness.click(GU.getString("LOGIN_BY_FACEBOOK"));
		// An empty name submitted with OK must leave the player as the same guest, like a cancel
		// does.
		typeInFocus("");
		Harness.click(GU.getString("OK"));
		Harness.home();
		assertEquals(guest, GU.getCPlayer().getId());
		assertTrue(app().isLoggedInAnonymous());
	}

	@Test
	public void registerWithTheCaptchaThenLoginAutomatically() throws Exception {
		final String nick = "reg" + System.nanoTime() % 100000;
		// Baseline taken before the register dialog asks for its image, so captcha() waits for an
		// image created afterwards.
		lastCaptcha = newestCaptcha();
		Harness.click(GU.getString("REGISTER"));
		Harness.type(GU.getString("LOGIN_NAME"), nick);
		Harness.type(GU.getString("PASSWORD"), "secret123");
		Harness.type(GU.getString("CONFIRM_PASSWORD"), "secret123");
		// The leading "x" makes the code wrong; captcha() also moves lastCaptcha to this image's
		// key.
		Harness.type(GU.getString("CAPTCHA"), "x" + captcha());
		Harness.click(GU.getString("REGISTER"));
		Harness.waitForText("Wrong captcha");
		closeAlert();
		// After the refusal a new image is expected, and captcha() waits for a key above the
		// previous one; the old code is not reused.
		Harness.type(GU.getString("CAPTCHA"), captcha());
		mark();
		Harness.click(GU.getString("REGISTER"));
		// Registration completes asynchronously, so the server's account list is polled until the
		// nick appears.
		Harness.waitFor("the account", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Harness.server.findAccount(nick) != null;
			}
		});
		Account a = Harness.server.findAccount(nick);
		assertEquals("secret123", a.password);
		loggedInAs(a.id, App.LOGIN_TYPE_PASSWORD);
		waitGone("the register dialog", GU.getString("AGREE_TERMS_OF_USE"));
	}

	@Test
	public void registerFormRefusesAWeakOrUnconfirmedPassword() throws Exception {
		Harness.click(GU.getString("REGISTER"));
		Harness.type(GU.getString("LOGIN_NAME"), "weak" + System.nanoTime() % 100000);
		// Eight digits count as weak and the confirmation differs, so after the click both
		// validators must report false.
		final VisValidatableTextField password = (VisValidatableTextField) Harness.type(GU.getString("PASSWORD"), "12345678");
		final VisValidatableTextField confirm = (VisValidatableTextField) Harness.type(GU.getString("CONFIRM_PASSWORD"), "123456789");
		Callable<String> valid = new Callable<String>() {
			@Override
			public String call() {
				return password.isInputValid() + " " + confirm.isInputValid();
			}
		};
		Harness.click(GU.getString("REGISTER"));
		// The string is the password result then the confirmation result, e.g. "false false" means
		// both were refused.
		assertEquals("false false", Harness.on(valid));
		// nine digits are strong enough; the captcha is still empty, so nothing is sent
		Harness.type(GU.getString("PASSWORD"), "123456789");
		Harness.click(GU.getString("REGISTER"));
		// Both are valid now, yet the empty captcha keeps the form from being sent, so the test
		// does not go on to a registration.
		assertEquals("true true", Harness.on(valid));
	}

	@Test
	public void resetPasswordBySmsShowsTheNewPassword() throws Exception {
		Account a = account();
		// The phone is set on the server's account object before the reset; "012" plus up to six
		// digits of nanoTime.
		a.phone = "012" + System.nanoTime() % 1000000;
		Harness.type(GU.getString("LOGIN_NAME"), a.nick);
		Harness.click(GU.getString("LOST_PASSWORD"));
		Harness.click(GU.getString("EXECUTE"));
		Harness.click(GU.getString("SMS_PHONE_VERIFY.SEND_SMS"));
		// The SMS text is read from the label that shows it, and its last six characters are typed
		// below as the code.
		String sms = labelStarting("SMS to " + a.phone);
		closeAlert();
		// "0" is a wrong code, so the verify step is expected to report an error first.
		Harness.type(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"), "0");
		Harness.click(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
		Harness.waitForText("Wrong verification code");
		closeAlert();
		Harness.type(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"), sms.substring(sms.length() - 6));
		Harness.click(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
		labelStarting("Your new password is ");
		// a is the server's account object, so the reset shows up as a changed password.
		assertNotEquals("secret1", a.password);
		// The completion text carries a $password$ placeholder, which is filled with the server's
		// new password before the wait.
		Harness.waitForText(GU.getString("RESET_PASSWORD.COMPLETE").replace("$password$", a.password));
	}

	@Test
	public void logoutFromTheProfileGoesBackToAnonymous() throws Exception {
		Account a = account();
		loginInHeader(a, "secret1");
		loggedInAs(a.id, App.LOGIN_TYPE_PASSWORD);
		Harness.click("cplayerAvatar");
		Harness.click(GU.getString("LOGOUT"));
		mark();
		Harness.click(GU.getString("CONFIRM"));
		loggedInAs(-1, App.LOGIN_TYPE_ANONYMOUS);
		waitGone("the profile", GU.getString("LOGOUT"));
		// The preference is read before @After runs, so the absence of nickName comes from the
		// logout itself.
		assertFalse(Gdx.app.getPreferences("login").contains("nickName"));
	}

	private static App app() {
		return (App) GU.getApp();
	}

	private static Account account() {
		// Each call makes a new server account named "u" plus up to six digits of nanoTime, with
		// the password secret1 that the header tests type.
		return Harness.server.newAccount("u" + System.nanoTime() % 1000000, "secret1", null);
	}

	/**
	 * Types into the header fields and submits, marking the current place just before LOGIN so
	 * that loggedInAs can tell the new lobby apart.
	 */
	private static void loginInHeader(Account a, String password) throws Exception {
		Harness.type(GU.getString("LOGIN_NAME"), a.nick);
		Harness.type(GU.getString("PASSWORD"), password);
		mark();
		Harness.click(GU.getString("LOGIN"));
	}

	private static void mark() throws Exception {
		// The current place is read through Harness.on and stored in the shared field that
		// loggedInAs compares against.
		place = Harness.on(new Callable<Object>() {
			@Override
			public Object call() {
				return GU.currentPlace;
			}
		});
	}

	/** Waits for the new lobby of the login: of that player (any when -1), by that login type. */
	private static void loggedInAs(final long id, final int type) throws Exception {
		Harness.waitFor("the lobby of " + id, 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All four conditions must hold at once, e.g. for id 42 the lobby must be new, the
				// player's id 42 and the recorded login type the expected one; id -1 skips the
				// player check.
				return GU.currentPlace instanceof Lobby && GU.currentPlace != place && (id == -1 || GU.getCPlayer().getId() == id)
						&& app().getSuccessLoginType() == type;
			}
		});
	}

	/** The code of the next captcha, as its image shows it. */
	private static String captcha() throws Exception {
		// The bound is copied before the wait, so a new key is judged against the value at entry.
		final long after = lastCaptcha;
		Harness.waitFor("a new captcha", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return newestCaptcha() > after;
			}
		});
		lastCaptcha = newestCaptcha();
		// The map is read under the server's lock, as newestCaptcha does.
		synchronized (Harness.server) {
			return Harness.server.captcha.codes.get(lastCaptcha);
		}
	}

	private static long newestCaptcha() {
		synchronized (Harness.server) {
			// An empty map reports 0, so any first key above 0 counts as new.
			return Harness.server.captcha.codes.isEmpty() ? 0 : Collections.max(Harness.server.captcha.codes.keySet());
		}
	}

	/** Closes the alert on top, waiting until it is gone (a hiding dialog takes the touches meant for what is below). */
	private static void closeAlert() throws Exception {
		Harness.click(GU.getString("OK"));
		// The alert is taken as gone once no actor shows the ALERT text.
		waitGone("the alert", GU.getString("ALERT"));
	}

	private static void waitGone(String what, final String text) throws Exception {
		Harness.waitFor(what + " to go", 5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Harness.find returns the matches for the text; an empty result means it is no
				// longer on the stage.
				return Harness.find(text).isEmpty();
			}
		});
	}

	/** Types into the field that has the keyboard focus, as the prompt dialogs focus theirs. */
	private static void typeInFocus(final String text) throws Exception {
		Harness.waitFor("a focused field", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polled until the focus is a VisTextField, since the prompt's field may not have
				// focus right after the click.
				return Harness.stage().getKeyboardFocus() instanceof VisTextField;
			}
		});
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				((VisTextField) Harness.stage().getKeyboardFocus()).setText(text);
				return null;
			}
		});
	}

	private static String labelStarting(final String prefix) throws Exception {
		// One-element array so the callable can hand the matched text out to the caller.
		final String[] text = new String[1];
		Harness.waitFor(prefix, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(Harness.stage().getRoot(), prefix, text);
			}
		});
		return text[0];
	}

	private static boolean find(Actor a, String prefix, String[] text) {
		// Only the label's own visibility is checked, not that of its parents, and the match is by
		// prefix.
		if (a instanceof Label && a.isVisible() && ((Label) a).getText().toString().startsWith(prefix)) {
			text[0] = ((Label) a).getText().toString();
			return true;
		}
		// Depth first: children are searched in order and the first matching label stops the
		// search.
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				if (find(c, prefix, text))
					return true;
		return false;
	}
}
