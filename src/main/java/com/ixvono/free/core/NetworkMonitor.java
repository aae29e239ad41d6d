/*
 * Tracks Wi-Fi byte counts and keeps running totals (all-time, this month, since boot) in a small
 * memory-mapped file named "wifi" in the app's files directory. readTraffic is the entry point:
 * its first call loads or creates the saved state, and each later call turns the change in the raw
 * counter into a delta. It adds the delta to every total, rewrites the file, and clears the month
 * total when the month changes. It then refreshes the ongoing status-bar notification and drives
 * the floating speed window from shared preferences.
 */
package com.ixvono.free.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.ixvono.free.Main;
import com.ixvono.free.R;
import com.ixvono.free.views.FloatWindow;
import com.wali.NetworkAssistant.core.InterfaceTools;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.util.Calendar;

import unnamed.MappedFile;
import unnamed.UiConstants;
import unnamed.TrafficUtils;

/**
 * Wi-Fi flavour of TrafficCounter; the lifecycle callbacks it overrides are all empty, so all of
 * its work happens inside readTraffic.
 */
public class NetworkMonitor extends TrafficCounter {
    /**
     * Cumulative byte total, persisted as the long at file offset 0.
     */
    private long totalTraffic;
    /**
     * Bytes counted in the current month, persisted at offset 8 and zeroed when the month changes.
     */
    private long monthTraffic;
    /**
     * Bytes counted since boot, persisted at offset 24; after a restore it is kept only when the
     * device has been up for more than 300 seconds.
     */
    private long bootTraffic;
    /**
     * Raw counter value from the previous readTraffic call, used as the base for the next delta.
     */
    private long lastCounter;
    /**
     * Wall-clock millis of the last counted reading, persisted at offset 16 and used to detect a
     * month change.
     */
    private long lastUpdateTime;
    //上次计算网速的时间，分别用于通知栏和浮窗
    private long lastNotifyTime;
    /**
     * Millis of the last floating-window speed sample; it starts at 0, so the first computed speed
     * divides by the whole epoch time and comes out near zero.
     */
    private long lastFloatTime;
    /**
     * True while the floating window shows a non-zero speed, so the "0.00 KB/s" reset is applied
     * once per idle spell.
     */
    private boolean speedShown = false;
    private File dataFile;
    private MappedByteBuffer buffer;
    private SharedPreferences sp;
    /**
     * Set after the first readTraffic call has loaded or created the mapped file.
     */
    private boolean initialized;
    private MappedFile mappedFile;
    private FloatWindow floatWindow;

    /**
     * Fixes the inherited type to TYPE_WIFI, places the state file in the app's files directory
     * and takes the shared FloatWindow instance.
     */
    public NetworkMonitor(Context context) {
        super(context);
        type = ConnectivityManager.TYPE_WIFI;
        dataFile = new File(context.getFilesDir().getAbsoluteFile(), "wifi");
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        floatWindow = FloatWindow.getInstance();
    }

    // 读取开机时长（秒），失败时返回 -1
    private long readUptime() {
        long uptime = -1;
        RandomAccessFile reader = null;
        try {
            File uptimeFile = new File("/proc/uptime");
            reader = new RandomAccessFile(uptimeFile, "r");
            // /proc/uptime starts with seconds and a fraction, so the loop stops at the decimal
            // point and keeps whole seconds; for "4523.17 ..." it returns 4523.
            byte[] bytes = new byte[20];
            int len = reader.read(bytes);
            uptime = 0;
            for (int i = 0; i < len; i++) {
                if (bytes[i] < '0' || bytes[i] > '9') {
                    break;
                }
                uptime = uptime * 10 + (bytes[i] - '0');
            }
            // A read that returns -1 leaves the loop unrun, so an empty file also ends up here and
            // is reported as -1, the same as an exception.
            if (uptime == 0) {
                uptime = -1;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return uptime;
    }


    /**
     * Rebuilds and posts the ongoing notification, but only while the active network is Wi-Fi and
     * "notification_switch" is on; delta is the byte change just counted by readTraffic.
     */
    private void updateNotification(long delta) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return;
        }

        if (sp.getBoolean("notification_switch", true)) {
            // The default limit is 1 GiB (1073741824 bytes).
            long threshold = sp.getLong("traffic_up_limit", 1024 * 1024 * 1024);
            // Today's and this month's usage come from the TrafficUtils counters and start marks,
            // not from the totals this class keeps in its file.
            long todayUsage = TrafficUtils.getWifiTraffic(context) - TrafficUtils.getTodayStart(context, sp);
            long monthUsage = TrafficUtils.getMonthSaved(context, sp) + TrafficUtils.getWifiTraffic(context)
                    - TrafficUtils.getMonthStart(context, sp);
            if (monthUsage <= 0) {
                monthUsage = 0;
            }
            // Both usage and remaining are clamped at zero, so a negative computed month usage
            // shows the full limit as remaining.
            long remaining = threshold - monthUsage;
            if (remaining <= 0) {
                remaining = 0;
            }
            // For example, 858993459 bytes used of 1 GiB gives 80%. The divisor becomes 1 when the
            // limit is zero or negative. The layout is plain up to 80%, yellow up to 100%, and red
            // above that, with zh variants when the language is "ZH" or "zh".
            float percent = (float) monthUsage / (threshold > 0 ? threshold : 1) * 100.0F;
            RemoteViews views;
            if (percent <= 80.0F) {
                if (TrafficUtils.getLanguage() != null
                        && ("ZH".equals(TrafficUtils.getLanguage()) || "zh".equals(TrafficUtils.getLanguage()))) {
                    views = new RemoteViews(context.getPackageName(), R.layout.notification_layout_zh);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                }
            } else if (percent > 80.0F && percent <= 100.0F) {
                if (TrafficUtils.getLanguage() != null
                        && ("ZH".equals(TrafficUtils.getLanguage()) || "zh".equals(TrafficUtils.getLanguage()))) {
                    views = new RemoteViews(context.getPackageName(), R.layout.notification_layout_yellow_zh);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.notification_layout_yellow);
                }
            } else if (TrafficUtils.getLanguage() != null
                    && ("ZH".equals(TrafficUtils.getLanguage()) || "zh".equals(TrafficUtils.getLanguage()))) {
                views = new RemoteViews(context.getPackageName(), R.layout.notification_layout_red_zh);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.notification_layout_red);
            }
            views.setProgressBar(R.id.traffic_bar, 100, (int) percent, false);
            // The stored value must be a valid index into UiConstants.COLORS, or the lookup
            // throws.
            int colorIndex = sp.getInt("notifi_text_color", 0);
            views.setTextColor(R.id.tv4, UiConstants.COLORS[colorIndex]);
            views.setTextColor(R.id.tv6, UiConstants.COLORS[colorIndex]);
            views.setTextColor(R.id.tv1_, UiConstants.COLORS[colorIndex]);
            views.setImageViewResource(R.id.tv3_, R.drawable.notifi_gprs_off);
            views.setImageViewResource(R.id.tv5, R.drawable.notifi_wifi_on);
            // Values above 1 MiB are shown in M, others in K, with two decimals; for example,
            // 3145728 bytes gives "3.00M" and 512000 gives "500.00K".
            String todayText = todayUsage > 1048576
                    ? String.format("%.2f", todayUsage / 1048576.0) + "M"
                    : String.format("%.2f", todayUsage / 1024.0) + "K";
            String remainingText = remaining > 1048576
                    ? String.format("%.2f", remaining / 1048576.0) + "M"
                    : String.format("%.2f", remaining / 1024.0) + "K";
            views.setTextViewText(R.id.traffic_text,
                    context.getResources().getString(R.string.notification_text4) + todayText + ","
                    + context.getResources().getString(R.string.notification_text3) + remainingText);
            String speedText = null;
            // Below 10 bytes the speed is shown as zero and lastNotifyTime is not moved, so the
            // next real sample spans the whole idle gap; for example, 51200 bytes over 500 ms
            // gives 102400 B/s, shown as "100.00 KB/s".
            if (delta >= 10) {
                long now = System.currentTimeMillis();
                float speed = 1000.0F / (now - lastNotifyTime) * delta;
                speedText = speed < 1048576.0F
                        ? String.format("%.2f", speed / 1024.0) + " KB/s"
                        : String.format("%.2f", speed / 1048576.0) + " MB/s";
                lastNotifyTime = now;
            }
            if (delta < 10) {
                views.setTextViewText(R.id.tv6, "0.00 KB/s");
            } else {
                views.setTextViewText(R.id.tv6, speedText);
            }
            // Tapping the notification opens Main in a new task with the "everydayday_times_open"
            // extra; FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent.
            Intent intent = new Intent();
            intent.putExtra("everydayday_times_open", true);
            intent.setClass(context, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.notifi, pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 按已用百分比选择状态栏图标
            Notification notification = null;
            if (percent <= 10.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent0, "", System.currentTimeMillis());
            } else if (percent > 10.0F && percent <= 20.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent1, "", System.currentTimeMillis());
            } else if (percent > 20.0F && percent <= 30.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent2, "", System.currentTimeMillis());
            } else if (percent > 30.0F && percent <= 40.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent3, "", System.currentTimeMillis());
            } else if (percent > 40.0F && percent <= 50.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent4, "", System.currentTimeMillis());
            } else if (percent > 50.0F && percent <= 60.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent5, "", System.currentTimeMillis());
            } else if (percent > 60.0F && percent <= 70.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent6, "", System.currentTimeMillis());
            } else if (percent > 70.0F && percent <= 80.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent7, "", System.currentTimeMillis());
            } else if (percent > 80.0F && percent <= 90.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent8, "", System.currentTimeMillis());
            } else if (percent > 90.0F && percent <= 100.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent9, "", System.currentTimeMillis());
            } else if (percent > 100.0F && percent <= 110.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent10, "", System.currentTimeMillis());
            } else if (percent > 110.0F) {
                notification = new Notification(R.drawable.notifi_icon_percent11, "", System.currentTimeMillis());
            }
            // The custom RemoteViews replaces the default content, and FLAG_ONGOING_EVENT keeps
            // the notification from being swiped away; the fixed id makes every call update the
            // same notification.
            notification.contentView = views;
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(65465740, notification);
        }
    }

    /**
     * The first call loads or creates the saved state and returns the raw value from
     * InterfaceTools.getWifiTotalBytes(). Later calls return the delta since the previous call, or 0 when it can't
     * be measured.
     */
    @Override
    public long readTraffic() {
        long result = 0;
        // The raw counter is read on every call, including the first, so lastCounter always starts
        // from a real reading.
        long counter = InterfaceTools.getWifiTotalBytes();
        if (!initialized) {
            if (!dataFile.exists()) {
                Calendar calendar = Calendar.getInstance();
                // A new file gets the same counter in its total, month and boot slots plus the
                // current time, so later deltas add onto the counter value at creation.
                mappedFile = new MappedFile(dataFile.getAbsolutePath(), 128L, true, true);
                buffer = mappedFile.getBuffer();
                buffer.putLong(counter);
                buffer.putLong(counter);
                buffer.putLong(calendar.getTimeInMillis());
                buffer.putLong(counter);
                totalTraffic = counter;
                monthTraffic = counter;
                lastUpdateTime = calendar.getTimeInMillis();
                bootTraffic = counter;
                lastCounter = counter;
            } else {
                mappedFile = new MappedFile(dataFile.getAbsolutePath(), 128L, true, true);
                buffer = mappedFile.getBuffer();
                totalTraffic = buffer.getLong();
                monthTraffic = buffer.getLong();
                lastUpdateTime = buffer.getLong();
                // 开机超过 300 秒才沿用保存的本次开机流量
                if (readUptime() > 300) {
                    // With 300 seconds or less of uptime the boot slot is skipped, so bootTraffic
                    // keeps its in-memory value (0 on a fresh object) and restarts counting for
                    // this boot.
                    bootTraffic = buffer.getLong();
                }
                lastCounter = counter;
            }
            // The buffer reference is kept after close and is written again by later calls.
            if (mappedFile != null) {
                mappedFile.close();
            }
            initialized = true;
            // On the first call the raw counter itself is returned, not a delta.
            result = counter;
        } else {
            // Marks the inherited dataChanged flag on every call after the first, even when
            // nothing was counted.
            dataChanged = true;
            // When the counter drops to zero or below after having been positive, the base resets
            // to 0 and nothing is counted, so the next positive reading counts in full as its
            // delta.
            if (lastCounter > 0 && counter <= 0) {
                lastCounter = 0;
            } else {
                Calendar calendar = Calendar.getInstance();
                long delta = counter - lastCounter;
                // A negative delta (counter lower than the base but still positive) updates
                // nothing and keeps the old base, so the method returns 0 until the counter passes
                // that base again.
                if (delta >= 0) {
                    long previousTime = lastUpdateTime;
                    totalTraffic += delta;
                    monthTraffic += delta;
                    bootTraffic += delta;
                    lastUpdateTime = calendar.getTimeInMillis();
                    lastCounter = counter;
                    // The file is written only when traffic moved, and its month slot when the
                    // month turns. Rewinding to 0 makes the four longs overwrite the same slots.
                    if (delta > 0) {
                        ((Buffer) buffer).position(0);
                        buffer.putLong(totalTraffic);
                        buffer.putLong(monthTraffic);
                        buffer.putLong(lastUpdateTime);
                        buffer.putLong(bootTraffic);
                    }
                    // 跨月时清零本月流量
                    int month = calendar.get(Calendar.MONTH);
                    // The month of the previous reading is compared with the current one; if they
                    // differ, the month slot is zeroed in memory and in the file at absolute
                    // offset 8.
                    calendar.setTimeInMillis(previousTime);
                    if (month != calendar.get(Calendar.MONTH)) {
                        monthTraffic = 0;
                        buffer.putLong(8, monthTraffic);
                    }
                    // The notification is refreshed on every counted reading, before any
                    // floating-window logic, including a zero delta.
                    updateNotification(delta);
                    // The preference checks below only decide what the floating window does; every
                    // branch returns the same delta.
                    if (sp.getBoolean("change_connecation", false)) {
                        result = delta;
                    } else if (!sp.getBoolean("is_float_window_switch", true)) {
                        floatWindow.removeView();
                        result = delta;
                    } else if (!sp.getBoolean("float_wifi_switch", true)) {
                        // With Wi-Fi floating disabled, the view is removed only when
                        // "float_window_switch" is 0; otherwise it is left as it is.
                        if (sp.getInt("float_window_switch", -1) == 0) {
                            floatWindow.removeView();
                            result = delta;
                        } else {
                            result = delta;
                        }
                    } else if (!sp.getBoolean("float_wifi_switch", true) && TrafficUtils.isWifiActive(context)) {
                        floatWindow.removeView();
                        result = delta;
                    } else if (!TrafficUtils.isWifiActive(context)) {
                        result = delta;
                    } else {
                        long now = System.currentTimeMillis();
                        // At 12 bytes or more the floating speed is computed from the time since
                        // lastFloatTime; below that, the window is treated as idle and
                        // lastFloatTime is not advanced.
                        if (delta >= 12) {
                            speedShown = true;
                            if (speedShown) {
                                float speed = 1000.0F / (now - lastFloatTime) * delta;
                                // With "float_hide_switch" on, speeds under 1024 B/s show zero and
                                // skip addView and refresh, returning early with the same delta.
                                if ((int) speed < 1024 && sp.getBoolean("float_hide_switch", false)) {
                                    lastFloatTime = now;
                                    floatWindow.getNetProgress().setLabel("0.00 KB/s");
                                    return delta;
                                }
                                floatWindow.addView(sp, context);
                                // The label uses KB/s below 1 MiB per second and MB/s otherwise,
                                // each with two decimals.
                                if (speed < 1048576.0F) {
                                    String speedText = String.format("%.2f", speed / 1024.0) + " KB/s";
                                    floatWindow.getNetProgress().setLabel(speedText);
                                } else if (speed >= 1048576.0F) {
                                    String speedText = String.format("%.2f", speed / 1048576.0) + " MB/s";
                                    floatWindow.getNetProgress().setLabel(speedText);
                                }
                                floatWindow.refresh(sp);
                                lastFloatTime = now;
                            }
                        } else {
                            // An idle reading with "float_hide_switch" on removes the window
                            // entirely instead of showing zero.
                            if (sp.getBoolean("float_hide_switch", false)) {
                                floatWindow.removeView();
                                return delta;
                            }
                            if (speedShown) {
                                floatWindow.getNetProgress().setLabel("0.00 KB/s");
                                floatWindow.refresh(sp);
                                speedShown = false;
                            }
                        }
                        result = delta;
                    }
                }
            }
        }
        // The result is 0 on a counter reset or a negative delta, the raw counter on the first
        // call, and otherwise the counted delta.
        return result;
    }

    /**
     * This monitor takes no action on state events.
     */
    @Override
    public void handleEvent(int state) {
    }

    /**
     * Checkpoint values are ignored; persistence happens inside readTraffic.
     */
    @Override
    public void onCheckpoint(long value) {
    }

    /**
     * Nothing extra happens on start; state is loaded lazily by the first readTraffic call.
     */
    @Override
    public void onStart() {
    }

    /**
     * Month resets from the base class are ignored; this class zeroes its own month slot when it
     * sees the month change.
     */
    @Override
    public void onMonthReset(long value) {
    }

    /**
     * Day resets are ignored here.
     */
    @Override
    public void onDayReset(long value) {
    }
}
