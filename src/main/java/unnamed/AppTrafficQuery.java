/*
 * Reads per-app data usage for the current billing cycle from the traffic content provider and
 * turns it into AppInfo entries that carry each app's icon and label. getActivePackageIds lists
 * the package ids that have rows in the cycle. getTrafficByPackage takes such a list, sums
 * received and sent bytes per id for mobile or Wi-Fi, formats the sums as KB/MB text, and matches
 * each id as a uid against the installed packages. Both methods take the cycle's start and end
 * from DataUsageUtils.getBillingCycleDates and return null when it gives none.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.ixvono.free.AppInfo;
import com.ixvono.free.core.provider.TrafficProvider;

import java.util.ArrayList;
import java.util.List;

public class AppTrafficQuery {

    private static AppTrafficQuery _instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards; the class keeps
     * no other state.
     */
    public static AppTrafficQuery getInstance() {
        if (_instance == null) {
            _instance = new AppTrafficQuery();
        }
        return _instance;
    }

    public void clear() {
    }

    /**
     * Treats packageId as a numeric uid and scans the installed packages in list order, so when
     * several packages share a uid the first one supplies the icon and label. Returns false for
     * null inputs, for no match, or for any exception, such as a non-numeric id making parseInt
     * throw; _res is changed only when a match is found.
     */
    private boolean populateAppInfo(Context context, AppInfo _res,
            String packageId, PackageManager pm, List<PackageInfo> packages) {
        try {
            if (_res == null || packageId == null)
                return false;
            for (PackageInfo pi : packages) {
                if (pi.applicationInfo.uid == Integer.parseInt(packageId
                        .trim())) {
                	 Drawable icon = pi.applicationInfo.loadIcon(pm);
                     String appName = pi.applicationInfo.loadLabel(pm).toString();                	
                    _res.setIcon(icon);
                    _res.setAppName(appName);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public List<String> getActivePackageIds(Context context,
            SharedPreferences prefs) {
        Cursor c = null;
        List<String> res = new ArrayList<String>();
        String[] cycleDates = DataUsageUtils.getBillingCycleDates(prefs);
        // Without a billing cycle there is nothing to bound the query by, so null is returned
        // rather than an empty list.
        if (cycleDates == null) {
            return null;
        }
        try {
            // The selection ends with "group by package_id", which is appended to the provider's
            // WHERE clause, so the result has one row per package id among rows with start <= date
            // < end.
            c = context.getContentResolver().query(
                    TrafficProvider.CONTENT_URI_DATA_STATE_ACTIVE, null,
                    "(date>=? and date<?) group by package_id ",
                    new String[] { cycleDates[0], cycleDates[1] }, null);
            // If an exception is thrown while reading, it is swallowed and the ids read so far are
            // returned, possibly as an empty list.
            if (c != null && c.moveToFirst()) {
                do {
                    String packId = c.getString(c
                            .getColumnIndex("package_id"));
                    res.add(packId);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * dataState 1 sums the gprs columns and 2 sums the wifi columns; any other value adds nothing,
     * so every total stays 0 and no entry is made. Returns null when packageIds or the cycle dates
     * are null, when no entry is built, or when any exception occurs.
     */
    public List<AppInfo> getTrafficByPackage(Context context,
            SharedPreferences prefs, int dataState, List<String> packageIds) {
        Cursor c = null;
        PackageManager pm = context.getPackageManager();
        // The installed packages are fetched once here and then searched again for each id inside
        // populateAppInfo.
        List<PackageInfo> packages = pm
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (packageIds == null)
            return null;
        List<AppInfo> res = new ArrayList<AppInfo>();
        String[] cycleDates = DataUsageUtils.getBillingCycleDates(prefs);
        if (cycleDates == null)
            return null;
        try {
            long received = 0;
            long sent = 0;
            if (packageIds.size() > 0) {
                for (int i = 0; i < packageIds.size(); i++) {
                    String packageId = packageIds.get(i);
                    if (packageId != null) {
                        // Each package's sums and cursor start afresh.
                        received = 0;
                        sent = 0;
                        if (c != null) {
                            c.close();
                        }
                        c = context.getContentResolver().query(
                                TrafficProvider.CONTENT_URI_DATA_STATE_ACTIVE,
                                null,
                                "package_id=? and date>=? and date<?",
                                new String[] { packageId, cycleDates[0],
                                        cycleDates[1] }, null);
                        // Every row for this package id inside the cycle adds to the two sums.
                        if (c != null && c.moveToFirst()) {
                            do {
                                if (dataState == 1) {
                                    received += c
                                            .getLong(c
                                                    .getColumnIndex("gprsreceived"));
                                    sent += c
                                            .getLong(c
                                                    .getColumnIndex("gprssent"));
                                } else if (dataState == 2) {
                                    received += c
                                            .getLong(c
                                                    .getColumnIndex("wifireceived"));
                                    sent += c
                                            .getLong(c
                                                    .getColumnIndex("wifisent"));
                                }
                            } while (c.moveToNext());
                        }
                        long total = received + sent;
                        // Packages with no traffic on the chosen network are left out of the
                        // result.
                        if (total > 0) {
                            String strReceived = null;
                            // Values under 1024 bytes show as a fraction of a KB, e.g. 512 gives
                            // "0.50KB". Values from 1024 up to and including 1048576 show in KB,
                            // so 1048576 gives "1024.00KB". Larger values show in MB, e.g. 3145728
                            // gives "3.00MB". Zero, which happens when only the other direction
                            // has bytes, prints "0.0MB".
                            if (received <= 0) {
                                strReceived = "0.0MB";
                            } else if (received > 0 && received < 1024) {
                                strReceived = String.format("%.2f",
                                        (double) (received) / 1024)
                                        + "KB";
                            } else if (received > (1024 * 1024)) {
                                strReceived = String.format("%.2f",
                                        (double) (received) / (1024 * 1024))
                                        + "MB";
                            } else {
                                strReceived = String.format("%.2f",
                                        (double) (received) / 1024)
                                        + "KB";
                            }

                            String strSent = null;
                            // Sent bytes follow the same unit rules as received bytes.
                            if (sent <= 0) {
                                strSent = "0.0MB";
                            } else if (sent > 0 && sent < 1024) {
                                strSent = String.format("%.2f",
                                        (double) (sent) / 1024)
                                        + "KB";
                            } else if (sent > (1024 * 1024)) {
                                strSent = String.format("%.2f",
                                        (double) (sent) / (1024 * 1024))
                                        + "MB";
                            } else {
                                strSent = String.format("%.2f",
                                        (double) (sent) / 1024)
                                        + "KB";
                            }

                            String strTotal = null;
                            if (total <= 0) {
                                strTotal = "0.0MB";
                            } else if (total > 0 && total < 1024) {
                                strTotal = String.format("%.2f",
                                        (double) (total) / 1024)
                                        + "KB";
                            } else if (total > (1024 * 1024)) {
                                strTotal = String.format("%.2f",
                                        (double) (total) / (1024 * 1024))
                                        + "MB";
                            } else {
                                strTotal = String.format("%.2f",
                                        (double) (total) / 1024)
                                        + "KB";
                            }
                            if (strTotal != null) {
                                AppInfo _res = new AppInfo();
                                // Only ids that match an installed app's uid become entries; the
                                // rest are dropped even when they have traffic.
                                if (populateAppInfo(context, _res,
                                        packageId, pm, packages)) {
                                    _res.setUid(Integer.parseInt(packageId));
                                    // The AppInfo name fields carry display strings here:
                                    // packageName holds the received text, className the sent text
                                    // and processName the total text, while traffic holds the raw
                                    // total in bytes.
                                    _res.setPackageName(strReceived);
                                    _res.setClassName(strSent);
                                    _res.setProcessName(strTotal);
                                    _res.setTraffic(total);
                                    res.add(_res);

                                    received = 0;
                                    sent = 0;
                                }
                            }
                        }
                    }

                }
            }

            // A non-empty result gets one extra blank AppInfo appended, so its size is one more
            // than the number of apps.
            if (res.size() == 0) {
                return null;
            } else {
                res.add(new AppInfo());
                return res;
            }
        } catch (Exception e) {
        } finally {
            // Closes the last package's cursor; the earlier ones were closed before each new
            // query.
            if (c != null) {
                c.close();
            }
        }

        // Reached only after an exception, which yields null.
        return null;
    }
}
