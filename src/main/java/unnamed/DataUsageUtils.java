/*
 * Static helpers for a data-usage tracker that do three kinds of work: device checks (SDK level,
 * Wi-Fi, mobile network, the mobile-data setting, uptime), calendar arithmetic around a billing
 * day stored in SharedPreferences, and traffic totals read through a ContentResolver from
 * TrafficProvider URIs. The billing day under traffic_balance_day feeds getBillingCycleDates, and
 * its yyyy-MM-dd bounds then drive getCyclePackageIds and getCycleTraffic. Per-app totals count
 * only package ids whose preference entry, read as an int under the id itself, equals that id.
 * Query failures are swallowed and give zero, false or the partial results gathered before the
 * failure. No method keeps state between calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.ixvono.free.FeedBackActivity;
import com.ixvono.free.core.ApnHelper;
import com.ixvono.free.core.provider.TrafficProvider;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public class DataUsageUtils {

    /**
     * Reads ro.build.version.sdk through ApnHelper and parses it as an int, so "19" gives 19. A
     * missing property or unparsable text such as "abc" leaves the fallback 3; the parse error is
     * printed, not thrown.
     */
    public static int getSdkVersion() {
        int sdkVersion = 3;
        final String s = ApnHelper.getSystemProperty("ro.build.version.sdk");
        if (s != null) {
            try {
                sdkVersion = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sdkVersion;
    }

    /**
     * True only when a ConnectivityManager exists, there is an active network, and its type is
     * TYPE_WIFI; any missing piece gives false rather than an exception.
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        //判断是否连接到wifi
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            result = (info!=null) && (info.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return result;
    }

    public static boolean isMobileDataEnabled(Context context) {
        Cursor cursor = null;

        try {
            final Uri mobileDataUri = Uri.parse("content://settings/secure");
            cursor = context.getContentResolver().query(mobileDataUri, null, "name=?", new String[]{"mobile_data"}, null);
            if (cursor == null) return false;

            String enabled = null;
            if (cursor != null && cursor.moveToFirst())
                enabled = cursor.getString(cursor.getColumnIndex("value"));
            return enabled != null && "1".equals(enabled);
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * Picks its test from the 12/24-hour setting, but both tests accept the same span, 21:31 to
     * 21:59 local time: 21:45 gives true, while 21:30 and 22:05 give false. Only the trimmed
     * setting "24" selects the 24-hour test; a missing setting uses the AM/PM test.
     */
    public static boolean isLateNight(Context context) {
        boolean result = false;
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minuteOfDay = calendar.get(Calendar.MINUTE);

        //先判断手机时间是什么格式
        String timeProperty = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
        boolean is24Hour = false;
        if (timeProperty != null) {
            is24Hour = timeProperty.trim().equals("24") ? true : false;
        }

        if (is24Hour) {
            if (hourOfDay == 21 && minuteOfDay > 30) {
                result = true;
            }
        } else {
            //判断当前是否是下午，且时间是否过了九点半
            if (calendar.get(Calendar.AM_PM) == Calendar.PM && calendar.get(Calendar.HOUR) == 9 && minuteOfDay > 30) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The pattern must match the whole string, so "123" passes while "-1" or "1.5" fail; a null
     * str throws NullPointerException from matcher.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();

    }

    /**
     *
     * 用于计算下一个指定日期需要过多少天
     */
    public static int daysUntilDay(int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        final int today = calendar.get(Calendar.DAY_OF_MONTH);

        // The day is still ahead in this month, so the result is the plain difference: today 10
        // and dayOfMonth 25 give 15.
        if (today < dayOfMonth)
            return dayOfMonth - today;
        else //获取“今天”在“本月”中的总天数，然后计算差值
        {
            // Otherwise it counts through the end of this month. In a 30-day month, today 25 and
            // dayOfMonth 10 give 30 + 10 - 25 = 15, and dayOfMonth equal to today gives a full
            // month length rather than 0.
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + dayOfMonth - today;
        }
    }

    /**
     * 显示的时候分行
     */
    public static String replaceWithNewlines(String orig, String seperator) {
        if (orig != null) {
            StringBuilder ret = new StringBuilder(300);
            Vector v = new Vector();
            String newonestr;//被分割的新字符串

            // Each pass takes the text before the first separator and then cuts orig to what
            // follows it. orig shrinks until no separator remains, and the remainder is added
            // after the loop.
            while (orig.indexOf(seperator) != -1) {
                newonestr = orig.substring(0, orig.indexOf(seperator));
                v.addElement(newonestr);
                orig = orig.substring(orig.indexOf(seperator) + seperator.length(), orig.length());
            }

            if (orig.length() > 0) {
                v.addElement(orig);
            }
            if (v.size() == 0) {
                return null;
            } else {
                int vsize = v.size();
                String a[] = new String[vsize];
                // A newline follows each piece except the last, so the result has no trailing
                // '\n'.
                for (int i = 0; i < a.length; i++) {
                    ret.append((String) v.elementAt(i));
                    if (i != a.length - 1) {
                        ret.append('\n');
                    }
                }
                return ret.toString();
            }
        }
        return null;


    }

        /**
         * True when day_of_month is a Monday of the current month that comes after the month's
         * first Sunday, so a Monday falling on the 1st is not counted. In a month starting on
         * Wednesday the accepted days are 6, 13, 20 and 27.
         */
        public static boolean isWeekdayOccurrence ( int day_of_month){
            boolean result = false;

            Calendar calendar = Calendar.getInstance();
            // Moves the calendar to the 1st of the current month, so DAY_OF_WEEK below describes
            // that day and getActualMaximum describes the current month.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1; //拿出本月第一天是星期几（星期日为0、星期一为1、依此类推）
            //如果day_of_week为0,则为7

            week = week == 0 ? 7 : week;

            // The first Sunday falls on day 7 - week + 1, and dayCounter is the day after it. A
            // month starting Wednesday (week 3) has its first Sunday on the 5th, so dayCounter is
            // 6.
            int dayCounter = 7 - week + 1 + 1; //(7-day_of_week+1) ,原来第1天是星期几，7表示星期日
            //+1，避免正好是7、14、21(即星期日)
            if (day_of_month == dayCounter) return true;//如果dayOfMonth正好等于本月的第一个星期几，则值为true

            // The bound is tested after each step of 7, so the last Monday is still checked. In a
            // 30-day month starting Monday, the loop checks 15, 22 and 29 after the initial 8.
            do {
                dayCounter += 7;
                if (day_of_month == dayCounter) {
                    return true;
                }
            } while (dayCounter <= (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 7)); //把本月当前最多的天数减去一周的天数，避免碰到月末6天

            return false;
        }

        /**
         * Today's local date as yyyy-MM-dd, used as the date=? key in the queries below. The
         * zero-padded fields make these strings sort in calendar order, which the range
         * comparisons on cycle dates depend on.
         */
        public static String getTodayDate () {
            return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        }

        /**
         * Splits number into one-character digit strings for display: 0 gives {"0"}, 7 gives
         * {"7"}, 57 gives {"5","7"} and 305 gives {"3","0","5"}. Anything 1000 or above is capped
         * to {"9","9","9"}.
         */
        public static String[] splitDigits ( int number){
            String[] results = null;

            if (number == 0) {
                results = new String[1];
                results[0] = "0";
            } else if (number >= 1000) {
                results = new String[3];
                results[0] = results[1] = results[2] = "9";
            } else {
                String temp = String.valueOf(number);
                results = new String[temp.length()];
                if (temp.length() == 1) {
                    results[0] = temp;
                } else if (temp.length() == 2) {
                    results[0] = temp.substring(0, 1); //第一位
                    results[1] = temp.substring(1, 2); //第二位
                } else if (temp.length() == 3) {
                    results[0] = temp.substring(0, 1); //第一位
                    results[1] = temp.substring(1, 2); //第二位
                    results[2] = temp.substring(2, 3);
                }
            }
            return results;
        }

        /**
         * Asks the daily table for sum(sent+received) over rows dated today, so the total comes
         * back in the single column of the first row. A failing query leaves 0, and that includes
         * a null cursor, whose moveToFirst throws and is caught.
         */
        public static long getTodayTraffic (Context context){
            Cursor cursor = null;
            long traffic = 0l;
            String today = DataUsageUtils.getTodayDate();

            try {

                cursor = context.getContentResolver().query(TrafficProvider.DAILY_URI, new String[]{"sum(sent+received)"}, "date=?", new String[]{today}, null);
                if (cursor.moveToFirst()) {
                    traffic = cursor.getLong(0);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return traffic;
        }

        /**
         * Adds received and sent over every balance-traffic row whose balance_id equals the id
         * saved under traffic_month_balance_id, which defaults to 0. No rows, a null cursor or an
         * exception leave 0, because balanceUsage is only set after the loop completes.
         */
        public static long getBalanceUsage (Context context, SharedPreferences preferences){
            Cursor cursor = null;
            long balanceUsage = 0l;
            long received = 0l;
            long sent = 0l;

            long balance_id = preferences.getLong("traffic_month_balance_id", 0l);
            try {

                cursor = context.getContentResolver().query(TrafficProvider.BALANCE_TRAFFIC_URI, null, "balance_id=?", new String[]{String.valueOf(balance_id)}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {

                        do {
                            received += cursor.getLong(cursor.getColumnIndex("received"));
                            sent += cursor.getLong(cursor.getColumnIndex("sent"));
                        } while (cursor.moveToNext());

                        balanceUsage = received + sent;
                    }
                }

            } catch (Exception e) {
                Log.d("~~~~~~~~~~~~~~~~~~~~~~~", e.getMessage().toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return balanceUsage;
        }

        /**
         * Returns {start, end} as yyyy-MM-dd for the billing cycle around today, built from the
         * stored billing day. Before that day, the cycle runs from last month's billing day to
         * this month's; on or after it, from this month's to next month's. With day 15, the 10th
         * of a month gives the 15th of the previous month to the 15th of this one, and the 20th
         * gives this month's 15th to next month's 15th.
         */
        public static String[] getBillingCycleDates (SharedPreferences preferences){
            int billingDay = 28;
            String[] dates = new String[2];
            int today = 0;
            int currentMonth = 0;
            boolean isLeapMonth = false;//二月是否为闰月

            Calendar calendar = Calendar.getInstance();

            today = calendar.get(Calendar.DAY_OF_MONTH);
            currentMonth = calendar.get(Calendar.MONTH) + 1; //获取当前月份

            // The stored day defaults to 1. A 31 becomes 30 in April, June, September and
            // November; outside February, other days are used as stored.
            int balanceDay = preferences.getInt("traffic_balance_day", 1);
            if (balanceDay == 31 && (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11)) {
                //小月没有31号，结算日取30号
                balanceDay = 30;
            }
            // In February, any day from 28 to 31 becomes the month's end as counted by year % 4:
            // 29 when the current year divides by 4, else 28. Days below 28 are used as stored.
            if (balanceDay >= 28 && balanceDay <= 31 && currentMonth == 2) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                isLeapMonth = (year % 4) == 0; //闰年的公式true为29号，false为28号
                billingDay = isLeapMonth ? 29 : 28;
            } else {
                billingDay = balanceDay;
            }

            // Callers compare with date>=start and date<end, so the end day itself belongs to the
            // next cycle.
            if (today < billingDay) {
                //结算日还未到，从前面一个月的billingDay日到本月的billingDay
                //取当前天，如果小于billingDay，结束日期还是“本月billingDay”，然后开始日期是“上个月billingDay”
                //获取上个月
                Calendar lastCalendar = Calendar.getInstance();
                lastCalendar.add(Calendar.MONTH, -1);
                lastCalendar.set(Calendar.DAY_OF_MONTH, billingDay);
                Date begainDate = lastCalendar.getTime();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                dates[0] = fmt.format(begainDate);

                //结束日始终为本月billingDay
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(Calendar.DAY_OF_MONTH, billingDay);
                endCalendar.set(Calendar.MONTH, endCalendar.get(Calendar.MONTH));
                Date endDate = endCalendar.getTime();
                dates[1] = fmt.format(endDate);

            } else { //结束日取的是：下个月billingDay，从当前到本月的billingDay日
                Calendar beginCalendar = Calendar.getInstance();
                beginCalendar.set(Calendar.DAY_OF_MONTH, billingDay);
                beginCalendar.set(Calendar.MONTH, beginCalendar.get(Calendar.MONTH));
                Date begainDate = beginCalendar.getTime();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                dates[0] = fmt.format(begainDate);
                //取下个月billingDay的时间
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.add(Calendar.MONTH, 1);
                endCalendar.set(Calendar.DAY_OF_MONTH, billingDay);
                Date endDate = endCalendar.getTime();
                dates[1] = fmt.format(endDate);
            }

            return dates;
        }

        /**
         * Collects package_id values from today's rows in the package-traffic table. An id is kept
         * only when the preference stored under that id as its key holds the same number; an id
         * with no such entry reads -1 and is skipped. The query is not grouped, so an id on
         * several rows today is added once per row. An exception, such as a non-numeric id failing
         * parseInt, ends the scan and returns the ids already collected.
         */
        public static List<String> getTodayPackageIds (Context context, SharedPreferences preferences){
            Cursor cursor = null;
            List<String> packageIds = new ArrayList<String>();
            String today = DataUsageUtils.getTodayDate();
            try {
                cursor = context.getContentResolver().query(TrafficProvider.PACKAGE_TRAFFIC_URI, null, "date=?", new String[]{today}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String packageId = cursor.getString(cursor.getColumnIndex("package_id")); //APP的package_id
                            //判断是否是当前选中的APP
                            int packageIDKey = preferences.getInt(packageId, -1);
                            if (packageIDKey == Integer.parseInt(packageId)) {
                                packageIds.add(packageId);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return packageIds;
        }

        /**
         * Sums gprsreceived and gprssent over today's rows for each id from getTodayPackageIds,
         * with one query per id. The previous cursor is closed before each new query, so at most
         * one is open, and the finally block closes the last. With no selected ids, no query runs
         * and 0 is returned.
         */
        public static long getTodayGprsTraffic (Context context, SharedPreferences preferences){
            long traffic = 0l;
            Cursor cursor = null;
            List<String> todayPackages = getTodayPackageIds(context, preferences);
            if (todayPackages.size() != 0) {
                long gprsReceived = 0;
                long gprsSent = 0;
                String today = DataUsageUtils.getTodayDate();
                try {

                    for (String packageId : todayPackages) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = context.getContentResolver().query(TrafficProvider.PACKAGE_TRAFFIC_URI, null, "date=? and package_id=?", new String[]{today, packageId}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {

                                do {
                                    gprsReceived += cursor.getLong(cursor.getColumnIndex("gprsreceived"));
                                    gprsSent += cursor.getLong(cursor.getColumnIndex("gprssent"));
                                } while (cursor.moveToNext());
                            }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // This is set after the finally block, so an exception partway through still
                // returns the amounts gathered before it.
                traffic = gprsReceived + gprsSent;
            }
            return traffic;
        }

        /**
         * True when date falls on the effective billing day for currentMonth (1 to 12). A stored
         * 31 matches the 30th in April, June, September and November, and the 31st in 31-day
         * months. In February, a stored 28 to 31 matches the 29th when the current year, not
         * date's year, divides by 4, else the 28th. Every other case, including stored days 1 to
         * 27, returns false.
         */
        public static boolean isBalanceDate ( final SharedPreferences preferences,int currentMonth, Date date){
            int balanceDay = preferences.getInt("traffic_balance_day", 1);

            if (balanceDay == 31) {
                if ((currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) && date.getDate() == 30) {//4、6、9、11月只有30天，30号即为结算日
                    return true;

                } else if ((currentMonth == 1 || currentMonth == 3 || currentMonth == 5 || currentMonth == 7 || currentMonth == 8 || currentMonth == 10 || currentMonth == 12) && date.getDate() == 31) {
                    return true;
                }
            }
            if (balanceDay >= 28 && balanceDay <= 31 && currentMonth == 2) { //如果结算日在二月并且是28/29/30/31日
                //当前为闰月，结算日定在29号，否则定在28号
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                boolean isLeapMonth = (year % 4) == 0;
                if (isLeapMonth) {
                    return date.getDate() == 29 ? true : false;
                } else {
                    return date.getDate() == 28 ? true : false;
                }
            }
            return false;
        }

        /**
         * Decides whether the current time lies in the discounted window saved in preferences,
         * reading hours and minutes and, in the 12-hour branch, AM/PM flags. The phone's
         * TIME_12_24 setting chooses which clock the stored hours are compared against; only a
         * trimmed "24" selects HOUR_OF_DAY.
         */
        public static boolean isPreferentialTimeNow (Context context, SharedPreferences preferences){
            boolean isPreferentialTime = false;
            //获取设置中预设的优惠时段 小时和分钟
            int currentHour = 0;
            int currentMinute = 0;
            int currentAmPm = -1;

            //根据phone的时间格式来设置小时值
            String timeProperty = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.TIME_12_24);
            boolean is24Hour = false;
            if (timeProperty != null) {
                is24Hour = timeProperty.trim().equals("24") ? true : false;
            }

            Calendar calendar = Calendar.getInstance();

            // The default window is 21:00 to 09:00, across midnight. It is true from the start
            // time on or before the end time, so 22:15 and 08:59 are true while 09:00 and 20:59
            // are false. A window within one day, such as 13:00 to 15:00, is true only between
            // its start and end.
            if (is24Hour) {
                //如果优惠开始时间没有赋值，那么默认是21:0
                //如果优惠结束时间没有赋值，那么默认是9:0
                int preferentialSHour = preferences.getInt("preferential_start_time_hour", 21);
                int preferentialTHour = preferences.getInt("preferential_end_time_hour", 9);
                // HOUR_OF_DAY runs 0 to 23, the scale the default hours 21 and 9 are on.
                currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int preferentialSMinute = preferences.getInt("preferential_start_time_minute", 0);
                int preferentialTMinute = preferences.getInt("preferential_end_time_minute", 0);
                currentMinute = calendar.get(Calendar.MINUTE);
                boolean afterStart = currentHour > preferentialSHour || currentHour == preferentialSHour && currentMinute >= preferentialSMinute;
                boolean beforeEnd = currentHour < preferentialTHour || currentHour == preferentialTHour && currentMinute < preferentialTMinute;
                // Equal start and end fail the less-than test, so the OR applies and covers the
                // whole day: every time is either at or after the start, or before it.
                if (preferentialSHour * 60 + preferentialSMinute < preferentialTHour * 60 + preferentialTMinute
                        ? afterStart && beforeEnd : afterStart || beforeEnd) {
                    isPreferentialTime = true;
                }
            } else {
                // Here both default hours are 9 and the AM/PM flags default to -1, which makes
                // afterStart and beforeEnd false. With nothing saved, this branch returns false.
                int preferentialSHour = preferences.getInt("preferential_start_time_hour", 9);
                int preferentialTHour = preferences.getInt("preferential_end_time_hour", 9);
                // The stored hours are 12-hour values, so the current hour is too.
                currentHour = calendar.get(Calendar.HOUR);
                int preferentialSMinute = preferences.getInt("preferential_start_time_minute", 0);
                int preferentialTMinute = preferences.getInt("preferential_end_time_minute", 0);
                currentMinute = calendar.get(Calendar.MINUTE);

                //是上午还是下午
                currentAmPm = calendar.get(Calendar.AM_PM);
                //获取优惠开始时间是上午还是下午
                int prefeTimeS_AM_PM = preferences.getInt("preferential_start_time_pm", -1);
                int prefeTimeT_AM_PM = preferences.getInt("preferential_end_time_pm", -1);
                // afterStart holds only in the start's half of the day (flag 0 for AM, 1 for PM),
                // at or after its hour and minute; an unset flag of -1 makes it false. With a 9:00
                // PM start, 10:15 PM passes while 2:00 AM does not.
                boolean afterStart = (prefeTimeS_AM_PM != -1) && ((prefeTimeS_AM_PM == 0)
                        ? (currentAmPm == Calendar.AM
                        && (currentHour > preferentialSHour || currentHour == preferentialSHour
                        && currentMinute >= preferentialSMinute)) : (prefeTimeS_AM_PM == 1
                        && currentAmPm == Calendar.PM
                        && (currentHour > preferentialSHour || currentHour == preferentialSHour
                        && currentMinute >= preferentialSMinute))); /* 当前时间>=优惠开始时间  */
                // beforeEnd mirrors this for the end: it holds in the same half as the end flag
                // and strictly before its hour and minute, so the end minute itself is outside the
                // window.
                boolean beforeEnd = (prefeTimeT_AM_PM != -1)
                        && ((prefeTimeT_AM_PM == 0)
                        ? (currentAmPm == Calendar.AM
                        && ((currentHour < preferentialTHour)
                        || (currentHour == preferentialTHour
                        && currentMinute < preferentialTMinute)))
                        : (prefeTimeT_AM_PM == 1
                        && currentAmPm == Calendar.PM
                        && ((currentHour < preferentialTHour)
                        || (currentHour == preferentialTHour
                        && currentMinute < preferentialTMinute)))); /* 当前时间<优惠结束时间   */
                // A window within one half of the day holds between its start and end.
                if (prefeTimeS_AM_PM == prefeTimeT_AM_PM
                        && preferentialSHour * 60 + preferentialSMinute < preferentialTHour * 60 + preferentialTMinute
                        ? afterStart && beforeEnd : afterStart || beforeEnd) {
                    // A 9:00 PM start and a 9:00 AM end lie in different halves, so either test
                    // suffices: 11:00 PM passes afterStart, 3:00 AM passes beforeEnd, and 10:00 AM
                    // or 3:00 PM passes neither.
                    isPreferentialTime = true;
                }
            }

            return isPreferentialTime;
        }

        /**
         * True on the eve of certain billing days in the current month. billingDay 1 matches the
         * month's last day; 31 matches the second-to-last day only in February and 30-day months;
         * 29 or 30 match only in February, on its second-to-last day. Every other billingDay, and
         * 31 in 31-day months, gives false. In a 28-day February, billingDay 30 gives true on the
         * 27th.
         */
        public static boolean isBillingDayEve ( int billingDay){
            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;

            boolean isBillingDayEve = false;

            if (billingDay == 1) {
                isBillingDayEve = today == DataUsageUtils.getMaxDayOfMonth();
            } else if (billingDay == 31) {
                if (currentMonth == 2 || currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11) {
                    //倒数第二天
                    isBillingDayEve = today == (DataUsageUtils.getMaxDayOfMonth() - 1);
                }
            } else if (billingDay == 30 || billingDay == 29) {
                if (currentMonth == 2) {
                    isBillingDayEve = today == (DataUsageUtils.getMaxDayOfMonth() - 1);
                }
            }

            return isBillingDayEve;
        }

        /**
         * Applies the same selection rule as getTodayPackageIds to rows in the current billing
         * cycle, start date included and end date excluded. The selection string carries group by
         * package_id, grouping the matching rows by id.
         */
        public static List<String> getCyclePackageIds (Context context, SharedPreferences
        preferences){
            Cursor cursor = null;
            List<String> packageIds = new ArrayList<String>();

            String[] cycleDates = DataUsageUtils.getBillingCycleDates(preferences);
            try {
                //取本结算周期内的所有package_id
                cursor = context.getContentResolver().query(TrafficProvider.PACKAGE_TRAFFIC_URI, null, "(date>=? and date<?) group by package_id ",
                        new String[]{cycleDates[0], cycleDates[1]}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String packageId = cursor.getString(cursor.getColumnIndex("package_id")); //APP的package_id
                            //判断是否是当前选中的APP
                            int packageIDKey = preferences.getInt(packageId, -1);
                            if (packageIDKey == Integer.parseInt(packageId)) {
                                packageIds.add(packageId);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return packageIds;
        }

        /**
         * Totals gprsreceived plus gprssent for each id from getCyclePackageIds over the same
         * cycle bounds, one query per id, closing each cursor before the next. If an exception
         * stops the loop, it returns the sums gathered so far; no selected ids gives 0.
         */
        public static long getCycleTraffic (Context context, SharedPreferences preferences){
            long traffic = 0l;
            Cursor cursor = null;
            List<String> cyclePackages = getCyclePackageIds(context, preferences);
            if (cyclePackages.size() != 0) {
                String[] cycleDates = DataUsageUtils.getBillingCycleDates(preferences);
                long gprsReceived = 0;
                long gprsSent = 0;
                try {

                    for (String packageId : cyclePackages) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = context.getContentResolver().query(TrafficProvider.PACKAGE_TRAFFIC_URI, null, "package_id=? and date>=? and date<?", new String[]{packageId, cycleDates[0], cycleDates[1]}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {

                                do {
                                    gprsReceived += cursor.getLong(cursor.getColumnIndex("gprsreceived"));
                                    gprsSent += cursor.getLong(cursor.getColumnIndex("gprssent"));
                                } while (cursor.moveToNext());
                            }
                        }
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                traffic = gprsReceived + gprsSent;
            }
            return traffic;
        }

        /**
         * Compares system uptime with the seconds elapsed since local midnight; less uptime than
         * that means the system started today. At 08:00 (28800 s since midnight), an uptime of
         * 3600 s gives true and 40000 s gives false. A failed uptime read returns -1, which is
         * below any elapsed count, so the result is then true.
         */
        public static boolean isRebootedToday () {
            int uptimeseconds = getUptimeSeconds();
            Calendar currentCalendar = Calendar.getInstance();
            long currentMillSeconds = currentCalendar.getTimeInMillis();

            int year = currentCalendar.get(Calendar.YEAR);
            int month = currentCalendar.get(Calendar.MONTH);
            int day = currentCalendar.get(Calendar.DAY_OF_MONTH);

            // Only year through second are reset, so the millisecond field stays equal to that of
            // currentMillSeconds and the difference is a whole number of seconds.
            currentCalendar.set(year, month, day, 0, 0, 0); //设置到0点
            long todayMillSeconds = currentCalendar.getTimeInMillis();
            long passSeconds = (int) (currentMillSeconds - todayMillSeconds) / 1000;

            return uptimeseconds < passSeconds;
        }

        /**
         * Accepts the same days as isWeekdayOccurrence and returns {start, end} with end equal to
         * day_of_month. start is 7 days earlier, or the month's first day for the first accepted
         * day. Any other day gives null. In a month starting on Wednesday, 6 gives {1, 6}, 13
         * gives {6, 13} and 10 gives null.
         */
        public static int[] getWeekRange ( int day_of_month){
            int[] weekRange = new int[2];

            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);

            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1; //拿出本月第一天是星期几（星期日为0、星期一为1、依此类推）
            //如果day_of_week为0,则为7

            week = week == 0 ? 7 : week;

            int dayCounter = 7 - week + 1 + 1; //(7-day_of_week+1),原来第1天是星期几，7表示星期日
            //+1，避免正好是7、14、21(即星期日)
            if (dayCounter != day_of_month) {
                do {
                    dayCounter += 7;
                    if (dayCounter == day_of_month) {
                        weekRange[0] = dayCounter - 7;
                        weekRange[1] = dayCounter;
                        return weekRange;
                    }
                } while (dayCounter <= (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 7));
                return null;
            } else {
                //如果dayCounter=day_of_month，则说明是该月第一周。
                weekRange[0] = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
                weekRange[1] = dayCounter; //结束时间是本周的最后一天
            }

            return weekRange;
        }

        /**
         * Same test as isWifiConnected, with TYPE_MOBILE as the required type of the active
         * network; any other type, or no active network, gives false.
         */
        public static boolean isMobileNetworkConnected (Context context){
            boolean result = false;
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                result = (info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE);
            }
            return result;
        }

        //周一、周二、周三、周四、周五、周六、周日依次为0-6
        public static int getWeekdayIndex () {
            int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday 1 through Saturday 7, so Sunday moves to 6 and the rest
            // shift down by 2: Monday (2) becomes 0 and Saturday (7) becomes 5.
            if (week == Calendar.SUNDAY) {
                week = 6;
            } else {
                week -= 2;
            }
            return week;
        }

        /**
         * Reads at most 20 bytes of /proc/uptime and parses the leading run of digits, stopping at
         * the first non-digit such as the decimal point, so "3725.41 ..." gives 3725. Returns -1
         * when the file cannot be opened or read, when read hits end of file and returns -1, or
         * when the parsed value is 0.
         */
        public static int getUptimeSeconds () {
            int seconds = -1;

            byte[] dataBytes = new byte[20];
            int count = 0;
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile(new File("/proc/uptime"), "r");
                count = reader.read(dataBytes);

            } catch (Exception ex) {
                // Returning inside catch still runs the finally block, so the reader is closed on
                // this path too.
                return seconds;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }

            long uptime = 0;
            for (int i = 0; i < count && dataBytes[i] >= '0' && dataBytes[i] <= '9'; i++) {
                uptime = uptime * 10 + (dataBytes[i] - '0');
            }

            if (uptime != 0) {
                seconds = (int) uptime;
            }

            return seconds;
        }

        /**
         * Counts days since the latest occurrence of day dayOfMonth, both ends included. If dayOfMonth
         * is later than today, it is taken from the previous month, or is that month's last day
         * when the month is shorter. At noon on the 10th, dayOfMonth 5 gives 5.5 days, truncated to
         * 5, plus 1 = 6. dayOfMonth equal to today gives 1.
         */
        public static int getDaysSince ( int dayOfMonth){
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            int addMonth = 0;
            if (dayOfMonth > currentDay) {
                addMonth = -1;
            }

            calendar.set(currentYear, currentMonth, 1, 0, 0, 0);
            //之前还要减去一个月
            calendar.add(Calendar.MONTH, addMonth);
            // Starting from the 1st before moving back a month means getActualMaximum reads the
            // target month's length, so min clamps the day: dayOfMonth 31 on the 5th of March
            // gives the last day of February.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            long[] temp = new long[2];
            temp[0] = calendar.getTimeInMillis();

            //取当前的时间
            Calendar current = Calendar.getInstance();
            temp[1] = current.getTimeInMillis();

            int days = (int) ((temp[1] - temp[0]) / (1000 * 60 * 60 * 24));
            return (days + 1); //加1才是准确的天数
        }

        /**
         * Number of days in the current month, read from today's Calendar: 30 in April, 28 or 29
         * in February.
         */
        public static int getMaxDayOfMonth () {
            Calendar maxDate = Calendar.getInstance(); // 当前日期
            // 获取某月最大天数
            return maxDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /**
         * Language code of the default locale, such as "en".
         */
        public static String getLanguage () {
            return Locale.getDefault().getLanguage();
        }

        /**
         * Opens the feedback screen over the caller, as the More screen's feedback item does.
         */
        public static void openFeedbackUrl (Context context){
            Intent intent = new Intent(context, FeedBackActivity.class);
            context.startActivity(intent);
        }

    }
