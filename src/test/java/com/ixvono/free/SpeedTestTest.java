/*
 * Runs the speed test through SpeedActivity against the AppServer stub acting as HTTP proxy,
 * faking the download's throughput by moving ShadowTrafficStats receive counters. The test thread
 * and the activity's monitor thread take turns: runSamples waits until the monitor is sleeping
 * through a second, then adds that second's bytes, so each sample reads exactly one planned value.
 * Results are read from the chart's points, SpeedView's fields, the final dialog's message, and
 * the downloads and report the server recorded. Error paths are driven by removing the active
 * network or stopping the server.
 */
package com.ixvono.free;

import static com.ixvono.free.TestHost.field;
import static com.ixvono.free.TestHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import com.ixvono.free.views.SpeedTableView;
import com.ixvono.free.views.SpeedView;
import com.ixvono.stubs.AppServer;

/**
 * The speed test, from Main's speed tab to its finish or error dialog, downloading from
 * the server replacement while the test moves the device's receive counter each second.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
	private AppServer server;
	private Application app;
	/**
	 * Cumulative receive counter, starting at 50 MB, 52,428,800 bytes; each moveCounters call adds
	 * to it.
	 */
	private int rx = 50 << 20;

	@Before
	public void setUp() throws Exception {
		server = new AppServer().start(0);
		server.useAsHttpProxy();
		app = RuntimeEnvironment.getApplication();
		// PID, carrier and UID stored here come back as fields of the speed report checked below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_login", false)
				.putString("command_pid", "7").putString("command_carrier", "2")
				.putString("UID", "100042").commit();
		// The counters are set before the app starts, so its first reading already sees the 50 MB
		// base.
		moveCounters(0);
		TestHost.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void commonTestChartsEachSecondAndReportsItsFigures() throws Exception {
		SpeedActivity speed = openSpeedTab();
		click(speed, R.string.button1);
		// The common test asks for confirmation with speed_text12 before it starts.
		assertEquals(app.getString(R.string.speed_text12), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		int[] perSecond = { 102400, 204800, 51200, 153600, 102400, 102400, 307200, 102400, 61440,
				40960 }; // 1,228,800 bytes in all: 120.00 KB/s on average
		runSamples(speed, perSecond);

		List<Point> points = field(find(speed.getWindow().getDecorView(), SpeedTableView.class), "points");
		// Ten samples give eleven points: a zero at second 0, then sample i-1 at x = i.
		assertEquals(11, points.size());
		for (int i = 0; i < points.size(); i++) {
			assertEquals(new Point(i, i == 0 ? 0 : perSecond[i - 1]), points.get(i));
		}
		SpeedView view = find(speed.getWindow().getDecorView(), SpeedView.class);
		assertEquals(40960L, (long) field(view, "lastSpeed"));
		// 122880 is the 1,228,800 bytes over ten seconds.
		assertEquals(122880L, (long) field(view, "avgSpeed"));
		String result = dialogMessage();
		// Figures are bytes divided by 1024: the highest, 307200, reads 300.00 KB/s and the least,
		// 40960, 40.00 KB/s.
		assertTrue(result, result.contains(app.getString(R.string.highest) + ":300.00 KB/s"));
		assertTrue(result, result.contains(app.getString(R.string.least) + ":40.00 KB/s"));
		assertTrue(result, result.contains(app.getString(R.string.average) + ":120.00 KB/s"));
		// The common test ends with figures only; the recommendation appears in the video-site
		// result.
		assertFalse(result, result.contains(app.getString(R.string.recommend_text1)));

		// The common test downloads a single file, the one name the server recorded.
		assertEquals(Arrays.asList("youku"), server.getDownloads());
		Map<String, String> report = server.getSpeedReports().get(0);
		assertEquals(app.getString(R.string.threeg), report.get("TYPE"));
		assertEquals("7", report.get("PID"));
		assertEquals("2", report.get("CARRIER"));
		assertEquals("http://nap.provider.example/speedtest/youku.dat", report.get("TESTURL"));
		assertEquals("100042", report.get("UID"));
		// T1 to T10 are the per-second speeds as text: 102400 bytes gives 100.00KB/S and 40960
		// bytes 40.00KB/S.
		assertEquals("100.00KB/S", report.get("T1"));
		assertEquals("40.00KB/S", report.get("T10"));

		// a second, slower run reports its own highest, not the first run's
		startCommonTest(speed);
		// Its highest sample is 204800 bytes, 200.00 KB/s, below the first run's 300, which shows
		// the figure is reset between runs.
		runSamples(speed, new int[] { 20480, 40960, 81920, 204800, 102400, 61440, 20480, 40960,
				81920, 102400 });
		result = dialogMessage();
		assertTrue(result, result.contains(app.getString(R.string.highest) + ":200.00 KB/s"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void videoSiteTestRunsTheChosenSiteAndRecommends() throws Exception {
		SpeedActivity speed = openSpeedTab();
		click(speed, R.string.button2);
		press(AlertDialog.BUTTON_POSITIVE);
		// The third list item is the site picked, identified by its title speed_text3.
		assertEquals(app.getString(R.string.speed_text3), ((MenuItem) ShadowAlertDialog
				.getLatestAlertDialog().getListView().getAdapter().getItem(2)).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The buttons stay disabled while a test runs.
		assertFalse(speed.menuButtons.getLeftButton().isEnabled());

		int[] perSecond = new int[10];
		// 3 << 20 each second is 3.00 MB/s, the speed the recommendation quotes.
		Arrays.fill(perSecond, 3 << 20);
		runSamples(speed, perSecond);

		assertEquals(Arrays.asList("ku6"), server.getDownloads());
		assertTrue(dialogMessage().endsWith(app.getString(R.string.recommend_text1) + ":3.00 MB/s"
				+ app.getString(R.string.recommend_text3)));
		assertTrue(speed.menuButtons.getLeftButton().isEnabled());
		assertTrue(speed.menuButtons.getRightButton().isEnabled());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void noNetworkOrFailedDownloadShowsItsErrorAndFreesTheButtons() throws Exception {
		SpeedActivity speed = openSpeedTab();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// With no active network the test ends in speederror1.
		shadowOf(cm).setActiveNetworkInfo(null);
		startCommonTest(speed);
		assertFalse(speed.menuButtons.getLeftButton().isEnabled());
		awaitDialog(R.string.speederror1, speed);

		shadowOf(cm).setActiveNetworkInfo(mobile);
		// With the network back but the server stopped, the download fails and speederror5 is
		// shown.
		server.stop();
		startCommonTest(speed);
		awaitDialog(R.string.speederror5, speed);
	}

	private SpeedActivity openSpeedTab() throws Exception {
		Main main = (Main) TestHost.startActivity(new Intent(app, Main.class));
		ShadowLooper.idleMainLooper();
		// The view tagged 7896 on Main starts SpeedActivity; the intent is checked, then launched
		// by hand.
		main.getWindow().getDecorView().findViewWithTag(7896).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SpeedActivity.class.getName(), next.getComponent().getClassName());
		return (SpeedActivity) TestHost.startActivity(next);
	}

	private void startCommonTest(SpeedActivity speed) {
		click(speed, R.string.button1);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Waits for the error dialog with the given text; the buttons are then enabled again. */
	private void awaitDialog(int message, SpeedActivity speed) throws Exception {
		String text = app.getString(message);
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so the dialog the
		// background thread posts gets shown.
		for (int i = 0; i < 500 && !text.equals(dialogMessage()); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, dialogMessage());
		assertTrue(speed.menuButtons.getLeftButton().isEnabled());
		assertTrue(speed.menuButtons.getRightButton().isEnabled());
	}

	/**
	 * Each second the monitor sleeps, the receive counter moves by that second's bytes; ends when
	 * the monitor has sent its last sample and the finish.
	 */
	private void runSamples(SpeedActivity speed, int[] perSecond) throws Exception {
		for (int i = 0; i < perSecond.length; i++) {
			// Waits until the monitor has counted session i and is sleeping; moving the counter
			// only then puts the bytes into the coming second's reading rather than one already
			// taken.
			for (int wait = 0; wait < 500 && (speed.sessionCount <= i || speed.monitor == null
					|| speed.monitor.getState() != Thread.State.TIMED_WAITING); wait++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			// Fails if about 5 s passed without the monitor reaching this second.
			assertEquals(i + 1, speed.sessionCount);
			moveCounters(perSecond[i]);
		}
		// After the last sample the monitor thread sends its finish; joining it and then idling
		// lets the result dialog appear.
		speed.monitor.join(5000);
		ShadowLooper.idleMainLooper();
	}

	private void moveCounters(int bytes) {
		// Mobile and total receive move together and transmit stays 0, so all traffic reads as
		// mobile download.
		rx += bytes;
		ShadowTrafficStats.setMobileRxBytes(rx);
		ShadowTrafficStats.setTotalRxBytes(rx);
		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalTxBytes(0);
	}

	private static void click(SpeedActivity speed, int text) {
		// Buttons are matched by their exact text, so this depends on the locale's strings.
		find(speed.getWindow().getDecorView(), Button.class, speed.getString(text)).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String dialogMessage() {
		CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		// Null when the latest dialog has no message, such as a list dialog.
		return message == null ? null : message.toString();
	}
}
