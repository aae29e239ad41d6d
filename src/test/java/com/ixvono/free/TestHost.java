/*
 * Stands in for the Android system's part in starting components: Robolectric only records the
 * intents the app starts, and these helpers turn those records into running services and set-up
 * activities. Service controllers are kept by class name in a static map, so repeated starts reach
 * the same instance as they would on a device; start clears that map for each new test. find and
 * field let tests read the resulting view trees and private state.
 */
package com.ixvono.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for the app under Robolectric: starts the services and activities the
 * app asks for.
 */
public final class TestHost {
	/**
	 * Keyed by service class name; holds each created controller until start clears it.
	 */
	private static final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();

	private TestHost() {
	}

	/** The created Application, with the services it started at its creation running. */
	static Application start() throws Exception {
		// Clearing drops controllers left from an earlier test, whose services belong to that
		// test's Application.
		services.clear();
		startServices();
		return RuntimeEnvironment.getApplication();
	}

	/** Starts each service the app asked for since the last call, creating it on its first start. */
	@SuppressWarnings("unchecked")
	static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains the queue of recorded starts, including any a service makes while handling the
		// previous one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(
						(Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			} else {
				// A later start reuses the instance and only swaps the intent, so onCreate runs
				// once per service.
				controller.withIntent(intent);
			}
			// Every start is passed flags 0 and start id 1.
			controller.startCommand(0, 1);
		}
	}

	/** Starts the activity an intent names, as the host would. */
	@SuppressWarnings("unchecked")
	static Activity startActivity(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A field of an object, whatever its access. */
	public static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	/** The first view of a type in a tree. */
	public static <T extends View> T find(View root, Class<T> type) {
		return find(root, type, null);
	}

	/** The first view of a type in a tree, and with a text when one is given. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root)
				&& (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		// Depth-first in child order, so the first match in tree order wins; null when nothing
		// matches.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
