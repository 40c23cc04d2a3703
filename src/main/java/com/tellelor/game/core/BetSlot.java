/*
 * Group that shows a pile of chip actors and an amount label for one bet. setBetAmount compares
 * the new amount with betAmount. It either fires extra chips from a centre point into the pile or
 * collects chips from the pile back to that centre. Each chip's start is staggered by inc, and the
 * total delay is returned. Each chip's animation updates the label with a running total, so the
 * label counts up or down as chips move. betChips tracks the chips in the pile, newest last.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.Map;

public class BetSlot extends Group
{
	public static int labelW = 144;
	public static int labelH = 28;
	
	public VisLabel chipLabel;
	public int chipAlign = Align.left;
	/**
	 * betAmount updates at once, while the label lags behind the chip animations.
	 */
	public long betAmount = 0; // actual bet amount
	
	public final LinkedList<Chip> betChips = new LinkedList<Chip>();
	/**
	 * When randomization is zero, the translations offset each chip by its index in the pile.
	 */
	public int chipTX = 0; // x-translation
	public int chipTY = 1; // y-translation
	// randomized translation
	public int chipRW = 0; // x-randomization
	public int chipRH = 0; // y-randomization
	
	public void setBetAmountWithDelay(final long amount, final Vector2 centerPosition, final float animDuration, float delay, final float inc)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				setBetAmount(amount, centerPosition, animDuration, inc);
			}
		};
		// A positive delay defers the change through GU.schedule; otherwise it is applied
		// immediately.
		if (delay > 0)
			GU.schedule(runnable, delay);
		else
			runnable.run();
	}
	
	public float setBetAmount(long amount, Vector2 centerPosition, float animDuration, float inc)
	{
		// Negative amounts are clamped to 0. An unchanged amount returns 0 with no sound or
		// animation.
		if (amount < 0)
			amount = 0;
		if (betAmount == amount)
			return 0;
		
		float totalDelay = 0;
		
		// center (foci) position, in stage coordinates
		boolean useTableCenter;
		// Without a given centre, the parent's centre (or this group's, when unparented) is
		// converted to stage coordinates. Chips are then scaled up at that centre.
		if (centerPosition == null)
		{
			Group table = getParent();
			if (table == null)
				table = this;
			Vector2 tableCenter = new Vector2(table.getWidth() / 2f, table.getHeight() / 2f); // get table center position
			centerPosition = table.localToStageCoordinates(tableCenter);
			useTableCenter = true;
		}
		else
			useTableCenter = false;
		
		long oldAmount = betAmount;
		long diff = amount - oldAmount;
		betAmount = amount;
		// The pile list is locked while chips are added and removed.
		synchronized (betChips)
		{
			if (diff > 0)
			{
				GU.playSound("chip_take");
				
				totalDelay += animateBetAmountIncreased(oldAmount, diff, useTableCenter, centerPosition, animDuration, 0, inc);
			}
			else if (diff < 0)
			{
				totalDelay += animateBetAmountDecreased(oldAmount, -diff, useTableCenter, centerPosition, animDuration, 0, inc);
			}
		}
		return totalDelay;
	}
	
	protected void animateBetChipFired(final long magnitude, final int value, final boolean hadCenter, Vector2 center, final float animDuration, float animDelay)
	{
		final Chip chip = new Chip(value);
		betChips.add(chip);
		
		float cx, cy;
		// With randomization, the offset is uniform within plus or minus half the range. Otherwise
		// it stacks by index: with chipTY 1, the fourth chip gets cy 3, and a nonzero chipTX
		// shifts later chips leftward.
		if (chipRW != 0)
			cx = Math.round((Math.random() * chipRW) - (chipRW / 2f));
		else
			cx = chipTX != 0 ? Math.round(-(betChips.size() - 1) * chipTX) : 0;
		if (chipRH != 0)
			cy = Math.round((Math.random() * chipRH) - (chipRH / 2f));
		else
			cy = chipTY != 0 ? Math.round((betChips.size() - 1) * chipTY) : 0;
		// Left alignment moves the target left by 74 minus half the chip width; right alignment
		// moves it right by the same amount.
		if (chipAlign == Align.left)
		{
			float xOffset = 74f - chip.getWidth() / 2f;
			cx -= xOffset;
		}
		else if (chipAlign == Align.right)
		{
			float xOffset = 74f - chip.getWidth() / 2f;
			cx += xOffset;
		}
		// moveTo positions the chip's corner, so subtracting half its size centres the chip on the
		// computed point.
		cx -= chip.getWidth() / 2f; // minus half the chip's width
		cy -= chip.getHeight() / 2f; // minus half the chip's height
		Vector2 localCenter = this.stageToLocalCoordinates(new Vector2(center));
		
		chip.setPosition(localCenter.x, localCenter.y, Align.center);
		chip.setRotation((float)(Math.random() * 180.0));
		this.addActor(chip);
		
		SequenceAction seqAction = new SequenceAction();
		// The chip stays invisible during its delay, so it does not sit at the centre before its
		// turn.
		if (animDelay > 0)
		{
			seqAction.addAction(Actions.alpha(0));
			seqAction.addAction(Actions.delay(animDelay));
			seqAction.addAction(Actions.alpha(1));
		}
		if (hadCenter)
		{
			// The chip jumps to double size at the centre and then shrinks back during its move.
			seqAction.addAction(Actions.scaleTo(2, 2));
			Runnable scaleRunnable = new Runnable()
			{
				public void run()
				{
					chip.addAction(Actions.scaleTo(1, 1, animDuration));
				}
			};
			seqAction.addAction(Actions.run(scaleRunnable));
		}
		seqAction.addAction(Actions.moveTo(cx, cy, animDuration));
		Runnable postRunnable = new Runnable()
		{
			public void run()
			{
				GU.playSound("chip_throw");
				// The label shows this chip's running total once the chip lands.
				updateBetChipLabel(magnitude);
			}
		};
		seqAction.addAction(Actions.run(postRunnable));
		if (hadCenter)
		{
			seqAction.addAction(Actions.scaleTo(1.25f, 1.25f, animDuration / 4f));
			seqAction.addAction(Actions.scaleTo(1, 1, animDuration, Interpolation.bounceOut));
		}
		chip.addAction(seqAction);
	}
	
	private void animateBetChipCollected(final long magnitude, final Chip chip, final boolean hadCenter, Vector2 center, final float animDuration, float animDelay)
	{
		Stage stage = this.getStage();
		// The chip is moved to the stage at the same stage position. This lets it fly to the
		// stage-space centre independently of this group.
		Vector2 v = new Vector2(chip.getX(), chip.getY());
		v = this.localToStageCoordinates(v);
		chip.setPosition(v.x, v.y);
		if (stage != null)
			stage.addActor(chip);
		SequenceAction seqAction = new SequenceAction();
		if (animDelay > 0)
		{
			seqAction.addAction(Actions.delay(animDelay));
		}
		Runnable preRunnable = new Runnable()
		{
			public void run()
			{
				// The label drops to the running total as soon as this chip starts leaving.
				updateBetChipLabel(magnitude);
			}
		};
		seqAction.addAction(Actions.run(preRunnable));
		if (hadCenter)
		{
			Runnable scaleRunnable = new Runnable()
			{
				public void run()
				{
					chip.addAction(Actions.scaleTo(2, 2, animDuration));
				}
			};
			seqAction.addAction(Actions.run(scaleRunnable));
		}
		seqAction.addAction(Actions.moveTo(center.x - chip.getWidth() / 2f, center.y - chip.getHeight() / 2f, animDuration));
		seqAction.addAction(Actions.removeActor());
		chip.addAction(seqAction);
	}
	
	private float animateBetAmountIncreased(long oldAmount, final long amount, boolean hadCenter, Vector2 center, final float animDuration, float animDelay, float inc)
	{
		final int maxChipDenom = getMaxChipDenomination();
		
		// Counts per denomination come from Chip.divide, and chips fire in Chip.chipValues order.
		// Each chip carries the running total, so with old 100 and chips 50 and 50, the labels
		// read 150 then 200.
		final Map<Integer, Integer> chips = Chip.divide(amount, maxChipDenom);
	    long currVal = oldAmount;
	    for (int value : Chip.chipValues)
	    {
	    	Integer cnt = chips.get(value);
	    	if (cnt == null || cnt.intValue() <= 0)
	    		continue;
	    	for (int i = 0; i < cnt; i++)
	    	{
	    		currVal += value;
	    		animateBetChipFired(currVal, value, hadCenter, center, animDuration, animDelay);
	    		animDelay += inc;
	    	}
	    }
	    return animDelay;
	}
	
	private float animateBetAmountDecreased(long oldAmount, long amount, boolean hadCenter, Vector2 center, final float animDuration, float animDelay, float inc)
	{
		long remaining = 0;
		long currVal = oldAmount;
		// The newest chips are collected until their values cover the decrease, and any overshoot
		// is fired back as new chips. For example, with a pile of 100 then 500 and a decrease of
		// 300, the 500 is collected. The 200 excess is refired starting one inc later.
		while (remaining < amount && !betChips.isEmpty())
		{
			Chip chip = betChips.pollLast();
			if (chip == null)
				break;
			remaining += chip.denomination;
			currVal -= chip.denomination;
			animateBetChipCollected(currVal, chip, hadCenter, center, animDuration, animDelay);
			animDelay += inc;
		}
		long diff = remaining - amount;
		if (diff > 0)
			animDelay = animateBetAmountIncreased(currVal, diff, hadCenter, center, animDuration, animDelay + inc, inc);
		return animDelay;
	}
	
	protected Label.LabelStyle getLabelStyle()
	{
		Label.LabelStyle labelStyle = new Label.LabelStyle(VisUI.getSkin().get("bet_slot", Label.LabelStyle.class));
		Drawable d = UI.tint(labelStyle.background, Color.WHITE);
		// Extra padding on the aligned side leaves room beside the text.
		if (chipAlign == Align.left)
			d.setLeftWidth(22);
		else if (chipAlign == Align.right)
			d.setRightWidth(22);
		d.setBottomHeight(2);
		d.setTopHeight(1);
		labelStyle.background = d;
		return labelStyle;
	}
	
	protected void updateBetChipLabel(long amount)
	{
		// The label is created on the first positive amount and re-added at index 0, behind the
		// chips. It is brought to the front when a randomized pile could hide it. Zero or less
		// removes it.
		if (amount > 0)
		{
			String cap = StringUtil.formatMoney(amount);
			if (chipLabel == null)
			{
				Label.LabelStyle labelStyle = getLabelStyle();
				chipLabel = new VisLabel(cap, labelStyle);
				chipLabel.setSize(getLabelWidth(), getLabelHeight());
				chipLabel.setAlignment(Align.center);
				chipLabel.setOrigin(Align.center);
				chipLabel.setPosition(0, 0, Align.center);
			}
			else
				chipLabel.setText(cap);
			addActorAt(0, chipLabel);
			if (chipRW != 0 || chipRH != 0)
				chipLabel.toFront();
		}
		else if (chipLabel != null)
		{
			chipLabel.remove();
			chipLabel = null;
		}
	}
	
	protected float getLabelWidth()
	{
		return BetSlot.labelW;
	}
	
	protected float getLabelHeight()
	{
		return BetSlot.labelH;
	}
	
	public int getMaxChipDenomination()
	{
		// Overrides supply the denomination cap passed to Chip.divide; the base returns -1.
		return -1;
		
	}
}
