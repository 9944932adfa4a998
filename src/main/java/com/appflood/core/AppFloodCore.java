/*
 * Lazily created singleton that fills the SDK-wide SdkConfig and SdkState fields in init and
 * clears them in release. The initialized flag gates handleClick and makes a repeated init or
 * release a no-op, so init must run before clicks are handled. queryPoints sends one request per
 * configured server URL, and each callback gets its index, the total and one shared counter.
 * Results reach delegates as JSON holding a success flag plus a data or point field, and any
 * exception the delegate throws is swallowed. Click and close events are handed to the delegate
 * through SdkState.schedule.
 */
package com.appflood.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import com.appflood.AppFlood;
import com.appflood.storage.KeyValueStore;
import com.appflood.http.HttpRequest;
import com.appflood.http.RequestQueue;
import com.appflood.util.ContextUtil;
import com.appflood.util.Crypto;
import com.appflood.util.UrlUtil;
import com.appflood.util.Util;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppFloodCore {

	public boolean initialized = false;
	public AppFlood.AFEventDelegate eventDelegate = null;

	private static AppFloodCore instance = null;
	private AppFloodCore() {
	} 
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AppFloodCore getInstance() {
		if (instance == null) {
			instance = new AppFloodCore();
		} 
		return instance; 
	}

	// sends one request per configured server url
	static void queryPoints(AppFlood.AFRequestDelegate delegate) {
		int length = SdkConfig.serverUrls.length;
		// A single counter is shared by all callbacks of this query, so they can coordinate across
		// the servers.
		AtomicInteger counter = new AtomicInteger();
		for (int i = 0; i < length; i++) {
			new HttpRequest(SdkConfig.serverUrls[i]).setListener(
					new PointsCallback(i, length, counter, delegate)).enqueue();
		}
	}

	public static void finishWithData(AppFlood.AFRequestDelegate delegate,
			boolean result, JSONArray arr) {
		try {
			// With result true and an array arr, the delegate receives
			// {"success":true,"data":arr}; a null delegate or a throwing onFinish is silently
			// ignored.
			delegate.onFinish(Util.jsonOf("success", result).put("data", arr));
		} catch (Throwable e) {
		}
	}

	static void finishWithPoint(AppFlood.AFRequestDelegate delegate,
			boolean result, int point) {
		try {
			delegate.onFinish(Util.jsonOf("success", result).put("point", point));
		} catch (Throwable e) {
		}
	}

	public final void handleClick(Activity act, String trackingUrl, String rurl) {
		if (!this.initialized) {
			Util.logError( "AppFlood not initialized");
			return;
		}
		try {
			if (trackingUrl == null || rurl == null) {
				return;
			}
			// The tracking hit is fired with no listener, so its response is never examined.
			new HttpRequest(trackingUrl, null).execute();
			// A target without a scheme separator is rebuilt through UrlUtil.buildUrl before it is
			// parsed into the view intent.
			if (!rurl.contains("://")) {
				rurl = UrlUtil.buildUrl(rurl, null).toString();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rurl));
			act.startActivity(intent);
		} catch (Throwable t) {
			Util.logWarning(t, "error in handleClick");
		}
	}

	/**
	 * Synchronized with release. The config values are set before the try block, so they stay in
	 * place even if the later setup throws.
	 */
	public final synchronized void init(Context ctx, String appid,
			String appkey, int mark) {
		if (this.initialized)
			return;
		SdkConfig.mark = mark;
		SdkConfig.appId = appid;
		SdkConfig.appKey = appkey;
		Util.logInfo("Papaya AppFlood SDK init version V1.41");
		try {
			ContextUtil.init(ctx);
			SdkState.context = ctx;
			SdkState.timer = new Timer("appflood timer");
			SdkState.handler = new Handler();
			SdkState.mainThread = new WeakReference<Thread>(Thread.currentThread());
			SdkState.requestQueue = new RequestQueue();

			SdkState.store = new KeyValueStore("ppy_cross", ctx);
			// A stored id is accepted only if it decrypts to exactly 32 bytes; otherwise deviceId
			// is left as it was and checked below.
			byte[] buf = Crypto.decrypt(SdkState.store.read("ppyid"));
			if (buf != null && buf.length == 32) {
				SdkState.deviceId = Util.bytesToString(buf, null);
			}
			// regenerate the id when it is missing or malformed
			if (SdkState.deviceId == null
					|| SdkState.deviceId.length() != 32
					|| SdkState.deviceId.charAt(0) < '0' || SdkState.deviceId.charAt(0) > 'z') {
				// The new id is written back encrypted; a failed write is only logged, and the new
				// id is still used in memory for this run.
				SdkState.deviceId = Util.newId();
				if (!SdkState.store.write("ppyid", Crypto.encrypt(Util.stringToBytes(SdkState.deviceId))))
					Util.logError("Can't write cache initially!");
			}

			// listen for virtual id broadcasts
			if (ctx == null) {
				Util.logError("context ctx is null");
			} else {
				// The receiver is kept in SdkState so release can unregister it from the same
				// context.
				SdkState.receiver = new VirtualIdReceiver();
				IntentFilter intentFilter = new IntentFilter(
						"com.papayamobile.ACTION_RETURN_VIRTUAL_ID");
				ctx.registerReceiver(SdkState.receiver, intentFilter);
			}

			// let the config init other resources
			SdkConfig.initialize(new InitCallback());
		} catch (Throwable e) {

			Util.logException(e, "initialize failed");
		}
		// Reached even when the try block failed, so a failed setup still counts as initialized
		// and blocks a retry until release.
		this.initialized = true;
	}

	public final void dispatchEvent(final boolean isClick, final JSONObject params) {
		if (this.eventDelegate != null) {
			// A zero delay hands the callback to the scheduler instead of the calling thread.
			// eventDelegate is read again when the task runs, and any throw there is swallowed.
			SdkState.schedule(new TimerTask() {

				@Override
				public final void run() {
					try {
						if (isClick) {
							eventDelegate.onClick(params);
						} else {
							eventDelegate.onClose(params);
						}
					} catch (Throwable t) {
					}
				}

			}, 0);
		}
	}

	/**
	 * Undoes init: it drops the delegate, unregisters the receiver, empties the request queue,
	 * stops the executor and timer, and clears the flag so init can run again.
	 */
	public final synchronized void release() {
		if (!this.initialized)
			return;

		this.eventDelegate = null;
		Context ctx = SdkState.context;
		// unregister the virtual id receiver
		if (ctx == null) {
			Util.logError("context ctx is null");
		} else {
			if (SdkState.receiver != null) {
				ctx.unregisterReceiver(SdkState.receiver);
				SdkState.receiver = null;
			}
		}
		SdkState.context = null;

		if (SdkState.requestQueue != null) {
			RequestQueue queue = SdkState.requestQueue;
			// Listeners are nulled under the queue lock so that pending requests cannot call back
			// after release.
			synchronized (queue) {
				for (HttpRequest request : queue.requests) {
					try {
						request.setListener(null);
					} catch (Throwable t) {
					}
				}
				queue.requests.clear();
			}
			try {
				if (queue.executor != null) {
					// shutdownNow also tries to interrupt requests that are already running, not
					// just queued ones.
					queue.executor.shutdownNow();
				}
				queue.executor = null;
			} catch (Throwable t) {
				Util.logWarning(t, "failed to shutdown the httpservice");
			}
			SdkState.requestQueue = null;
		}
		if (SdkState.timer != null) {
			SdkState.timer.cancel();
			SdkState.timer = null;
		}
		SdkState.handler = null;

		this.initialized = false;
	}
}
