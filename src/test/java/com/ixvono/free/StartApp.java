/*
 * Walks the app from its launcher activity through every activity it goes on to start, under
 * native graphics so each screen is drawn as real pixels. Each round saves the current screen,
 * advances the looper a second, runs the services asked for, and launches the next recorded
 * activity, stopping when none was started. It then waits for the device registration to store a
 * UID before stopping the stub server, and checks that Main was reached.
 */
package com.ixvono.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.ixvono.stubs.AppServer;

/**
 * The app's start: runs it from its launcher as a device would, playing the host's part for each
 * service and activity the app starts, and writes a PNG of each screen it shows under
 * target/screens (README: the start command). The app's servers are the replacement in stubs/,
 * reached as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startsFromLauncherToMain() throws Exception {
		AppServer server = new AppServer().start(0);
		server.useAsHttpProxy();
		Application app = TestHost.start();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<String> shown = new ArrayList<String>();
		// LogoActivity is built directly with the launcher intent; later activities come from the
		// intents the app itself recorded.
		Activity activity = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		while (activity != null) {
			shown.add(show(activity));
			// One second of looper time lets posts delayed by up to a second run.
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			TestHost.startServices();
			Intent next = shadowOf(app).getNextStartedActivity();
			activity = next == null ? null : TestHost.startActivity(next);
		}
		// Main registers the device on its first open: let that finish before the server stops.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Up to 100 waits of 100 ms, about 10 s; stopping the server earlier would cut the
		// registration request off.
		for (int i = 0; i < 100 && prefs.getString("UID", null) == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("registered as UID " + prefs.getString("UID", null));
		server.stop();
		assertTrue(shown.contains("Main"));
	}

	static String show(Activity activity) throws Exception {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so a view not yet laid out still yields a
		// 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String name = activity.getClass().getSimpleName();
		File dir = new File("target/screens");
		dir.mkdirs();
		// Files are named by the activity's simple name, so a screen shown twice keeps only its
		// latest image.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + name);
		return name;
	}
}
