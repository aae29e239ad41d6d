/*
 * Keeps one day's received and sent byte totals in memory, backed by a row of TrafficProvider.
 * Call setDate, then loadOrCreateId, to read or create the row for that date and learn its id.
 * After that, addTraffic updates the same row by id.
 */
package com.ixvono.free.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvono.free.core.provider.TrafficProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

class TrafficRecord {
	private Context context;

	/**
	 * -1 means no row is bound yet. In that case addTraffic's update matches nothing and returns
	 * false.
	 */
	private long id;

	private long received;

	private long sent;

	private String date;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	TrafficRecord(Context context) {
		this.context = context;
		id = -1;
	}

	long getReceived() {
		return received;
	}

	void setId(long id) {
		this.id = id;
	}

	/**
	 * A Date is formatted as yyyy-MM-dd, so it matches the date column used by loadOrCreateId. Any
	 * other object is cast to String, and a non-String throws ClassCastException.
	 */
	public void setDate(Object date) {
		if (date instanceof Date) {
			this.date = dateFormat.format(date);
		} else {
			this.date = (String) date;
		}
	}

	/**
	 * The totals are cumulative. half adds half of each delta with integer division, so 1001
	 * received adds 500. The in-memory totals change even when the database update fails.
	 */
	boolean addTraffic(boolean half, long bytesReceived, long bytesSent) {

		boolean success = false;
		try {
			ContentValues values = new ContentValues();
			if (half) {
				this.received = this.received + bytesReceived / 2;
				this.sent = this.sent + bytesSent / 2;
			} else {
				this.received = this.received + bytesReceived;
				this.sent = this.sent + bytesSent;
			}
			values.put("received", this.received);
			values.put("sent", this.sent);

			int effectRow = context.getContentResolver().update(
					TrafficProvider.CONTENT_URI,
					values,
					"_id=?", new String[] { String.valueOf(id) });
			success = effectRow > 0;
		} catch (Exception e) {
			success = false;
		}
		return success;

	}

	long getSent() {
		return sent;
	}

	void setReceived(long received) {
		this.received = received;
	}

	/**
	 * An existing row for date overwrites the in-memory id, totals and date. Otherwise a new row
	 * is inserted with the current totals, and its id is read from the second path segment of the
	 * returned URI. If that parse fails, id keeps its previous value.
	 */
	int loadOrCreateId() {
		int id = -1;
		Cursor c = null;
		try {
			c = context.getContentResolver().query(TrafficProvider.CONTENT_URI,
					null,
					"date=?", new String[] { date },
					null);

			if (c != null && c.moveToFirst()) {
				this.id = c.getLong(c.getColumnIndex("_id"));
				received = c.getLong(c
						.getColumnIndex("received"));
				sent = c.getLong(c.getColumnIndex("sent"));
				date = c.getString(c.getColumnIndex("date"));
				// The long id is cast to int for the return value, while the full long stays in
				// this.id.
				id = (int) this.id;
				return id;
			} else {
				ContentValues values = new ContentValues();
				values.put("received", received);
				values.put("sent", sent);
				values.put("date", date);
				Uri uri = context.getContentResolver().insert(
						TrafficProvider.CONTENT_URI,
						values);
				if (uri != null) {
					try {
						this.id = Integer.parseInt(uri.getPathSegments()
								.get(1));						
						
					} catch (Exception e) {
					}

				}
				id = (int) this.id;
				return id;
			}
		} catch (Exception e) {
			// Any provider or cursor error returns -1. The finally block still closes the cursor.
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}

		}

	}

	void setSent(long sent) {
		this.sent = sent;
	}

	/**
	 * Only the totals are zeroed. The id and date keep their values, so the next addTraffic writes
	 * the zeroed totals plus the new delta to the same row.
	 */
	public void reset() {
		received = 0;
		sent = 0;
	}

	public String getDate() {
		return date;
	}

}
