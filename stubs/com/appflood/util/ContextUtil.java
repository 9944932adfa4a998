// Stand-in for the AppFlood SDK's context holder: keeps the application context.
package com.appflood.util;

import android.content.Context;

public final class ContextUtil {

	static Context appContext;

	private ContextUtil() {
	}

	public static void init(Context ctx) {
		appContext = ctx.getApplicationContext();
	}
}
