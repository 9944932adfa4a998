// Stand-in for the AppFlood SDK's settings: the server list comes from the system property
// "appflood.servers" (comma-separated, empty when unset); tests may assign it too.
package com.appflood.core;

import java.util.ArrayList;
import java.util.List;

public final class SdkConfig {

	public static String[] serverUrls = readServerUrls(System.getProperty("appflood.servers"));
	public static int mark;
	public static String appId;
	public static String appKey;

	private SdkConfig() {
	}

	// Runs the callback on SdkState's timer (not at all when the SDK has no timer).
	public static void initialize(InitCallback callback) {
		SdkState.schedule(callback, 0);
	}

	private static String[] readServerUrls(String setting) {
		List<String> urls = new ArrayList<String>();
		if (setting != null) {
			for (String url : setting.split(",")) {
				url = url.trim();
				if (url.length() > 0) {
					urls.add(url);
				}
			}
		}
		return urls.toArray(new String[urls.size()]);
	}
}
