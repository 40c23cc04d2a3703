package com.tellelor.game.core;

/**
 * A command a state offers as a button. role picks the button style; a command with boardState
 * carries the board (the raised cards) after its code.
 */
public class StateCommand
{
	public String code;
	public byte role;
	public boolean boardState;
}
