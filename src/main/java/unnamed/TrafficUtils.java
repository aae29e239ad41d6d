package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.wali.NetworkAssistant.core.InterfaceTools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wifi usage of today and of this month for the ongoing notification. Today's usage is the wifi
 * counter less its value when the day turned; the month's is what was saved before the counter
 * last restarted plus the counter less its value when the month turned (or 0 after a restart).
 * The baselines are kept in the preferences passed in.
 */
public class TrafficUtils {

	public static String getLanguage() {
		return DataUsageUtils.getLanguage2();
	}

	public static long getWifiTraffic(Context context) {
		return InterfaceTools.c();
	}

	public static long getTodayStart(Context context, SharedPreferences sp) {
		String today = DataUsageUtils.getTodayDate();
		long wifi = getWifiTraffic(context);
		long start = sp.getLong("wifi_today_start", 0);
		if (!today.equals(sp.getString("wifi_today", null))) {
			start = wifi;
		} else if (wifi < sp.getLong("wifi_last", 0)) {
			// the counter restarted: count on from 0
			start = 0;
		} else {
			return start;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("wifi_today", today);
		editor.putLong("wifi_today_start", start);
		editor.commit();
		return start;
	}

	public static long getMonthStart(Context context, SharedPreferences sp) {
		keepMonthBaseline(context, sp);
		return sp.getLong("wifi_month_start", 0);
	}

	public static long getMonthSaved(Context context, SharedPreferences sp) {
		keepMonthBaseline(context, sp);
		return sp.getLong("wifi_month_saved", 0);
	}

	/**
	 * When the month turns, the month counts from the counter's value now. When the counter went
	 * back (a restart), what the month had counted is saved and the month counts on from 0.
	 */
	private static void keepMonthBaseline(Context context, SharedPreferences sp) {
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		long wifi = getWifiTraffic(context);
		long last = sp.getLong("wifi_last", 0);
		SharedPreferences.Editor editor = sp.edit();
		if (!month.equals(sp.getString("wifi_month", null))) {
			editor.putString("wifi_month", month);
			editor.putLong("wifi_month_start", wifi);
			editor.putLong("wifi_month_saved", 0);
		} else if (wifi < last) {
			editor.putLong("wifi_month_saved", sp.getLong("wifi_month_saved", 0) + last
					- sp.getLong("wifi_month_start", 0));
			editor.putLong("wifi_month_start", 0);
		}
		editor.putLong("wifi_last", wifi);
		editor.commit();
	}

	/**
	 * True when wifi is the active network.
	 */
	public static boolean canShowFloatWindow(Context context) {
		return DataUsageUtils.isWifiConnected(context);
	}
}
