// Stand-in for the AppFlood SDK's shared state: what AppFloodCore sets up in init and clears in
// release, and the timer its tasks run on.
package com.appflood.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.appflood.http.RequestQueue;
import com.appflood.storage.KeyValueStore;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class SdkState {

	public static volatile Context context;
	public static volatile Timer timer;
	public static volatile Handler handler;
	public static volatile WeakReference<Thread> mainThread;
	public static volatile RequestQueue requestQueue;
	public static volatile KeyValueStore store;
	public static volatile String deviceId;
	public static volatile BroadcastReceiver receiver;

	private SdkState() {
	}

	// Runs the task on the timer after delay ms; ignored when there is no timer (after release).
	public static void schedule(TimerTask task, long delay) {
		Timer t = timer;
		if (t == null) {
			return;
		}
		try {
			t.schedule(task, delay);
		} catch (IllegalStateException e) {
			// the timer was cancelled by release in the meantime
		}
	}
}
