/*
 * Checks how a Place builds its dotted path, finds its zone and lobby, and opens the places along
 * a navigation path. P stands in for real screens: opening it appends its path to the opened list
 * and makes it the current place. GU.currentPlace is static, so tearDown clears it after each
 * test.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.RoomImpl;
import com.tellelor.game.core.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PlaceTest {
	private final List<String> opened = new ArrayList<String>();

	/** A place that opens without a window or server: it records its path and becomes current. */
	class P extends Place {
		P(String id, Place parent) {
			super(id, parent);
		}

		@Override
		public Place createChildPlace(String id) {
			return new P(id, this);
		}

		@Override
		protected void doOpen(String transition, Callback callback, boolean async) throws Exception {
			// Level 1 drops the lobby, so entries read like "poker.2".
			opened.add(getPathAsString(1));
			GU.currentPlace = this;
			if (callback != null) callback.call();
		}
	}

	@After
	public void tearDown() {
		GU.currentPlace = null;
	}

	@Test
	public void pathRunsFromTheGivenLevelAndFindsItsZoneAndLobby() {
		Lobby lobby = new Lobby(null) {
		};
		Zone zone = new Zone("poker", lobby) {
			@Override
			public void showTableDialog(String roomId, short tableId, boolean locked, String tablePassword, String title) {
			}
		};
		Place table = new P("15", new RoomImpl("2", zone));

		// Level 0 starts at the lobby, and each higher level drops one more leading id; the lobby
		// alone at level 1 gives "".
		assertEquals("Lobby.poker.2.15", table.getPathAsString(0));
		assertEquals("poker.2.15", table.getPathAsString(1));
		assertEquals("2.15", table.getPathAsString(2));
		assertEquals("Lobby", lobby.getPathAsString(0));
		assertEquals("", lobby.getPathAsString(1));
		assertSame(zone, table.findZone());
		assertSame(lobby, table.findLobby());
		assertNull(lobby.findZone());
	}

	@Test
	public void navigateStopsAtTheLevelAndKeepsThePlacesOpenOnThePath() throws Exception {
		// The lobby builds P children, so every place opened under it is recorded.
		Lobby lobby = new Lobby(null) {
			@Override
			public Place createChildPlace(String id) {
				return new P(id, this);
			}
		};
		GU.currentPlace = lobby;

		// Navigating to the room level opens the zone and the room but stops before table "15".
		lobby.navigate("room", "poker.2.15", "", (byte) 1);
		assertEquals(Arrays.asList("poker", "poker.2"), opened);

		opened.clear();
		// Zone and room are already open on this path, so only the table is opened.
		lobby.navigate("table", "poker.2.15", "", (byte) 1);
		assertEquals(Arrays.asList("poker.2.15"), opened);

		opened.clear();
		lobby.navigate("zone", "sesku", "", (byte) 1);
		lobby.navigate("zone", "sesku", "", (byte) 1);
		// The second call to the already current zone opens nothing new.
		assertEquals(Arrays.asList("sesku"), opened);
		assertEquals("Lobby.sesku", GU.currentPlace.getPathAsString(0));
	}
}
