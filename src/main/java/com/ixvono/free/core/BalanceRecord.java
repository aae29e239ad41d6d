/*
 * One balance traffic row kept in memory. Callers set sent, received, date and balance id, then
 * either insertRecord adds a row through TrafficProvider.BALANCE_URI, or updateRecord rewrites
 * that balance's rows so that only the last one holds the values. Nothing is read back from the
 * provider except the new or last _id. Both write methods catch every exception and report failure
 * through their return value.
 */
package com.ixvono.free.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvono.free.core.provider.TrafficProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one traffic row (sent, received, date as "yyyy-MM", balance id) and writes it through
 * TrafficProvider.
 */
public class BalanceRecord {
    /**
     * Set from the insert's URI; it keeps its previous value when that URI cannot be parsed.
     */
    private long id;
    private long sent;
    private long received;
    /**
     * Used in the selection of every updateRecord query and update, so setBalanceId must come
     * before updateRecord.
     */
    private long balanceId;
    /**
     * Stored as setDate received it. A Date in March of any year becomes its year followed by
     * "-03".
     */
    private String date;
    /**
     * SimpleDateFormat isn't thread-safe, so each record keeps its own.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    private Context context;

    public BalanceRecord(Context context) {
        this.context = context;
    }

    // 插入一条记录，返回新记录的 id，失败时返回 -1
    int insertRecord(boolean unused) {
        // The boolean parameter is never read.
        try {
            ContentValues values = new ContentValues();
            values.put("sent", Long.valueOf(sent));
            values.put("received", Long.valueOf(received));
            values.put("date", this.date);
            values.put("balance_id", Long.valueOf(balanceId));
            Uri uri = context.getContentResolver().insert(TrafficProvider.BALANCE_URI, values);
            if (uri != null) {
                try {
                    // Path segment 1 of the returned URI is taken as the id, so a URI ending in
                    // balance/42 gives 42. If that segment is missing or not a number, id keeps
                    // its old value and that value is still returned.
                    id = Integer.parseInt(uri.getPathSegments().get(1));
                } catch (Exception e) {
                }
            }
            // -1 means the provider returned no URI or an exception was thrown.
            return uri != null ? (int) id : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    void setBalanceId(long balanceId) {
        this.balanceId = balanceId;
    }

    /**
     * A Date is formatted as "yyyy-MM". Any other non-null type throws ClassCastException, and
     * null stores a null date.
     */
    public void setDate(Object value) {
        if (value instanceof Date) {
            date = dateFormat.format(value);
        } else {
            date = (String) value;
        }
    }

    // 清零该账户的所有记录，再把当前数据写入最后一条记录
    boolean updateRecord() {
        // The query runs before the reset so the last row's _id is known. With no rows, lastId is
        // 0, the final update matches nothing, and the method returns false.
        Cursor cursor = context.getContentResolver()
                .query(TrafficProvider.BALANCE_URI, null, "balance_id=?",
                        new String[]{String.valueOf(balanceId)}, null);
        try {
            ContentValues resetValues = new ContentValues();
            resetValues.put("received", Long.valueOf(0L));
            resetValues.put("sent", Long.valueOf(0L));
            resetValues.put("balance_id", Long.valueOf(balanceId));
            // First zeroes sent and received on every row of this balance, so only the last row
            // ends up holding the current values.
            context.getContentResolver().update(TrafficProvider.BALANCE_URI, resetValues, "balance_id=?",
                    new String[]{String.valueOf(balanceId)});
            // moveToLast takes the last row in the provider's default order, since no sort is
            // given. For example, rows returned as _id 3, 7, 9 give 9.
            long lastId = cursor != null && cursor.moveToFirst() && cursor.moveToLast()
                    ? cursor.getLong(cursor.getColumnIndex("_id")) : 0L;
            ContentValues values = new ContentValues();
            values.put("received", Long.valueOf(received));
            values.put("sent", Long.valueOf(sent));
            values.put("date", this.date);
            values.put("balance_id", Long.valueOf(balanceId));
            // True only when the last row was updated. Any exception, including a missing _id
            // column, gives false, and the cursor is still closed in finally.
            return context.getContentResolver()
                    .update(TrafficProvider.BALANCE_URI, values, "_id=? and balance_id=?",
                            new String[]{String.valueOf(lastId), String.valueOf(balanceId)}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long getSentBytes() {
        return sent;
    }

    public void setSentBytes(long sent) {
        this.sent = sent;
    }

    public long getReceivedBytes() {
        return received;
    }

    public void setReceivedBytes(long received) {
        this.received = received;
    }

    /**
     * Zeroes only the in-memory counters; no row changes until a write method runs.
     */
    public void resetBytes() {
        sent = 0L;
        received = 0L;
    }
}
