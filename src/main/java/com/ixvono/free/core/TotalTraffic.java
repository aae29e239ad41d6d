/*
 * Keeps today's total in memory and mirrors it into the total table through
 * TrafficProvider.TOTAL_URI. insert must run before addTraffic, because the update matches the row
 * id that insert stores; while id is still -1 the update matches no row and addTraffic returns
 * false. addTraffic adds to the in-memory allNet and writes back the whole value, so setAllNet
 * must first load the stored amount.
 */
package com.ixvono.free.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixvono.free.core.provider.TrafficProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Today's row of the total table: the date (yyyy-MM-dd) and the traffic counted that day
 * (allnet).
 */
class TotalTraffic {
	private Context context;

	private long id;

	private long allNet;

	private String date;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	TotalTraffic(Context context) {
		this.context = context;
		id = -1;
	}

	void setId(long id) {
		this.id = id;
	}

	void setAllNet(long allNet) {
		this.allNet = allNet;
	}

	public void setDate(Object date) {
		if (date instanceof Date) {
			this.date = dateFormat.format(date);
		} else {
			this.date = (String) date;
		}
	}

	/**
	 * Adds the row and keeps its id. Returns the id, or -1 when the insert fails.
	 */
	int insert() {
		try {
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("allnet", allNet);
			Uri uri = context.getContentResolver().insert(TrafficProvider.TOTAL_URI, values);
			if (uri != null) {
				id = Long.parseLong(uri.getPathSegments().get(1));
			}
			return (int) id;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * As TrafficRecord.addTraffic: with half set, half of each count is added. The row is then
	 * written back.
	 */
	boolean addTraffic(boolean half, long bytesReceived, long bytesSent) {
		boolean success = false;
		try {
			if (half) {
				// Each count is halved separately and odd bytes are dropped: 5 received and 3 sent
				// add 2 + 1 = 3, not 4.
				allNet = allNet + bytesReceived / 2 + bytesSent / 2;
			} else {
				allNet = allNet + bytesReceived + bytesSent;
			}
			ContentValues values = new ContentValues();
			values.put("allnet", allNet);
			values.put("date", date);
			int effectRow = context.getContentResolver().update(TrafficProvider.TOTAL_URI,
					values, "_id=?", new String[] { String.valueOf(id) });
			success = effectRow > 0;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
}
