/*
 * Robolectric tests of AppFloodCore against a local HttpServer that each test starts on a free
 * port. They cover init keeping and repairing the stored device id, and clicks before and after
 * init. They also cover delegate events running on the timer thread, a points query reporting once
 * over several servers, and release stopping timer, requests and callbacks. AppFloodCore is a
 * singleton and SdkConfig.serverUrls is static, so tests overwrite shared state that tearDown
 * releases and restores.
 */
package com.appflood.core;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appflood.AppFlood;
import com.appflood.http.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppFloodCoreTest {
	/**
	 * The same instance serves every test, so only tearDown's release keeps one test's timer and
	 * requests from reaching the next.
	 */
	private final AppFloodCore core = AppFloodCore.getInstance();
	/**
	 * Kept so tearDown can restore the static list that several tests assign.
	 */
	private final String[] servers = SdkConfig.serverUrls;
	/**
	 * hits gets each path the server sees and got gets delegate reports; both are filled on other
	 * threads, so tests poll them with timeouts.
	 */
	private final BlockingQueue<String> hits = new LinkedBlockingQueue<>(), got = new LinkedBlockingQueue<>();
	/**
	 * Volatile because the server thread reads it while a test replaces it; a count of zero lets
	 * await return at once.
	 */
	private volatile CountDownLatch hold = new CountDownLatch(0);
	private HttpServer server;
	private Activity act;

	/** Local server: "/ok" answers 7 points, any other path fails (500); held while hold is closed. */
	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			hits.add(x.getRequestURI().getPath());
			try {
				// An interrupt ends the wait early and the answer is still sent.
				hold.await();
			} catch (InterruptedException e) {
			}
			byte[] b = "{\"point\": 7}".getBytes();
			// Any path but "/ok", such as "/bad", gets 500, which HttpRequest turns into an
			// IOException and so an onError.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/ok") ? 200 : 500, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Released before the servers are restored and the server stops, so no request or timer
		// task outlives the test.
		core.release();
		SdkConfig.serverUrls = servers;
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void init() {
		core.init(act, "app", "key", AppFlood.MARK_ALL);
	}

	@Test
	public void initKeepsOneDeviceIdAndReplacesAMalformedOne() {
		SdkState.deviceId = null; // as in a new process, here and below: only the store has it
		init();
		String id = SdkState.deviceId;
		core.release();
		SdkState.deviceId = null;
		init();
		assertEquals(id, SdkState.deviceId);
		core.release();
		SdkState.deviceId = null;
		// The stored id with its first character replaced by '#' must be rejected by init,
		// replaced by a new 32-character id and written back.
		String bad = "#" + id.substring(1);
		SdkState.store.write("ppyid", bad.getBytes());
		init();
		assertEquals(32, SdkState.deviceId.length());
		assertNotEquals(bad, SdkState.deviceId);
		assertEquals(SdkState.deviceId, new String(SdkState.store.read("ppyid")));
	}

	@Test
	public void clickSendsItsTrackingRequestAndOpensTheLinkOnlyAfterInit() throws Exception {
		core.handleClick(act, url("/early"), "http://link.example/a");
		assertNull(shadowOf(act).getNextStartedActivity());
		init();
		core.handleClick(act, url("/track"), "http://link.example/a");
		// The first path polled is /track, so the click made before init sent no request.
		assertEquals("/track", hits.poll(5, SECONDS));
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://link.example/a", view.getDataString());
		SdkConfig.serverUrls = new String[] { url("/") };
		// UrlUtil resolves "go/b" against url("/"), giving url("/go/b").
		core.handleClick(act, url("/track"), "go/b"); // a relative link is on the first server
		assertEquals(url("/go/b"), shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test
	public void eventsReachTheDelegateOnTheTimer() throws Exception {
		init();
		core.eventDelegate = new AppFlood.AFEventDelegate() {
			public void onClick(JSONObject p) {
				got.add("click " + p + " " + Thread.currentThread().getName());
			}

			public void onClose(JSONObject p) {
				got.add("close " + p);
			}
		};
		core.dispatchEvent(true, new JSONObject("{\"a\":1}"));
		// The thread name shows onClick ran on the timer thread, not on the test thread.
		assertEquals("click {\"a\":1} appflood timer", got.poll(5, SECONDS));
		core.dispatchEvent(false, new JSONObject("{\"b\":2}"));
		assertEquals("close {\"b\":2}", got.poll(5, SECONDS));
	}

	/** Runs one points query over the paths' servers to its end; its reports. */
	private List<String> query(String... paths) throws Exception {
		SdkConfig.serverUrls = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			SdkConfig.serverUrls[i] = url(paths[i]);
		}
		// A new queue per query means shutting its executor down and awaiting it waits for every
		// request of this query and its listener calls.
		ExecutorService requests = (SdkState.requestQueue = new RequestQueue()).executor;
		AppFloodCore.queryPoints(r -> got.add(r.toString()));
		requests.shutdown();
		assertTrue(requests.awaitTermination(10, SECONDS));
		List<String> reports = new ArrayList<>();
		got.drainTo(reports);
		return reports;
	}

	@Test
	public void aPointsQueryOverTwoServersReportsOnce() throws Exception {
		init();
		String ok = "[{\"success\":true,\"point\":7}]";
		// With /ok first, success sets the counter to DONE and the later failure stops there; with
		// /bad first, the count reaches 1 of 2 and the success still reports; a second success
		// finds DONE and reports nothing.
		assertEquals(ok, query("/ok", "/bad").toString());
		assertEquals(ok, query("/ok", "/ok").toString());
		// The second failure brings the count to 2, the number of servers, so failure is reported
		// with point 0.
		assertEquals("[{\"success\":false,\"point\":0}]", query("/bad", "/bad").toString());
	}

	@Test
	public void releaseStopsItAll() throws Exception {
		init();
		core.eventDelegate = new AppFlood.AFEventDelegate() {
			public void onClick(JSONObject p) {
				got.add("click");
			}

			public void onClose(JSONObject p) {
			}
		};
		Timer timer = SdkState.timer;
		ExecutorService requests = SdkState.requestQueue.executor;
		// A closed latch keeps the server from answering, so the query is still in flight when
		// release runs.
		hold = new CountDownLatch(1);
		SdkConfig.serverUrls = new String[] { url("/ok") };
		AppFloodCore.queryPoints(r -> got.add("points"));
		assertEquals("/ok", hits.poll(5, SECONDS)); // in flight
		core.release();
		core.dispatchEvent(true, new JSONObject());
		hold.countDown();
		// Release must have shut the old executor down, so it ends once the held answer is sent;
		// that answer reaches no delegate.
		assertTrue(requests.awaitTermination(10, SECONDS));
		assertFalse(core.initialized);
		try {
			// A cancelled Timer throws IllegalStateException on schedule, so this proves release
			// cancelled it.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("timer still running");
		} catch (IllegalStateException expected) {
		}
		// Neither the late points answer nor the click dispatched after release reached a
		// delegate.
		assertEquals("[]", got.toString());
	}
}
