/*
 * Checks CaroBoard layout on a 20 by 6 grid sized 756 by 216, where each cell is 37.8 by 36 and
 * pieces, even stacked, centre in their cell.
 */
package com.tellelor.game.callback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class CaroBoardTest {

	@Test
	public void centresPiecesInTheirCellsFromTheTopLeft() {
		CaroBoard board = new CaroBoard(20, 6);
		Actor first = new Actor(), stacked = new Actor(), last = new Actor();
		first.setSize(34, 34);
		stacked.setSize(20, 10);
		last.setSize(34, 34);
		board.addPiece(0, 0, first);
		board.addPiece(0, 0, stacked);
		board.addPiece(19, 5, last);
		board.setSize(756, 216);
		board.validate();
		// Column 0 centres at 37.8 / 2 = 18.9 and row 0, at the top, at 216 - 18 = 198; cell (19,
		// 5) gives 737.1 and 18.
		assertEquals(18.9f, first.getX(Align.center), 0.001f);
		assertEquals(198, first.getY(Align.center), 0.001f);
		assertEquals(18.9f, stacked.getX(Align.center), 0.001f);
		assertEquals(198, stacked.getY(Align.center), 0.001f);
		assertEquals(737.1f, last.getX(Align.center), 0.001f);
		assertEquals(18, last.getY(Align.center), 0.001f);
	}
}
