/*
 * Checks SlotMachine layout and spinning. A subclass records the spinning flag and each completed
 * reel into events, runUntilStopped advances the machine frame by frame, and visible finds the
 * image whose centre lies on a given row. A final test counts symbols per reel in a Payout.
 */
package com.tellelor.game.core.slot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class SlotMachineTest {
	/**
	 * The width and height of one symbol cell; the reel positions and the row centres are derived
	 * from them.
	 */
	private static final float H_SPACE = 120, V_SPACE = 100;
	/**
	 * The expected order of notifications: spinning starts, reels 0 to 4 complete in order, and
	 * spinning stops only after the last reel.
	 */
	private static final String EVENTS = "[spinning=true, reel0, reel1, reel2, reel3, reel4, spinning=false]";

	private final List<String> events = new ArrayList<>();

	@BeforeClass
	public static void files() {
		// Table's cell defaults need Gdx.files.
		Gdx.files = new Lwjgl3Files();
	}

	private SlotMachine createMachine(Drawable[] symbols, int reelCount, int lineCount) {
		SlotMachine machine = new SlotMachine(symbols, reelCount, 1f, lineCount, H_SPACE, V_SPACE) {
			@Override
			protected void spinningChanged() {
				super.spinningChanged();
				// Added after super, so the logged value is the spinning flag after the change.
				events.add("spinning=" + isSpinning());
			}

			@Override
			protected void reelCompleted(int reelIndex) {
				// Added before super, so each reel is logged before the machine reacts to its
				// completion, and in particular before spinning=false.
				events.add("reel" + reelIndex);
				super.reelCompleted(reelIndex);
			}
		};
		machine.pack();
		return machine;
	}

	private static Drawable[] symbols(int count) {
		Drawable[] symbols = new Drawable[count];
		for (int i = 0; i < count; i++) {
			symbols[i] = new BaseDrawable();
			symbols[i].setMinWidth(80 + i);
			symbols[i].setMinHeight(60 + 2 * i);
		}
		return symbols;
	}

	/** Symbol shown on the given row (0 = top) of a reel, or null when no image sits there. */
	private static Drawable visible(Reel reel, int row, int lineCount) {
		// Row centres are measured from the reel's middle: with 3 lines, row 0 is at +100, row 1
		// at 0 and row 2 at -100.
		float y = (lineCount - 1) / 2f * V_SPACE - row * V_SPACE;
		for (Actor actor : reel.getChildren()) {
			if (Math.abs(actor.getY() + actor.getHeight() / 2 - y) < 0.01f) {
				return ((Image) actor).getDrawable();
			}
		}
		return null;
	}

	private void runUntilStopped(SlotMachine machine) {
		// At most 600 frames of 1/60 s, which is 10 s of simulated time; if the machine is still
		// spinning after that, the assertion fails.
		for (int frame = 0; frame < 600 && machine.isSpinning(); frame++) {
			machine.act(1 / 60f);
		}
		assertFalse(machine.isSpinning());
	}

	@Test
	public void spinStopsEveryReelOnTheServerStopsBottomFirst() {
		Drawable[] symbols = symbols(7);
		SlotMachine machine = createMachine(symbols, 5, 3);
		// 5 reels of 120 give a width of 600, and 3 lines of 100 give a height of 300.
		assertEquals(600, machine.getWidth(), 0);
		assertEquals(300, machine.getHeight(), 0);
		// Reel i stands at the centre of column i, on the machine's middle line.
		for (int i = 0; i < 5; i++) {
			// Reel i is centred in its column, at 60 + 120 * i: 60, 180, 300, 420, 540.
			assertEquals(60 + i * H_SPACE, machine.getReels()[i].getX(), 0.01f);
			assertEquals(150, machine.getReels()[i].getY(), 0.01f);
		}
		byte[][] stops = new byte[5][];
		for (int i = 0; i < 5; i++) {
			// As SlotPanel passes them: bottom row, middle row, top row.
			stops[i] = new byte[] { (byte) (i % 7), (byte) ((i + 2) % 7), (byte) ((i + 5) % 7) };
		}
		machine.spin(12, 40, 0.2f, stops);
		assertTrue(machine.isSpinning());
		runUntilStopped(machine);
		for (int i = 0; i < 5; i++) {
			Reel reel = machine.getReels()[i];
			// The stops run from bottom to top, so the top row (row 0) shows the last stop and the
			// bottom row shows the first.
			assertEquals(symbols[stops[i][2]], visible(reel, 0, 3));
			assertEquals(symbols[stops[i][1]], visible(reel, 1, 3));
			assertEquals(symbols[stops[i][0]], visible(reel, 2, 3));
		}
		assertEquals(EVENTS, events.toString());
	}

	@Test
	public void quickSpinOfOneLineReelsStaysSpinningUntilTheLastReel() {
		Drawable[] symbols = symbols(52);
		SlotMachine machine = createMachine(symbols, 5, 1);
		byte[][] stops = { { 3 }, { 17 }, { 51 }, { 0 }, { 29 } };
		// Quick spin: the first reels stop before the last one starts.
		machine.spin(4, 40, 0.1f, stops);
		runUntilStopped(machine);
		for (int i = 0; i < 5; i++) {
			assertEquals(symbols[stops[i][0]], visible(machine.getReels()[i], 0, 1));
		}
		assertEquals(EVENTS, events.toString());
	}

	@Test
	public void payoutCountsHowManyReelsShowEachSymbol() {
		Map<Byte, Byte> symbolByReel = new TreeMap<>();
		symbolByReel.put((byte) 0, (byte) 3);
		symbolByReel.put((byte) 1, (byte) 0);
		symbolByReel.put((byte) 2, (byte) 3);
		Payout payout = new Payout(symbolByReel, (byte) 11, 2.5f);
		// Symbol 3 appears on reels 0 and 2 and symbol 0 on reel 1, giving the counts {0=1, 3=2}.
		assertEquals("{0=1, 3=2}", payout.countByType.toString());
		assertEquals(11, payout.prizeType);
		// A null map gives an empty count and no exception.
		assertTrue(new Payout(null, (byte) 0, 5f).countByType.isEmpty());
		// A symbol that appears on no reel has no entry; it is not counted as 0.
		assertNull(payout.countByType.get((byte) 1));
	}
}
