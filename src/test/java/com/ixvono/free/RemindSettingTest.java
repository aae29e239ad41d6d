/*
 * Exercises the reminder settings screen, reached through Main, More and item_setting, together
 * with the ongoing notification and the float window that the service's monitors update. The
 * mobile counters in ShadowTrafficStats start at 4 MiB and grow only through traffic(). traffic()
 * advances the main looper until the monitors record the new total in nic_rx, so each assert sees
 * a finished poll. tap presses the centre of one of a custom view's private touch rects, and drag
 * moves the overlay by its top left corner.
 */
package com.ixvono.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import com.ixvono.free.views.FloatWindow;
import com.ixvono.free.views.ZNetProgress;

import unnamed.UiConstants;

/**
 * More -> Reminder settings, the ongoing notification and the float window.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindSettingTest {
	/**
	 * The id that the ongoing notification is looked up under.
	 */
	private static final int NOTIFICATION_ID = 65465740;

	private Application app;
	private SharedPreferences prefs;
	/**
	 * A running mobile byte count: traffic adds to it and writes it back to the shadow counters.
	 */
	private int mobileBytes = 4 * 1048576;

	@Before
	public void setUp() throws Exception {
		// The counters are set before the app starts, so the monitors' first reading is already 4
		// MiB.
		setMobileCounters(mobileBytes);
		app = TestHost.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// An idle poll settles the baseline before any test adds traffic.
		traffic(0);
	}

	@Test
	public void notificationSwitchCancelsAndPostsItWithTheUsage() throws Exception {
		traffic(2 * 1048576);
		// 2 MiB, 2,097,152 bytes, is shown as 2.00M.
		assertTrue(notificationText().startsWith("Used: 2.00M,"));
		View notifiView = openRemindSetting().contentLayout.getChildAt(0);

		// Rect 0 of the notification row is its switch: turning it off stores notification_switch
		// as false and cancels the notification.
		tap(notifiView, "touchRects", 0);
		assertFalse(prefs.getBoolean("notification_switch", true));
		assertNull(ongoingNotification());
		traffic(1048576);
		// Traffic counted while the switch is off must not post the notification again.
		assertNull(ongoingNotification());

		tap(notifiView, "touchRects", 0);
		assertTrue(prefs.getBoolean("notification_switch", false));
		// Switched on again, the text counts all mobile traffic since setUp, 2 MiB + 1 MiB =
		// 3.00M, now under the Today label.
		assertTrue(notificationText().startsWith("Today: 3.00M,"));
	}

	@Test
	public void textColourIsStoredAndUsedByTheNextNotification() throws Exception {
		RemindSettingActivity screen = openRemindSetting();
		tap(screen.contentLayout.getChildAt(0), "touchRects", 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Rect 1 opens a four-entry colour list, and the chosen item is stored by its index, 2.
		assertEquals(4, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(2);

		assertEquals(2, prefs.getInt("notifi_text_color", 0));
		traffic(1048576);
		TextView speed = (TextView) applyNotification().findViewById(R.id.tv4);
		// The next notification colours tv4 with UiConstants.COLORS at that stored index.
		assertEquals(UiConstants.COLORS[2], speed.getCurrentTextColor());
	}

	@Test
	public void floatSwitchHidesAndShowsTheOverlayWithSpeedAndUsage() throws Exception {
		// An 8 MiB limit that the float window's progress bar measures against.
		prefs.edit().putLong("traffic_up_limit", 8 * 1048576L).commit();
		FrameLayout overlay = FloatWindow.getInstance().getView();
		// The overlay is already added to the window manager and visible once the app has started.
		assertTrue(windowViews().contains(overlay));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		View floatView = openRemindSetting().contentLayout.getChildAt(1);

		// Rect 0 of the float row is its master switch.
		tap(floatView, "rects", 0);
		assertFalse(prefs.getBoolean("is_float_window_switch", true));
		// hidden at once on the mobile network, and kept hidden by the monitor
		assertEquals(View.GONE, overlay.getVisibility());
		traffic(1048576);
		// The next poll must not show the overlay again.
		assertEquals(View.GONE, overlay.getVisibility());

		tap(floatView, "rects", 0);
		assertTrue(prefs.getBoolean("is_float_window_switch", false));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		traffic(1048576);
		traffic(1048576);
		// the speed of the last poll (over the clock's time since the one before); 3 MiB used of 8
		View progress = FloatWindow.getInstance().getNetProgress();
		String speed = ReflectionHelpers.getField(progress, "label");
		// The label must be a non-zero speed with two decimals, in KB/s or MB/s; its exact value
		// depends on the wall-clock time between polls.
		assertTrue(speed, speed.matches("[0-9]+\\.[0-9]{2} [KM]B/s") && !speed.equals("0.00 KB/s"));
		int width = app.getResources().getDrawable(R.drawable.float_clip_green).getIntrinsicWidth();
		// 1 + 1 + 1 MiB counted since setUp against the 8 MiB limit is 37.5 %, so a clip 200
		// pixels wide gives a progress width of 75.
		assertEquals((int) (width * 37.5f / 100), (int) ReflectionHelpers.getField(progress, "progressWidth"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void floatWindowFitsItsContentAndItsBarAlsoDrawsFromALayout() throws Exception {
		FrameLayout overlay = FloatWindow.getInstance().getView();
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
		ViewGroup.LayoutParams content = overlay.getChildAt(0).getLayoutParams();
		// The window's layout params take the size of its content child in both dimensions.
		assertEquals(content.width, window.width);
		assertEquals(content.height, window.height);
		// Building a bar from a bare attribute set and drawing it must not throw.
		new ZNetProgress(app, Robolectric.buildAttributeSet().build()).draw(new Canvas());
	}

	@Test
	public void floatRowsAreStoredAndObeyedByTheMonitors() throws Exception {
		FrameLayout overlay = FloatWindow.getInstance().getView();
		View floatView = openRemindSetting().contentLayout.getChildAt(1);

		// show on mobile: off hides it on the mobile network and the monitor keeps it hidden
		tap(floatView, "rects", 1);
		// Rect 1 toggles showing on mobile and stores the result as an int, 0 when off.
		assertEquals(0, prefs.getInt("float_window_switch", -1));
		traffic(1048576);
		assertEquals(View.GONE, overlay.getVisibility());
		// Toggled back on, the overlay shows again at once.
		tap(floatView, "rects", 1);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		// show on wifi: off hides it on wifi
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		// With wifi active, turning rect 2 off hides the overlay immediately.
		tap(floatView, "rects", 2);
		assertFalse(prefs.getBoolean("float_wifi_switch", true));
		assertEquals(View.GONE, overlay.getVisibility());
		// Mobile is made active again, so the polls that follow run on the mobile network.
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);

		// lock: a drag moves the window until it is locked
		drag(overlay, 200);
		// While unlocked, the window's x follows the drag.
		assertEquals(200, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
		tap(floatView, "rects", 3);
		assertTrue(prefs.getBoolean("float_lock_switch", false));
		drag(overlay, 100);
		// Once locked, the drag leaves x at 200.
		assertEquals(200, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);

		// hide: an idle tick hides the window
		tap(floatView, "rects", 4);
		assertTrue(prefs.getBoolean("float_hide_switch", false));
		traffic(1048576);
		traffic(1048576);
		// Polls that see traffic keep the overlay visible; the next poll with none hides it.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		traffic(0);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	private RemindSettingActivity openRemindSetting() throws Exception {
		Activity main = TestHost.startActivity(new Intent(app, Main.class));
		// The view tagged 7897 opens More, and its item_setting opens this screen; each start is
		// replayed through TestHost from the recorded intent.
		main.getWindow().getDecorView().findViewWithTag(Integer.valueOf(7897)).performClick();
		Activity more = TestHost.startActivity(shadowOf(app).getNextStartedActivity());
		more.findViewById(R.id.item_setting).performClick();
		Activity screen = TestHost.startActivity(shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		return (RemindSettingActivity) screen;
	}

	/** Presses and releases in the middle of the view's touch rect. */
	private static void tap(View view, String rectsField, int index) {
		// The named private Rect[] field holds the view's touch areas, and index picks one of
		// them.
		Rect r = ((Rect[]) ReflectionHelpers.getField(view, rectsField))[index];
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				r.centerX(), r.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				r.centerX(), r.centerY(), 0));
		// Idling lets handlers posted by the touch run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Drags the window by its top left corner to x. */
	private static void drag(View window, int x) {
		// Down at (0,0) and then a move to (x,100) shift the window by x from its corner.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
	}

	/**
	 * Lets the service's monitors see this much more mobile traffic: runs until the poll that
	 * counts it (the mobile baseline nic_rx moves), or for one idle poll when it is 0. The
	 * monitors time the speed by the wall clock, so some of it passes too.
	 */
	private void traffic(int bytes) throws InterruptedException {
		// Lets 10 ms of wall clock pass, so the monitors' speed has a non-zero interval.
		Thread.sleep(10);
		mobileBytes += bytes;
		setMobileCounters(mobileBytes);
		if (bytes == 0) {
			// With no new bytes, nic_rx already matches the count, so one 5-second idle lets a
			// single poll run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		}
		// Advances the looper's clock in 100 ms steps, for up to 10 s, until nic_rx shows the new
		// total; for example, 4 MiB + 1 MiB stops the loop at 5,242,880.
		for (int i = 0; i < 100 && prefs.getLong("nic_rx", 0) != mobileBytes; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static void setMobileCounters(int rx) {
		ShadowTrafficStats.setMobileRxBytes(rx);
		// Only mobile receive bytes change, and the totals equal the mobile figures, so no wifi
		// traffic appears.
		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalRxBytes(rx);
		ShadowTrafficStats.setTotalTxBytes(0);
	}

	private void setActiveNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type becomes the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private java.util.List<View> windowViews() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private Notification ongoingNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(NOTIFICATION_ID);
	}

	private View applyNotification() {
		// Inflates the notification's remote views into a fresh parent so that their TextViews can
		// be read.
		return ongoingNotification().contentView.apply(app, new FrameLayout(app));
	}

	private String notificationText() {
		return ((TextView) applyNotification().findViewById(R.id.traffic_text)).getText().toString();
	}
}
