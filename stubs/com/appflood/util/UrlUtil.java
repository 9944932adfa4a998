// Stand-in for the AppFlood SDK's URL builder: resolves a relative path against the first of
// SdkConfig.serverUrls (the only caller passes no params).
package com.appflood.util;

import com.appflood.core.SdkConfig;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class UrlUtil {

	private UrlUtil() {
	}

	// Needs a server: IllegalStateException when SdkConfig.serverUrls is empty.
	public static URL buildUrl(String path, JSONObject params) throws MalformedURLException {
		if (SdkConfig.serverUrls.length == 0) {
			throw new IllegalStateException("no AppFlood server configured for " + path);
		}
		return new URL(new URL(SdkConfig.serverUrls[0]), path);
	}
}
