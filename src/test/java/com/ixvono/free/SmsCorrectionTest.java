/*
 * Drives the SMS balance correction end to end under Robolectric: the settings screen reached from
 * Main through the more-screen, the timed query SMS the app sends to the operator port, and the
 * operator replies it parses into a corrected dashboard. Each test seeds the default
 * SharedPreferences before TestHost.start so the app reads them at creation, then idles the main
 * looper so posted work runs. Incoming SMS are built as raw PDUs and sent as an ordered broadcast,
 * and a priority-0 receiver shows whether the app let a message pass. The fixed screen qualifiers
 * keep the dp rows that tap aims at in place.
 */
package com.ixvono.free;

import static com.ixvono.free.TestHost.find;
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
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import com.ixvono.free.views.ProgressView;
import com.ixvono.free.views.SmsCorrectionView;

/**
 * SMS balance correction, from its settings screen to the corrected dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w480dp-h800dp-mdpi")
public class SmsCorrectionTest {
	/**
	 * Operator port: the destination the query SMS must go to, and the originator of the replies
	 * the app acts on.
	 */
	private static final String PORT = "10086";

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh Application, so these preferences start empty in
		// every test.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void correctionScreenStoresItsSettings() throws Exception {
		prefs.edit().putBoolean("first_login", false).commit(); // past Main's first-run dialog
		Application app = TestHost.start();
		Activity main = TestHost.startActivity(new Intent(app, Main.class));
		// The view tagged 7897 opens the screen held in more; Robolectric only records the started
		// intent, so each screen is launched by hand through TestHost.
		main.getWindow().getDecorView().findViewWithTag(7897).performClick();
		Activity more = TestHost.startActivity(shadowOf(app).getNextStartedActivity());
		more.findViewById(R.id.item_correction).performClick();
		Activity screen = TestHost.startActivity(shadowOf(app).getNextStartedActivity());
		assertTrue(screen instanceof SmsCorrectionActivity);
		View view = find(screen.getWindow().getDecorView(), SmsCorrectionView.class);

		// With no city or brand in the preferences, the switch row refuses to turn on and shows
		// correct_text6 instead.
		tap(view, 70);
		assertEquals(app.getString(R.string.correct_text6), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("correction_switch", false));

		prefs.edit().putString("command_city", "北京").putString("command_brand", "全球通").commit();
		// With both set, the same tap now stores correction_switch as true.
		tap(view, 70);
		assertTrue(prefs.getBoolean("correction_switch", false));

		tap(view, 140);
		// The third item of the frequency list stores both its label and a day count of 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("隔两天", prefs.getString("correction_frequency", null));
		assertEquals(3, prefs.getInt("correction_frequency_day", 0));

		tap(view, 200);
		TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// updateTime only moves the picker; the hour and minute reach the preferences when the
		// positive button is clicked.
		picker.updateTime(7, 45);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals(7, prefs.getInt("correction_time_hour", 0));
		assertEquals(45, prefs.getInt("correction_time_minute", 0));

		tap(view, 262);
		AlertDialog shield = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) shadowOf(shield).getView()).getChildAt(0).performClick();
		assertTrue(prefs.getBoolean("correction_shielded", false));
		assertFalse(shield.isShowing());
	}

	@Test
	public void correctionTimeSendsTheQuerySms() throws Exception {
		// The start flag together with a 00:00 correction time leads the app to send CmdContent to
		// CmdPort once its startup work has run, and the flag is found cleared afterwards.
		prefs.edit().putString("CmdContent", "CXLL").putString("CmdPort", PORT)
				.putBoolean("is_correction_start", true)
				.putInt("correction_time_hour", 0).putInt("correction_time_minute", 0).commit();
		Application app = TestHost.start();
		ShadowLooper.idleMainLooper();

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams();
		assertEquals(PORT, sent.getDestinationAddress());
		assertEquals("CXLL", sent.getText());
		assertFalse(prefs.getBoolean("is_correction_start", true));

		// Firing the SMS's sent PendingIntent with RESULT_OK plays the radio's part; the app's
		// result receiver then logs its success line under the >>>> tag.
		sent.getSentIntent().send(app, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(logged("SyncStatus=sms_success"));
	}

	@Test
	public void operatorReplyCorrectsTheDashboard() throws Exception {
		// 8L << 30 is an 8 GB limit, 8,589,934,592 bytes; correction_shielded keeps replies from
		// the port from going past the app's receiver.
		prefs.edit().putString("CmdPort", PORT).putBoolean("correction_shielded", true)
				.putLong("traffic_up_limit", 8L << 30).commit();
		Application app = TestHost.start();
		ShadowLooper.idleMainLooper();
		List<String> passedOn = listenAfterApp(app);

		// 4.00 GB used of the 8 GB limit is what the dashboard check below expects as 50 percent.
		deliver(app, PORT, "尊敬的客户，您本月已使用GPRS流量4.00GB，剩余4.00GB。");
		// Parsing the reply starts a service, which has to run here before the notification it
		// leads to exists.
		TestHost.startServices();
		ShadowLooper.idleMainLooper();
		// The shielded reply never reached the lower-ranked receiver.
		assertTrue(passedOn.isEmpty());

		// Opening Main through the notification's own content intent shows the corrected
		// dashboard: 4 GB of 8 GB gives a second target of 50.0.
		Notification done = notification(app, 3314);
		Activity main = TestHost.startActivity(shadowOf(done.contentIntent).getSavedIntent());
		ShadowLooper.idleMainLooper();
		ProgressView dashboard = find(main.getWindow().getDecorView(), ProgressView.class);
		assertEquals(50.0f, dashboard.getSecondTargetPercent(), 0.01f);

		// A run of network names before the amount is no amount: 812 MB is stored, not 4 GB.
		deliver(app, PORT, "您好，您本月已使用4G/5G通用流量812MB，剩余212MB。【中国电信】");
		// No startServices call follows this reply, so its service intent is still queued; 812L <<
		// 20 is 812 MB, 851,443,712 bytes, in the custom1 extra.
		assertEquals(812L << 20, shadowOf(app).getNextStartedService().getLongExtra("custom1", -1));

		// Both replies from the port stayed with the app; this message from an ordinary number is
		// the one that reaches the priority-0 receiver.
		deliver(app, "13800138000", "晚上一起吃饭");
		assertEquals(1, passedOn.size());
	}

	@Test
	public void replyWithoutAmountChangesNothing() throws Exception {
		prefs.edit().putString("CmdPort", PORT).commit();
		Application app = TestHost.start();
		ShadowLooper.idleMainLooper();

		// The reply holds a money amount but no traffic amount, so no service is started and no
		// notification 3314 is posted.
		deliver(app, PORT, "尊敬的客户，您的话费余额为35.20元。");
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(notification(app, 3314));
	}

	private static boolean logged(String message) {
		// Scans every entry logged under the >>>> tag for an exact match of the whole message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(">>>>"))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	private static Notification notification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with that id was posted.
		return shadowOf(nm).getNotification(id);
	}

	/** Records the SMS that reach a receiver ranked below the app's. */
	private static List<String> listenAfterApp(Application app) {
		final List<String> got = new ArrayList<String>();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority 0 ranks this receiver after the app's, so in an ordered broadcast it sees only
		// what the app lets through.
		filter.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the action is kept; the tests count entries, not contents.
				got.add(intent.getAction());
			}
		}, filter);
		return got;
	}

	/** Delivers an SMS as the system does: an ordered SMS_RECEIVED broadcast of its PDUs. */
	private static void deliver(Application app, String from, String text) throws Exception {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// A one-element pdus array plus its 3gpp format is what the receiving side parses back
		// into a message.
		sms.putExtra("pdus", new Object[] { pdu(from, text) });
		sms.putExtra("format", "3gpp");
		// Ordered, so a receiver of higher priority can abort it before the priority-0 one runs;
		// the idle then delivers it.
		app.sendOrderedBroadcast(sms, null);
		ShadowLooper.idleMainLooper();
	}

	/** A GSM SMS-DELIVER PDU (3GPP TS 23.040) with a UCS-2 body and a national originator. */
	private static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER, no more messages
		// The originator's length counts digits, not bytes: 5 for 10086, though its digits fill
		// three bytes.
		out.write(from.length());
		out.write(0x81);
		// Digits are packed two per byte and an odd count is padded with F: 10086 becomes 10086F.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		out.write(0x00); // protocol identifier
		out.write(0x08); // UCS-2
		out.write(new byte[] { 0x21, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 }); // 2012-01-01 12:34:56
		// The UCS-2 body is big-endian UTF-16 and its length byte counts octets; write keeps only
		// the low byte, so the body must stay within 255 bytes, at most 127 characters.
		byte[] body = text.getBytes("UTF-16BE");
		out.write(body.length);
		out.write(body);
		return out.toByteArray();
	}

	/** Taps the correction view's row at the given height (dp), in its switch column. */
	private static void tap(View view, int yDp) {
		// Positions are in dp and scaled by density; at the mdpi qualifier that factor is 1, so 70
		// dp is 70 px.
		float d = view.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and instant form the click; the idle after them runs
		// whatever the view posts in response.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350 * d, yDp * d, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 350 * d, yDp * d, 0));
		ShadowLooper.idleMainLooper();
	}
}
