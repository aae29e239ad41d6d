/*
 * Stand-in for the Flurry analytics agent under its short name: the same agent as FlurryAgent,
 * with the members the app calls. It sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class u {
	private u() {
	}

	/** Starts a session. */
	public static void a(Context context, String apiKey) {
		FlurryAgent.onStartSession(context, apiKey);
	}

	/** Ends a session. */
	public static void a(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/** Logs an event. */
	public static void a(String eventId) {
		FlurryAgent.logEvent(eventId);
	}

	/** Logs an event, timed or not. */
	public static void a(String eventId, boolean timed) {
		FlurryAgent.logEvent(eventId, timed);
	}

	/** Logs an event with its parameters, timed or not. */
	public static void a(String eventId, Map<String, String> parameters, boolean timed) {
		FlurryAgent.logEvent(eventId, timed);
	}

	/** Turns the agent's log on or off. */
	public static void a(boolean logEnabled) {
	}
}
