/*
 * Wall-clock countdown actor that ignores touches and keeps a start and an end time in
 * milliseconds. pause() freezes elapsed time. resume() either keeps the original start or shifts
 * both bounds by the paused interval.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class AbstractCountdown extends Group
{
	protected long duration; // in milliseconds
	protected long start; // in milliseconds
	protected long end; // in milliseconds
	protected long pauseTime; // in milliseconds
	
	public AbstractCountdown(long duration)
	{
		setTouchable(Touchable.disabled);
		
		this.duration = duration;
		this.start = System.currentTimeMillis();
		this.end = start + duration;
	}
	
	public void pause()
	{
		pauseTime = System.currentTimeMillis();
	}
	
	public void resume(boolean shiftEndTime)
	{
		// Shifting moves start and end forward by the pause length, so the pause does not count as
		// elapsed time. Without shifting, the paused interval counts as elapsed once the countdown
		// resumes.
		if (shiftEndTime)
		{
			long pausePeriod = System.currentTimeMillis() - pauseTime;
			start += pausePeriod;
			end += pausePeriod;
		}
		pauseTime = 0;
	}
	
	public void restart(long duration)
	{
		this.duration = duration;
		this.start = System.currentTimeMillis();
		this.end = start + duration;
		this.pauseTime = 0;
	}
	
	public long getDuration()
	{
		return duration;
	}
	
	public long getPassed()
	{
		// A nonzero pauseTime marks the paused state, so elapsed time stops at the pause instant.
		// For example, with start 1000 and a pause at 4000, this reports 3000 until resume.
		long passTime = pauseTime > 0 ? pauseTime : System.currentTimeMillis();
		return passTime - start;
	}
}
