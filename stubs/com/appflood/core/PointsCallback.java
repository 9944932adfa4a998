// Stand-in for the AppFlood SDK's points answer handler: listens to one request of a points
// query (AppFloodCore.queryPoints), whose answer body is a JSON object such as {"point": 120}.
package com.appflood.core;

import com.appflood.AppFlood;
import com.appflood.http.HttpRequest;
import com.appflood.util.Util;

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
			point = new JSONObject(body).getInt("point");
		} catch (Exception e) {
			onError(request, e);
			return;
		}
		// the first success of the query, unless every server had failed before
		int failures = counter.get();
		while (failures != DONE && failures < count) {
			if (counter.compareAndSet(failures, DONE)) {
				Util.logInfo("points query: server " + index + " answered " + point);
				AppFloodCore.finishWithPoint(delegate, true, point);
				return;
			}
			failures = counter.get();
		}
	}

	public void onError(HttpRequest request, Exception error) {
		Util.logWarning(error, "points query: server " + index + " failed");
		int failures = counter.get();
		while (failures != DONE) {
			if (counter.compareAndSet(failures, failures + 1)) {
				if (failures + 1 == count) {
					AppFloodCore.finishWithPoint(delegate, false, 0);
				}
				return;
			}
			failures = counter.get();
		}
	}
}
