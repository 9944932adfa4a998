// Stand-in for the Google Analytics tracker SDK: logs each call through android.util.Log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance = null;

	// account of the running session, null when no session runs
	private String account = null;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String account, int dispatchPeriod, Context context) {
		this.account = account;
		Log.v(TAG, "startNewSession account=" + account + " dispatchPeriod=" + dispatchPeriod
				+ " context=" + context);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		Log.v(TAG, "trackEvent category=" + category + " action=" + action + " label=" + label
				+ " value=" + value);
	}

	public synchronized void trackPageView(String page) {
		Log.v(TAG, "trackPageView page=" + page);
	}

	// Nothing is sent anywhere: the logged hits count as dispatched while a session runs.
	public synchronized boolean dispatch() {
		boolean dispatched = account != null;
		Log.v(TAG, "dispatch session=" + dispatched);
		return dispatched;
	}

	public synchronized void stopSession() {
		Log.v(TAG, "stopSession account=" + account);
		account = null;
	}
}
