// Stand-in for the AppFlood SDK's request queue: the requests in flight (guarded by the queue's
// lock) and the executor they run on.
package com.appflood.http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

	public final List<HttpRequest> requests = new ArrayList<HttpRequest>();
	public volatile ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "appflood http");
			t.setDaemon(true);
			return t;
		}
	});
}
