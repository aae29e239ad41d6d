/*
 * Sorts AppInfo entries by traffic, highest first, so heavier users of the network come earlier; a
 * null on either side compares as equal to the other.
 */
package com.ixvono.free.views;

import com.ixvono.free.AppInfo;

import java.util.Comparator;

class AppUsageComparator implements Comparator<AppInfo> {
	final NetAppListHandler handler;

	AppUsageComparator(NetAppListHandler handler) {
		this.handler = handler;
	}

	@Override
	public int compare(AppInfo object1, AppInfo object2) {

		if (object1 == null || object2 == null) {
			return 0;
		} else if (object1.traffic > object2.traffic) {
			return -1;
		} else if (object1.traffic < object2.traffic) {
			return 1;
		}
		return 0;
	}
}
