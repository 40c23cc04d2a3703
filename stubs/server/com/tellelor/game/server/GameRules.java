// Game-server stand-in: the hooks through which one game's rules run a Table (how a game plugs in: see Tables).
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

/**
 * One instance per table, made by Tables for the table's zone; {@link #table} is set before any hook runs. Every
 * hook runs synchronized on the server. A refused command throws Handler.Refusal (the client's handleStateError
 * shows its text).
 */
public abstract class GameRules {
	public Table table;

	/** Seats at the table; the table's attributes are set already (e.g. maxNumberOfSlot). */
	public abstract byte seats();

	/** How many seats bots may take beside the players. */
	public int bots() {
		return seats() - 1;
	}

	/** Players (bots included) a match needs. */
	public int minPlayers() {
		return 2;
	}

	/** Milliseconds of the match-start countdown. */
	public long startDelay() {
		return 5000;
	}

	/** A match begins (playing is already true): deal, reset the round. TABLE.START and TABLE.STATE follow. */
	public abstract void start() throws Exception;

	/** Right after the start pushes: give the first turn (Table.turn) or start the round's timers (Table.later). */
	public abstract void play() throws Exception;

	/** TABLE.COMMAND from a seated player (the board state, if the command carries it, follows the code). */
	public abstract void command(Table.Seat seat, String code, InboundMessage in) throws Exception;

	/** The seat's turn, given to a bot: take the plainest legal action. */
	public abstract void botMove(Table.Seat seat) throws Exception;

	/** The turn's time ran out (seat null: the table's own turn). */
	public abstract void timeout(Table.Seat seat) throws Exception;

	/** The state a viewer sees while a match is on (viewer null: a watcher). */
	public abstract Table.State state(Table.Seat viewer);

	/** The board in the game's loadBoardData layout as the viewer sees it (viewer null: a watcher). */
	public abstract void writeBoard(Table.Seat viewer, OutboundMessage m) throws Exception;

	/** A game command other than TABLE.COMMAND (listed in Tables.GAME_COMMANDS) from a player at the table. */
	public OutboundMessage request(Session s, Table.Seat seat, InboundMessage in) throws Exception {
		throw new Handler.Refusal(1, in.getCommandCode() + " is not played at this table");
	}

	/** Whether a finished match settles side bets between neighbouring seats (SIDE_BET.RESULT). */
	public boolean sideBets() {
		return seats() <= 4;
	}
}
