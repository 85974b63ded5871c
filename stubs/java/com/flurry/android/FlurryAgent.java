// Stand-in for the Flurry Analytics SDK (old API) class com.flurry.android.FlurryAgent.
// No network: events are only kept in memory.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	// Every event logged, in order: the event id, followed by its parameters when it has any.
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onPageView() {
	}

	public static void onEvent(String eventId) {
		events.add(eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId + " " + parameters);
	}
}
