// Stand-in for the Flurry analytics SDK: logs each call through android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method only logs here; the real Flurry SDK records sessions and events.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String key) {
		Log.v(TAG, "onStartSession context=" + context + " key=" + key);
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "onEndSession context=" + context);
	}

	public static void logEvent(String event) {
		Log.v(TAG, "logEvent event=" + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.v(TAG, "logEvent event=" + event + " params=" + params);
	}
}
