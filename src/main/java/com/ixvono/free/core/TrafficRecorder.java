/*
 * Samples cumulative per-uid receive and send counters from InterfaceTools.getUidLong. Each sample
 * is compared with the last values seen for that uid, and the difference is added to the mobile or
 * the Wi-Fi totals depending on the active network. SQL statements from one sample are gathered in
 * a single buffer and run in one TrafficProvider.executeSql call. Records are cached in memory; on
 * a cache miss, today's provider row is used or a new row is inserted. A change of day rolls
 * records over, and a gap of more than two months deletes rows for one old date. readTraffic and
 * onDayReset both hold lock.
 */
package com.ixvono.free.core;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.ixvono.free.core.provider.TrafficProvider;
import com.wali.NetworkAssistant.core.InterfaceTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import unnamed.DataUsageUtils;

/**
 * Records per-app daily traffic. Each uid keeps one in-memory PackageTrafficRecord, mirrored to provider
 * rows keyed by package_id (the uid as text) and date.
 */
public class TrafficRecorder extends TrafficCounter {

	/**
	 * Working record shared by readTraffic, prepareRecord and the reset methods. prepareRecord
	 * hands back its result by setting this field.
	 */
	private PackageTrafficRecord currentRecord;
	
	/**
	 * Last sample, a flat array of uid, received, sent triples. The reset methods walk every third
	 * entry to find the uids to clear.
	 */
	private long[] uidTraffic;
	
	/**
	 * Cached records keyed by uid as a decimal string.
	 */
	private HashMap<String, PackageTrafficRecord> recordsByPackage;
	
	/**
	 * 1 when the active network is mobile (the gprs columns), 2 for any other type (the wifi
	 * columns).
	 */
	private int networkType;
	
	/**
	 * Zero-length array used only as a monitor.
	 */
	private byte[] lock = new byte[0];
	
	private SharedPreferences prefs;
	
	public TrafficRecorder(Context ctx) {
		super(ctx);
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The handler sends package_state events to the first counter of type 2.
		type = 2;
	}

	/**
	 * If today's provider row exists, its last-seen counters are set to the current rx and tx, so
	 * the uid's first delta is zero and no SQL is added. Otherwise a zeroed record dated now is
	 * built with the same baseline, and its insert SQL is appended to the batch. The result is
	 * left in currentRecord.
	 */
	private void prepareRecord(StringBuffer buffer,long rx,long tx,String packageId) {
		if (packageId == null) return;
		PackageTrafficRecord rec = findRecord(packageId);
		if (rec != null) {
			rec = findRecord(packageId);
			rec.setLastReceived(rx);
			rec.setLastSent(tx);
			currentRecord = rec;
			return;
		}
		if (rec == null) {
			Calendar cal = Calendar.getInstance();
			int balanceDay = prefs.getInt("traffic_balance_day",1);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			if (day == balanceDay) {
				rec = new PackageTrafficRecord(context);
				rec.setGprsReceived(0);
				rec.setGprsSent(0);
				rec.setWifiReceived(0);
				rec.setWifiSent(0);
				rec.setDate(new Date());
				rec.setPackageId(packageId);
				rec.setLastReceived(rx);
				rec.setLastSent(tx);
				buffer.append(rec.buildInsertSql());
				currentRecord = rec;
				if (DataUsageUtils.isRebootedToday()) {
					currentRecord.setLastReceived(rx);
					currentRecord.setLastSent(tx);
				}
				else {
					currentRecord.setLastReceived(rx);
					currentRecord.setLastSent(tx);
				}
			}
			else {
				rec = new PackageTrafficRecord(context);
				rec.setGprsReceived(0);
				rec.setGprsSent(0);
				rec.setWifiReceived(0);
				rec.setWifiSent(0);
				rec.setDate(new Date());
				rec.setPackageId(packageId);
				rec.setLastReceived(rx);
				rec.setLastSent(tx);
				buffer.append(rec.buildInsertSql());
				currentRecord = rec;
			}
		}
	}
	
	/**
	 * Queries for the row matching package_id and today's date and builds a record from the first
	 * match. It returns null when there is no row, the cursor is null, or the query throws; the
	 * cursor is closed in finally. Last-seen counters are not read from the row, so callers must
	 * set them.
	 */
	private PackageTrafficRecord findRecord(String packageId) {
		Cursor cursor = null;
		try {
			PackageTrafficRecord rec = null;
			String today = DataUsageUtils.getTodayDate();
			cursor = context.getContentResolver().query(TrafficProvider.TRAFFIC_URI, null, "package_id=? and date=?", new String[]{packageId,today}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					rec = new PackageTrafficRecord(context);
					rec.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
					rec.setPackageId(cursor.getString(cursor.getColumnIndex("package_id")));
					rec.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
					rec.setGprsReceived(cursor.getLong(cursor.getColumnIndex("gprsreceived")));
					rec.setGprsSent(cursor.getLong(cursor.getColumnIndex("gprssent")));
					rec.setWifiReceived(cursor.getLong(cursor.getColumnIndex("wifireceived")));
					rec.setWifiSent(cursor.getLong(cursor.getColumnIndex("wifisent")));
					rec.setDate(cursor.getString(cursor.getColumnIndex("date")));
					return rec;
				}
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
				cursor = null;
			}
		}
		return null;
	}
	
	/**
	 * Clears the mobile columns in every provider row, whatever its date. It then clears the
	 * cached copies of the uids in the last sample; with no sample yet, only the provider rows
	 * change.
	 */
	private void resetGprsTraffic() {
		ContentValues values = new ContentValues();
		values.put("gprsreceived", 0);
		values.put("gprssent", 0);
		context.getContentResolver().update(TrafficProvider.TRAFFIC_URI, values, null, null);
		if (uidTraffic == null) return;
		if (recordsByPackage != null && recordsByPackage.size() > 0) {
			for (int i=0;i<uidTraffic.length;i++) {
				if (i % 3 == 0) {
					String uid = String.valueOf(uidTraffic[i]);
					currentRecord = recordsByPackage.get(uid);
					if (currentRecord != null) {
						currentRecord.setGprsReceived(0);
						currentRecord.setGprsSent(0);
						recordsByPackage.put(uid, currentRecord);
					}
				}
			}
		}
	}
	
	/**
	 * Same as resetGprsTraffic, but for the Wi-Fi columns.
	 */
	private void resetWifiTraffic() {
		ContentValues values = new ContentValues();
		values.put("wifireceived", 0);
		values.put("wifisent", 0);
		context.getContentResolver().update(TrafficProvider.TRAFFIC_URI, values, null, null);
		if (uidTraffic == null) return;
		if (recordsByPackage != null && recordsByPackage.size() > 0) {
			for (int i=0;i<uidTraffic.length;i++) {
				if (i % 3 == 0) {
					String uid = String.valueOf(uidTraffic[i]);
					currentRecord = recordsByPackage.get(uid);
					if (currentRecord != null) {
						currentRecord.setWifiReceived(0);
						currentRecord.setWifiSent(0);
						recordsByPackage.put(uid, currentRecord);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the number of rows for the date. It returns -1 when there are no rows, the cursor is
	 * null, or the query fails, so a result of 0 never occurs.
	 */
	public int countRecordsOnDate(String date) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(TrafficProvider.TRAFFIC_URI, null, "date=?", new String[]{date}, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return -1;
	}
	
	@Override
	public long readTraffic() {
		synchronized (lock) {
			//先获取当前使用的网络接个类型，是GPRS还是WIFI
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// With no active network the method returns 0 before sampling. Baselines keep their
			// old values, so the next sample books the whole gap to whichever network is active
			// then.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) return 0;
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = 1;
			}
			else {
				networkType = 2;
			}
			Date currentDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date recordDate = null;
			// With no sample available, nothing is read and 0 is returned.
			uidTraffic = InterfaceTools.getUidLong();
			if (uidTraffic == null) return 0;
			// The map is created on the first successful sample and kept afterwards.
			if (recordsByPackage == null) {
				recordsByPackage = new HashMap<String, PackageTrafficRecord>();
				for (int i=0;i<uidTraffic.length;i++) {
					if (i % 3 == 0) {
						recordsByPackage.put(null, null);
					}
				}
			}
			
			String uid = null;
			long rx = 0;
			long tx = 0;
			StringBuffer buffer = new StringBuffer(1024);
			// 数组按 uid、接收、发送 三个一组排列
			for (int i=0;i<uidTraffic.length;i++) {
				if (i % 3 == 0) {
					uid = String.valueOf(uidTraffic[i]);
				}
				else if (i % 3 == 1) {
					rx = uidTraffic[i];
				}
				else if (i % 3 == 2) {
					tx = uidTraffic[i];
				}
				// Work happens only at the sent index, once all three values of a triple are
				// known. Example: [10050, 1200, 300] is handled at i=2 with uid "10050", rx 1200
				// and tx 300.
				if (i %3 == 0 || i % 3 == 1) continue;
				// Android gives app uids from 10000 up, so lower uids are not recorded.
				if (Integer.parseInt(uid) < 10000) continue;
				currentRecord = recordsByPackage.get(uid);
				// On a cache miss the record is loaded from today's row or newly created.
				if (currentRecord == null) {
					prepareRecord(buffer,rx,tx,uid);
				}
				if (currentRecord == null) {
					return -1;
				}
				dataChanged = true;
				// Example: a last received value of 1200 and a new one of 1500 adds 300. If the
				// counter went down, say from 5000 to 800, the delta is clamped to 0 and the
				// baseline becomes 800 below.
				long receivedDelta = rx - currentRecord.getLastReceived();
				long sentDelta = tx - currentRecord.getLastSent();
				if (receivedDelta < 0) receivedDelta = 0;
				if (sentDelta < 0) sentDelta = 0;
				currentRecord.setPackageId(uid);
				if (networkType == 1) {
					currentRecord.setGprsReceived(currentRecord.getGprsReceived() + receivedDelta);
					currentRecord.setGprsSent(currentRecord.getGprsSent() + sentDelta);
				}
				else if (networkType == 2) {
					currentRecord.setWifiReceived(currentRecord.getWifiReceived() + receivedDelta);
					currentRecord.setWifiSent(currentRecord.getWifiSent() + sentDelta);
				}
				// Totals change in memory every time, but update SQL is written only when bytes
				// moved.
				if (receivedDelta + sentDelta > 0) {
					buffer.append(currentRecord.buildUpdateSql(networkType));
				}
				currentRecord.setLastReceived(rx);
				currentRecord.setLastSent(tx);
				// If parsing fails, recordDate keeps the value from the previous uid.
				try {
					recordDate = currentRecord == null ? recordDate : sdf.parse(currentRecord.getDate());
				} catch (ParseException e) {
				}
				// Only the day of the month is compared. When it differs, the record rolls over:
				// today's row is reused with zeroed totals and an update, or a new zeroed row is
				// inserted, in both cases based on the current rx and tx.
				if (currentDate.getDate() != recordDate.getDate()) {
					PackageTrafficRecord r = findRecord(uid);
					if (r == null) {
						//需要新增ROW
						currentRecord = new PackageTrafficRecord(context);
						currentRecord.setPackageId(uid);
						currentRecord.setDate(new Date());
						currentRecord.setGprsReceived(0);
						currentRecord.setGprsSent(0);
						currentRecord.setWifiReceived(0);
						currentRecord.setWifiSent(0);
						currentRecord.setLastReceived(rx);
						currentRecord.setLastSent(tx);
						buffer.append(currentRecord.buildInsertSql());
					}
					else {
						//更新流量
						currentRecord = r;
						currentRecord.setPackageId(uid);
						currentRecord.setGprsSent(0);
						currentRecord.setGprsReceived(0);
						currentRecord.setWifiReceived(0);
						currentRecord.setWifiSent(0);
						currentRecord.setLastReceived(rx);
						currentRecord.setLastSent(tx);
						buffer.append(currentRecord.buildUpdateSql(networkType));
					}
					//与上次记录的月份相差超过2个月时，删除旧记录
					Calendar cal = Calendar.getInstance();
					int month = cal.get(Calendar.MONTH) + 1;
					int day = cal.get(Calendar.DAY_OF_MONTH);
					int oldMonth = prefs.getInt("current_month_balance_package",-1);
					if (oldMonth != -1) {
						// Months run from 1 to 12, so the gap wraps: month 5 against a stored 1
						// gives 4, and month 2 against a stored 10 also gives 4. Above 2, only
						// rows dated the stored month and today's day number are deleted, in last
						// year if the stored month is later, and then the stored month is updated.
						// A stored value of -1 skips all of this.
						if ((month - oldMonth + 12) % 12 > 2) {
							if (month > oldMonth) {
								int year = cal.get(Calendar.YEAR);
								String stringdate = String.format("%d-%02d-%02d", year, oldMonth, day);
								int count = countRecordsOnDate(stringdate);
								if (count != -1) {
									context.getContentResolver().delete(TrafficProvider.TRAFFIC_URI, "date=?", new String[]{stringdate});
								}
							}
							else {
								int year = cal.get(Calendar.YEAR);
								int lastYear = year - 1;
								String stringdate = String.format("%d-%02d-%02d", lastYear, oldMonth, day);
								int count = countRecordsOnDate(stringdate);
								if (count != -1) {
									context.getContentResolver().delete(TrafficProvider.TRAFFIC_URI, "date=?", new String[]{stringdate});
								}
							}
							SharedPreferences.Editor e = prefs.edit();
							e.putInt("current_month_balance_package",month);
							e.commit();
						}
					}
				}
				// Writes the current or rolled-over record back to the cache.
				this.recordsByPackage.put(uid, currentRecord);
			}
			// The whole batch goes to the provider instance in this process in one call, and the
			// client is released afterwards.
			if (buffer.length() > 0) {
				ContentProviderClient client = context.getContentResolver()
						.acquireContentProviderClient(TrafficProvider.AUTHORITY);
				TrafficProvider provider = (TrafficProvider)client.getLocalContentProvider();
				provider.executeSql(buffer.toString());
				client.release();
			}
			return 0;
		}
	}

	
	@Override
	public void onCheckpoint(long ms) {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onDayReset(long ms) {
		//需要把所有流量清零
		synchronized (lock) {
			// The ms argument is ignored. Baselines are kept, so the next read counts only new
			// bytes on top of the zeroed totals.
			if (uidTraffic == null) return;
			if (recordsByPackage != null && recordsByPackage.size() > 0) {
				for (int i=0;i<uidTraffic.length;i++) {
					if (i % 3 == 0) {
						String uid = String.valueOf(uidTraffic[i]);
						currentRecord = recordsByPackage.get(uid);
						if (currentRecord != null) {
							currentRecord.setGprsReceived(0);
							currentRecord.setGprsSent(0);
							currentRecord.setWifiReceived(0);
							currentRecord.setWifiSent(0);
							recordsByPackage.put(uid, currentRecord);
						}
					}
				}
			}
			//数据库中今天的记录也要清零
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Uses the same yyyy-MM-dd form as the date column, so only today's rows are zeroed.
			String date = sdf.format(new Date());
			ContentValues values = new ContentValues();
			values.put("gprsreceived", 0);
			values.put("gprssent", 0);
			values.put("wifireceived", 0);
			values.put("wifisent", 0);
			context.getContentResolver().update(TrafficProvider.TRAFFIC_URI,values,
					"date=?", new String[]{date});
		}
	}

	@Override
	public void onMonthReset(long ms) {
		
	}

	@Override
	public void handleEvent(int event) {
		// Event 2 clears mobile totals, event 3 clears Wi-Fi totals, and any other event does
		// nothing.
		if (event == 2) {
			resetGprsTraffic();
		}
		else if (event == 3) {
			resetWifiTraffic();
		}
	}
	
	
}
