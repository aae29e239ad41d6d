/*
 * Stand-in for the Flurry analytics agent (an outside ad/analytics service that is not rebuilt
 * here). It keeps the members the app calls and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, boolean timed) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	/**
	 * Ignores the flag, where Flurry's agent uses it to turn its own logging on or off.
	 */
	public static void setLogEnabled(boolean logEnabled) {
	}
}
