/*
 * Counts mobile-data bytes, keeps day, billing-cycle and running-total rows in content-provider
 * tables, and drives usage reminders, an ongoing notification and a floating speed window from
 * them. readTraffic is the main entry: under a lock it reads the interface counters, subtracts the
 * snapshot stored in the nic_rx/nic_tx preferences, and adds the delta to the inherited day
 * (gprs*) and month (month*) bases and to currentRecord and currentTotal. It then handles day and
 * cycle changes and calls sendAlerts. checkMonthRollover builds currentRecord and currentBalance
 * on the first read, and again after onDayReset has cleared them. sendAlerts reads usage back
 * through DataUsageUtils and posts one-shot reminders, each gated by a preference flag that the
 * cycle-reset code re-arms. onCheckpoint, onStart, onDayReset and onMonthReset share the same lock
 * as readTraffic.
 */
package com.ixvono.free.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import cn.com.evteria.zft.ZftPluginCallBack;
import cn.com.evteria.zft.plugin;

import com.ixvono.free.Main;
import com.ixvono.free.R;
import com.ixvono.free.ZftApplication;
import com.ixvono.free.core.provider.TrafficProvider;
import com.ixvono.free.views.FloatWindow;
import com.wali.NetworkAssistant.core.InterfaceTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.DataUsageUtils;
import unnamed.NetworkController;
import unnamed.UiConstants;

/**
 * Relies on TrafficCounter for context, type, dataChanged and the four byte bases
 * gprsReceivedBase, gprsSentBase, monthReceivedBase and monthSentBase, which every method here
 * reads and rewrites.
 */
public class TrafficMonitor extends TrafficCounter {
	/**
	 * Default shared preferences; besides user settings they hold the interface counter snapshot
	 * nic_rx/nic_tx, the current balance id and the one-shot reminder flags.
	 */
	private SharedPreferences prefs;
	/**
	 * Today's daily row. It is null until checkMonthRollover runs and again after onDayReset;
	 * while it is null, readTraffic returns -1.
	 */
	private TrafficRecord currentRecord;
	/**
	 * Billing-cycle row whose balance_id matches traffic_month_balance_id; on a day change
	 * readTraffic folds the finished day record into it.
	 */
	private BalanceRecord currentBalance;
	/**
	 * Row in the TOTAL table; clearTotal deletes the table and nulls this field, and readTraffic
	 * recreates it on its next pass.
	 */
	private TotalTraffic currentTotal;
	/**
	 * Zero-length array used only as the monitor for the synchronized blocks.
	 */
	private byte[] lock;
	/**
	 * One entry per weekday, reloaded from preferential_week_1 to preferential_week_7 each time a
	 * nonzero delta is added.
	 */
	private boolean[] preferentialWeekFlags;
	/**
	 * Set when readTraffic starts a new cycle so the isBalanceDate trigger does not fire again;
	 * nothing in this class sets it back to false.
	 */
	private boolean monthResetPending;
	/**
	 * -1 marks a reset since the last read; onCheckpoint, onDayReset and onMonthReset set it back
	 * to -1.
	 */
	private int updateCounter;
	/**
	 * True while the last sendAlerts call saw a delta over 12 bytes, so that one more switch
	 * broadcast goes out when traffic stops.
	 */
	private boolean reportingActive;
	/**
	 * Lets the idle branch of updateFloatWindow write the zero label once after a period of
	 * traffic.
	 */
	private boolean floatWindowActive;
	/**
	 * Time in milliseconds of the last float-window rate. It starts at 0, so the first rate is
	 * spread over the time since the epoch and comes out near zero.
	 */
	private long lastFloatUpdateTime;
	/**
	 * Time in milliseconds of the last notification rate; it starts at 0 in the same way as
	 * lastFloatUpdateTime.
	 */
	private long lastNotifyUpdateTime;
	private FloatWindow floatWindow;
	/**
	 * Local copy of is_correction_start, read on each readTraffic pass.
	 */
	private boolean pendingCorrection;
	/**
	 * Registered with the plugin singleton when readTraffic has to initialise it before starting a
	 * sync.
	 */
	ZftPluginCallBack callBack;
	/**
	 * Sets up the lock and the -1 counter state, and takes the shared float window; no rows are
	 * read until readTraffic runs.
	 */
	public TrafficMonitor(Context context) {
		super(context);
		lock = new byte[0];
		updateCounter = -1;
		floatWindowActive = false;
		callBack = new SyncCallback(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		type = 0;
		preferentialWeekFlags = new boolean[7];
		floatWindow = FloatWindow.getInstance();
	}

	/**
	 * Sums received plus sent over the daily rows of the current month from day dateRange[0]
	 * inclusive to day dateRange[1] exclusive, comparing the dates as strings. For example, {3,
	 * 10} selects "yyyy-MM-03" up to but not including "yyyy-MM-10", so days 3 to 9. It returns 0
	 * when no row matches and -1 on an exception.
	 */
	private long sumTraffic(int[] dateRange) {
		long sum = 0L;
		// The range holds days of this month; the daily rows are dated yyyy-MM-dd.
		String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
		// The padding keeps the string order the same as the day order; without it "yyyy-MM-3"
		// would sort after "yyyy-MM-10".
		String startDate = month + (dateRange[0] < 10 ? "0" : "") + dateRange[0];
		String endDate = month + (dateRange[1] < 10 ? "0" : "") + dateRange[1];

		Cursor cursor = context.getContentResolver().query(TrafficProvider.DAILY_URI,
				null, "date>=? and date<?", new String[] { startDate, endDate },
				null);

		try {
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					sum += cursor.getLong(cursor.getColumnIndex("received"));
					sum += cursor.getLong(cursor.getColumnIndex("sent"));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// sendAlerts shows a -1 result as "0K".
			return -1L;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sum;
	}

	/**
	 * currentNetSpeed is the byte delta from readTraffic and progress_ is the cycle usage in
	 * percent, not clamped. If is_float_window_switch is off, the window is removed. If
	 * float_window_switch is 0, the window is removed while on mobile, and off mobile it is
	 * removed only when float_wifi_switch is off. Otherwise a delta over 12 bytes shows the speed;
	 * an idle pass removes the window in hide mode, or writes a zero label once after activity.
	 */
	private void updateFloatWindow(long currentNetSpeed, float progress_) {
		if (!prefs.getBoolean("is_float_window_switch", true)) {
			this.floatWindow.removeView();
		} else {
			int floatWindowGprsOn = this.prefs.getInt("float_window_switch", -1);
			if ((floatWindowGprsOn == 0) && !DataUsageUtils.isMobileNetworkConnected(this.context)) {
				if (!this.prefs.getBoolean("float_wifi_switch", true))
					this.floatWindow.removeView();
			} else if ((floatWindowGprsOn == 0)
					&& (DataUsageUtils.isMobileNetworkConnected(this.context)))
				this.floatWindow.removeView();
			else if (currentNetSpeed > 12L) {

				long nowTime = System.currentTimeMillis();
				this.floatWindowActive = true;
				if (this.floatWindowActive) {
					// bytes per second since the last float window update
					float netSpeed = currentNetSpeed * (1000.0F / (nowTime - this.lastFloatUpdateTime));
					// In hide mode a rate under 1024 B/s shows "0.00 KB/s". Otherwise a rate under
					// 1 MiB/s is shown in KB/s and anything higher in MB/s, with two decimals in
					// both cases. For example, 2560 gives "2.50 KB/s" and 3145728 gives "3.00
					// MB/s".
					String speedUnit_ = (int) netSpeed < 1024
							&& this.prefs.getBoolean("float_hide_switch",
									false) ? "0.00 KB/s"
									: netSpeed < 1048576.0F ? netSpeed / 1024.0D < 10.0D ? String
											.format("%.2f", new Object[] { Double
													.valueOf(netSpeed / 1024.0D) })
													+ " KB/s"
													: String.format("%.2f", new Object[] { Double
															.valueOf(netSpeed / 1024.0D) })
															+ " KB/s"
															: netSpeed / 1048576.0D < 10.0D ? String
																	.format(
																			"%.2f",

																			new Object[] { Double
																					.valueOf(netSpeed / 1048576.0D) })
																					+ " MB/s"
																					: String
																					.format(
																							"%.2f",

																							new Object[] { Double
																									.valueOf(netSpeed / 1048576.0D) })
																									+ " MB/s";
																									// A slow rate in hide mode updates only the label,
																									// without adding or refreshing the window.
																									if ((int) netSpeed < 1024
																											&& this.prefs
																											.getBoolean(
																													"float_hide_switch",
																													false)) {
																										this.lastFloatUpdateTime = nowTime;
																										this.floatWindow
																										.getNetProgress()
																										.setLabel(
																												speedUnit_);
																									} else {
																										// The window is added, given the progress and label,
																										// and then refreshed, in that order; the timestamp
																										// is then moved so the next rate is measured from
																										// here.
																										this.floatWindow
																										.addView(
																												this.prefs,
																												this.context);
																										this.floatWindow
																										.setNetProgress(
																												progress_,
																												speedUnit_);
																										this.floatWindow
																										.refresh(this.prefs);
																										this.lastFloatUpdateTime = nowTime;
																									}
				}
			} else if (this.prefs.getBoolean("float_hide_switch", false))
				this.floatWindow.removeView();
			else if (this.floatWindowActive) {
				// Runs once after activity, because the flag is cleared right after.
				this.floatWindow.getNetProgress().setLabel("0.00 KB/s");
				this.floatWindow.refresh(this.prefs);
				this.floatWindowActive = false;
			}
		}
	}

	/**
	 * Posts the ongoing usage notification only when the active network is mobile; on any other
	 * network, or with none, nothing is posted or removed. usedBytes is today's mobile traffic and
	 * remainBytes the remaining allowance, which sendAlerts has clamped to zero or more. The fixed
	 * id means each call replaces the previous notification.
	 */
	private void updateNotification(long currentNetSpeed, float progress_,
			long usedBytes, long remainBytes) {
		NetworkInfo netInfo = ((ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			RemoteViews rv;
			// The layout colour follows usage: up to 80 is normal, above 80 up to 100 is yellow,
			// above 100 is red. The zh layouts are used when getLanguage returns "zh" or "ZH".
			if (progress_ <= 80.0F) {
				if ((DataUsageUtils.getLanguage() != null)
						&& (("ZH".equals(DataUsageUtils.getLanguage())) || ("zh"
								.equals(DataUsageUtils.getLanguage()))))
					rv = new RemoteViews(this.context.getPackageName(),
							R.layout.notification_layout_zh);
				else
					rv = new RemoteViews(this.context.getPackageName(),
							R.layout.notification_layout);
			} else if ((progress_ > 80.0F) && (progress_ <= 100.0F)) {
				if ((DataUsageUtils.getLanguage() != null)
						&& (("ZH".equals(DataUsageUtils.getLanguage())) || ("zh"
								.equals(DataUsageUtils.getLanguage()))))
					rv = new RemoteViews(this.context.getPackageName(),
							R.layout.notification_layout_yellow_zh);
				else
					rv = new RemoteViews(this.context.getPackageName(),
							R.layout.notification_layout_yellow);
			} else if ((DataUsageUtils.getLanguage() != null)
					&& (("ZH".equals(DataUsageUtils.getLanguage())) || ("zh"
							.equals(DataUsageUtils.getLanguage()))))
				rv = new RemoteViews(this.context.getPackageName(), R.layout.notification_layout_red_zh);
			else {
				rv = new RemoteViews(this.context.getPackageName(),
						R.layout.notification_layout_red);
			}
			// The cast truncates the percentage, so 85.9 is set as 85; values over 100 are passed
			// through as they are.
			rv.setProgressBar(R.id.traffic_bar, 100, (int) progress_, false);

			// The icons are set for mobile on and Wi-Fi off, which matches the mobile-only check
			// above.
			rv.setImageViewResource(R.id.tv3_, R.drawable.notifi_gprs_on);
			rv.setImageViewResource(R.id.tv5, R.drawable.notifi_wifi_off);

			// The stored value is an index into UiConstants.COLORS and defaults to the first
			// entry.
			int n = this.prefs.getInt("notifi_text_color", 0);
			rv.setTextColor(R.id.tv4, UiConstants.COLORS[n]);
			rv.setTextColor(R.id.tv6, UiConstants.COLORS[n]);
			rv.setTextColor(R.id.tv1_, UiConstants.COLORS[n]);
			// A negative value is shown as 0.
			usedBytes = usedBytes <= 0L ? 0L : usedBytes;
			// Values over 1 MiB are shown in M, and anything else in K: 3670016 gives "3.50M",
			// while exactly 1048576 gives "1024.00K".
			String remainSpeedUnit = remainBytes > 1048576L ? String.format(
					"%.2f", new Object[] { Double.valueOf(remainBytes / 1048576.0D) })
					+ "M" : String
					.format("%.2f", new Object[] { Double.valueOf(remainBytes / 1024.0D) })
					+ "K";
					String usedSpeedUnit_ = usedBytes > 1048576L ? String.format(
							"%.2f", new Object[] { Double.valueOf(usedBytes / 1048576.0D) })
							+ "M" : String
							.format("%.2f", new Object[] { Double.valueOf(usedBytes / 1024.0D) })
							+ "K";
							rv.setTextViewText(
									R.id.traffic_text,
									this.context.getResources().getString(
											R.string.notification_text4)
											+ usedSpeedUnit_
											+ ","
											+ this.context.getResources().getString(
													R.string.notification_text3) + remainSpeedUnit);
							String netSpeedUnit = null;
							// The rate is recomputed, and lastNotifyUpdateTime advanced, only when
							// the delta is 10 bytes or more.
							if (currentNetSpeed >= 10L) {
								long nowTime = System.currentTimeMillis();
								// Same conversion as the float window; for example, 20480 bytes
								// over 1000 ms gives "20.00 KB/s".
								float netSpeed = currentNetSpeed * (1000.0F / (nowTime - this.lastNotifyUpdateTime));
								netSpeedUnit = netSpeed < 1048576.0F ? netSpeed / 1024.0D < 10.0D ? String
										.format("%.2f", new Object[] { Double.valueOf(netSpeed / 1024.0D) })
										+ " KB/s"
										: String.format("%.2f", new Object[] { Double.valueOf(netSpeed / 1024.0D) })
										+ " KB/s"
										: netSpeed / 1048576.0D < 10.0D ? String.format("%.2f", new Object[] { Double
												.valueOf(netSpeed / 1048576.0D) }) + " MB/s" : String.format("%.2f", new Object[] { Double
														.valueOf(netSpeed / 1048576.0D) })
														+ " MB/s";
														this.lastNotifyUpdateTime = nowTime;
							}
							// Deltas under 10 bytes show a fixed zero label and leave
							// lastNotifyUpdateTime where it was, so the next rate is measured over
							// the longer span.
							if (currentNetSpeed < 10L) {
								rv.setTextViewText(R.id.tv4, "0.00 KB/s");
							} else {
								rv.setTextViewText(R.id.tv4, netSpeedUnit);
							}

							Intent winMainIntent = new Intent();
							winMainIntent.putExtra("everydayday_times_open", true);
							winMainIntent.setClass(this.context, Main.class);
							// Intent.FLAG_ACTIVITY_NEW_TASK is required to
							// start an activity from a non-activity context.
							winMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// With PendingIntent.FLAG_UPDATE_CURRENT an existing
							// PendingIntent keeps its identity but takes the new extras.
							PendingIntent pendingIntent = PendingIntent.getActivity(
									this.context, 0, winMainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							// The same PendingIntent serves both the layout click and the
							// notification's contentIntent.
							rv.setOnClickPendingIntent(R.id.notifi,
									pendingIntent);
							NotificationManager manager = (NotificationManager)this.context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification notfication = null;
							// Picks the status icon in 10-point bands: 45 gives percent4, 100
							// gives percent9, 105 gives percent10, and anything over 110 gives
							// percent11.
							if (progress_ <= 10.0F)
								notfication = new Notification(R.drawable.notifi_icon_percent0, "",
										System.currentTimeMillis());
							else if ((progress_ > 10.0F) && (progress_ <= 20.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent1, "",
										System.currentTimeMillis());
							else if ((progress_ > 20.0F) && (progress_ <= 30.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent2, "",
										System.currentTimeMillis());
							else if ((progress_ > 30.0F) && (progress_ <= 40.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent3, "",
										System.currentTimeMillis());
							else if ((progress_ > 40.0F) && (progress_ <= 50.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent4, "",
										System.currentTimeMillis());
							else if ((progress_ > 50.0F) && (progress_ <= 60.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent5, "",
										System.currentTimeMillis());
							else if ((progress_ > 60.0F) && (progress_ <= 70.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent6, "",
										System.currentTimeMillis());
							else if ((progress_ > 70.0F) && (progress_ <= 80.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent7, "",
										System.currentTimeMillis());
							else if ((progress_ > 80.0F) && (progress_ <= 90.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent8, "",
										System.currentTimeMillis());
							else if ((progress_ > 90.0F) && (progress_ <= 100.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent9, "",
										System.currentTimeMillis());
							else if ((progress_ > 100.0F) && (progress_ <= 110.0F))
								notfication = new Notification(R.drawable.notifi_icon_percent10, "",
										System.currentTimeMillis());
							else if (progress_ > 110.0F) {
								notfication = new Notification(R.drawable.notifi_icon_percent11, "",
										System.currentTimeMillis());
							}
							notfication.contentView = rv;
							notfication.contentIntent = pendingIntent;

							// Notification.FLAG_ONGOING_EVENT keeps the
							// notification from being swiped away.
							notfication.flags |= Notification.FLAG_ONGOING_EVENT;
							// A fixed id makes each post replace the previous ongoing notification
							// instead of adding another.
							manager.notify(65465740, notfication);
		}
	}

	/**
	 * Below SDK 10 it calls enableData or disableData; from 10 on, the flag is passed straight to
	 * setMobileData. sendAlerts is the only caller here, and it passes false.
	 */
	private void updateTrafficMode(boolean isEnabled) {
		NetworkController nConrtroller = new NetworkController(this.context);
		if (DataUsageUtils.getSdkVersion() < 10) {
			if (isEnabled)
				nConrtroller.enableData();
			else
				nConrtroller.disableData();
		} else if (isEnabled)
			nConrtroller.setMobileData(this.context, isEnabled);
		else
			nConrtroller.setMobileData(this.context, isEnabled);
	}

	/**
	 * Builds currentRecord and currentBalance and sets the four bases, taking one of four paths. A
	 * cycle rollover starts a new day record and balance id and clears the totals. If today's row
	 * exists, it is reused and the month balance is loaded. If neither today's row nor a balance
	 * row exists, the rollover test is repeated, and otherwise a fresh record and balance are
	 * made. If only the balance exists, it is raised by the last daily row. Every path credits the
	 * counter delta against nic_rx/nic_tx and then stores nicStats.
	 */
	private void checkMonthRollover(long[] nicStats) {
		Date currentDate = new Date();
		int currentMonth = (currentDate.getMonth() + 1);
		int previousMonth = this.prefs.getInt("current_month_balance", 0);
		SharedPreferences.Editor editor = this.prefs.edit();
		long previousBytes = 0L;

		// A rollover happens when the stored month is two or more months back, or when it differs
		// and today's day of month has reached traffic_balance_day. For example, with stored 3, now
		// 4 and balance day 15, the rollover comes on or after the 15th. December to January is
		// one month, so it waits for the balance day too.
		if (((previousMonth != 0) && ((currentMonth - previousMonth + 12) % 12 >= 2))
				|| ((previousMonth != 0) && (previousMonth != currentMonth) && (currentDate
						.getDate() >= this.prefs.getInt("traffic_balance_day", 1)))) {
			// Re-arms the one-shot reminders in sendAlerts for the new cycle.
			editor.putBoolean("remind_notification_first", true);
			editor.putBoolean("remind_day_notification_first", true);
			editor.putBoolean("notifi_remind_onem", true);
			editor.putBoolean("notifi_remind_yellow", true);
			editor.putBoolean("notifi_remind_red", true);
			TrafficRecord newRecord = new TrafficRecord(context);
			long prevRx = prefs.getLong("nic_rx", -1L);
			long prevTx = prefs.getLong("nic_tx", -1L);
			// An unset snapshot reads as -1 each, summing to -2, so the delta step is skipped.
			previousBytes = prevRx + prevTx;
			// Counters that grew add their difference: a stored 1000/500 and a read of 1300/600
			// add 300 received and 100 sent. Lower counters, as after an interface restart, add
			// the raw readings, so 200/50 adds 200 and 50. Equal counters add nothing.
			if (previousBytes >= 0)
			{
				long currentBytes = nicStats[0] + nicStats[1];
				if (previousBytes < currentBytes) {
					gprsReceivedBase = newRecord.getReceived();
					gprsReceivedBase += nicStats[0] - prevRx;
					gprsSentBase = newRecord.getSent();
					gprsSentBase += nicStats[1] - prevTx;
					newRecord.setReceived(gprsReceivedBase);
					newRecord.setSent(gprsSentBase);
				} else if (previousBytes != currentBytes) {
					gprsReceivedBase = newRecord.getReceived();
					gprsReceivedBase += nicStats[0];
					gprsSentBase = newRecord.getSent();
					gprsSentBase += nicStats[1];
					newRecord.setReceived(gprsReceivedBase);
					newRecord.setSent(gprsSentBase);
				}
			}
			// The new cycle starts with empty month bases; only the day record carries the
			// credited delta.
			monthReceivedBase = 0;
			monthSentBase = 0;
			// Written again because the fields must match the bases even when neither delta branch
			// ran.
			newRecord.setReceived(gprsReceivedBase);
			newRecord.setSent(gprsSentBase);
			newRecord.setDate(new Date());
			newRecord.loadOrCreateId();
			currentRecord = newRecord;

			// Storing the readings makes readTraffic's delta for these same readings zero.
			editor.putLong("nic_rx", nicStats[0]);
			editor.putLong("nic_tx", nicStats[1]);
			// The id is incremented so that findMonthBalance, which selects by this id, sees only
			// the new cycle's rows.
			long balanceId = prefs.getLong("traffic_month_balance_id", 0L);
			balanceId += 1L;
			editor.putLong("traffic_month_balance_id", balanceId);
			// Records the month of this rollover; the rollover test compares against
			// current_month_balance the next time.
			editor.putBoolean("current_day_balance", false);
			editor.putInt("current_month_balance", currentMonth);

			// Committed before the balance row is inserted, so later reads of
			// traffic_month_balance_id return the new id.
			editor.commit();
			BalanceRecord monthBalance = new BalanceRecord(context);
			monthBalance.setDate(new Date());
			monthBalance.setReceivedBytes(monthReceivedBase);
			monthBalance.setSentBytes(monthSentBase);
			monthBalance.setBalanceId(balanceId);
			monthBalance.insertRecord(true);
			currentBalance = monthBalance;
			// clearTotal empties the TOTAL table; a zeroed total for the new cycle replaces it.
			clearTotal();
			this.currentTotal = new TotalTraffic(this.context);
			this.currentTotal.setDate(new Date());
			this.currentTotal.setAllNet(0);
			this.currentTotal.insert();
		} else {
			// No rollover: the path depends on whether today already has a daily row.
			TrafficRecord todayRecord = findTodayRecord();
			if (todayRecord != null) {
				TrafficRecord todayRecord1 = findTodayRecord();
				long prevRx = prefs.getLong("nic_rx", -1L);
				long prevTx = prefs.getLong("nic_tx", -1L);
				previousBytes = prevRx + prevTx;
				if (previousBytes >= 0)
				{
					long currentBytes = nicStats[0] + nicStats[1];
					if (previousBytes < currentBytes) {
						gprsReceivedBase = todayRecord1.getReceived();
						gprsReceivedBase += (nicStats[0] - prevRx);
						gprsSentBase = todayRecord1.getSent();
						gprsSentBase += (nicStats[1] - prevTx);
						todayRecord1.setReceived(gprsReceivedBase);
						todayRecord1.setSent(gprsSentBase);
					} else if (previousBytes != currentBytes) {
						gprsReceivedBase = todayRecord1.getReceived();
						gprsReceivedBase += nicStats[0];
						gprsSentBase = todayRecord1.getSent();
						gprsSentBase += nicStats[1];
						todayRecord1.setReceived(gprsReceivedBase);
						todayRecord1.setSent(gprsSentBase);
					}
				}
				todayRecord1.setDate(new Date());
				todayRecord1.addTraffic(false, 0L, 0L);
				this.currentRecord = todayRecord1;

				// Stored after the delta is credited, so the next readTraffic measures from these
				// readings.
				editor.putLong("nic_rx", nicStats[0]);
				editor.putLong("nic_tx", nicStats[1]);

				editor.commit();
				// If no row carries the current balance id, one with zero bytes is inserted under
				// that id.
				BalanceRecord monthBalance1 = findMonthBalance();
				if (monthBalance1 == null) {
					monthBalance1 = new BalanceRecord(this.context);
					monthBalance1.setReceivedBytes(0);
					monthBalance1.setSentBytes(0);
					monthBalance1.setDate(new Date());
					monthBalance1.setBalanceId(this.prefs.getLong(
							"traffic_month_balance_id", 0L));
					monthBalance1.insertRecord(false);
				}
				// The month bases continue from the sums of the stored balance rows.
				monthReceivedBase = monthBalance1.getReceivedBytes();
				monthSentBase = monthBalance1.getSentBytes();
				this.currentBalance = monthBalance1;
			} else {
				// No daily row for today; the path depends on whether the current cycle has a
				// balance row.
				BalanceRecord currentMonthBalance = findMonthBalance();
				if ((todayRecord == null) && (currentMonthBalance == null)) {
					// Repeats the rollover test above with the same inputs.
					if ((previousMonth != 0) && ((currentMonth - previousMonth + 12) % 12 >= 2) || ((previousMonth != 0)
							&& (previousMonth != currentMonth) && (currentDate
									.getDate() >= this.prefs.getInt(
											"traffic_balance_day", 1)))) {
						editor.putBoolean("remind_notification_first", true);
						editor.putBoolean("remind_day_notification_first", true);
						TrafficRecord todayRecord2 = new TrafficRecord(context);
						previousBytes = 0L;


						long prevRx = prefs.getLong("nic_rx", -1L);
						long prevTx = prefs.getLong("nic_tx", -1L);
						previousBytes = prevRx + prevTx;
						if (previousBytes >= 0)
						{
							long currentBytes = nicStats[0] + nicStats[1];
							if (previousBytes < currentBytes) {
								gprsReceivedBase = todayRecord2.getReceived();
								gprsReceivedBase += nicStats[0] - prevRx;
								gprsSentBase = todayRecord2.getSent();
								gprsSentBase += nicStats[1] - prevTx;
								todayRecord2.setReceived(gprsReceivedBase);
								todayRecord2.setSent(gprsSentBase);
							} else if (previousBytes != currentBytes) {
								gprsReceivedBase = todayRecord2.getReceived();
								gprsReceivedBase += nicStats[0];
								gprsSentBase = todayRecord2.getSent();
								gprsSentBase += nicStats[1];
								todayRecord2.setReceived(gprsReceivedBase);
								todayRecord2.setSent(gprsSentBase);
							}
						}
						monthReceivedBase = 0L;
						monthSentBase = 0L;

						todayRecord2.setReceived(gprsReceivedBase);
						todayRecord2.setSent(gprsSentBase);
						todayRecord2.setDate(new Date());
						todayRecord2.loadOrCreateId();
						this.currentRecord = todayRecord2;

						editor.putLong("nic_rx", nicStats[0]);
						editor.putLong("nic_tx", nicStats[1]);
						long balanceId = this.prefs.getLong(
								"traffic_month_balance_id", 0L);

						balanceId += 1L;
						editor.putLong("traffic_month_balance_id", balanceId);
						editor.putBoolean("current_day_balance", false);
						editor.putInt("current_month_balance", currentMonth);

						editor.commit();
						BalanceRecord monthBalance2 = new BalanceRecord(this.context);
						monthBalance2.setDate(new Date());
						monthBalance2.setReceivedBytes(monthReceivedBase);
						monthBalance2.setSentBytes(monthSentBase);
						monthBalance2.setBalanceId(balanceId);

						monthBalance2.insertRecord(true);
						this.currentBalance = monthBalance2;
					} else {
						// The readings are stored before they are read back, so previousBytes
						// equals the current sum, no delta branch runs, and the day starts from
						// zero bases.
						editor.putLong("nic_rx", nicStats[0]);
						editor.putLong("nic_tx", nicStats[1]);

						editor.commit();
						gprsReceivedBase = 0L;
						gprsSentBase = 0L;
						long prevRx = this.prefs.getLong("nic_rx", -1L);
						long prevTx = this.prefs.getLong("nic_tx", -1L);
						previousBytes = prevRx + prevTx;
						TrafficRecord todayRecord3 = new TrafficRecord(
								this.context);
						if (previousBytes >= 0)
						{
							long currentBytes = nicStats[0] + nicStats[1];
							if (previousBytes < currentBytes) {
								gprsReceivedBase = todayRecord3.getReceived();
								gprsReceivedBase += (nicStats[0] - prevRx);
								gprsSentBase = todayRecord3.getSent();
								gprsSentBase += (nicStats[1] - prevTx);
								todayRecord3.setReceived(gprsReceivedBase);
								todayRecord3.setSent(gprsSentBase);
							} else if (previousBytes != currentBytes) {
								gprsReceivedBase = todayRecord3.getReceived();
								gprsReceivedBase += nicStats[0];
								gprsSentBase = todayRecord3.getSent();
								gprsSentBase += nicStats[1];
								todayRecord3.setReceived(gprsReceivedBase);
								todayRecord3.setSent(gprsSentBase);
							}
						}
						monthReceivedBase = 0L;
						monthSentBase = 0L;

						todayRecord3.setDate(new Date());
						todayRecord3.loadOrCreateId();

						this.currentRecord = todayRecord3;
						BalanceRecord monthBalance3 = new BalanceRecord(
								this.context);
						monthBalance3.setDate(new Date());
						monthBalance3.setReceivedBytes(monthReceivedBase);
						monthBalance3.setSentBytes(monthSentBase);
						// Unlike a rollover, this reuses the current balance id without
						// incrementing it.
						monthBalance3.setBalanceId(this.prefs.getLong(
								"traffic_month_balance_id", 0L));

						monthBalance3.insertRecord(true);
						this.currentBalance = monthBalance3;
					}

				} else {
					// traffics holds received and sent of the last daily row the provider returns;
					// a failed query leaves both at 0.
					long[] traffics = new long[2];
					Cursor cursorDay = null;
					try {

						cursorDay = this.context.getContentResolver()
								.query(TrafficProvider.DAILY_URI, null, null, null, null);
						if ((cursorDay != null) && (cursorDay.moveToLast())) {
							traffics[0] = cursorDay.getLong(cursorDay
									.getColumnIndex("received"));

							traffics[1] = cursorDay.getLong(cursorDay
									.getColumnIndex("sent"));
						}
					} catch (Exception e) {
					} finally {
						if (cursorDay != null)
							cursorDay.close();
					}
					TrafficRecord todayRecord4 = new TrafficRecord(this.context);


					long prevRx = this.prefs.getLong("nic_rx", -1L);
					long prevTx = this.prefs.getLong("nic_tx", -1L);
					previousBytes = prevRx + prevTx;
					if (previousBytes >= 0)
					{
						long currentBytes = nicStats[0] + nicStats[1];
						if (previousBytes < currentBytes) {
							gprsReceivedBase = todayRecord4.getReceived();
							gprsReceivedBase += (nicStats[0] - prevRx);
							gprsSentBase = todayRecord4.getSent();
							gprsSentBase += (nicStats[1] - prevTx);
							todayRecord4.setReceived(gprsReceivedBase);
							todayRecord4.setSent(gprsSentBase);
						} else if (previousBytes != currentBytes) {
							gprsReceivedBase = todayRecord4.getReceived();
							gprsReceivedBase += nicStats[0];
							gprsSentBase = todayRecord4.getSent();
							gprsSentBase += nicStats[1];
							todayRecord4.setReceived(gprsReceivedBase);
							todayRecord4.setSent(gprsSentBase);
						}
					}

					todayRecord4.setReceived(gprsReceivedBase);
					todayRecord4.setSent(gprsSentBase);

					todayRecord4.setDate(new Date());
					todayRecord4.loadOrCreateId();

					this.currentRecord = todayRecord4;

					editor.putLong("nic_rx", nicStats[0]);
					editor.putLong("nic_tx", nicStats[1]);

					editor.commit();
					// The earlier day's bytes are added to the cycle: a balance of 10 MB plus a
					// last row of 2 MB stores 12 MB.
					monthReceivedBase = (currentMonthBalance.getReceivedBytes() + traffics[0]);
					monthSentBase = (currentMonthBalance.getSentBytes() + traffics[1]);
					currentMonthBalance.setBalanceId(this.prefs.getLong("traffic_month_balance_id", 0L));
					currentMonthBalance.setReceivedBytes(monthReceivedBase);
					currentMonthBalance.setSentBytes(monthSentBase);
					currentMonthBalance.setDate(new Date());
					currentMonthBalance.updateRecord();
					this.currentBalance = currentMonthBalance;
				}
			}
		}
	}

	/**
	 * Sends the switch broadcast with fixed extras; sendAlerts calls it during traffic and once
	 * more when traffic stops.
	 */
	private void sendSwitchBroadcast() {
		Intent intent = new Intent();
		intent.putExtra("widget_1", 1);
		intent.putExtra("widget_4", 4);
		intent.setAction("com.wali.NetworkAssistant.widget.Gprs_Remind_switch");
		this.context.sendBroadcast(intent);
	}

	/**
	 * Scans the TOTAL rows in provider order and returns the first whose date equals today's
	 * string, or null if none matches or an exception is raised.
	 */
	private TotalTraffic findTodayTotal() {
		Cursor cursor = null;

		try {
			String today_ = DataUsageUtils.getTodayDate();

			cursor = this.context.getContentResolver().query(TrafficProvider.TOTAL_URI, null, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String dateString = cursor.getString(cursor.getColumnIndex("date"));
					// a row without a date ends the search
					if (dateString == null) {
						return null;
					}
					if (dateString.equals(today_)) {
						TotalTraffic totalT = new TotalTraffic(this.context);
						long id = cursor.getLong(cursor.getColumnIndex("_id"));

						totalT.setId(id);
						long allnet = cursor.getLong(cursor.getColumnIndex("allnet"));
						totalT.setAllNet(allnet);
						String dateSql = cursor.getString(cursor.getColumnIndex("date"));
						totalT.setDate(dateSql);
						return totalT;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
	}

	/**
	 * Returns the newest daily row for today, chosen by descending _id with a limit of 1 in the
	 * sort clause. It returns null when no row matches or an exception is raised.
	 */
	private TrafficRecord findTodayRecord() {
		Cursor cursor = null;
		try {
			String today = DataUsageUtils.getTodayDate();
			cursor = this.context.getContentResolver().query(TrafficProvider.DAILY_URI, null, "date=?", new String[] { today }, "_id DESC LIMIT 1");

			if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
				TrafficRecord 	trecord = new TrafficRecord(this.context);
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				trecord.setId(id);
				long received = cursor.getLong(cursor.getColumnIndex("received"));
				trecord.setReceived(received);
				long sent = cursor.getLong(cursor.getColumnIndex("sent"));
				trecord.setSent(sent);

				String date = cursor.getString(cursor.getColumnIndex("date"));
				trecord.setDate(date);
				return trecord;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Returns one BalanceRecord whose bytes are the sums over every row with the current balance
	 * id, taking the date and id from the first row. For example, rows of 100/50 and 200/70 give
	 * 300/120. It returns null when no row matches.
	 */
	private BalanceRecord findMonthBalance() {
		Cursor cursor = null;
		BalanceRecord balance = null;
		long received = 0L;
		long sent = 0L;
		long balanceId = this.prefs.getLong("traffic_month_balance_id", 0L);
		try {
			cursor = this.context.getContentResolver().query(TrafficProvider.BALANCE_URI, null, "balance_id=?", new String[] { String.valueOf(balanceId) }, null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				balance = new BalanceRecord(this.context);

				String datetime = cursor.getString(cursor.getColumnIndex("date"));
				balance.setDate(datetime);
				long id = cursor.getLong(cursor.getColumnIndex("balance_id"));
				balance.setBalanceId(id);
				do {
					received += cursor.getLong(cursor.getColumnIndex("received"));
					sent += cursor.getLong(cursor.getColumnIndex("sent"));
				} while (cursor.moveToNext());
				balance.setReceivedBytes(received);
				balance.setSentBytes(sent);
				return balance;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private void resetNetCounters() {
		// onStart calls this under the lock, so it does not overlap a readTraffic pass.
		InterfaceTools.refreshInterfaces();
	}

	/**
	 * Calendar.MONTH is 0-based, hence the +1. The stored
	 * day and month are kept while a value exists, the month matches and the day is within 2.
	 * Example: with stored day 10 in May, days 8 to 12 keep it, and day 13 re-arms update_day.
	 */
	private void scheduleDailyUpdate() {
		SharedPreferences.Editor editor = this.prefs.edit();

		Calendar cl = Calendar.getInstance();
		int nowDay = cl.get(Calendar.DAY_OF_MONTH);
		int nowMonth = cl.get(Calendar.MONTH) + 1;

		int oldDay = this.prefs.getInt("current_day", 0);
		int oldMonth = this.prefs.getInt("current_month", 0);
		// The empty branch keeps the stored day and month.
		if (((oldDay != 0) || (oldMonth != 0)) && (Math.abs(oldDay - nowDay) <= 2) && (oldMonth == nowMonth))
			;
		else {
			editor.putBoolean("update_day", true);
			editor.putInt("current_day", nowDay);
			editor.putInt("current_month", nowMonth);

			editor.commit();
		}

		// update_day defaults to true, so the first call on a fresh install sends the broadcast;
		// the flag is then cleared until the day re-arms it.
		if (this.prefs.getBoolean("update_day", true)) {
			editor.putBoolean("update_day", false);
			editor.commit();

			Intent intent = new Intent();
			intent.setAction("com.wali.NetworkAssistant.core.NetWorkService");
			intent.putExtra("cmd", 60000);

			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * Deletes every TOTAL row (null selection) and nulls the field; readTraffic and the cycle
	 * reset create a new one.
	 */
	private void clearTotal()
	{
		this.currentTotal = null;
		this.context.getContentResolver().delete(TrafficProvider.TOTAL_URI, null, null);
	}

	@Override
	public long readTraffic() {
		synchronized (this.lock) {
			long[] nicStats = { 0, 0};
			dataChanged = true;
			// Fills nicStats with received at index 0 and sent at index 1.
			InterfaceTools.readMobileBytes(nicStats);
			long nicTotal_ = nicStats[0] + nicStats[1];
			// When the summed readings are negative while the stored snapshot is positive, the
			// snapshot is reset to 0.
			if ((nicTotal_ < 0L) && (this.prefs.getLong("nic_rx", 0L) + this.prefs.getLong("nic_tx", 0L) > 0L)) {
				SharedPreferences.Editor editor_ = this.prefs.edit();
				editor_.putLong("nic_rx", 0L);
				editor_.putLong("nic_tx", 0L);
				editor_.commit();
			}
			// Restores the total from today's TOTAL row, or inserts a zeroed one.
			if (this.currentTotal == null) {
				this.currentTotal = findTodayTotal();
				if (this.currentTotal == null) {
					this.currentTotal = new TotalTraffic(this.context);
					this.currentTotal.setDate(new Date());
					this.currentTotal.setAllNet(0);
					this.currentTotal.insert();
				}
			}
			// checkMonthRollover credits and stores these same readings, so the delta below comes
			// out 0 on this pass.
			if (this.currentRecord == null) {
				checkMonthRollover(nicStats);
			}
			long diff = 0L;
			if (this.currentRecord == null) {
				return -1L;
			}

			this.dataChanged = true;

			// For example, a stored 1000/400 and a read of 1500/400 give diff 500 and diffTX 0;
			// negative differences are treated as 0.
			diff = nicStats[0] - this.prefs.getLong("nic_rx", 0L);
			long diffTX = nicStats[1] - this.prefs.getLong("nic_tx", 0L);

			diff = diff >= 0 ? diff : 0L;
			diffTX = diffTX >= 0 ? diffTX : 0L;
			// The same delta feeds both the day bases (gprs*) and the month bases (month*).
			gprsReceivedBase += diff;
			gprsSentBase += diffTX;
			monthReceivedBase += diff;
			monthSentBase += diffTX;
			// The snapshot is written only when some bytes were counted.
			if (diff + diffTX > 0L) {
				SharedPreferences.Editor editor = this.prefs.edit();
				editor.putLong("nic_rx", nicStats[0]);
				editor.putLong("nic_tx", nicStats[1]);

				editor.commit();
				// Traffic is flagged as preferential when today's weekday flag is set or the
				// current time falls in the preferential period. The weekday index from
				// getWeekdayIndex is used 0-based against keys numbered 1 to 7, and only the
				// weekday branch also moves currentTotal's date.
				if (this.prefs.getBoolean("preferential_switch", false)) {
					for (int i = 0; i < 7; i++) {
						this.preferentialWeekFlags[i] = this.prefs
								.getBoolean("preferential_week_"
										+ (i + 1), false);
					}
					if (this.preferentialWeekFlags[DataUsageUtils.getWeekdayIndex()]) {
						this.currentRecord.addTraffic(true, diff, diffTX);
						this.currentTotal.setDate(new Date());
						this.currentTotal.addTraffic(true, diff, diffTX);
					} else if (DataUsageUtils.isPreferentialTimeNow(this.context, this.prefs)) {
						this.currentRecord.addTraffic(true, diff, diffTX);
						this.currentTotal.addTraffic(true, diff, diffTX);
					} else {
						this.currentRecord.addTraffic(false, diff, diffTX);
						this.currentTotal.addTraffic(false, diff, diffTX);
					}
				} else {
					this.currentRecord.addTraffic(false, diff, diffTX);
					this.currentTotal.addTraffic(false, diff, diffTX);
				}
			}
			// From here diff is the combined received-plus-sent delta that is returned and passed
			// to sendAlerts.
			diff += diffTX;

			Date currentDate = new Date();
			int currentMonth = currentDate.getMonth() + 1;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date recordDate = null;
			try {
				// The record date is read as yyyy-MM-dd and becomes null if it does not parse.
				recordDate = sdf.parse(this.currentRecord.getDate());
			} catch (ParseException e) {
				recordDate = null;
			}
			// The preference is cleared only once the sync has started, so the check repeats on
			// each read until the set time is reached.
			this.pendingCorrection = this.prefs.getBoolean("is_correction_start", false);
			if (this.pendingCorrection) {
				this.pendingCorrection = false;
				Calendar cl = Calendar.getInstance();
				int HourOfDay = cl.get(Calendar.HOUR_OF_DAY);
				int Minute = cl.get(Calendar.MINUTE);
				// The time of day is compared in minutes, so with 9:30 set, 10:15 starts the sync.
				if (HourOfDay * 60 + Minute >= this.prefs.getInt("correction_time_hour", 9) * 60
						+ this.prefs.getInt("correction_time_minute", 0)) {
					SharedPreferences.Editor editor = this.prefs.edit();
					// If the plugin reports available() as 1, the sync starts directly; otherwise
					// it is initialised with the application and package, given callBack, and then
					// started. Both paths clear is_correction_start.
					if (plugin.getInstance().available() == 1) {

						int beginAsyn = plugin.getInstance().beginAsyn_1_1(1);

						System.out.println("beginAsyn=" + beginAsyn);
						editor.putBoolean("is_correction_start", false);

						editor.commit();
					} else {
						plugin.Init(ZftApplication.getInstance(),
								"com.ixvono.free",
								"YOUR_ZFT_APP_KEY");

						plugin.getInstance().registCallBack(this.callBack);

						plugin.getInstance().beginAsyn_1_1(1);
						editor.putBoolean("is_correction_start", false);

						editor.commit();
					}
				}
			}

			// Nothing gates this reminder with a flag, so on the billing-day eve each late-night
			// read reposts it under the same id.
			if ((DataUsageUtils.isBillingDayEve(this.prefs.getInt("traffic_balance_day", 1)))
					&& (DataUsageUtils.isLateNight(this.context))) {
				Intent intent = new Intent(this.context, Main.class);

				intent.putExtra("everydayday_times_open", true);

				PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);

				String title = this.context.getResources().getString(R.string.mobiledatapicker_text1)
						+ this.context.getResources().getString(R.string.mobiledatapicker_text8);

				long upLimit = this.prefs.getLong("traffic_up_limit", 1073741824L);

				// Cycle usage is the balance usage plus today's traffic minus the cycle traffic;
				// sendAlerts uses the same formula.
				long totalPastedDays = DataUsageUtils.getBalanceUsage(this.context, this.prefs) + DataUsageUtils.getTodayTraffic(this.context) -
						DataUsageUtils.getCycleTraffic(this.context, this.prefs);
				long remaining = upLimit - totalPastedDays;
				String pasteDayspStr = totalPastedDays > 1048576L ?
						String.format("%.2f", new Object[] { Double.valueOf(totalPastedDays / 1048576.0D) }) + "M" :
							String.format("%.2f", new Object[] { Double.valueOf(totalPastedDays / 1024.0D) }) + "K";
						// Both sides format in the same way, and a negative remaining value is
						// below 1 MiB, so it lands in K: -2097152 gives "-2048.00K". The sign only
						// chooses between text10 and text12 below.
						String remainingStr = remaining > 0L ?
								remaining > 1048576L ?
										String.format("%.2f", new Object[] { Double.valueOf(remaining / 1048576.0D) }) + "M" :
											String.format("%.2f", new Object[] { Double.valueOf(remaining / 1024.0D) }) + "K" :
												remaining > 1048576L ?
														String.format("%.2f", new Object[] { Double.valueOf(remaining / 1048576.0D) }) + "M" :
															String.format("%.2f", new Object[] { Double.valueOf(remaining / 1024.0D) }) + "K";
														String remindStr = this.context.getResources().getString(R.string.mobiledatapicker_text9)
																+ pasteDayspStr
																+ (remaining > 0L ?
																		this.context.getResources().getString(R.string.mobiledatapicker_text10)
																		: this.context.getResources().getString(R.string.mobiledatapicker_text12))
																		+ remainingStr
																		+ this.context.getResources().getString(R.string.mobiledatapicker_text11);
														NotificationManager mNM = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);

														Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

														// With Notification.FLAG_AUTO_CANCEL, tapping
														// the notification dismisses it.
														notification.flags = Notification.FLAG_AUTO_CANCEL;
														notification.setLatestEventInfo(this.context, title, remindStr, pendingIntent);

														mNM.notify(65465748, notification);
			}

			// a new day has started since the current record was written
			if (currentDate.getDate() != recordDate.getDate()) {
				// Each pass through here writes and commits the correction counter and the day and
				// week reminder flags together.
				SharedPreferences.Editor editor = this.prefs.edit();
				// The counter grows by one on each new day. When it equals
				// correction_frequency_day (1, 2, 3 or 6), it returns to 0 and the sync is armed.
				// With frequency 3 it counts 1, 2, then arms on the third day. Any other frequency
				// only counts up.
				if (this.prefs.getBoolean("correction_switch", false)) {
					int correction_frequency_day = this.prefs.getInt("correction_frequency_day", 2);

					int correction_difference_day = this.prefs.getInt("correction_difference_day", 0);

					correction_difference_day++;
					editor.putInt("correction_difference_day",
							correction_difference_day);
					if (correction_frequency_day == 1) {
						if (correction_frequency_day == correction_difference_day) {
							editor.putInt("correction_difference_day", 0);

							editor.putBoolean("is_correction_start", true);
						}
					} else if (correction_frequency_day == 2) {
						if (correction_frequency_day == correction_difference_day) {
							editor.putInt("correction_difference_day", 0);
							editor.putBoolean("is_correction_start", true);
						}
					} else if (correction_frequency_day == 3) {
						if (correction_frequency_day == correction_difference_day) {
							editor.putInt("correction_difference_day", 0);

							editor.putBoolean("is_correction_start", true);
						}
					} else if ((correction_frequency_day == 6) && (correction_frequency_day == correction_difference_day)) {
						editor.putInt("correction_difference_day", 0);
						editor.putBoolean("is_correction_start", true);
					}

				}

				// The weekly report flag is re-armed on days that isWeekdayOccurrence accepts; the
				// daily report flag is re-armed on every new day.
				if (DataUsageUtils.isWeekdayOccurrence(currentDate.getDate())) {
					editor.putBoolean("remind_week_first", true);
				}
				editor.putBoolean("remind_day_first", true);

				editor.commit();

				// Read before any cycle reset below, for the month comparison in the reset test.
				int previousMonthBef = this.prefs.getInt(
						"current_month_balance", 0);
				// Today's TOTAL row is reused with allnet set to 0, or a zeroed one is inserted.
				TotalTraffic totalTraffic = findTodayTotal();
				if (totalTraffic == null) {
					this.currentTotal = new TotalTraffic(this.context);
					this.currentTotal.setDate(new Date());
					this.currentTotal.setAllNet(0);
					this.currentTotal.insert();
				} else {
					this.currentTotal = totalTraffic;
					this.currentTotal.setDate(new Date());
					this.currentTotal.setAllNet(0);
					this.currentTotal.addTraffic(true, 0, 0);
				}

				// The day bases restart for the new day.
				this.gprsReceivedBase = (this.gprsSentBase = 0);

				// The finished day's record is folded into the cycle balance under the current id
				// before the record is replaced.
				this.currentBalance.setReceivedBytes(this.currentBalance
						.getReceivedBytes() + this.currentRecord.getReceived());

				this.currentBalance.setSentBytes(this.currentBalance
						.getSentBytes() + this.currentRecord.getSent());

				long balanceId = this.prefs.getLong(
						"traffic_month_balance_id", 0L);

				this.currentBalance.setBalanceId(balanceId);
				this.currentBalance.updateRecord();

				// Today's daily row is zeroed and reused, or a zeroed one is created.
				TrafficRecord currentDateRecord = findTodayRecord();

				if (currentDateRecord == null) {
					this.currentRecord = new TrafficRecord(this.context);
					this.currentRecord.setDate(new Date());
					this.currentRecord.setReceived(0L);
					this.currentRecord.setSent(0L);

					this.currentRecord.loadOrCreateId();
				} else {
					this.currentRecord = currentDateRecord;
					this.currentRecord.setSent(0L);
					this.currentRecord.setReceived(0L);
					this.currentRecord.addTraffic(false, 0L, 0L);
				}

				boolean daysBegin = this.prefs.getBoolean("current_day_balance", false);

				// Any of three triggers starts a new cycle. The first is a month that differs from
				// current_month_balance once the balance day is reached. The second is
				// isBalanceDate while no reset is pending. The third is current_day_balance set
				// once the balance day is reached.
				if (((currentMonth != previousMonthBef) && (currentDate.getDate() >= this.prefs.getInt("traffic_balance_day", 1)))
						|| ((DataUsageUtils.isBalanceDate(this.prefs, currentMonth, currentDate)) && (!this.monthResetPending))
						|| ((daysBegin) && (currentDate.getDate() >= this.prefs
								.getInt("traffic_balance_day", 1)))) {
					this.monthResetPending = true;
					clearTotal();
					// clearTotal leaves currentTotal null, so a zeroed total dated today is
					// inserted here.
					if (this.currentTotal == null) {
						this.currentTotal = new TotalTraffic(this.context);
						this.currentTotal.setDate(currentDate);
						this.currentTotal.setAllNet(0);
						this.currentTotal.insert();
					}
					this.monthReceivedBase = (this.monthSentBase = 0);
					this.currentBalance = new BalanceRecord(this.context);
					this.currentBalance.setReceivedBytes(0);
					this.currentBalance.setSentBytes(0);
					this.currentBalance.setDate(currentDate);

					// The new cycle's balance gets the stored id plus one, and the reminder flags
					// are re-armed with it.
					balanceId = this.prefs.getLong("traffic_month_balance_id", 0);

					balanceId += 1L;
					editor.putLong("traffic_month_balance_id", balanceId);
					editor.putBoolean("current_day_balance", false);
					editor.putInt("current_month_balance", currentMonth);
					editor.putBoolean("remind_notification_first", true);
					editor.putBoolean("remind_day_notification_first", true);
					editor.putBoolean("notifi_remind_onem", true);
					editor.putBoolean("notifi_remind_red", true);
					editor.putBoolean("notifi_remind_yellow", true);
					editor.commit();
					this.currentBalance.setBalanceId(balanceId);
					this.currentBalance.insertRecord(true);
				}

			}

			// After a reset (-1) the counter becomes diff; otherwise it ends at 0. Both paths send
			// the alerts with the combined delta.
			if (this.updateCounter == -1) {
				this.updateCounter = (int)(this.updateCounter + diff + 1L);
				sendAlerts(diff);
			} else {
				this.updateCounter = (int)(this.updateCounter + diff);
				this.updateCounter = 0;
				sendAlerts(diff);
			}
			return diff;
		}
	}

	@Override
	public void handleEvent(int event) {
		if (event == 1) {
			clearTotal();
		}
	}

	/**
	 * Rescales the month balance so that received+sent equals total minus today's record, keeping
	 * the rx/tx split. Example: 600/400 with total 5000 and today 1000 gives target 4000, which
	 * becomes 2400/1600. When target is 0, each fraction is stored as is and truncates to 0. With an
	 * empty balance, the split is 70/30, so 1000 becomes 700/300.
	 */
	@Override
	public void onCheckpoint(long total) {
		synchronized (this.lock) {
			// Requires currentRecord and currentBalance, which are null before the first read and
			// after onDayReset. Today's bytes are excluded because readTraffic adds the day record
			// to the balance when the day changes.
			long target = total - this.currentRecord.getReceived() - this.currentRecord.getSent();
			long balanceSum = this.currentBalance.getReceivedBytes() +
					this.currentBalance.getSentBytes();
			if (balanceSum > 0L) {
				double receivedShare = (double) this.currentBalance
						.getReceivedBytes() / balanceSum;
				double sentShare = 1.0D - receivedShare;
				if (target == 0L)
				{
					receivedShare *= 1;
					sentShare *= 1;
				}
				else
				{
					receivedShare *= target;
					sentShare *= target;
				}
				this.currentBalance.setReceivedBytes((long) receivedShare);
				this.currentBalance.setSentBytes((long) sentShare);
				this.currentBalance.updateRecord();
			} else {
				this.currentBalance.setReceivedBytes((long)(target * 0.7D));
				this.currentBalance.setSentBytes((long)(target * 0.3D));

				this.currentBalance.updateRecord();
			}
			// Marks a reset so the next readTraffic takes the first-read path.
			this.updateCounter = -1;
		}
	}

	@Override
	public void onStart() {
		// Holds the lock so the interface refresh does not interleave with a read.
		synchronized (this.lock) {
			resetNetCounters();
		}
	}

	@Override
	public void onDayReset(long total) {
		// Zeroes today's daily row, selected by the record's date, and every balance row with the
		// current id, then clears the bases and both objects. The next readTraffic rebuilds them
		// through checkMonthRollover.
		synchronized (this.lock) {
			ContentValues cv = new ContentValues();
			cv.put("received", Integer.valueOf(0));
			cv.put("sent", Integer.valueOf(0));

			this.context.getContentResolver().update(TrafficProvider.DAILY_URI, cv, "date=?", new String[] { this.currentRecord.getDate() });

			long balanceId = this.prefs.getLong("traffic_month_balance_id", 0L);
			cv = new ContentValues();
			cv.put("received", Integer.valueOf(0));
			cv.put("sent", Integer.valueOf(0));

			this.context.getContentResolver().update(TrafficProvider.BALANCE_URI, cv, "balance_id=?", new String[] { String.valueOf(balanceId) });

			monthSentBase = monthReceivedBase = gprsSentBase = this.gprsReceivedBase = 0;
			this.currentRecord.reset();
			this.currentBalance.resetBytes();
			this.currentRecord = null;
			this.currentBalance = null;
			this.updateCounter = -1;
		}
	}

	@Override
	public void onMonthReset(long total) {
		// Only marks a reset; the cycle rows are left as they are.
		synchronized (this.lock) {
			this.updateCounter = -1;
		}
	}



	/**
	 * total_ is the byte delta from readTraffic. The method computes the cycle usage, the
	 * remaining allowance and the percentage, then posts the one-shot reminders, each guarded by a
	 * flag that is cleared when posted. It then updates the float window, the switch broadcast and
	 * the data cut-off, and the ongoing notification, and finally calls scheduleDailyUpdate.
	 */
	public void sendAlerts(long total_) {
		Context context_ = this.context;
		SharedPreferences prefs_ = this.prefs;
		long totalUpLimit = this.prefs.getLong("traffic_up_limit", 1073741824L);
		// Today's mobile traffic is today's total minus what getTodayGprsTraffic returns.
		long todayGprs = DataUsageUtils.getTodayTraffic(context_) - DataUsageUtils.getTodayGprsTraffic(context_, prefs_);
		long periodUsage = DataUsageUtils.getBalanceUsage(context_, prefs_) + DataUsageUtils.getTodayTraffic(context_) -
				DataUsageUtils.getCycleTraffic(context_, prefs_);
		long totalRemaining = 0L;
		periodUsage = periodUsage > 0 ? periodUsage : 0L;
		// With the default 1 GiB limit and 858993459 bytes used, remaining is 214748365 bytes,
		// shown as "204.80M", and progress is 80.0.
		totalRemaining = totalUpLimit - periodUsage;

		totalRemaining = totalRemaining > 0L ? totalRemaining : 0L;
		// A zero or negative limit divides by 1, so any usage gives a very large percentage.
		float progress = (float) periodUsage / (totalUpLimit > 0L ? totalUpLimit : 1L) * 100.0F;

		float clampedProgress = progress > 100.0F ? 100.0F : progress;

		String totalRemainingUnit = totalRemaining > 1048576L ? String.format("%.2f", new Object[] { Double.valueOf(totalRemaining / 1048576.0D) }) + "M" : String.format("%.2f",
				new Object[] { Double.valueOf(totalRemaining / 1024.0D) }) + "K";
		// Fires once when the allowance is used up, until a cycle reset re-arms notifi_remind_red.
		if ((totalRemaining == 0L) && (prefs_.getBoolean("notifi_remind_red", true))) {
			SharedPreferences.Editor editor_ = this.prefs.edit();
			editor_.putBoolean("notifi_remind_red", false);
			editor_.commit();

			Intent mainIntent = new Intent(context_, Main.class);

			mainIntent.putExtra("everydayday_times_open", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
			// A null PendingIntent ends sendAlerts here, skipping every later step, including the
			// notification and scheduleDailyUpdate.
			if (pendingIntent == null)
				return;
			NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context_, context_.getResources().getString(R.string.mobiledatapicker_text1), context_.getResources().getString(
					R.string.notification_text_extra), pendingIntent);

			mNM.notify(65465744, notification);
		}

		// Fires once when 1 MiB or less remains, which also holds when the allowance is exhausted.
		if ((totalRemaining <= 1048576L) && (prefs_.getBoolean("notifi_remind_onem", true))) {
			SharedPreferences.Editor editor_ = prefs_.edit();
			editor_.putBoolean("notifi_remind_onem", false);
			editor_.commit();

			Intent mainIntent = new Intent(context_, Main.class);

			mainIntent.putExtra("everydayday_times_open", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
			if (pendingIntent == null)
				return;
			NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context_,
					context_.getResources().getString(R.string.mobiledatapicker_text1), context_.getResources().getString(R.string.notification_text_1m), pendingIntent);

			mNM.notify(65465743, notification);
		}

		// Uses the clamped percentage, so any usage at or above 80% fires it once per cycle.
		if ((clampedProgress >= 80.0F) && (prefs_.getBoolean("notifi_remind_yellow", true))) {
			SharedPreferences.Editor editor_ = prefs_.edit();
			editor_.putBoolean("notifi_remind_yellow", false);
			editor_.commit();

			Intent mainIntent = new Intent(context_, Main.class);

			mainIntent.putExtra("everydayday_times_open", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
			if (pendingIntent == null)
				return;
			NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context_,
					context_.getResources().getString(R.string.mobiledatapicker_text1), context_.getResources().getString(R.string.notification_text_80), pendingIntent);

			mNM.notify(65465742, notification);
		}

		float periodUsageMb = (float)periodUsage / 1048576.0F;
		// default surplus threshold: 95% of the limit in MB
		int monthTrafficSurplus_ = (int)(totalUpLimit / 1048576L * 95L / 100L);
		// A limit under 1 MB gives a threshold of 0.
		monthTrafficSurplus_ = monthTrafficSurplus_ < 1.0F ? 0 : monthTrafficSurplus_;
		int monthTrafficSurplus = this.prefs.getInt("month_traffic_surplus", monthTrafficSurplus_);

		// A result of 1 means the cycle usage in MB is above the threshold.
		int trafficSurplusCompare = Float.compare(periodUsageMb, monthTrafficSurplus);
		int isTrafficSurplusOpen = this.prefs.getInt("is_traffic_surplus_open", -1);
		boolean isNotificationSwitch = this.prefs.getBoolean("notification_switch", true);
		// The float window receives the unclamped percentage, so it can exceed 100.
		updateFloatWindow(total_, progress);

		String remindTrafficExcess = null;

		// The number is formatted without a unit: in MB above 1 MiB, otherwise in KB.
		if (periodUsage > 1048576L)
			remindTrafficExcess = String.format("%.2f", new Object[] { Double.valueOf(periodUsage / 1048576.0D) });
		else {
			remindTrafficExcess = String.format("%.2f", new Object[] { Double.valueOf(periodUsage / 1024.0D) });
		}

		// During traffic the broadcast goes out on every call; the first quiet call sends one more
		// and clears the flag.
		if (total_ > 12L) {
			this.reportingActive = true;
			if (this.reportingActive)
				sendSwitchBroadcast();
		}
		else if (this.reportingActive) {
			sendSwitchBroadcast();
			this.reportingActive = false;
		}

		// The over-threshold reminder fires once per cycle and requires the surplus feature to be
		// on (is_traffic_surplus_open set to 1).
		if ((trafficSurplusCompare == 1) && (isTrafficSurplusOpen == 1) && (this.prefs
				.getBoolean("remind_notification_first", true))) {
			SharedPreferences.Editor editor_ = this.prefs.edit();
			editor_.putBoolean("remind_notification_first", false);
			editor_.putInt("is_traffic_surplus_open", 1);
			editor_.commit();
			boolean isLinkRemind = this.prefs.getBoolean("remind_link_switch", false);
			String title = null;
			// remind_link_switch also decides, further down, whether mobile data is turned off.
			if (isLinkRemind)
				title = context_.getResources().getString(R.string.notification_text_cut1);
			else {
				title = context_.getResources().getString(R.string.notification_text_alert);
			}

			String remindText = context_.getResources().getString(R.string.mobiledatapicker_text7) + remindTrafficExcess + title;

			RemoteViews rv = new RemoteViews(
					context_.getPackageName(),
					R.layout.notification_remind);

			rv.setImageViewResource(R.id.traffic_remind_icon, R.drawable.notification_remind);
			rv.setTextViewText(R.id.traffic_remind_text_limit, remindText);
			Intent mainIntent = new Intent(context_, Main.class);

			mainIntent.putExtra("everydayday_times_open", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
			if (pendingIntent == null)
				return;
			NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

			notification.flags = Notification.FLAG_AUTO_CANCEL;

			notification.contentIntent = pendingIntent;

			notification.setLatestEventInfo(context_, context_.getResources().getString(R.string.mobiledatapicker_text1), remindText, pendingIntent);

			mNM.notify(65465741, notification);
		}

		boolean daysNotifiFirst = this.prefs.getBoolean("remind_day_notification_first", true);

		// The default daily threshold is 20% of the limit: 1 GiB gives 214748364 bytes.
		long remindTrafficDay = this.prefs.getLong("notification_remind_day", (long)(totalUpLimit * 0.2D));

		if ((todayGprs > remindTrafficDay) && (daysNotifiFirst)) {
			SharedPreferences.Editor editor_ = this.prefs.edit();
			editor_.putBoolean("remind_day_notification_first", false);
			editor_.commit();

			String todayGprsStr_ = null;
			if (todayGprs > 1048576L)
			{
				todayGprsStr_ = String.format("%.2f", new Object[] { Double.valueOf(todayGprs / 1048576.0D) }) + "M";
			}
			else
			{
				todayGprsStr_ = String.format("%.2f", new Object[] { Double.valueOf(todayGprs / 1024.0D) }) + "K";
			}
			String remindContent = this.context.getResources().getString(R.string.mobiledatapicker_text2) +
					totalRemainingUnit + context_.getResources().getString(R.string.mobiledatapicker_text3) + todayGprsStr_;

			Intent mainIntent = new Intent(context_, Main.class);

			mainIntent.putExtra("everydayday_times_open", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
			if (pendingIntent == null)
				return;
			NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context_, context_.getResources().getString(R.string.mobiledatapicker_text4), remindContent, pendingIntent);

			mNM.notify(65465745, notification);
		}

		Calendar cl = Calendar.getInstance();
		int HourOfDay = cl.get(Calendar.HOUR_OF_DAY);
		int dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
		// A null range skips the weekly report.
		int[] dateRange = DataUsageUtils.getWeekRange(dayOfMonth);
		// remind_report_switch selects the report: 1 for weekly, 0 for daily, and the default -1
		// for neither.
		int monthFirst_ = this.prefs.getInt("remind_report_switch", -1);
		boolean dayFirst = this.prefs.getBoolean("remind_day_first", true);

		if ((this.prefs.getBoolean("remind_week_first", true)) && (dateRange != null) && (monthFirst_ == 1)) {
			int statsRemind = this.prefs.getInt("remind_report_time", 8);

			// The hour must be strictly greater, so with the default of 8 the first report goes
			// out at 9:00.
			if (HourOfDay > statsRemind) {
				SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("remind_week_first", false);
				editor.commit();

				long weekPastDays = 0L;
				if (dateRange != null) {
					weekPastDays = sumTraffic(dateRange);
				}
				String weekPastDaysStr = null;
				// A failed sum (-1) is shown as "0K".
				if (weekPastDays != -1L)
					weekPastDaysStr = weekPastDays > 1048576L ? String.format("%.2f", new Object[] { Double.valueOf(weekPastDays / 1048576.0D) }) + "M" : String.format(
							"%.2f", new Object[] { Double.valueOf(weekPastDays / 1024.0D) }) + "K";
				else {
					weekPastDaysStr = "0K";
				}
				String messageContent = this.context.getResources().getString(R.string.mobiledatapicker_text2) +
						totalRemainingUnit + context_.getResources().getString(R.string.mobiledatapicker_text5) + weekPastDaysStr;

				Intent mainIntent = new Intent(context_, Main.class);

				mainIntent.putExtra("everydayday_times_open", true);
				PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
				if (pendingIntent == null)
					return;
				NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context_, context_.getResources().getString(R.string.mobiledatapicker_text6), messageContent, pendingIntent);

				mNM.notify(65465746, notification);
			}
		}

		// The daily report is re-armed by readTraffic on each new day.
		if ((dayFirst) && (monthFirst_ == 0)) {
			int statsRemind = this.prefs
					.getInt("remind_report_time", 8);
			if (HourOfDay > statsRemind) {
				SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("remind_day_first", false);
				editor.commit();

				String messageContent = context_.getResources().getString(R.string.mobiledatapicker_text2) +
						totalRemainingUnit +
						context_.getResources().getString(R.string.mobiledatapicker_text7) + remindTrafficExcess;

				Intent mainIntent = new Intent(context_, Main.class);

				mainIntent.putExtra("everydayday_times_open", true);
				PendingIntent pendingIntent = PendingIntent.getActivity(context_, 0, mainIntent, 0);
				if (pendingIntent == null)
					return;
				NotificationManager mNM = (NotificationManager)context_.getSystemService(Context.NOTIFICATION_SERVICE);

				Notification notification = new Notification(R.drawable.notification_remind, "", System.currentTimeMillis());

				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context_, context_.getResources().getString(R.string.mobiledatapicker_text4), messageContent, pendingIntent);

				mNM.notify(65465747, notification);
			}

		}
		// Above the threshold, with the surplus feature and remind_link_switch both on, mobile
		// data is turned off on each call while the device is on mobile.
		if ((isTrafficSurplusOpen == 1) && (trafficSurplusCompare == 1)) {
			boolean isGprsLink = this.prefs.getBoolean("remind_link_switch", false);
			if ((isGprsLink) &&
					(DataUsageUtils.isMobileNetworkConnected(context_)))
			{
				updateTrafficMode(false);
			}
		}
		// The ongoing notification receives today's mobile traffic as the used value and the
		// clamped remaining allowance.
		if (isNotificationSwitch)
			updateNotification(total_, progress, todayGprs, totalRemaining);
		scheduleDailyUpdate();
	}
}
