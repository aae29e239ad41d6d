/*
 * Checks NetWorkService's traffic accounting from the device counters to what the screens show.
 * Tests set ShadowTrafficStats counters, let the service poll by advancing the main looper's
 * clock, and read the results back through TrafficProvider queries, the wifi file, fields of
 * Main's views and of the list screens, and the posted notifications. The service runs through a
 * single controller the test keeps, and settings screens' actions are reproduced by sending it
 * intents with a target extra. Per-uid counts come from a shadow of TrafficStats that keeps them
 * in a map.
 */
package com.ixvono.free.core;

import static com.ixvono.free.TestHost.field;
import static com.ixvono.free.TestHost.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ixvono.free.AppInfo;
import com.ixvono.free.Main;
import com.ixvono.free.PackageAppActivity;
import com.ixvono.free.PackageAppWifiActivity;
import com.ixvono.free.PackageDayActivity;
import com.ixvono.free.R;
import com.ixvono.free.core.provider.TrafficProvider;
import com.ixvono.free.views.PromptView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.DataUsageUtils;
import unnamed.MappedFile;

/**
 * NetWorkService, started by the Application, polls the device counters
 * (ShadowTrafficStats) and stores the traffic through TrafficProvider; the screens read it back.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficServiceTest {
	private static final int MB = 1 << 20;

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Created on the first start the test runs; every later intent goes to this same instance.
	 */
	private ServiceController<NetWorkService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Baseline before the service starts: 50000 bytes mobile received, 20000 sent, and 3 MB
		// received over wifi.
		counters(50000, 20000, 3 * MB);
	}

	@Test
	public void mobileTrafficIsStoredAndShownOnTheDashboard() throws Exception {
		prefs.edit().putLong("traffic_up_limit", 10L * MB).commit();
		// The first poll takes the baseline; only the change seen at a later poll counts as usage.
		startServices();
		poll();
		// Adds 3 MB received and 1 MB sent on mobile while the wifi share stays at 3 MB.
		counters(50000 + 3 * MB, 20000 + MB, 3 * MB);
		poll();

		String today = DataUsageUtils.getTodayDate();
		// received||'/'||sent joins the day's two columns into one string, 3145728/1048576.
		assertEquals(3L * MB + "/" + MB, row(TrafficProvider.DAILY_URI, "received||'/'||sent", "date=?", today));
		assertEquals(String.valueOf(4 * MB), row(TrafficProvider.TOTAL_URI, "allnet", "date=?", today));
		// One balance row exists for the current billing period's id.
		assertEquals("1", row(TrafficProvider.BALANCE_URI, "count(*)", "balance_id=?",
				String.valueOf(prefs.getLong("traffic_month_balance_id", 0))));

		Object[] shown = dashboard();
		// 4 MB used of a 10 MB limit: today and cycle read 4.00, the limit 10.00, in status colour
		// 0xffb9f902.
		assertEquals("4.00 4.00 10.00 " + 0xffb9f902, shown[0]);
		assertEquals(PromptView.Level.INFO + " " + app.getString(R.string.assureduse), shown[1]);

		counters(50000 + 9 * MB, 20000 + 2 * MB, 3 * MB);
		poll();
		shown = dashboard();
		// 9 MB received and 2 MB sent make 11 MB, over the 10 MB limit, so the colour turns to
		// 0xffff0000 and the prompt to DANGER.
		assertEquals("11.00 11.00 10.00 " + 0xffff0000, shown[0]);
		assertEquals(PromptView.Level.DANGER + " " + app.getString(R.string.beyond), shown[1]);
	}

	@Test
	public void wifiTrafficIsKeptInItsFileAndShownOnTheDashboard() throws Exception {
		// With wifi as the active network the service records into the wifi file, read back below.
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		startServices();
		poll();
		counters(50000, 20000, 5 * MB);
		poll();

		// ByteBuffer reads big-endian longs; the same 5 MB appears at offsets 0, 8 and 24, and
		// Main's today, week and month figures match it.
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(app.getFilesDir(), "wifi").toPath()));
		assertEquals(5L * MB, file.getLong(0));
		assertEquals(5L * MB, file.getLong(8));
		assertEquals(5L * MB, file.getLong(24));

		Activity main = startMain();
		Object wifi = field(main, "wifiView");
		assertEquals("5 5 5", field(field(wifi, "todayUsage"), "total") + " "
				+ field(field(wifi, "weekUsage"), "total") + " " + field(field(wifi, "monthUsage"), "total"));

		// On wifi the ongoing notification shows the day's wifi use since the service's start,
		// and the limit less the month's use that the file holds (7 MB, as Main shows it).
		counters(50000, 20000, 7 * MB);
		poll();
		// Used 4.00M is 7 MB less the 3 MB at the service's start; Left 1017.00M is the limit less
		// 7 MB, which puts the unset limit at 1024 MB.
		assertEquals(R.layout.notification_layout + " Used: 4.00M, Left: 1017.00M " + 0xff616161, ongoing());
	}

	@Test
	public void wifiNotificationShowsWithAZeroLimit() {
		// A zero limit and no wifi use must still produce the notification, both figures reading
		// 0.00K.
		prefs.edit().putLong("traffic_up_limit", 0).commit();
		counters(50000, 20000, 0);
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		startServices();
		poll();
		assertEquals(R.layout.notification_layout + " Used: 0.00K, Left: 0.00K " + 0xff616161, ongoing());
	}

	@Test
	public void ongoingNotificationAndRemindersFollowTheUsage() throws Exception {
		// notifi_text_color 2 gives the black text colour 0xff000000 seen below.
		prefs.edit().putLong("traffic_up_limit", 10L * MB).putInt("notifi_text_color", 2).commit();
		startServices();
		poll();
		// 7.5 MB received and 1 MB sent make 8.5 MB of 10 MB: the yellow layout, 1.50M left, and
		// the 80% and daily reminders.
		counters(50000 + 7 * MB + MB / 2, 20000 + MB, 3 * MB);
		poll();
		assertEquals(R.layout.notification_layout_yellow + " Used: 8.50M, Left: 1.50M " + 0xff000000,
				ongoing());
		assertEquals("80% day ", reminders());

		// Two more MB make 10.5 MB: the red layout, Left stops at 0.00K rather than going
		// negative, and the limit and surplus reminders join.
		counters(50000 + 9 * MB + MB / 2, 20000 + MB, 3 * MB);
		poll();
		assertEquals(R.layout.notification_layout_red + " Used: 10.50M, Left: 0.00K " + 0xff000000,
				ongoing());
		assertEquals("limit 80% surplus day ", reminders());
	}

	@Test
	public void settingsTargetsCorrectAndResetTheStore() throws Exception {
		startServices();
		poll();
		counters(50000 + 3 * MB, 20000 + MB, 3 * MB);
		poll();
		String today = DataUsageUtils.getTodayDate();
		String balanceId = String.valueOf(prefs.getLong("traffic_month_balance_id", 0));

		// Settings' used amount (UsedTrafficClickListener): the period now holds 10 MB in all.
		send(new Intent(app, NetWorkService.class).putExtra("target", "mobile_hs").putExtra("custom1", 10L * MB));
		// Polling put 4 MB into the period, so the balance rows for this period now add up to the
		// 6 MB difference; the delta of 1 allows for the double comparison.
		assertEquals(6 * MB, Long.parseLong(row(TrafficProvider.BALANCE_URI, "sum(received+sent)",
				"balance_id=?", balanceId)), 1);

		// Settings' limit (TotalTrafficClickListener) stores it and has the service check it at once.
		prefs.edit().putLong("traffic_up_limit", 8L * MB).putInt("is_traffic_surplus_open", 1)
				.putInt("month_traffic_surplus", 7).putBoolean("notifi_remind_red", true).commit();
		// The period now counts 10 MB against the 8 MB limit and the 7 MB surplus setting, so
		// every reminder is posted on this one check.
		send(new Intent(app, NetWorkService.class).putExtra("target", "mobile_tc"));
		assertEquals("limit 80% surplus day ", reminders());

		// Settings' billing day (BalanceDayClickListener) restarts the counted period.
		prefs.edit().putInt("traffic_balance_day", 15).commit();
		send(new Intent(app, NetWorkService.class).putExtra("target", "mobile_bday").putExtra("custom", 15));
		// The billing day change empties today's row and the old period's balance rows.
		assertEquals("0/0", row(TrafficProvider.DAILY_URI, "received||'/'||sent", "date=?", today));
		assertEquals("0", row(TrafficProvider.BALANCE_URI, "sum(received+sent)", "balance_id=?", balanceId));

		// The per-day list's clear button (PackageDayHandler) empties the daily totals.
		assertEquals(String.valueOf(4 * MB), row(TrafficProvider.TOTAL_URI, "sum(allnet)", null));
		send(new Intent(app, NetWorkService.class).putExtra("target", "package_clear_day"));
		// The daily totals, 4 MB before, sum to 0 after the clear.
		assertEquals("0", row(TrafficProvider.TOTAL_URI, "sum(allnet)", null));
	}

	@Test
	@Config(shadows = UidTrafficStats.class)
	@SuppressWarnings("unchecked")
	public void perAppTrafficIsRecordedListedAndCleared() throws Exception {
		PackageInfo demo = new PackageInfo();
		demo.packageName = "com.example.demo";
		demo.applicationInfo = new ApplicationInfo();
		demo.applicationInfo.packageName = demo.packageName;
		// Uid 10123 links the installed package to the counters the shadow reports.
		demo.applicationInfo.uid = 10123;
		demo.applicationInfo.nonLocalizedLabel = "Demo";
		shadowOf(app.getPackageManager()).installPackage(demo);
		UidTrafficStats.set(10123, 1000, 500);
		startServices();
		// NetWorkService adds the recorder only where /proc/uid_stat/ exists (a device).
		TrafficRecorder recorder = new TrafficRecorder(service.get());
		((List<TrafficCounter>) field(service.get(), "monitors")).add(recorder);
		// This poll takes the uid's first reading of 1000 and 500 bytes, so the 2 MB recorded
		// below holds none of them.
		poll();

		counters(50000 + 3 * MB, 20000 + MB, 3 * MB);
		poll();
		UidTrafficStats.set(10123, 1000 + 2 * MB, 500 + MB);
		// readTraffic is called directly and charges the growth since its last reading to the
		// network active at that moment, mobile here.
		recorder.readTraffic();
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		UidTrafficStats.set(10123, 1000 + 3 * MB, 500 + MB);
		// After the switch to wifi the next 1 MB received lands in the wifi columns, leaving the
		// mobile ones at 2 MB and 1 MB.
		recorder.readTraffic();
		String columns = "gprsreceived||'/'||gprssent||'/'||wifireceived||'/'||wifisent";
		assertEquals(2 * MB + "/" + MB + "/" + MB + "/0", row(TrafficProvider.TRAFFIC_URI, columns,
				"package_id=? and date=?", "10123", DataUsageUtils.getTodayDate()));

		Activity apps = startActivity(PackageAppActivity.class);
		AppInfo shown = ((List<AppInfo>) field(field(apps, "listView"), "apps")).get(0);
		// The list puts the app's mobile total, 2 + 1 = 3 MB, into processName.
		assertEquals("Demo 3.00MB", shown.appName + " " + shown.processName);
		Activity days = startActivity(PackageDayActivity.class);
		// Both day lists end in an empty entry; 4.00MB is the day's mobile total, 3 MB received
		// and 1 MB sent.
		assertEquals("[" + DataUsageUtils.getTodayDate() + ", ]", field(days, "dateList").toString());
		assertEquals("[4.00MB, ]", field(days, "trafficList").toString());

		// Each per-app list's clear button clears its month's column pair.
		clickClear(apps);
		// The mobile list's clear zeroes the gprs columns and leaves wifi's 1 MB.
		assertEquals("0/0/" + MB + "/0", row(TrafficProvider.TRAFFIC_URI, columns, "package_id=?", "10123"));
		clickClear(startActivity(PackageAppWifiActivity.class));
		assertEquals("0/0/0/0", row(TrafficProvider.TRAFFIC_URI, columns, "package_id=?", "10123"));
	}

	@Test
	public void aWriteOnlyMappedFileIsWritten() throws Exception {
		File file = new File(app.getFilesDir(), "out");
		// A 16-byte mapping; the long written at offset 8 fills its second half, and after close
		// the file holds it for the read below.
		MappedFile mapped = new MappedFile(file.getAbsolutePath(), 16, false, true);
		mapped.getBuffer().putLong(8, 7L * MB);
		mapped.close();
		assertEquals(7L * MB, ByteBuffer.wrap(Files.readAllBytes(file.toPath())).getLong(8));
	}

	/** TrafficStats with per-uid counters, which Robolectric's shadow does not keep. */
	@Implements(TrafficStats.class)
	public static class UidTrafficStats extends ShadowTrafficStats {
		/**
		 * Per-uid received and sent counts; a uid never set reads as UNSUPPORTED.
		 */
		private static final Map<Integer, long[]> uids = new HashMap<Integer, long[]>();

		static void set(int uid, long rx, long tx) {
			uids.put(uid, new long[] { rx, tx });
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return uids.containsKey(uid) ? uids.get(uid)[0] : TrafficStats.UNSUPPORTED;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return uids.containsKey(uid) ? uids.get(uid)[1] : TrafficStats.UNSUPPORTED;
		}
	}

	/** Sets the device counters: mobile received and sent, and wifi received (the totals' rest). */
	private static void counters(int mobileRx, int mobileTx, int wifiRx) {
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setMobileTxBytes(mobileTx);
		ShadowTrafficStats.setTotalRxBytes(mobileRx + wifiRx);
		// Total transmit equals mobile transmit, so wifi sends are always zero here.
		ShadowTrafficStats.setTotalTxBytes(mobileTx);
	}

	/** Starts the services the app asked for, as the host does (TestHost). */
	private void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Unlike TestHost, every started intent goes to NetWorkService, whatever component it
			// names.
			if (service == null) {
				service = Robolectric.buildService(NetWorkService.class, intent).create();
			} else {
				service.withIntent(intent);
			}
			service.startCommand(0, 1);
		}
	}

	/** Sends an intent to the service as a screen does, and lets it handle it. */
	private void send(Intent intent) {
		// startService only records the intent under Robolectric; startServices then delivers it
		// and the idle runs what it posts.
		app.startService(intent);
		startServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setActiveNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type becomes the one ConnectivityManager reports as
		// active.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets the service's polling run for a while. */
	private static void poll() {
		// Advances the main looper's clock by 10 s, running every delayed post due in that time,
		// such as the service's repeated polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private String row(Uri uri, String column, String selection, String... args) {
		try (Cursor c = app.getContentResolver().query(uri, new String[] { column }, selection,
				args, null)) {
			// The first row's first column as a string; null when the query returns no rows.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Opens Main as LogoActivity does and returns what its dashboard shows: the day's and the
	 * cycle's usage, the limit and the status colour; the prompt's level and message.
	 */
	private Object[] dashboard() throws Exception {
		Activity main = startMain();
		Object readout = field(field(main, "progressView"), "readout");
		Object prompt = field(main, "promptView");
		return new Object[] {
				field(readout, "todayText") + " " + field(readout, "monthText") + " "
						+ field(readout, "marginText") + " " + field(readout, "statusColor"),
				field(prompt, "level") + " " + field(prompt, "message") };
	}

	/** The ongoing notification's layout, usage text and text colour. */
	private String ongoing() {
		// The RemoteViews are inflated into a real view so the text and tv4's colour can be read.
		RemoteViews views = notifications().getNotification(65465740).contentView;
		View shown = views.apply(app, new FrameLayout(app));
		TextView speed = shown.findViewById(R.id.tv4);
		return views.getLayoutId() + " " + ((TextView) shown.findViewById(R.id.traffic_text)).getText()
				+ " " + speed.getCurrentTextColor();
	}

	/** The reminders posted: limit, 80 %, surplus, daily threshold. */
	private String reminders() {
		String names = "";
		// Ids and names are paired by index; the result lists the posted ones in this fixed order,
		// each followed by a space, and is empty when none are posted.
		int[] ids = { 65465744, 65465742, 65465741, 65465745 };
		String[] name = { "limit", "80%", "surplus", "day" };
		for (int i = 0; i < ids.length; i++) {
			if (notifications().getNotification(ids[i]) != null) {
				names += name[i] + " ";
			}
		}
		return names;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts a list screen and waits for its list, which loads on a thread of its own. */
	private Activity startActivity(Class<? extends Activity> type) throws Exception {
		Activity activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		// Up to 100 waits of 50 ms, about 5 s, until the adapter exists and has rows.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** Clicks the clear button in the last row of a per-app list, and lets the service act. */
	private void clickClear(Activity activity) {
		ListView list = find(activity.getWindow().getDecorView(), ListView.class);
		// The last row's view is built through the adapter; its Button is the clear button.
		find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The clear reaches the service as a start intent, so it is delivered and its posted work
		// idled.
		startServices();
		shadowOf(Looper.getMainLooper()).idle();
	}
	/** Opens Main as LogoActivity does. */
	private Activity startMain() {
		Activity main = Robolectric.buildActivity(Main.class,
				new Intent(app, Main.class).putExtra("everydayday_times_open", true)).setup().get();
		// Runs what Main posts during setup so its views hold their figures before the test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
