// Stand-in for the AppFlood SDK's points answer handler: listens to one request of a points
// query (AppFloodCore.queryPoints), whose answer body is a JSON object such as {"point": 120}.
package com.appflood.core;

import com.appflood.AppFlood;
import com.appflood.http.HttpRequest;
import com.appflood.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The requests of one query share the counter: it counts their failures, and a success sets it
 * to DONE. The first success reports the points; the failure is reported by the request whose
 * failure makes the count reach the number of servers, and only if no request succeeded. So a
 * query is reported exactly once.
 */
public class PointsCallback implements HttpRequest.Listener {

	private static final int DONE = -1;

	private final int index;
	private final int count;
	private final AtomicInteger counter;
	private final AppFlood.AFRequestDelegate delegate;
	// one outcome per request, even if its listener were called twice
	private final AtomicBoolean answered = new AtomicBoolean(false);

	public PointsCallback(int index, int count, AtomicInteger counter,
			AppFlood.AFRequestDelegate delegate) {
		this.index = index;
		this.count = count;
		this.counter = counter;
		this.delegate = delegate;
	}

	public void onFinish(HttpRequest request, String body) {
		int point;
		try {
			JSONObject answer = new JSONObject(body);
			if (!answer.has("point")) {
				throw new IllegalArgumentException("no point in the answer");
			}
			point = answer.getInt("point");
		} catch (Exception e) {
			fail(e);
			return;
		}
		succeed(point);
	}

	public void onError(HttpRequest request, Exception error) {
		fail(error);
	}

	private void succeed(int point) {
		if (!answered.compareAndSet(false, true)) {
			return;
		}
		while (true) {
			int failures = counter.get();
			if (failures == DONE || failures >= count) {
				return;
			}
			if (counter.compareAndSet(failures, DONE)) {
				Util.logInfo("points query: server " + index + " answered " + point);
				AppFloodCore.reportPoint(delegate, true, point);
				return;
			}
		}
	}

	private void fail(Exception error) {
		if (!answered.compareAndSet(false, true)) {
			return;
		}
		Util.logWarning(error, "points query: server " + index + " failed");
		while (true) {
			int failures = counter.get();
			if (failures == DONE) {
				return;
			}
			if (counter.compareAndSet(failures, failures + 1)) {
				if (failures + 1 == count) {
					AppFloodCore.finishWithPoint(delegate, false, 0);
				}
				return;
			}
		}
	}
}
