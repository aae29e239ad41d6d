/*
 * Starts the app from its launcher activity and walks the bottom tab bar, the title button, the
 * More items and the screens behind them, checking what each click starts and what it stores.
 * Robolectric only records started activities, so next() takes the last recorded intent, starts
 * pending services and the activity through TestHost, and idles the looper around it. Several
 * screens load on other threads; their tests sleep and idle in bounded loops until a loaded flag
 * flips. The nested Carriers provider gives the APN tool an SQLite carriers table to work on.
 */
package com.ixvono.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.ixvono.free.core.ApnHelper;
import com.ixvono.free.core.NetWorkService;
import com.ixvono.free.core.provider.TrafficProvider;
import com.ixvono.free.menu.TMenuBar;
import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.LinkView;
import com.ixvono.free.views.NetAppListView;
import com.ixvono.free.views.PackageNetView;
import com.ixvono.free.views.PreferentialSetView;
import com.ixvono.free.views.TabButtonView;

import unnamed.DataUsageUtils;

/**
 * The screen frame (bottom tabs, title bar, tab buttons, About) and the screens reached
 * through it, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {

	/**
	 * Set by startMain, or directly from RuntimeEnvironment when a test skips the launch.
	 */
	private Application app;

	@Test
	public void tabsOpenTheirScreensAndTheCurrentTabDoesNothing() throws Exception {
		Main main = startMain();
		// Only tab 0 carries the selected background in Main, and clicking it starts nothing.
		assertSelectedOnly(main.menuBar, 0);
		tab(main.menuBar, 0).performClick();
		assertNull(started());

		tab(main.menuBar, 1).performClick();
		// Tab 1 shows a dialog and starts no screen.
		assertEquals(app.getString(R.string.main_text1), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(started());

		tab(main.menuBar, 2).performClick();
		// Tabs 2, 3 and 4 each start a screen that marks its own tab as selected; clicking the
		// current tab there starts nothing.
		QWallActivity wall = (QWallActivity) next();
		assertSelectedOnly(wall.bottomBar, 2);
		tab(main.menuBar, 3).performClick();
		SpeedActivity speed = (SpeedActivity) next();
		assertSelectedOnly(speed.menuBar, 3);
		tab(speed.menuBar, 3).performClick();
		assertNull(started());
		tab(main.menuBar, 4).performClick();
		MoreActivity more = (MoreActivity) next();
		assertSelectedOnly(more.menuBar, 4);
		tab(more.menuBar, 4).performClick();
		assertNull(started());
		tab(more.menuBar, 0).performClick();
		// Tab 0 from More starts Main and finishes More.
		assertTrue(next() instanceof Main);
		assertTrue(more.isFinishing());
	}

	@Test
	public void mainTitleButtonOpensSettings() throws Exception {
		Main main = startMain();
		BaseTitleView title = find(main.getWindow().getDecorView(), BaseTitleView.class).get(0);
		assertEquals(View.VISIBLE, title.getButton().getVisibility());
		title.getButton().performClick();
		assertTrue(next() instanceof SettingActivity);
	}

	@Test
	public void moreItemsOpenTheirScreens() throws Exception {
		MoreActivity more = startMore();
		assertTrue(open(more, R.id.item_link) instanceof LinkActivity);
		assertTrue(open(more, R.id.item_setting) instanceof RemindSettingActivity);
		assertTrue(open(more, R.id.item_feedback) instanceof FeedBackActivity);
		assertTrue(open(more, R.id.item_about) instanceof AboutActivity);
		more.findViewById(R.id.item_tjhy).performClick();
		// The recommend item starts an SMS compose addressed to no number, with the recommend text
		// as its body.
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(app.getString(R.string.recommendtext), sms.getStringExtra("sms_body"));

		more.findViewById(R.id.item_update).performClick();
		ShadowLooper.idleMainLooper();
		// While it runs, the update check shows its progress dialog with the more_text2 message.
		ProgressDialog checking = more.progressDialog;
		assertEquals(app.getString(R.string.more_text2), shadowOf(checking).getMessage());
		// The check's result arrives from its thread; wait for it so it lands in this test.
		for (int i = 0; i < 200 && checking.isShowing(); i++) {
			// Up to 200 rounds of 50 ms, 10 s in all.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(checking.isShowing());
	}

	@Test
	@Config(qualifiers = "zh")
	public void moreInChineseAlsoOpensCorrectionOffPeakAndApnTool() throws Exception {
		// Under the zh qualifier the app reports zh as its language, and More offers the
		// correction, off-peak and APN items.
		assertEquals("zh", DataUsageUtils.getLanguage());
		MoreActivity more = startMore();
		assertTrue(open(more, R.id.item_correction) instanceof SmsCorrectionActivity);
		assertTrue(open(more, R.id.item_preferentialsetting) instanceof PreferentialActivity);
		assertTrue(open(more, R.id.item_sygj) instanceof FashtionActivity);
	}

	@Test
	public void aboutShowsVersionLinksUidAndFeedbackLink() throws Exception {
		// The stored UID is shown right after the a_uid label.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("UID", "4711").commit();
		Activity about = open(startMore(), R.id.item_about);
		View root = about.getWindow().getDecorView();
		assertNotNull(text(root, app.getString(R.string.a_version)));
		assertNotNull(text(root, app.getString(R.string.a_uid) + "4711"));
		// after() takes the second child of the label's row, the view that can be clicked.
		after(root, R.string.a_link).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.app-site.example", web.getDataString());
		after(root, R.string.a_fankui).performClick();
		assertTrue(next() instanceof FeedBackActivity);
	}

	@Test
	public void linkRowsToggleAndShowTheirState() throws Exception {
		LinkActivity link = (LinkActivity) open(startMore(), R.id.item_link);
		LinkView view = link.linkView;
		// Measured narrower, then with room for its whole background (a relayout or rotation), it
		// takes its whole size again; then its width here again, for the taps below.
		int full = app.getResources().getDrawable(R.drawable.link_switch).getIntrinsicWidth();
		// An unspecified height spec leaves the height free, so only the width is constrained.
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(View.MeasureSpec.makeMeasureSpec(full / 2, View.MeasureSpec.AT_MOST), height);
		view.measure(View.MeasureSpec.makeMeasureSpec(full, View.MeasureSpec.AT_MOST), height);
		// Given room for it, the measured width returns to the background's full intrinsic width.
		assertEquals(full, view.getMeasuredWidth());
		// Remeasured exactly at the laid-out width, so the scaled tap points match what is drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), height);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

		// Wifi starts enabled and the row shows state 2; a tap at (335, 130) dp turns it off, and
		// the row shows 0.
		assertTrue(wifi.isWifiEnabled());
		assertEquals(2, view.getWifiState());
		tap(view, 335, 130);
		ShadowLooper.idleMainLooper();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(0, view.getWifiState());
		// Turning wifi on toasts set_wifi_connecting, and the row reaches state 2 only later, so
		// the loop waits up to 5 s.
		tap(view, 335, 130);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.set_wifi_connecting), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 100 && view.getWifiState() != 2; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, view.getWifiState());

		// The mobile row asks the device to switch data on; the device reports the connection.
		assertEquals(0, view.getThreeGState());
		// The tap at (335, 70) dp asks for mobile data; delivering DATA_CONNECTED through the
		// registered listener moves the row to 2, and a second tap drops it to 0 at once.
		tap(view, 335, 70);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		assertEquals(2, view.getThreeGState());
		tap(view, 335, 70);
		assertEquals(0, view.getThreeGState());
	}

	@Test
	@Config(qualifiers = "zh")
	public void apnToolCreatesBacksUpAndRestores() throws Exception {
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		// The operator is set before the screen opens, and ApnHelper's cached checks are reset
		// along with it.
		setOperator("46000");
		FashtionActivity apn = (FashtionActivity) open(startMore(), R.id.item_sygj);

		apn.findViewById(R.id.create_apn).performClick();
		ShadowLooper.idleMainLooper();
		// The context menu of the operator's entries: its first, the net entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(app.getString(R.string.create_apn_success), ShadowToast.getTextOfLatestToast());
		Uri carriers = Uri.parse("content://telephony/carriers");
		// A single row with apn cmnet, current 1 and the net1 name shows that the entry was
		// created and made current.
		Cursor c = app.getContentResolver().query(carriers, null, "apn='cmnet' and current=1 and name=?",
				new String[] { app.getString(R.string.net1) }, null);
		assertEquals(1, c.getCount());
		c.close();

		apn.findViewById(R.id.btn_backup_apn).performClick();
		// The backup writes apnlist.xml into the files dir, and the file must contain the entry.
		File backup = new File(apn.getFilesDir(), "apnlist.xml");
		assertTrue(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).contains("cmnet"));

		// With the table emptied, only the restore from the file can bring the entry back.
		app.getContentResolver().delete(carriers, null, null);
		apn.findViewById(R.id.btn_restore_apn).performClick();
		assertEquals(app.getString(R.string.restoreok), ShadowToast.getTextOfLatestToast());
		// After its toast, the restore starts the system APN settings screen.
		assertEquals("com.android.settings.ApnSettings", started().getComponent().getClassName());
		c = app.getContentResolver().query(carriers, null, "apn='cmnet' and current=1", null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	@Config(qualifiers = "zh")
	public void apnToolTellsOfAFailedRestoreAndFindsTheTelecomWapEntry() throws Exception {
		// No launch here, so app comes from RuntimeEnvironment, and no carriers provider is
		// registered yet.
		app = RuntimeEnvironment.getApplication();
		setOperator("46003");
		FashtionActivity apn = (FashtionActivity) TestHost.startActivity(new Intent(app, FashtionActivity.class));
		// A backup, and no APN store here: backing up keeps the file, the restore says it failed.
		Files.write(new File(apn.getFilesDir(), "apnlist.xml").toPath(),
				"<apnlist><apn><_id>1</_id><name>CTNET</name><apn>#777</apn></apn></apnlist>".getBytes(StandardCharsets.UTF_8));
		apn.findViewById(R.id.btn_backup_apn).performClick();
		apn.findViewById(R.id.btn_restore_apn).performClick();
		// With no provider registered, the restore reports restorefail3.
		assertEquals(app.getString(R.string.restorefail3), ShadowToast.getTextOfLatestToast());

		// With the provider added, a current default entry named wap4 with apn ctwap is seeded for
		// the menu's second item to find.
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		ContentValues wap = new ContentValues();
		wap.put("name", app.getString(R.string.wap4));
		wap.put("apn", "ctwap");
		wap.put("type", "default");
		wap.put("current", 1);
		app.getContentResolver().insert(Uri.parse("content://telephony/carriers"), wap);
		apn.findViewById(R.id.create_apn).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.apntext), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "zh")
	public void offPeakSettingsAreStored() throws Exception {
		PreferentialActivity activity = (PreferentialActivity) open(startMore(), R.id.item_preferentialsetting);
		PreferentialSetView view = find(activity.getWindow().getDecorView(), PreferentialSetView.class).get(0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The off-peak switch reads off until it is set.
		assertFalse(prefs.getBoolean("preferential_switch", true));

		// The tap points are dp on a 400dp-wide layout: (350,70) is the switch, (350,140) the
		// start time, (350,200) the end time and (200,262) the week days.
		tap(view, 350, 70);
		assertTrue(prefs.getBoolean("preferential_switch", false));
		tap(view, 350, 140);
		// 22:30 is stored as hour 10 with pm 1: hours past noon lose 12 and set the pm flag.
		setTime(22, 30);
		assertEquals(10, prefs.getInt("preferential_start_time_hour", -1));
		assertEquals(30, prefs.getInt("preferential_start_time_minute", -1));
		assertEquals(1, prefs.getInt("preferential_start_time_pm", -1));
		// reopened, the picker shows the afternoon time it stored
		tap(view, 350, 140);
		// Reopened, the picker shows 22 again, so the stored hour and pm flag are combined back
		// into 10 + 12.
		assertEquals(22, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		tap(view, 350, 200);
		setTime(7, 15);
		assertEquals(7, prefs.getInt("preferential_end_time_hour", -1));
		assertEquals(15, prefs.getInt("preferential_end_time_minute", -1));
		// 7:15 is a morning time: hour 7, pm 0.
		assertEquals(0, prefs.getInt("preferential_end_time_pm", -1));

		tap(view, 200, 262);
		Activity days = next();
		// The days screen's list is the first child of its content view.
		ListView list = (ListView) ((ViewGroup) days.findViewById(android.R.id.content)).getChildAt(0);
		ShadowLooper.idleMainLooper();
		find(list.getChildAt(2), CheckBox.class).get(0).performClick();
		// Row 2, the third row, stores preferential_week_3, so the day keys count from 1.
		assertTrue(prefs.getBoolean("preferential_week_3", false));
	}

	@Test
	public void perAppAndPerDayListsSwitchShowRowsAndClear() throws Exception {
		// The service is not run, so its day and month resets leave these rows alone.
		app = RuntimeEnvironment.getApplication();
		String today = DataUsageUtils.getTodayDate();
		ContentValues row = new ContentValues();
		// Every row gets 3000 mobile and 5000 wifi bytes received.
		row.put("gprsreceived", 3000);
		row.put("wifireceived", 5000);
		row.put("date", today);
		// two apps since removed come first; their bytes are not the next app's
		int uid = app.getApplicationInfo().uid;
		// uid - 1 and uid + 1 match no installed package; only the app's own row may be listed
		// with these bytes.
		for (int id : new int[] { uid - 1, uid + 1, uid }) {
			row.put("package_id", id);
			app.getContentResolver().insert(TrafficProvider.TRAFFIC_URI, row);
		}
		row = new ContentValues();
		// 1572864 bytes is 1.5 MiB, which the day list shows as 1.50MB.
		row.put("allnet", 1572864);
		row.put("date", "2024-01-02");
		app.getContentResolver().insert(TrafficProvider.TOTAL_URI, row);

		PackageAppActivity mobile = (PackageAppActivity) TestHost.startActivity(
				new Intent(app, PackageAppActivity.class));
		ListView list = appList(mobile);
		// Two entries: the app's row, and at position 1 a row whose button clears the month.
		assertEquals(2, list.getAdapter().getCount());
		// After the name: received (3000 bytes) beside the down arrow at 90dp, then sent (none).
		PackageNetView appRow = TestHost.find(list.getAdapter().getView(0, null, list), PackageNetView.class);
		Canvas canvas = new Canvas();
		appRow.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Text event 1 is drawn at x = 90dp times the density, for example 90 px at density 1 and
		// 180 px at density 2.
		assertEquals((int) (90 * app.getResources().getDisplayMetrics().density), drawn.getDrawnTextEvent(1).x, 0);
		// 3000 / 1024 = 2.93 KB, with two decimals; nothing sent prints as 0.0MB.
		assertEquals("2.93KB", drawn.getDrawnTextEvent(1).text);
		assertEquals("0.0MB", drawn.getDrawnTextEvent(2).text);
		// A press dragged off the row and lifted, or cancelled by the list's scroll, leaves it
		// unpressed.
		Rect r = ((Rect[]) TestHost.field(appRow, "rects"))[0];
		// Down at the centre of rect 0, then up or cancel 10 px past its right edge; the row must
		// not stay pressed after either.
		for (int end : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			appRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
			appRow.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, r.right + 10, r.exactCenterY(), 0));
			assertFalse((Boolean) TestHost.field(appRow, "pressed"));
		}
		List<TabButtonView> tabs = find(mobile.getWindow().getDecorView(), TabButtonView.class);
		// The second child of tab button 1 switches to the wifi list and finishes the mobile one.
		tabs.get(1).getChildAt(1).performClick();
		PackageAppWifiActivity wifi = (PackageAppWifiActivity) next();
		assertTrue(mobile.isFinishing());
		assertEquals(2, appList(wifi).getAdapter().getCount());
		tabs = find(wifi.getWindow().getDecorView(), TabButtonView.class);
		// The second child of tab button 0 opens the per-day list.
		tabs.get(0).getChildAt(1).performClick();
		PackageDayActivity day = (PackageDayActivity) next();
		// loaded flips once the day list's background load ends; the loop waits up to 2 s.
		for (int i = 0; i < 100 && !day.loaded; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Two rows: the 1.5 MiB day total, then a row with a clear button.
		assertEquals(2, day.listView.getAdapter().getCount());
		assertNotNull(text(day.listView.getAdapter().getView(0, null, day.listView), "1.50MB"));
		// Clear empties the list and starts the service with the package_clear_day target.
		find(day.listView.getAdapter().getView(1, null, day.listView), Button.class).get(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, day.listView.getAdapter().getCount());
		assertEquals("package_clear_day", shadowOf(app).getNextStartedService().getStringExtra("target"));
		tabs = find(day.getWindow().getDecorView(), TabButtonView.class);
		// The first child of tab button 0 returns to the mobile per-app list.
		tabs.get(0).getChildAt(0).performClick();
		mobile = (PackageAppActivity) next();

		list = appList(mobile);
		// Its clear button at position 1 empties the list and starts the service with the
		// package_clear_month target.
		find(list.getAdapter().getView(1, null, list), Button.class).get(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("package_clear_month", shadowOf(app).getNextStartedService().getStringExtra("target"));
	}

	@Test
	public void dayListLeftBeforeItsLoadEndsDropsTheLoad() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ContentValues row = new ContentValues();
		row.put("allnet", 1572864);
		row.put("date", "2024-01-02");
		app.getContentResolver().insert(TrafficProvider.TOTAL_URI, row);
		// The activity is created and destroyed at once, before its background load can finish.
		ActivityController<PackageDayActivity> controller = Robolectric.buildActivity(PackageDayActivity.class).create();
		controller.destroy();
		// The load still runs and ends with no screen to show its rows on.
		PackageDayActivity day = controller.get();
		// Waits until trafficList holds 2 entries, then idles again so the load's posted end runs
		// against the destroyed screen; the test passes only if that end throws nothing.
		for (int i = 0; i < 100 && (day.trafficList == null || day.trafficList.size() < 2); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		assertEquals(2, day.trafficList.size());
	}

	@Test
	public void linkStopsListeningOnceDestroyed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, which registers
		// signalListener.
		ActivityController<LinkActivity> link = Robolectric.buildActivity(LinkActivity.class).setup();
		Object listener = TestHost.field(link.get(), "signalListener");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow's private map of registered listeners, read by reflection; destroy must take
		// the listener out of it.
		Map<?, ?> listening = TestHost.field(shadowOf(tm), "phoneStateRegistrations");
		assertTrue(listening.containsKey(listener));
		link.destroy();
		assertFalse(listening.containsKey(listener));
	}

	@Test
	public void feedbackRefusesEmptyFieldsAndSendsAFilledForm() throws Exception {
		FeedBackActivity feedback = (FeedBackActivity) open(startMore(), R.id.item_feedback);
		Button send = (Button) text(feedback.getWindow().getDecorView(), app.getString(R.string.feedbacksend));
		// An empty contact gives fb_text1, a contact with an empty message gives fb_text2, and
		// only a filled form shows the feedbackmessage dialog.
		send.performClick();
		assertEquals(app.getString(R.string.fb_text1), ShadowToast.getTextOfLatestToast());
		feedback.contactInput.setText("13800000000");
		feedback.messageInput.setText("");
		send.performClick();
		assertEquals(app.getString(R.string.fb_text2), ShadowToast.getTextOfLatestToast());
		feedback.messageInput.setText("slow counter");
		send.performClick();
		assertEquals(app.getString(R.string.feedbackmessage), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	@Config(qualifiers = "zh")
	public void firstRunInChineseWaitsForTheServiceThenOpensLocation() throws Exception {
		Main main = startMain();
		ProgressDialog wait = main.progressDialog;
		// On a first run in zh, Main shows a wait dialog until the service's monitors are ready.
		assertTrue(wait.isShowing());
		// The service becomes ready on its second poll; the clock moves on while the wait runs.
		for (int i = 0; i < 100 && wait.isShowing(); i++) {
			Thread.sleep(50);
			// Each round sleeps 50 ms of wall clock and advances the looper by 500 ms, for at most
			// 100 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue(NetWorkService.getInstance().allMonitorsReady());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.first_builder_message), message(first));
		// first_login is cleared once the dialog is up, and its positive button opens the location
		// screen.
		assertFalse(main.prefs.getBoolean("first_login", true));
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(next() instanceof QLocationActivity);
	}

	private Main startMain() throws Exception {
		app = TestHost.start();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(LogoActivity.class, launch).setup();
		// One second of looper time lets the logo screen post its start of Main.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return (Main) next();
	}

	private MoreActivity startMore() throws Exception {
		// Not the first run, whose dialog comes in between on a Chinese device.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("first_login", false).commit();
		Main main = startMain();
		tab(main.menuBar, 4).performClick();
		return (MoreActivity) next();
	}

	private Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return next();
	}

	/** The activity the app started last, started as the host would. */
	private Activity next() throws Exception {
		// Idles first so that click handlers posting a start have run, then starts any pending
		// services before the activity itself.
		ShadowLooper.idleMainLooper();
		TestHost.startServices();
		Activity activity = TestHost.startActivity(started());
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private Intent started() {
		// Returns null when nothing has been started since the last read, which the "starts
		// nothing" asserts rely on.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The device's network operator; the app's operator checks, cached for a process's life, start unset. */
	private static void setOperator(String numeric) throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator(numeric);
		// Each static cache is set to null by reflection, so the next check reads the operator
		// just set.
		for (String name : new String[] { "isCmcc", "isUnicom", "isTelecom" }) {
			Field f = ApnHelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private static View tab(TMenuBar bar, int index) {
		return bar.getChildAt(index);
	}

	private static void assertSelectedOnly(TMenuBar bar, int index) {
		for (int i = 0; i < bar.getChildCount(); i++) {
			// The resource that a tab's background came from tells selected from normal.
			assertEquals(i == index ? R.drawable.menu_item_selected : R.drawable.menu_item_normal,
					shadowOf(tab(bar, i).getBackground()).getCreatedFromResId());
		}
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static ListView appList(Activity activity) throws Exception {
		NetAppListView view = find(activity.getWindow().getDecorView(), NetAppListView.class).get(0);
		// Waits up to 2 s for needsReload to become true, then returns the view's first child as
		// the list.
		for (int i = 0; i < 100 && !view.needsReload; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return (ListView) view.getChildAt(0);
	}

	private static void setTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is set, then confirmed with the positive button, as a user would.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A tap at a point given in the unscaled dp of a 400dp-wide drawn view. */
	private static void tap(View view, int xDp, int yDp) {
		float density = view.getResources().getDisplayMetrics().density;
		// The scale is the density, shrunk when the view is narrower than 400dp: a width of 600 px
		// at density 2 gives 2 × 0.75 = 1.5, so 350 dp becomes 525 px.
		float scale = density * Math.min(1f, view.getWidth() / (400 * density));
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xDp * scale, yDp * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xDp * scale, yDp * scale, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The view beside a label, in its row. */
	private View after(View root, int label) {
		View view = text(root, app.getString(label));
		// The label's parent row holds the wanted view at index 1.
		return ((ViewGroup) view.getParent()).getChildAt(1);
	}

	private static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth first with the root before its children, so get(0) is the outermost
		// match.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static TextView text(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			// Only a match of the whole text counts; null comes back when no view matches.
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/** The device's APN store (telephony carriers), which Robolectric lacks: one SQLite table. */
	public static class Carriers extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// An in-memory database, so each provider instance starts empty.
			db = SQLiteDatabase.create(null);
			// Only _id and current are typed; SQLite accepts any value in the other columns.
			db.execSQL("create table carriers (_id integer primary key, name, apn, type, server, proxy, port,"
					+ " user, password, mcc, mnc, mmsc, mmsproxy, mmsport, numeric, current integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri is ignored, and every query goes to the one table.
			return db.query("carriers", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the uri; SQLite gives -1 when the insert fails.
			return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// The preferred-APN row (carriers/preferapn) is not kept.
			return uri.getPathSegments().size() > 1 ? 0 : db.update("carriers", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// A null selection deletes every row, which the restore test uses to empty the store.
			return db.delete("carriers", selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
