/*
 * Drives the settings screen through its real custom views: every test starts the app via
 * TestHost, opens Main, clicks the title-bar button and launches SettingActivity from the recorded
 * intent. Rows of MonthTrafficView and DayRemindView are pressed by reading their private hit
 * rectangles through TestHost.field and dispatching a down and an up at the centre. Dialogs are
 * then answered on Robolectric's latest AlertDialog. Results are checked in default
 * SharedPreferences, the views' getters, notifications and the service intents queued with a
 * "target" extra.
 */
package com.ixvono.free;

import static com.ixvono.free.TestHost.field;
import static com.ixvono.free.TestHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import com.ixvono.free.views.BaseTitleView;
import com.ixvono.free.views.DayRemindView;
import com.ixvono.free.views.FloatWindow;
import com.ixvono.free.views.MonthTrafficView;
import com.ixvono.free.views.ProgressView;
import com.ixvono.free.views.ZNetProgress;

import unnamed.DataUsageUtils;

/**
 * The settings screen, opened from Main's title button, its rows touched on the real
 * views and its dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Limits entered in megabytes are stored as bytes using this factor, for example 2048 becomes
	 * 2147483648.
	 */
	private static final long MB = 1048576L;

	private Application app;
	private SharedPreferences prefs;
	private SettingActivity settings;

	@Before
	public void openSettings() throws Exception {
		app = TestHost.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		find(openMain().getWindow().getDecorView(), BaseTitleView.class).getButton().performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		settings = (SettingActivity) TestHost.startActivity(next);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void monthlyLimitIsStoredShownAndSentToTheService() throws Exception {
		ZNetProgress floatProgress = FloatWindow.getInstance().getNetProgress();
		// A non-zero label is set first, so the reset to 0.00 KB/s checked below is visible.
		floatProgress.setLabel("9.99 KB/s");
		MonthTrafficView view = find(settings.getWindow().getDecorView(), MonthTrafficView.class);
		touch(view, "hitRects", 0);
		answer("2048", AlertDialog.BUTTON_POSITIVE);

		assertEquals(2048 * MB, prefs.getLong("traffic_up_limit", 0));
		// The surplus reminder is 95 percent of the limit in megabytes with integer division: 2048
		// * 95 / 100 = 1945.
		assertEquals(2048 * 95 / 100, prefs.getInt("month_traffic_surplus", 0));
		assertEquals(1, prefs.getInt("is_traffic_surplus_open", 0));
		assertEquals(2048 * MB, view.getUsedBytes());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(65465740));
		assertEquals("0.00 KB/s", field(floatProgress, "label"));
		// peekNextStartedService leaves the intent queued, so a later peek still sees it.
		assertEquals("mobile_tc", nextService().getStringExtra("target"));
	}

	@Test
	public void correctedUsageReachesTheDashboard() throws Exception {
		// 10 MB of mobile data already counted today
		ShadowTrafficStats.setMobileRxBytes(10 << 20);
		ShadowTrafficStats.setTotalRxBytes(10 << 20);
		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		touch(find(settings.getWindow().getDecorView(), MonthTrafficView.class), "hitRects", 1);
		answer("512", AlertDialog.BUTTON_POSITIVE);
		Intent sent = nextService();
		assertEquals("mobile_hs", sent.getStringExtra("target"));
		// The corrected 512 MB travels as bytes in custom1: 536870912.
		assertEquals(512 * MB, sent.getLongExtra("custom1", 0));

		TestHost.startServices();
		ShadowLooper.idleMainLooper();
		Main main = openMain();
		// The dashboard's second target percent is compared with a tolerance of half a percent.
		assertEquals(50f, find(main.getWindow().getDecorView(), ProgressView.class)
				.getSecondTargetPercent(), 0.5f);
	}

	@Test
	public void billingDayIsConfirmedCheckedStoredAndSent() throws Exception {
		MonthTrafficView view = find(settings.getWindow().getDecorView(), MonthTrafficView.class);
		touch(view, "hitRects", 2);
		// The first positive press confirms a prompt that comes before the day input.
		press(AlertDialog.BUTTON_POSITIVE);
		// Day 32 is refused with a toast; nothing is stored and no service intent is queued.
		answer("32", AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.toast_text), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("traffic_balance_day"));
		assertNull(nextService());

		touch(view, "hitRects", 2);
		press(AlertDialog.BUTTON_POSITIVE);
		answer("15", AlertDialog.BUTTON_POSITIVE);
		assertEquals(15, prefs.getInt("traffic_balance_day", 0));
		assertEquals(15, view.getTrafficCount());
		Intent sent = nextService();
		assertEquals("mobile_bday", sent.getStringExtra("target"));
		assertEquals(15, sent.getIntExtra("custom", 0));
	}

	@Test
	public void rowPressedThenLiftedOnAnotherOrCancelledIsNoClickAndNotLeftPressed() throws Exception {
		MonthTrafficView view = find(settings.getWindow().getDecorView(), MonthTrafficView.class);
		// The press starts on row 0 and ends with an UP over row 1, then with a CANCEL over row 0;
		// after each, row 0 must not stay selected and no dialog may open.
		Rect[] rects = field(view, "hitRects");
		Rect[] ends = { rects[1], rects[0] };
		int[] endActions = { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL };
		for (int i = 0; i < ends.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					rects[0].exactCenterX(), rects[0].exactCenterY(), 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, endActions[i],
					ends[i].exactCenterX(), ends[i].exactCenterY(), 0));
			ShadowLooper.idleMainLooper();
			assertFalse(((boolean[]) field(view, "selected"))[0]);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cutMobileDataSwitchTurnsOnAndOff() throws Exception {
		DayRemindView view = find(settings.getWindow().getDecorView(), DayRemindView.class);
		// Each touch on rect 0 flips the switch, so two touches return it to off.
		touch(view, "touchRects", 0);
		assertTrue(prefs.getBoolean("remind_link_switch", false));
		touch(view, "touchRects", 0);
		assertFalse(prefs.getBoolean("remind_link_switch", true));
	}

	@Test
	public void remindersAreStoredUnderTheMonitorsKeys() throws Exception {
		DayRemindView view = find(settings.getWindow().getDecorView(), DayRemindView.class);
		touch(view, "touchRects", 1);
		find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), SeekBar.class)
				.setProgress(50);
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(512, prefs.getInt("month_traffic_surplus", 0));

		touch(view, "touchRects", 2);
		answer("100", AlertDialog.BUTTON_POSITIVE);
		assertEquals(100 * MB, prefs.getLong("notification_remind_day", 0));
		touch(view, "touchRects", 2);
		// Text that is not a number brings up the setting_text2 message and keeps the previous 100
		// MB.
		answer("1.2.3", AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.setting_text2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(100 * MB, prefs.getLong("notification_remind_day", 0));

		touch(view, "touchRects", 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The default of -2 tells a missing key apart from the stored 1 and -1.
		assertEquals(1, prefs.getInt("remind_report_switch", -2));
		touch(view, "touchRects", 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(-1, prefs.getInt("remind_report_switch", -2));

		touch(view, "touchRects", 4);
		answer("20", AlertDialog.BUTTON_POSITIVE);
		touch(view, "touchRects", 4);
		answer("25", AlertDialog.BUTTON_POSITIVE);
		// The second answer of 25 leaves 20 in place, so 25 is refused.
		assertEquals(20, prefs.getInt("remind_report_time", 0));
	}

	@Test
	public void smsQueryButtonOpensLocationFirstThenCommand() throws Exception {
		View button = find(settings.getWindow().getDecorView(), Button.class,
				settings.getString(R.string.command_text1));
		button.performClick();
		assertEquals(QLocationActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With first_location false the same button skips the location screen and goes straight to
		// the command screen.
		prefs.edit().putBoolean("first_location", false).commit();
		button.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(QCommandActivity.class.getName(), next.getComponent().getClassName());

		// an emptied usage field sends no usage
		QCommandActivity command = (QCommandActivity) TestHost.startActivity(next);
		TestHost.startServices();
		// Message 0 brings up the usage dialog, which is answered with empty text.
		command.handler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		answer("", AlertDialog.BUTTON_POSITIVE);
		// getNextStartedService consumes the queue; null means the empty answer started no
		// service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void offPeakWindowHoldsOnlyBetweenItsStartAndEnd() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// 24-hour phone, 13:00 to 15:00
			Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
			prefs.edit().putInt("preferential_start_time_hour", 13).putInt("preferential_end_time_hour", 15).commit();
			assertFalse(offPeakAt(9, 0));
			// 12-hour phone, 10:30 PM to 7:00 AM, then 1:00 PM to 3:00 PM
			Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
			// On a 12-hour phone the hour is paired with a pm flag: start 10:30 pm is 22:30 and
			// end 7 am is 07:00, a window across midnight, so 23:10 holds and 13:40 does not.
			prefs.edit().putInt("preferential_start_time_hour", 10).putInt("preferential_start_time_minute", 30)
					.putInt("preferential_start_time_pm", 1).putInt("preferential_end_time_hour", 7)
					.putInt("preferential_end_time_pm", 0).commit();
			assertFalse(offPeakAt(13, 40));
			assertTrue(offPeakAt(23, 10));
			// The start keeps its earlier pm flag, so this window runs from 13:00 to 15:00 and
			// 16:00 falls outside it.
			prefs.edit().putInt("preferential_start_time_hour", 1).putInt("preferential_start_time_minute", 0)
					.putInt("preferential_end_time_hour", 3).putInt("preferential_end_time_pm", 1).commit();
			assertFalse(offPeakAt(16, 0));
		} finally {
			// The default zone is restored even on failure, since offPeakAt replaces it for the
			// whole JVM.
			TimeZone.setDefault(zone);
		}
	}

	/** Whether the off-peak window holds when the local time reads hour:minute. */
	private boolean offPeakAt(int hour, int minute) {
		// The current UTC minute of the day, from 0 to 1439.
		long utc = System.currentTimeMillis() / 60000 % 1440;
		// The offset that makes local time read hour:minute, folded into the range -720 to 719.
		// Example: at 23:00 UTC (1380) asking for 9:00 (540) gives -840, then (-840 + 2160) % 1440
		// - 720 = 600, and 23:00 plus ten hours reads 09:00.
		long offset = ((hour * 60 + minute - utc) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "local"));
		return DataUsageUtils.isPreferentialTimeNow(app, prefs);
	}

	private Intent nextService() {
		return shadowOf(app).peekNextStartedService();
	}

	private Main openMain() throws Exception {
		Main main = (Main) TestHost.startActivity(new Intent(app, Main.class));
		ShadowLooper.idleMainLooper();
		TestHost.startServices();
		return main;
	}

	/** Presses and releases the middle of a view's touch rect, as a finger would. */
	private static void touch(View view, String rects, int index) throws Exception {
		// The rectangles are private to the view and read through TestHost.field; the centre point
		// keeps the touch inside the chosen rectangle.
		Rect r = ((Rect[]) field(view, rects))[index];
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r.exactCenterX(),
					r.exactCenterY(), 0));
		}
		// Idling runs the click handler, so any dialog it opens exists before the caller answers
		// it.
		ShadowLooper.idleMainLooper();
	}
	/** Types into the latest dialog's field and presses one of its buttons. */
	private static void answer(String text, int button) {
		find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), EditText.class)
				.setText(text);
		press(button);
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the button's handler finish storing values or opening a follow-up dialog
		// before the next check.
		ShadowLooper.idleMainLooper();
	}
}
