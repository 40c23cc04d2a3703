/*
 * Drives the running client through zone chat, table chat, the top-player lists, the daily gift,
 * the game guide and mail, checking both what the screen shows and the server's own records in
 * Harness.server. Server records are read or seeded inside synchronized blocks on Harness.server.
 * Client widgets are changed inside Harness.on and polled through Harness.waitFor, and the helpers
 * at the bottom (say, lines, bubble, y, guide) package those two patterns. Each test starts from
 * the lobby through home() and ends with StartJobTest's cleanup, which leaves the client logged in
 * anonymously. Waits of 250 ms between sends keep the client from dropping a repeated command.
 */
package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShowDailyGiftCallback;
import com.tellelor.game.callback.ShowGuideCallback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableSlot;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.server.Account;
import com.tellelor.game.server.ChatHandlers;
import com.tellelor.game.server.SocialHandlers;
import com.tellelor.game.server.TopPlayerHandlers;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.util.StringUtil;

/** L4-L9: chat in a zone, table chat, top players, the daily gift, the game guide, private messages. */
public class SocialJobTest {
	/**
	 * Key of the chat channel the first test fills through ChatHandlers and later removes from
	 * chat.lines; the zone-1 chat box the client opens reads that same channel.
	 */
	static final String ROOM = "0@1";

	@BeforeClass
	public static void start() throws Exception {
		// Starts the shared client and server once for the class; the other job tests call the
		// same start.
		Harness.start();
	}

	@Before
	public void lobby() throws Exception {
		Harness.home();
	}

	@After
	public void anonymous() throws Exception {
		// Borrows StartJobTest's cleanup, so a test that ends on the Gate or under a password
		// login still leaves the anonymous lobby behind.
		new StartJobTest().anonymous();
	}

	@Test
	public void zoneChatLoadsTheNewestLinesPagesOlderOnesAndMasksWords() throws Exception {
		// The handler registered for CHAT.LOAD is the ChatHandlers object whose say and lines the
		// test then uses directly, bypassing the network.
		final ChatHandlers chat = (ChatHandlers) Harness.server.handlers.get("CHAT.LOAD");
		Account other = Harness.server.findAccount("test");
		// Twenty lines are seeded from another account before the client enters the zone, so the
		// first load sees all of them.
		synchronized (Harness.server) {
			for (int i = 1; i <= 20; i++)
				chat.say(other, ROOM, "line " + i, false);
		}
		try {
			Harness.click(GU.getString("ZONENAME.1").toUpperCase());
			lines(15, "line 6", "line 20");
			// the client drops a repeat of the last command within 200 ms of sending it
			Thread.sleep(250);
			// With the cap at 18, the next page of older lines overflows it: 15 shown plus 5 older
			// makes 20, and two must go.
			ChatBox.MAX_LINE_COUNT = 18;
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					assertTrue(GU.currentPlace instanceof ZoneImpl);
					final ChatBox box = (ChatBox) GU.currentPlace.chatBox;
					// what dragging the history to its top asks for; the drag goes on in the frame after the
					// reply is read and before its lines are shown
					box.loadMoreMessage((byte) 15);
					// The pause is longer than the 200 ms repeat window, so the second page
					// request is not dropped as a repeat of the first.
					Thread.sleep(500);
					// Posting the second request makes it run on a later frame, which matches the
					// timing of a real drag.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								box.loadMoreMessage((byte) 15);
							} catch (Exception e) {
								throw new RuntimeException(e);
							}
						}
					});
					return null;
				}
			});
			// at the cap the older lines go in at the top and the newest leave at the bottom
			lines(18, "line 1", "line 18");
			// The cap goes back to 128 before more lines arrive, so each new line is appended with
			// nothing evicted: 18 shown plus this one gives 19.
			ChatBox.MAX_LINE_COUNT = 128;
			say("you Idiot");
			lines(19, "line 1", "you *****");
			synchronized (Harness.server) {
				List<Object[]> said = chat.lines.get(ROOM);
				// Element 2 of the newest stored row still holds the text as typed, so the masking
				// seen in the box is not applied to the server's history.
				assertEquals("you Idiot", said.get(said.size() - 1)[2]);
				// The test expects "idiotic" to reach the box unmasked, so only the standalone
				// word is replaced.
				chat.say(other, ROOM, "hi all, idiotic day", false);
			}
			lines(20, "line 1", "hi all, idiotic day");
		} finally {
			// MAX_LINE_COUNT is static and the channel's lines live on the shared server, so both
			// are reset even when an assertion fails.
			ChatBox.MAX_LINE_COUNT = 128;
			synchronized (Harness.server) {
				chat.lines.remove(ROOM);
			}
		}
	}

	@Test
	public void tableChatSendsQuickMessagesAndEmoticons() throws Exception {
		// Entering the klaklouk zone seats the player at a table, which the wait below checks by
		// the player's own id.
		Harness.click(GU.getString("ZONENAME.klaklouk").toUpperCase());
		final long me = StartJobTest.playerId();
		// the chat button once no progress blocker (of the table's or the zone's loads) covers it
		Harness.waitFor("a seat at the table", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).getTablePlayers().containsKey(me)
						&& Harness.uncovered(GU.currentPlace.chatButton);
			}
		});
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				Harness.tap(GU.currentPlace.chatButton);
				return null;
			}
		});
		// The box counts as in place once its x equals the client width minus its own width, that
		// is, flush with the right edge. For example, with a width of 1280 and a box 400 wide, the
		// box must sit at x = 880.
		final Callable<Boolean> boxInPlace = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Actor box = (Actor) GU.currentPlace.chatBox;
				return box.getX() == GU.clientWidth() - box.getWidth();
			}
		};
		Harness.waitFor("the chat box in place", 5, boxInPlace);
		Harness.click(GU.getString("CHAT.QUOTE"));
		// Index 1 picks the second quote; the expected chat line ends with ": " and the quote, so
		// the quote is the whole message.
		Harness.click(App.quotes.get(1));
		lines(1, ": " + App.quotes.get(1), ": " + App.quotes.get(1));
		bubble(me, App.quotes.get(1));
		// a second CHAT.SEND within 200 ms of the first is dropped
		Thread.sleep(250);
		say("nice hand you idiot");
		lines(2, ": " + App.quotes.get(1), ": nice hand you *****");
		bubble(me, "nice hand you *****");
		// the same emoticon again once the first has gone (after 5 s) shows again
		for (final boolean again : new boolean[]{false, true}) {
			if (again) {
				Harness.waitFor("the emoticon gone", 10, new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						return statusImage(me).getStage() == null;
					}
				});
				Harness.on(new Callable<Void>() {
					@Override
					public Void call() {
						Harness.tap(GU.currentPlace.chatButton);
						return null;
					}
				});
				Harness.waitFor("the chat box in place", 5, boxInPlace);
			}
			Thread.sleep(250);
			Harness.click(GU.getString("CHAT.EMOTICON"));
			Harness.on(new Callable<Void>() {
				@Override
				public Void call() {
					ChatBox box = (ChatBox) GU.currentPlace.chatBox;
					// The emoticon picker is the box's ScrollPane other than its history
					// scrollPane; tapping child 3 of its content picks the fourth emoticon, which
					// the wait below expects as "emoticon003".
					for (Actor a : box.getChildren())
						if (a instanceof ScrollPane && a != box.scrollPane)
							Harness.tap(((Group) ((ScrollPane) a).getActor()).getChildren().get(3));
					return null;
				}
			});
			Harness.waitFor("the emoticon at the seat and the box closed", 10, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// status is a private field of AbstractTableSlot, so it is read by reflection.
					Field status = AbstractTableSlot.class.getDeclaredField("status");
					status.setAccessible(true);
					Object slot = ((AbstractGameTable<?>) GU.currentPlace).getTablePlayers().get(me);
					// Done only when the seat's status names the emoticon, its image is on the
					// stage, and the chat box has left the stage after the pick.
					return "emoticon003".equals(status.get(slot)) && statusImage(me).getStage() != null && ((Actor) GU.currentPlace.chatBox).getStage() == null;
				}
			});
		}
	}

	/**
	 * Reads the private statusImage of the player's seat; a null stage on the result means the
	 * image is not shown.
	 */
	static Actor statusImage(long player) throws Exception {
		Field image = AbstractTableSlot.class.getDeclaredField("statusImage");
		image.setAccessible(true);
		return (Actor) image.get(((AbstractGameTable<?>) GU.currentPlace).getTablePlayers().get(player));
	}

	@Test
	public void topPlayersRankTheRichestAndTheVipPointsOfAPeriod() throws Exception {
		// The nanoTime suffix gives the new account a nick unlikely to clash with others made on
		// the same server, and the large chip count puts it at the top of the rich list.
		Account rich = Harness.server.newAccount("rich" + System.nanoTime() % 100000, null, "Very Rich");
		rich.chip = 987654321;
		try {
			LobbyJobTest.route("vh://showTopPlayer");
			Harness.click(GU.getString("TOP_PLAYER.TOP_RICH").toUpperCase());
			Harness.waitForText(StringUtil.formatMoney(987654321));
			Harness.waitForText("Very Rich");
			assertTrue(Harness.on(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Stage y grows upward, so a larger y for "Very Rich" means it is listed above
					// "Demo Player".
					return y("Very Rich") > y("Demo Player");
				}
			}));
			// each list loaded before the next is asked for, as a request is dropped while one of its kind is unanswered
			// and within 200 ms of the last one sent
			Harness.click(GU.getString("TOP_PLAYER.TOP_VIP").toUpperCase());
			Harness.waitForText("VIP points");
			Thread.sleep(250);
			Harness.click(GU.getString("TOP_PLAYER.TOP_VIP.3").toUpperCase());
			Harness.waitForText("VIP points");
			Thread.sleep(250);
			Harness.click(GU.getString("TOP_PLAYER.TOP_VIP.3.1"));
			// the first of the previous month's ranking, summed from the stand-in's VIP points
			Calendar c = Calendar.getInstance();
			// end is midnight on the first of the current month, and c is then moved back one
			// month. The range is therefore the whole previous month: from its first day up to,
			// but not including, the first of this month.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			long end = c.getTimeInMillis();
			c.add(Calendar.MONTH, -1);
			Map<Long, Long> points = new HashMap<Long, Long>();
			long best = 0;
			synchronized (Harness.server) {
				// Each vipPoints row is summed into points under its account id (p[0]) when its
				// time (p[1]) falls inside the range, adding p[2].
				for (long[] p : ((TopPlayerHandlers) Harness.server.handlers.get("TOP_VIP_PLAYER")).vipPoints)
					if (p[1] >= c.getTimeInMillis() && p[1] < end)
						points.put(p[0], (points.containsKey(p[0]) ? points.get(p[0]) : 0) + p[2]);
			}
			// Keeps the id with the largest sum; on a tie the entry met first in map order stays.
			for (Map.Entry<Long, Long> e : points.entrySet())
				if (best == 0 || e.getValue() > points.get(best))
					best = e.getKey();
			Harness.waitForText(Harness.server.accounts.get(best).fullName);
			Harness.waitForText(String.valueOf(points.get(best)));
			// The chosen period is kept as a client preference, and the test expects "1" after
			// picking the previous month.
			assertEquals("1", App.getPref("TOP_VIP_PLAYER", "period"));
		} finally {
			// Resets the chips so the account does not top the rich list in later tests.
			rich.chip = 0;
		}
	}

	@Test
	public void theFirstLoginOfADayShowsTheDailyGiftAndItPaysOnce() throws Exception {
		final Account a = Harness.server.newAccount("gift" + System.nanoTime() % 100000, "secret1", "Gift Taker");
		SocialHandlers social = (SocialHandlers) Harness.server.handlers.get("CLAIM_DAILY_GIFT");
		synchronized (Harness.server) {
			// played yesterday, the third day of a run
			social.gifts.put(a.id, new long[]{System.currentTimeMillis() / 86400000L - 1, 2, 0});
		}
		AccountJobTest.login(a);
		Harness.waitForText(GU.getString("DAILY_GIFT"));
		Harness.click("Day 4");
		Harness.waitFor("the day's gift paid", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions must hold: the client's balance shows the gift, and the gift
				// dialog has closed.
				return GU.getCPlayer().getChipBalance() == 105000 && Harness.find(GU.getString("DAILY_GIFT")).isEmpty();
			}
		});
		assertEquals(105000, a.chip);
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Reopens the gift dialog on the client alone, with day index 3 and seven amounts,
				// so that a second claim goes to the server. The server refuses it and the chips
				// stay at 105000.
				new ShowDailyGiftCallback((byte) 3, new long[]{1000, 2000, 3000, 5000, 8000, 12000, 20000}).call();
				return null;
			}
		});
		Harness.click("Day 4");
		Harness.waitForText("Today's gift is already claimed; come back tomorrow.");
		assertEquals(105000, a.chip);
	}

	@Test
	public void theGameGuideShowsTheGamesTextOrTheRefusal() throws Exception {
		guide("MiniPoker");
		Harness.waitForText(GU.getString("SHOW_GAME_GUIDE"));
		Harness.waitFor("the guide's text", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Harness.find("Mini poker: pick a bet and spin five cards. Pairs and better pay by the hand's rank; a royal flush wins the pot.").isEmpty();
			}
		});
		Harness.home();
		guide("NoSuchGame");
		Harness.waitForText("There is no guide for NoSuchGame");
		// The refusal shows only its message; no guide dialog with the SHOW_GAME_GUIDE title
		// opens.
		assertTrue(Harness.find(GU.getString("SHOW_GAME_GUIDE")).isEmpty());
	}

	@Test
	public void mailCountsUnreadOnTheBadgeAndTheListShowsNewestFirst() throws Exception {
		final SocialHandlers social = (SocialHandlers) Harness.server.handlers.get("PM.LIST");
		final Account me = Harness.server.accounts.get(StartJobTest.playerId());
		Harness.click(GU.getString("ZONENAME.1").toUpperCase());
		Harness.waitFor("the zone's chat box", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof ZoneImpl && GU.currentPlace.chatBox instanceof ChatBox;
			}
		});
		// the chat's cheat channel delivers mail from the named account; a name no account has delivers nothing
		for (String order : new String[]{"nobody Lost letter", "demo Hi there", "test Want to play poker?"}) {
			say("cheat#PM.CREATE " + order);
			// the client drops a repeat of the last command within 200 ms of sending it
			Thread.sleep(250);
		}
		Harness.home();
		Harness.waitFor("the unread badge", 10, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The badge is found by its actor name and must be the only such actor.
				List<Actor> badge = Harness.find("cplayerMailUnreadCount");
				return badge.size() == 1 && ((Label) badge.get(0)).getText().toString().equals("2");
			}
		});
		Harness.click(GU.getString("NOTIFICATION"));
		Harness.waitForText("Hi there");
		assertTrue(Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "Want to play poker?" was sent after "Hi there", so its larger y confirms newest
				// first. The badge also disappears once the list is open.
				return y("Want to play poker?") > y("Hi there") && Harness.find("Lost letter").isEmpty()
						&& !Harness.find("Test Player").isEmpty() && !Harness.find("Demo Player").isEmpty()
						&& Harness.find("cplayerMailUnreadCount").isEmpty();
			}
		}));
		synchronized (Harness.server) {
			assertEquals(2, social.mail.get(me.id).size());
			// Opening the list changes the server's stored rows as well: field 4 of each of the
			// two mails is expected to be 1.
			for (Object[] m : social.mail.get(me.id))
				assertEquals(1, m[4]);
		}
	}

	/** Types the line in the place's chat box and leaves the field, which sends it. */
	static void say(final String text) throws Exception {
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() {
				ChatBox box = (ChatBox) GU.currentPlace.chatBox;
				// Setting the text alone sends nothing; focusing the field first and then clearing
				// the focus is what sends the line.
				GU.getStage().setKeyboardFocus(box.textField);
				box.textField.setText(text);
				GU.getStage().setKeyboardFocus(null);
				return null;
			}
		});
	}

	/** Waits until the player's seat shows a call-out with the text. */
	static void bubble(final long player, final String text) throws Exception {
		Harness.waitFor("the call-out " + text, 10, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// callOutContainer is private to TableSlotBase; the bubble's child 1 is the label
				// holding its text.
				Field callOut = TableSlotBase.class.getDeclaredField("callOutContainer");
				callOut.setAccessible(true);
				Group bubble = (Group) callOut.get(((AbstractGameTable<?>) GU.currentPlace).getTablePlayers().get(player));
				return bubble != null && ((Label) bubble.getChildren().get(1)).getText().toString().equals(text);
			}
		});
	}

	/**
	 * Returns the stage-space y of the first actor that Harness.find matches for the text; larger
	 * values are higher on screen.
	 */
	static float y(String text) {
		Actor a = Harness.find(text).get(0);
		return a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2()).y;
	}

	static void guide(final String code) throws Exception {
		// The callback runs on the client's thread through Harness.on, as a guide request from the
		// game itself would.
		Harness.on(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				new ShowGuideCallback(code).call();
				return null;
			}
		});
	}

	/** Waits until the place's chat box holds the count of lines, the first and last ending with the texts given. */
	static void lines(final int count, final String first, final String last) throws Exception {
		Harness.waitFor(count + " chat lines", 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (!(GU.currentPlace.chatBox instanceof ChatBox))
					return false;
				// Each child of contentTable is one chat Label, so the count, the first line and
				// the last line are read from it.
				List<Actor> shown = java.util.Arrays.asList(((ChatBox) GU.currentPlace.chatBox).contentTable.getChildren().toArray());
				return shown.size() == count && ((Label) shown.get(0)).getText().toString().endsWith(first)
						&& ((Label) shown.get(count - 1)).getText().toString().endsWith(last);
			}
		});
	}
}
