/*
 * Holds a timed promotion and moves its server start time onto the local clock by subtracting the
 * local/server offset. computeState then classifies a local instant as upcoming, active or
 * expired.
 */
package com.tellelor.game.core.slot;

import java.util.Date;

public class Promotion {
	public static int STATE_COMMING = 0, STATE_ACTIVE = 1, STATE_EXPIRED = 2;
	public final Date startTime;
	public final String title;
	public final long duration, localStartTime, localEndTime;
	public int lastState;
	
	/**
	 * Expired wins at the boundary: when nowLocal equals localEndTime the state is expired, and
	 * when it equals localStartTime it is active.
	 */
	public int computeState(long nowLocal) {
		return localEndTime <= nowLocal ? STATE_EXPIRED : (localStartTime <= nowLocal ? STATE_ACTIVE : STATE_COMMING);
	}
	
	public Promotion(Date startTime, long localServerTimeDiff, long duration, String title) {
		this.startTime = startTime;
		this.duration = duration;
		this.title = title;
		localStartTime = this.startTime.getTime() - localServerTimeDiff;
		localEndTime = localStartTime + this.duration;
	}
}
