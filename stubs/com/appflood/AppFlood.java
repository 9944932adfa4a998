// Stand-in for the AppFlood ad SDK's entry class: the delegate interfaces and the mark constant.
package com.appflood;

import org.json.JSONObject;

public final class AppFlood {

	// The mark passed to AppFloodCore.init: every kind of ad. The stand-in only stores it.
	public static final int MARK_ALL = 0xFF;

	private AppFlood() {
	}

	public interface AFEventDelegate {
		void onClick(JSONObject params);

		void onClose(JSONObject params);
	}

	public interface AFRequestDelegate {
		void onFinish(JSONObject result);
	}
}
