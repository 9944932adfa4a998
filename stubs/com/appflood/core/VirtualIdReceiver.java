// Stand-in for the AppFlood SDK's receiver of "com.papayamobile.ACTION_RETURN_VIRTUAL_ID"
// broadcasts: logs what it received.
package com.appflood.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appflood.util.Util;

public class VirtualIdReceiver extends BroadcastReceiver {

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Util.logInfo("virtual id broadcast without intent");
			return;
		}
		StringBuilder extras = new StringBuilder();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				extras.append(' ').append(key).append('=').append(bundle.get(key));
			}
		}
		Util.logInfo("virtual id broadcast: action=" + intent.getAction() + extras);
	}
}
