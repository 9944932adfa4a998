// Stand-in for the AppFlood SDK's cipher, which isn't here: encrypt and decrypt hand back the
// bytes they are given (null stays null), so the store keeps plain bytes.
package com.appflood.util;

public final class Crypto {

	private Crypto() {
	}

	public static byte[] encrypt(byte[] data) {
		return data;
	}

	public static byte[] decrypt(byte[] data) {
		return data;
	}
}
