/*
 * Every reading maps the wifi file afresh and closes it again, so callers always see its current
 * counters. getTodayStart is the only method that writes, caching a per-date baseline in the given
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.MappedByteBuffer;

/**
 * Wifi usage of today and of this month for the ongoing notification, from the figures that
 * NetworkMonitor keeps in files/wifi and Main shows: the all-time total at offset 0 and this
 * month's at offset 8. Today's usage is the total less its value when the day turned, a baseline
 * kept in the preferences passed in.
 */
public class TrafficUtils {

	public static String getLanguage() {
		return DataUsageUtils.getLanguage();
	}

	public static long getWifiTraffic(Context context) {
		return readWifiFile(context, 0);
	}

	public static long getTodayStart(Context context, SharedPreferences sp) {
		String today = DataUsageUtils.getTodayDate();
		// A missing date key yields null, which never equals today, so the first call on any day
		// stores a new baseline.
		if (today.equals(sp.getString("wifi_today", null))) {
			return sp.getLong("wifi_today_start", 0);
		}
		long start = getWifiTraffic(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("wifi_today", today);
		editor.putLong("wifi_today_start", start);
		editor.commit();
		return start;
	}

	public static long getMonthStart(Context context, SharedPreferences sp) {
		// The total less this month's count: 900 in all and 300 this month give a month start of
		// 600.
		return getWifiTraffic(context) - readWifiFile(context, 8);
	}

	public static long getMonthSaved(Context context, SharedPreferences sp) {
		return 0;
	}

	/** A long of files/wifi, read as Main reads it; 0 while the file can't be mapped. */
	private static long readWifiFile(Context context, int offset) {
		MappedFile wifiFile = new MappedFile(context.getFilesDir().getAbsolutePath() + "/wifi",
				128, true, false);
		MappedByteBuffer buf = wifiFile.getBuffer();
		// A null buffer means the mapping failed, so 0 is returned instead of reading.
		long value = buf == null ? 0 : buf.getLong(offset);
		wifiFile.close();
		return value;
	}

	/**
	 * True when wifi is the active network.
	 */
	public static boolean isWifiActive(Context context) {
		return DataUsageUtils.isWifiConnected(context);
	}
}
