/*
 * JUnit tests for the market, transfers, recharges and withdrawals, built on AccountJobTest's
 * static helpers for accounts, login, clicks, alerts and waits. A test creates accounts with a
 * chip balance and optional phone, logs in, opens a market screen with a callback through run(),
 * and then checks server-side chip balances or the alert text. Every recharge path is expected to
 * end in the UNPAID alert. home() turns App.phoneVerificationRequired off again and then returns
 * home the way AccountJobTest does.
 */
package com.tellelor.game.jobs;

import static com.tellelor.game.jobs.AccountJobTest.account;
import static com.tellelor.game.jobs.AccountJobTest.alert;
import static com.tellelor.game.jobs.AccountJobTest.click;
import static com.tellelor.game.jobs.AccountJobTest.login;
import static com.tellelor.game.jobs.AccountJobTest.run;
import static com.tellelor.game.jobs.AccountJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.tellelor.game.App;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.server.Account;
import com.tellelor.game.ui.CaptchaTable;
import com.kotcrab.vis.ui.widget.VisTextField;

/** A6-A9: the market, transfers, recharges (billing answers unpaid) and withdrawals. */
public class MoneyJobTest {
	/**
	 * The exact alert text each recharge path is expected to end in.
	 */
	static final String UNPAID = "The payment was not made: billing is not connected to the stand-in.";

	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@After
	public void home() throws Exception {
		// Reset here because transferAsksForTheSmsCodeWhenRequired turns it on, and a set flag
		// would make later transfers ask for an SMS.
		App.phoneVerificationRequired = false;
		new AccountJobTest().home();
	}

	/** Puts the stand-in's answer to the visible captcha into its field. */
	static void captcha() throws Exception {
		final String[] code = new String[1];
		waitFor("a captcha", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				CaptchaTable c = find(Harness.stage().getRoot());
				// The visible table's client id is the key into the server's captcha map; the wait
				// goes on while no table is visible or the code is not there yet.
				return c != null && (code[0] = Harness.server.captcha.codes.get(c.getClientId())) != null;
			}
		});
		Harness.type("Captcha", code[0]);
	}

	private static CaptchaTable find(Actor a) {
		// Only the table's own visibility is checked, and the first visible table in depth-first
		// order is used.
		if (a instanceof CaptchaTable && a.isVisible())
			return (CaptchaTable) a;
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren()) {
				CaptchaTable t = find(c);
				if (t != null)
					return t;
			}
		return null;
	}

	static void transfer(String recipient, String amount) throws Exception {
		// The callback gets the recipient's name and opens the transfer form, which is then filled
		// and sent.
		run(new TransferCallback(null, recipient));
		Harness.type("Amount", amount);
		Harness.type("Purpose", "a gift");
		click("Transfer");
	}

	@Test
	public void marketShowsTheTabsOfItsConfig() throws Exception {
		login(100000);
		// Opened on the RECHARGE path, whose tabs are expected to be the six listed.
		run(new ShowMarketCallback(new String[]{"RECHARGE"}));
		for (String tab : new String[]{"SCRATCH_CARD", "WING", "WEILUY", "BLMF", "BANK", "GIFT_CODE"})
			Harness.waitForText(tab);
		click("WITHDRAW");
		Harness.waitForText("WALLET");
		click("TRANSFER");
		Harness.waitForText("Transfer");
	}

	@Test
	public void transferMovesChipsLessTheFee() throws Exception {
		final Account to = account(0, null);
		final Account a = login(account(100000, null));
		transfer(to.fullName, "20000");
		waitFor("the transfer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 20,000 leaves the sender 80,000 while the recipient gets 19,000, so 1,000 (5%)
				// is kept.
				return a.chip == 80000 && to.chip == 19000;
			}
		});
	}

	@Test
	public void transferToAnUnknownNameIsRefused() throws Exception {
		Account a = login(100000);
		transfer("Nobody Here", "20000");
		alert("No player is named Nobody Here");
		assertEquals(100000, a.chip);
	}

	@Test
	public void transferAsksForTheSmsCodeWhenRequired() throws Exception {
		final Account to = account(0, null);
		final Account a = account(100000, "012345678");
		App.phoneVerificationRequired = true;
		login(a);
		transfer(to.fullName, "10000");
		// With verification required, the transfer waits for an SMS code, which AccountJobTest.sms
		// enters.
		AccountJobTest.sms(null);
		waitFor("the transfer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 10,000 gives 9,500 to the recipient, the same 5% as above.
				return a.chip == 90000 && to.chip == 9500;
			}
		});
	}

	@Test
	public void rechargesAnswerUnpaid() throws Exception {
		login(account(100000, "012345678"));
		run(new ShowRechargeCallback(null));
		captcha();
		// the card type's rules hold back an empty PIN and serial
		click("SUBMIT");
		// After a second no UNPAID alert may be on screen, since nothing was sent.
		Thread.sleep(1000);
		assertTrue(Harness.find(UNPAID).isEmpty());
		final VisTextField pin = Harness.type("Card PIN", "123456789012");
		Harness.type("Card serial", "1234567890");
		click("SUBMIT");
		alert(UNPAID);
		// a Smart card needs no serial
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				((SelectBox<?>) pin.getParent().getChildren().first()).setSelectedIndex(2);
				return null;
			}
		});
		Harness.type("Card serial", "");
		// A new captcha is read because the previous submit used up the old one.
		captcha();
		click("SUBMIT");
		alert(UNPAID);
		click("WING");
		click("BUY");
		alert(UNPAID);
		click("BLMF");
		click("BUY");
		click("OK");
		Harness.type("OTP", "1234");
		click("Execute");
		alert(UNPAID);
		click("GIFT_CODE");
		Harness.type("Gift code", "GIFT2024");
		// "00000" is taken as a wrong code, and the next captcha() reads the right one.
		Harness.type("Captcha", "00000");
		click("SUBMIT");
		alert("Wrong captcha");
		captcha();
		click("SUBMIT");
		alert(UNPAID);
	}

	@Test
	public void withdrawalsTakeChipsAndAreListed() throws Exception {
		final Account a = login(1000000);
		run(new ShowMarketCallback(new String[]{"WITHDRAW", "CARD"}));
		click("Continue");
		waitFor("the card withdrawal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The card withdrawal is expected to cost 6,000 chips.
				return a.chip == 1000000 - 6000;
			}
		});
		click("My card");
		Harness.waitForText("Metfone");
		Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// BACK closes the card list, then the test waits for Metfone to be gone before
				// going on.
				return Harness.stage().keyDown(Keys.BACK);
			}
		});
		waitFor("the card list to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Harness.find("Metfone").isEmpty();
			}
		});
		click("WALLET");
		Harness.type("Account", "778899");
		Harness.type("Username", "me");
		Harness.type("Phone", "85512345678");
		Harness.type("Amount", "10");
		click("Continue");
		waitFor("the wallet withdrawal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// $10 costs 120,000 chips on top of the earlier 6,000, i.e. 12,000 chips per
				// dollar.
				return a.chip == 1000000 - 6000 - 120000;
			}
		});
		click("HISTORY");
		// The history lists the card withdrawal first and the wallet one under its own tab.
		Harness.waitForText("1 x Metfone 5,000");
		click("Wallet");
		Harness.waitForText("WING 778899 (me, 85512345678): $10");
	}

	@Test
	public void withdrawingMoreThanTheBalanceIsRefused() throws Exception {
		// 1,000 chips is less than the 6,000 the card costs, so the request is refused and the
		// balance stays at 1,000.
		Account a = login(1000);
		run(new ShowMarketCallback(new String[]{"WITHDRAW", "CARD"}));
		click("Continue");
		// the out-of-money alert offers the recharge
		alert("Not enough chips: it costs 6,000", "Recharge");
		Harness.waitForText("SCRATCH_CARD");
		assertEquals(1000, a.chip);
	}
}
