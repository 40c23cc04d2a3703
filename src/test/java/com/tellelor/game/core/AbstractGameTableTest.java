/*
 * Drives AbstractGameTable's replay stepping over three moves; the subclass logs each move shown
 * or taken back, so the test checks which steps ran and that turn ends at -1.
 */
package com.tellelor.game.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.tellelor.game.network.InboundMessage;

public class AbstractGameTableTest {
	/** Records each move shown (+) or taken back (-). */
	private static class Table extends AbstractGameTable<TableSlotBase> {
		List<String> steps = new ArrayList<String>();

		Table(final int moves) {
			super("1", false, null);
			replayData = new ReplayMatchData() {
				@Override
				public int getNumberOfMove() {
					return moves;
				}
			};
		}

		@Override
		protected void replayDoForward(boolean jump) {
			steps.add("+" + replayData.turn);
		}

		@Override
		protected void replayDoBackward(boolean jump) {
			steps.add("-" + (replayData.turn + 1));
		}

		@Override
		public byte getNumberOfSlot() {
			return 0;
		}

		@Override
		public TableSlotBase createTableSlot(byte slotId) {
			return null;
		}

		@Override
		public void updateSlotPosition() {
		}

		@Override
		public void loadBoardData(InboundMessage msg, boolean animate) {
		}
	}

	@Test
	public void replaySteps() throws Exception {
		Table table = new Table(3);
		// Before any move, a backward step records nothing.
		table.replayBackward(false);
		// The three forward calls, one with jump set, show moves 0, 1 and 2 in order.
		table.replayForward(false);
		table.replayForward(true);
		table.replayForward(false);
		// Backward undoes the move after the new turn: from turn 2 it takes back moves 2, 1, 0.
		table.replayBackward(false);
		table.replayBackward(true);
		assertEquals(Arrays.asList("+0", "+1", "+2", "-2", "-1", "-0"), table.steps);
		// With every move taken back, turn sits one below the first move's index 0.
		assertEquals(-1, table.replayData.turn);
	}
}
