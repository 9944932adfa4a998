// Stand-in for the AppFlood SDK's cipher: the store keeps plain bytes, so decrypt hands back
// what was written (null stays null).
package com.appflood.util;

public final class Crypto {

	private Crypto() {
	}

	public static byte[] decrypt(byte[] data) {
		return data;
	}
}
