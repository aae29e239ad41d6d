package com.ixvono.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host's part for the app under Robolectric: starts the services and activities the
 * app asks for.
 */
final class TestHost {
	private static final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();

	private TestHost() {
	}

	/** The created Application, with the services it started at its creation running. */
	static Application start() throws Exception {
		services.clear();
		startServices();
		return RuntimeEnvironment.getApplication();
	}

	/** Starts each service the app asked for since the last call, creating it on its first start. */
	@SuppressWarnings("unchecked")
	static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(
						(Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			} else {
				controller.withIntent(intent);
			}
			controller.startCommand(0, 1);
		}
	}

	/** Starts the activity an intent names, as the host would. */
	@SuppressWarnings("unchecked")
	static Activity startActivity(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
