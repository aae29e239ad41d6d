/*
 * Wraps Android's TrafficStats counters in the forms the rest of the app reads: arrays for mobile
 * bytes and per-uid usage, and plain longs for the wifi and mobile totals. Every call reads the
 * counters again, and nothing is cached.
 */
package com.wali.NetworkAssistant.core;

import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.ixvono.free.ZftApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the device's traffic counters (bytes since boot) through TrafficStats. Wifi is what the
 * total counts beyond the mobile interfaces.
 */
public class InterfaceTools {

	/**
	 * Puts the mobile received bytes in bytes[0] and the sent bytes in bytes[1].
	 */
	public static void readMobileBytes(long[] bytes) {
		bytes[0] = TrafficStats.getMobileRxBytes();
		bytes[1] = TrafficStats.getMobileTxBytes();
	}

	/**
	 * Called after a network change. TrafficStats finds the mobile interfaces itself on every
	 * read, so no interface list is kept here to refresh.
	 */
	public static void refreshInterfaces() {
	}

	/**
	 * Wifi received plus sent bytes: the totals less the mobile counters.
	 */
	public static long getWifiTotalBytes() {
		// Total received 5000 and sent 1000, with mobile received 3000 and sent 400, give 5000 +
		// 1000 - 3000 - 400 = 2600 bytes.
		return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
				- TrafficStats.getMobileRxBytes() - TrafficStats.getMobileTxBytes();
	}

	/**
	 * One triple (uid, received, sent) for each uid of the installed apps.
	 */
	public static long[] getUidLong() {
		List<ApplicationInfo> apps = ZftApplication.getInstance().getPackageManager()
				.getInstalledApplications(0);
		// A set is used because apps that share a uid would otherwise be listed twice; the array
		// is sized only after duplicates are gone.
		Set<Integer> uids = new HashSet<Integer>();
		for (ApplicationInfo app : apps) {
			uids.add(app.uid);
		}
		long[] result = new long[uids.size() * 3];
		int i = 0;
		for (int uid : uids) {
			result[i++] = uid;
			result[i++] = TrafficStats.getUidRxBytes(uid);
			result[i++] = TrafficStats.getUidTxBytes(uid);
		}
		return result;
	}

	public static long getMobileBytes() {
		return TrafficStats.getMobileRxBytes();
	}

	/**
	 * Unlike getWifiTotalBytes, this counts received bytes only.
	 */
	public static long getWifiBytes() {
		return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
	}
}
