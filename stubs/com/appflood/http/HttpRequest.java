// Stand-in for the AppFlood SDK's HTTP request: sends with HttpURLConnection (GET, or POST when
// it has a body) and hands the answer body (2xx) or the error to its listener.
package com.appflood.http;

import com.appflood.core.SdkState;
import com.appflood.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class HttpRequest {

	public interface Listener {
		void onFinish(HttpRequest request, String body);

		void onError(HttpRequest request, Exception error);
	}

	private static final int TIMEOUT_MS = 5000;

	private final String url;
	private final String body;
	private volatile Listener listener = null;
	// the queue this request was enqueued on, null when run by execute()
	private volatile RequestQueue queue = null;
	private final Runnable task = new Runnable() {
		public void run() {
			sendAndReport();
		}
	};

	public HttpRequest(String url) {
		this(url, null);
	}

	public HttpRequest(String url, String body) {
		this.url = url;
		this.body = body;
	}

	public HttpRequest setListener(Listener listener) {
		this.listener = listener;
		return this;
	}

	// Runs on SdkState's request queue; dropped (logged) when there is none (before init, after
	// release).
	public void enqueue() {
		RequestQueue q = SdkState.requestQueue;
		if (q == null) {
			Util.logError("no request queue, request dropped: " + url);
			return;
		}
		synchronized (q) {
			if (q.executor == null) {
				Util.logError("request queue shut down, request dropped: " + url);
				return;
			}
			queue = q;
			q.requests.add(this);
			try {
				q.executor.execute(task);
			} catch (RejectedExecutionException e) {
				q.requests.remove(this);
				Util.logWarning(e, "request queue shut down, request dropped: " + url);
			}
		}
	}

	// Sends in the background on a new thread.
	public void execute() {
		Thread t = new Thread(task, "appflood http");
		t.setDaemon(true);
		t.start();
	}

	private void sendAndReport() {
		String answer = null;
		Exception error = null;
		try {
			answer = send();
		} catch (Exception e) {
			error = e;
		}
		Listener l;
		RequestQueue q = queue;
		if (q != null) {
			// release clears the listeners under this lock: one cleared here is not called
			synchronized (q) {
				l = listener;
				q.requests.remove(this);
			}
		} else {
			l = listener;
		}
		if (l == null) {
			if (error != null) {
				Util.logWarning(error, "request failed: " + url);
			}
			return;
		}
		try {
			if (error != null) {
				l.onError(this, error);
			} else {
				l.onFinish(this, answer);
			}
		} catch (Throwable t) {
			Util.logWarning(t, "request listener failed: " + url);
		}
	}

	private String send() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			if (body != null) {
				byte[] bytes = Util.stringToBytes(body);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buf.write(chunk, 0, n);
				}
				return Util.bytesToString(buf.toByteArray(), null);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
