package com.tellelor.game.core;

import java.util.LinkedList;
import java.util.List;

/**
 * A table state sent by the server: its code ("bet", "turn", "viewTable"...), a mode read by the
 * game (1 = a card command sends one card), the status line and the commands it offers.
 */
public class State
{
	public String code;
	public byte mode;
	public String message;
	public List<StateCommand> commands = new LinkedList<StateCommand>();
}
