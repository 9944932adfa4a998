// Stand-in for the AppFlood SDK's start-up task: logs that the SDK is ready.
package com.appflood.core;

import com.appflood.util.Util;

import java.util.TimerTask;

public class InitCallback extends TimerTask {

	public InitCallback() {
	}

	@Override
	public void run() {
		Util.logInfo("AppFlood SDK ready: appId=" + SdkConfig.appId + " deviceId=" + SdkState.deviceId);
	}
}
