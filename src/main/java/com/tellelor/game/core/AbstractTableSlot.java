/*
 * Seat on a game table that holds an optional player actor, a point label, status and client-mode
 * images, an attribute container and two countdowns. setPlayer swaps the seated player; vacating
 * the seat removes the per-player widgets and stops the countdowns. Subclasses create the widgets,
 * animations and layout. pointLabel and matchCountdown are not assigned in this class, so
 * subclasses must set them before setPlayer, setMatchDuration or stopCountdown runs.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.tellelor.game.ui.Player;
import com.kotcrab.vis.ui.widget.VisLabel;

public abstract class AbstractTableSlot extends Group
{
	protected byte id;
	protected Player player;
	protected String status;
	protected Byte clientMode;
	protected boolean inviteMode;
	protected Group attrContainer;
	protected VisLabel pointLabel;
	protected Image statusImage;
	protected Image clientModeImage;
	protected AbstractCountdown turnCountdown;
	protected AbstractCountdown matchCountdown;
	
	public AbstractTableSlot(byte id)
	{
		super();
		this.id = id;
		this.player = null;
	}
	
	public void setMatchDuration(long duration)
	{
		// A negative duration only hides the match countdown. Zero or more shows it and restarts
		// it from now.
		if (duration < 0)
			matchCountdown.setVisible(false);
		else
		{
			matchCountdown.setVisible(true);
			matchCountdown.restart(duration);
		}
	}
	
	public void setTurnDuration(long duration)
	{
		// The old turn countdown is detached first, so only one is ever a child of this slot.
		if (turnCountdown != null)
			turnCountdown.remove();
		turnCountdown = createTurnCountdown(duration);
		this.addActor(turnCountdown);
	}
	
	public abstract AbstractCountdown createTurnCountdown(long duration);
	
	public void stopCountdown()
	{
		if (turnCountdown != null)
		{
			turnCountdown.remove();
			turnCountdown = null;
		}
		// The match countdown is only paused, not removed, so it can be resumed or restarted
		// later.
		matchCountdown.pause();
	}
	
	public abstract void displayCallOut(String text);
	
	public abstract void displayEmoticon(String emoticonID);
	
	public abstract void throwItem(final AbstractTableSlot to, final byte itemId);
	
	public Player getPlayer()
	{
		return player;
	}
	
	public abstract void animateEarned(final long earned);
	
	public Player setPlayer(Player player) throws Exception
	{
		// The label's visibility follows the argument even when the same player is passed again.
		pointLabel.setVisible(player != null);
		// Re-assigning the current player returns early and keeps its status and client mode. A
		// different player first clears both and detaches the old actor.
		if ((this.player != null) && (player == this.player))
			return this.player;
		else if (this.player != null)
		{
			status = null;
			clientMode = null;
			this.player.remove();
		}
		this.player = player;
		if (this.player != null)
		{
			// Index 0 draws the player behind the slot's other children.
			addActorAt(0, this.player);
			updatePlayerPosition();
		}
		else
		{
			// When the seat empties, every per-player widget is detached and nulled so the next
			// player starts fresh.
			if (statusImage != null)
			{
				statusImage.remove();
				statusImage = null;
			}
			if (clientModeImage != null)
			{
				clientModeImage.remove();
				clientModeImage = null;
			}
			if (attrContainer != null)
			{
				attrContainer.remove();
				attrContainer = null;
			}
			stopCountdown();
		}
		return this.player;
	}
	
	public void setPoint(int point)
	{
		pointLabel.setText(String.valueOf(point));
	}
	
	public abstract void setStatus(String statusField, float statusTime);
	
	public abstract Player updatePlayer(long playerId, String fullName, boolean male, String avatar, short avatarId, long score, byte level, long chipBalance, long starBalance, boolean owner) throws Exception;
	
	public abstract void setClientMode(Byte clientMode);
	
	public abstract void setAttr(String name, String amountStr, String beforeAmountStr, String afterAmountStr);
	
	public abstract void updatePlayerPosition();
	
	public byte getId()
	{
		return id;
	}
	
	public VisLabel getPointLabel()
	{
		return pointLabel;
	}
	
	public AbstractCountdown getMatchCountdown()
	{
		return matchCountdown;
	}
}
