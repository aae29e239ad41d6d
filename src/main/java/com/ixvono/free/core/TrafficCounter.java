/*
 * Base type for the traffic counters that TrafficMessageHandler drives. The handler polls
 * readTraffic and uses the type field to choose which counter gets reset and event messages.
 * Subclasses implement every hook.
 */
package com.ixvono.free.core;

import android.content.Context;

public abstract class TrafficCounter {

	protected Context context;
	
	protected boolean dataChanged;
	
	/**
	 * Routing key the handler matches on. It is 0 unless a subclass changes it, and
	 * TrafficRecorder sets it to 2.
	 */
	protected int type = 0;
	
	protected long gprsReceivedBase = 0;
	
	protected long gprsSentBase = 0;
	
	protected long monthReceivedBase = 0;
	
	protected long monthSentBase = 0;
	
	public TrafficCounter(Context ctx) {
		this.context = ctx;
	}
	
	public abstract long readTraffic();
	
	public abstract void handleEvent(int event);
	
	public abstract void onCheckpoint(long ms);
	
	public abstract void onStart();
	
	public abstract void onDayReset(long ms);
	
	public abstract void onMonthReset(long ms);
}
