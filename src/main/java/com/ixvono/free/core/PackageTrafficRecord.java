/*
 * Holds one package's counters for one day and turns them into SQL text for the daypackage table,
 * without running anything itself. Callers fill the fields through the setters, setting the date
 * before either builder because both embed it, then hand buildInsertSql or buildUpdateSql to
 * something that runs the text. TrafficProvider.executeSql splits on ';', so each builder's
 * trailing semicolon ends one statement. The GPRS and WiFi pairs are kept apart so an update
 * rewrites only one network's columns.
 */
package com.ixvono.free.core;

import android.content.Context;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day's traffic counters for one package, rendered as SQL statements against the daypackage
 * table.
 */
public class PackageTrafficRecord {

	private long recordId;
	private String packageId;
	private String date;

	private long gprsReceived;
	private long gprsSent;
	private long wifiReceived;
	private long wifiSent;

	/**
	 * lastReceived and lastSent are only stored and returned here; no SQL built by this class
	 * reads them.
	 */
	private long lastReceived;
	private long lastSent;

	private String appName;
	private String packageName;
	/**
	 * setDate uses this formatter to give a Date the same yyyy-MM-dd form as the stored date
	 * column.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	PackageTrafficRecord(Context context) {
		// Stays -1 until setRecordId is called.
		recordId = -1;
	}

	public long getGprsReceived() {
		return gprsReceived;
	}

	/**
	 * A Date is formatted as yyyy-MM-dd. Any other non-null value is cast to String and throws
	 * ClassCastException if it is not one.
	 */
	public void setDate(Object date) {
		if (date instanceof Date) {
			this.date = dateFormat.format(date);
		} else {
			this.date = (String) date;
		}
	}

	public void setRecordId(long id) {
		recordId = id;
	}

	public void setPackageId(String id) {
		packageId = id;
	}

	public long getGprsSent() {
		return gprsSent;
	}

	public void setGprsReceived(long received) {
		gprsReceived = received;
	}

	public void setPackageName(String name) {
		packageName = name;
	}

	public long getWifiReceived() {
		return wifiReceived;
	}

	public void setGprsSent(long sent) {
		gprsSent = sent;
	}

	public long getWifiSent() {
		return wifiSent;
	}

	public void setWifiReceived(long received) {
		wifiReceived = received;
	}

	public String getDate() {
		return date;
	}

	public void setWifiSent(long sent) {
		wifiSent = sent;
	}

	public long getLastReceived() {
		return lastReceived;
	}

	public void setLastReceived(long received) {
		lastReceived = received;
	}

	public long getLastSent() {
		return lastSent;
	}

	public void setLastSent(long sent) {
		lastSent = sent;
	}

	// type 1 updates the GPRS counters, type 2 the WiFi counters
	String buildUpdateSql(int type) {
		// Any type other than 1 or 2 returns an empty string.
		String sql = "";
		if (type == 1) {
			// Example: gprsReceived 500, gprsSent 200 and packageId 10023 set gprsreceived=500 and
			// gprssent=200 where package_id=10023 and the quoted date, leaving the WiFi columns
			// untouched.
			sql = "update daypackage set gprsreceived=" + gprsReceived
					+ ", gprssent=" + gprsSent + " where package_id="
					+ packageId + " and date=" + quote(date) + ";";
		} else if (type == 2) {
			sql = "update daypackage set wifireceived=" + wifiReceived
					+ ", wifisent=" + wifiSent + " where package_id="
					+ packageId + " and date=" + quote(date) + ";";

		}
		return sql;
	}

	String buildInsertSql() {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("insert into daypackage(app_name, package_name, package_id, gprsreceived,gprssent,wifireceived,wifisent,date)values");
		sql.append("(");
		// packageId and the counters are appended unquoted, so packageId must already be numeric
		// text.
		sql.append(quote(appName) + "," + quote(packageName) + "," + packageId
				+ "," + gprsReceived + "," + gprsSent + "," + wifiReceived
				+ "," + wifiSent + "," + quote(date) + ");");

		return sql.toString();
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles embedded quotes. A null field
	 * becomes the text 'null', not SQL NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
