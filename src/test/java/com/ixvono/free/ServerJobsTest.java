/*
 * Runs the app's network jobs end to end under Robolectric, against the stub server started on a
 * free port and set as the HTTP proxy. Each test drives real activities and services through
 * TestHost, then polls either the server's recorded requests or the latest dialog or started
 * intent until the background result shows. All helpers share one pattern: idle the main looper so
 * posted work runs, then read Robolectric's shadows. waitFor is the only wait; it fails after ten
 * seconds instead of hanging.
 */
package com.ixvono.free;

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
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.ixvono.free.views.LocationView;
import com.ixvono.stubs.AppServer;

import unnamed.DataNode;
import unnamed.XmlResponseParser;
import unnamed.XmlTreeWriter;

/**
 * The app's HTTP jobs, run from the app's screens and service against the server
 * replacement in stubs/, reached as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	private AppServer server;
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, so runs never clash on a fixed one; it is
		// started before being set as proxy so there is a live server to point at.
		server = new AppServer().start(0);
		server.useAsHttpProxy();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the proxy properties keeps later tests in the same JVM from sending HTTP to the
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void firstOpenRegistersAndLaterOpensUploadTheUsageLog() throws Exception {
		TestHost.start();
		openMain();
		// Registration runs in the background, so the UID only lands in preferences after the
		// server has answered; the test then checks the server handed out that same UID.
		waitFor(() -> prefs.getString("UID", null) != null);
		String uid = prefs.getString("UID", null);
		assertTrue(server.getUids().containsValue(uid));

		// the open-app log (files/log) holds three opens of an earlier day
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The file is written as a UTF date, a short of 1, then a UTF date with an int of 3; the
		// next open must read this and upload it alongside its own open.
		try (DataOutputStream log = new DataOutputStream(
				new FileOutputStream(new File(app.getFilesDir(), "log")))) {
			log.writeUTF("2020-01-02");
			log.writeShort(1);
			log.writeUTF("2020-01-02");
			log.writeInt(3);
		}
		openMain();
		waitFor(() -> !server.getUsageUploads().isEmpty());
		AppServer.UsageUpload upload = server.getUsageUploads().get(0);
		assertEquals(uid, upload.uid);
		assertEquals(Integer.valueOf(3), upload.opensByDay.get("2020-01-02"));
		// Today's single open is the second openMain call itself, counted next to the three older
		// opens read from the file.
		assertEquals(Integer.valueOf(1), upload.opensByDay.get(today));
	}

	@Test
	public void feedbackReachesTheServerAsTyped() throws Exception {
		TestHost.start();
		MoreActivity more = openMore();
		more.findViewById(R.id.item_feedback).performClick();
		FeedBackActivity feedback = (FeedBackActivity) TestHost.startActivity(nextActivity());
		// Chinese characters, an em dash and Latin text together check that the text arrives byte
		// for byte, with no loss in encoding.
		feedback.messageInput.setText("流量统计不准 — counts twice");
		feedback.contactInput.setText("13800138000");
		find(feedback.getWindow().getDecorView(), Button.class, feedback.getString(R.string.feedbacksend))
				.performClick();
		// The confirmation dialog appears at once; the upload is only seen later, so the server
		// side is polled afterwards.
		assertEquals(app.getString(R.string.feedbackmessage), dialogMessage());

		waitFor(() -> !server.getFeedbacks().isEmpty());
		assertEquals("流量统计不准 — counts twice", server.getFeedbacks().get(0).text);
		assertEquals("13800138000", server.getFeedbacks().get(0).contact);
	}

	@Test
	public void checkForUpdateShowsTheNewVersionOrTheLatestDialog() throws Exception {
		// The Java literal holds a backslash followed by f; the check below expects the dialog to
		// show it as a line break.
		server.setNewestVersion("ANDROIDNET_2.2.0", "新版本", "新版本 2.2.0\\ffaster stats for wifi",
				"http://dl.example/app-2.2.0.apk", 123456);
		TestHost.start();
		MoreActivity more = openMore();
		more.findViewById(R.id.item_update).performClick();
		// The update check runs in the background, so the started activity is polled for instead
		// of read once.
		Intent update = waitForActivity();
		assertEquals(QUpdateDialog.class.getName(), update.getComponent().getClassName());
		TestHost.startActivity(update);
		String message = dialogMessage();
		assertTrue(message, message.startsWith("新版本 2.2.0\nfaster stats for wifi"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = nextActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.example/app-2.2.0.apk", download.getDataString());

		// With the server announcing 2.1.0 and empty fields, the same tap must end in the
		// more_text7 dialog rather than an update screen.
		server.setNewestVersion("ANDROIDNET_2.1.0", "", "", "", 0);
		more.findViewById(R.id.item_update).performClick();
		waitFor(() -> app.getString(R.string.more_text7).equals(dialogMessage()));
	}

	@Test
	public void dailyUpdateCheckPostsTheUpdateNotification() throws Exception {
		server.setNewestVersion("ANDROIDNET_2.2.0", "NewVersion", "新版本",
				"http://dl.example/app-2.2.0.apk", 123456);
		// a device registered on an earlier open; the service asks only with a UID
		prefs.edit().putString("UID", "100001").commit();
		TestHost.start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's daily check posts notification 1001085 in the background; the test polls
		// until it exists.
		waitFor(() -> shadowOf(nm).getNotification(1001085) != null);
		FrameLayout parent = new FrameLayout(app);
		// Inflates the notification's RemoteViews into a throwaway parent on every call, so it
		// always reads the currently posted notification, including a replacement.
		Supplier<String> shown = () -> ((TextView) shadowOf(nm).getNotification(1001085).contentView
				.apply(app, parent).findViewById(R.id.traffic_text_used)).getText().toString();
		assertEquals("NewVersion", shown.get());
		Intent popup = shadowOf(shadowOf(nm).getNotification(1001085).contentIntent).getSavedIntent();
		assertEquals(QUpdateDialog.class.getName(), popup.getComponent().getClassName());
		assertEquals("http://dl.example/app-2.2.0.apk", popup.getStringExtra("DownloadPath"));

		// a newer version announced while that notice stands: tapping it opens the newer one
		server.setNewestVersion("ANDROIDNET_2.3.0", "NewerVersion", "新版本",
				"http://dl.example/app-2.3.0.apk", 123456);
		// The broadcast wakes the service to check again; waiting on the same notification id
		// shows the notice is replaced in place, with the newer title and download path.
		app.sendBroadcast(new Intent("com.wali.NetworkAssistant.core.NetWorkService"));
		waitFor(() -> "NewerVersion".equals(shown.get()));
		popup = shadowOf(shadowOf(nm).getNotification(1001085).contentIntent).getSavedIntent();
		assertEquals("http://dl.example/app-2.3.0.apk", popup.getStringExtra("DownloadPath"));
	}

	@Test
	public void locationDownloadsTheSmsCommandOrTellsThereIsNone() throws Exception {
		// Only the second set of location choices below leads to this stored command; the first
		// ends in the location_text17 dialog.
		server.setCommand("CMCC", "10000", "12", "查询流量", "CXGLL", "10086", "0");
		TestHost.start();
		QLocationActivity location = (QLocationActivity) TestHost.startActivity(
				new Intent(app, QLocationActivity.class));
		choose(location.provinceView, 1);
		choose(location.cityView, 0);
		choose(location.carrierView, 2);
		choose(location.brandView, 0);
		View query = find(location.getWindow().getDecorView(), Button.class,
				location.getString(R.string.location_text15));
		query.performClick();
		waitFor(() -> app.getString(R.string.location_text17).equals(dialogMessage()));

		choose(location.carrierView, 0);
		choose(location.brandView, 1);
		query.performClick();
		Intent next = waitForActivity();
		assertEquals(QCommandActivity.class.getName(), next.getComponent().getClassName());
		QCommandActivity command = (QCommandActivity) TestHost.startActivity(next);
		View root = command.getWindow().getDecorView();
		assertNotNull(find(root, TextView.class, "CXGLL"));
		assertNotNull(find(root, TextView.class, "10086"));
		// The command_text8 button must hand off an SMSTO intent to 10086 whose body is the
		// command text.
		find(root, Button.class, command.getString(R.string.command_text8)).performClick();
		Intent sms = nextActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("CXGLL", sms.getStringExtra("sms_body"));
	}

	@Test
	public void answerCutShortFindsNothingAndCdataIsWrittenAsCdata() throws Exception {
		// the connection dropped inside the answer
		XmlResponseParser answer = new XmlResponseParser();
		// Parsing runs on a daemon thread joined for at most five seconds, so a parser stuck on
		// the truncated input fails the test instead of hanging the run. Exceptions are swallowed
		// because only the outcome of the parse matters.
		Thread parse = new Thread(() -> {
			try {
				answer.parse(new ByteArrayInputStream("<Response><Return>0<".getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
			}
		});
		parse.setDaemon(true);
		parse.start();
		parse.join(5000);
		assertFalse(parse.isAlive());
		assertNull(answer.findNode(null, "Return"));

		DataNode page = new DataNode("MessagePage", "a < b");
		// Type 1 makes the writer wrap the value in CDATA, so the '<' is kept as is rather than
		// escaped.
		page.setType((byte) 1);
		String xml = new XmlTreeWriter().toXml(page);
		assertTrue(xml, xml.endsWith("<MessagePage><![CDATA[a < b]]></MessagePage>"));
	}

	/** Opens Main as LogoActivity does, and starts the services it asks for. */
	private Main openMain() throws Exception {
		Intent intent = new Intent(app, Main.class);
		intent.putExtra("everydayday_times_open", true);
		Main main = (Main) TestHost.startActivity(intent);
		ShadowLooper.idleMainLooper();
		TestHost.startServices();
		return main;
	}

	private MoreActivity openMore() throws Exception {
		Main main = openMain();
		// The view tagged 7897 in Main's window starts the activity that the cast below requires
		// to be MoreActivity.
		main.getWindow().getDecorView().findViewWithTag(Integer.valueOf(7897)).performClick();
		return (MoreActivity) TestHost.startActivity(nextActivity());
	}

	/** Taps a location row and picks an item from its list. */
	private static void choose(LocationView row, int item) {
		((ViewGroup) row).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private Intent nextActivity() {
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity removes the intent from the queue, so each call returns the next
		// started activity or null.
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent waitForActivity() throws Exception {
		Intent[] started = new Intent[1];
		// The one-cell array keeps the intent, because the lambda cannot assign a local variable
		// and reading the queue consumes the entry.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog or no message exists, so waitFor conditions that call equals
		// on it never throw.
		return dialog == null || shadowOf(dialog).getMessage() == null ? null
				: shadowOf(dialog).getMessage().toString();
	}

	/** Idles the main looper until the background work is seen, for at most ten seconds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails with "timed out" once ten seconds pass without the condition holding.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
