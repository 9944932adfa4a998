// Stand-in for the AppFlood SDK's helpers: logging (android.util.Log, tag "AppFlood"), JSON,
// bytes and strings, and new ids.
package com.appflood.util;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private static final String TAG = "AppFlood";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Util() {
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logWarning(Throwable t, String message) {
		Log.w(TAG, message, t);
	}

	public static void logException(Throwable t, String message) {
		Log.e(TAG, message, t);
	}

	public static JSONObject jsonOf(String key, Object value) throws JSONException {
		return new JSONObject().put(key, value);
	}

	// null bytes give null; a null charset means UTF-8
	public static String bytesToString(byte[] bytes, String charset) {
		if (bytes == null) {
			return null;
		}
		return new String(bytes, charset == null ? UTF8 : Charset.forName(charset));
	}

	// UTF-8 bytes of s; null gives null
	public static byte[] stringToBytes(String s) {
		return s == null ? null : s.getBytes(UTF8);
	}

	// 32 characters: a random UUID without its dashes
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
