// Stand-in for the Google Analytics for Android (v1) class
// com.google.android.apps.analytics.GoogleAnalyticsTracker.
// No network: tracked hits are only kept in memory.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	// Every page view ("page <path>") and event ("event <category>/<action>/<label>/<value>"), in order.
	public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
		hits.add("page " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	// Nothing is sent anywhere, so there is never anything to dispatch.
	public boolean dispatch() {
		return false;
	}

	public void stop() {
	}
}
