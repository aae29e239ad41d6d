/*
 * Runs a self-rescheduling poll message (54873) over a shared list of TrafficCounter objects and
 * routes control messages to counters by their type field. Each poll adds up the counters'
 * readTraffic results. When the total stays zero long enough at the fast interval, the handler
 * stops rescheduling itself and restarts through message 54872 with a longer first delay. Most
 * control messages first cancel the pending poll, call the first matching counter, then send 54870
 * to start polling again at once. TrafficRecorder is read only on some polls, gated by idleCount.
 */
package com.ixvono.free.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;

class TrafficMessageHandler extends Handler {

	private ArrayList<TrafficCounter> counters;

	/**
	 * Milliseconds of consecutive zero-traffic polls at the 2500 ms interval. Any poll with
	 * nonzero traffic sets it back to 0.
	 */
	private int elapsed;

	/**
	 * 一次检测与下一次检测的间隔
	 */
	private int interval = 2500;

	/**
	 * 检测到流量3次后，TrafficRecorder才读取一次
	 */
	private int idleCount = 3;

	/**
	 * Static, so it is shared by every instance. It is the idle time before fast polling backs
	 * off: 4500 ms from 08:00 to 22:59 and 2500 ms otherwise, recomputed at each back-off.
	 */
	public static int NORMAL_INTERVAL = 4500;

	public TrafficMessageHandler(Callback callback,
			ArrayList<TrafficCounter> counters) {
		super(callback);
		this.counters = counters;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (54873 == msg.what) {
			long gprs = 0;
			long wifi = 0;
			long total = 0;
			long delta = 0;
			// A result of -1 is left out of the total. The recorder is read only when idleCount
			// has reached 3, and idleCount then restarts at 0; it rises by one on each poll with a
			// nonzero total.
			for (TrafficCounter counter : counters) {
				if (counter instanceof TrafficRecorder) {
					if (idleCount >= 3) {
						idleCount = 0;
						counter.readTraffic();
					}
				} else {
					delta = counter.readTraffic();
				}
				if (counter instanceof TrafficMonitor) {
					gprs = delta;
				} else if (counter instanceof NetworkMonitor) {
					wifi = delta;
				}
				if (delta != -1) {
					total += delta;
				}
			}
			// 流量到零了
			if (total == 0) {
				// Example: with NORMAL_INTERVAL at 4500, the first empty 2500 ms poll gives
				// elapsed 2500 and the second gives 5000. Polling is then restarted through 54872
				// with arg1 55681, which waits 4500 ms, and the method returns before the normal
				// reschedule. At the 300000 ms interval this bookkeeping is skipped.
				if (interval == 2500) {
					elapsed += 2500;
					if (elapsed >= NORMAL_INTERVAL) {
						int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
						if (hour < 23 && hour > 7) {
							NORMAL_INTERVAL = 4500;
						} else {
							NORMAL_INTERVAL = 2500;
						}
						elapsed = 0;
						sendMessage(obtainMessage(54872, 55681, 0));
						return;
					}
				}
			} else {
				idleCount++;
				elapsed = 0;
			}
			sendEmptyMessageDelayed(54873, interval);
		} else if (54870 == msg.what) {
			removeMessages(54873);
			sendEmptyMessage(54873);
		} else if (54871 == msg.what) {
			removeMessages(54873);
		} else if (54872 == msg.what) {
			removeMessages(54873);
			// Any other arg1 value leaves polling stopped.
			if (msg.arg1 == 55680) {
				interval = 2500;
				sendEmptyMessageDelayed(54873, 2500L);
			} else if (msg.arg1 == 55681) {
				interval = 2500;
				sendEmptyMessageDelayed(54873, 4500L);
			} else if (msg.arg1 == 55682) {
				interval = 300000;
				sendEmptyMessageDelayed(54873, 300000L);
			}
		} else if (54874 == msg.what) {
			for (TrafficCounter counter : counters) {
				counter.onStart();
			}
		} else if (54875 == msg.what) {
			Bundle bd = msg.getData();
			long ckp = 0;
			if (bd != null) {
				ckp = bd.getLong("custom1", 0);
			}
			// A negative custom1 value drops the message. Only the first type-0 counter is called:
			// a month flag of 1 selects onCheckpoint, otherwise a day flag of 1 selects
			// onDayReset.
			if (ckp >= 0) {
				removeMessages(54873);
				for (TrafficCounter counter : counters) {
					if (counter.type != 0)
						continue;
					if (bd.getLong("month", 0) == 1) {
						counter.onCheckpoint(ckp);
					} else if (bd.getLong("day", 0) == 1) {
						counter.onDayReset(ckp);
					}
					break;
				}
				sendEmptyMessage(54870);
			}
		} else if (54876 == msg.what) {
			removeMessages(54873);
			Bundle bd = msg.getData();
			for (TrafficCounter counter : counters) {
				if (counter.type == 0) {
					counter.onDayReset(bd.getLong("bday", 1));
					break;
				}
			}
			sendEmptyMessage(54870);
		} else if (54877 == msg.what) {
			removeMessages(54873);
			// Goes to the first counter whose type is 0 or 2, so the order of the list decides
			// which one.
			for (TrafficCounter counter : counters) {
				if (counter.type == 0 || counter.type == 2) {
					counter.onMonthReset(0);
					break;
				}
			}
			sendEmptyMessage(54870);
		} else {
			if (54878 == msg.what) {
				removeMessages(54873);
				for (TrafficCounter counter : counters) {
					if (counter.type == 0) {
						counter.handleEvent(1);
						break;
					}
				}
				sendEmptyMessage(54870);
			} else {
				if (54879 == msg.what) {
					removeMessages(54873);
					Bundle bd = msg.getData();
					// For TrafficRecorder, a value of 2 clears the mobile totals and 3 clears the
					// Wi-Fi totals; other values are ignored.
					int target = bd.getInt("package_state");
					for (TrafficCounter counter : counters) {
						if (counter.type == 2) {
							counter.handleEvent(target);
							break;
						}
					}
					sendEmptyMessage(54870);
				} else if (54880 == msg.what) {
				} else if (54881 == msg.what) {
				} else if (54882 == msg.what) {
				}
			}
		}
	}
}
