// Stand-in for the AppFlood SDK's key-value store: keeps each value as a file in the app's
// private storage (ctx.getDir(name, Context.MODE_PRIVATE)), bytes as written.
package com.appflood.storage;

import android.content.Context;

import com.appflood.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class KeyValueStore {

	// null without a context: nothing is read or written then
	private final File dir;

	public KeyValueStore(String name, Context ctx) {
		dir = ctx == null ? null : ctx.getDir(name, Context.MODE_PRIVATE);
	}

	// The value written for key, or null when there is none or it can't be read.
	public synchronized byte[] read(String key) {
		if (dir == null || !new File(dir, key).isFile()) {
			return null;
		}
		try {
			return Files.readAllBytes(new File(dir, key).toPath());
		} catch (IOException e) {
			Util.logWarning(e, "can't read " + key);
			return null;
		}
	}

	// Writes the value for key; true when it was stored.
	public synchronized boolean write(String key, byte[] value) {
		if (dir == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			try {
				out.write(value);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Util.logWarning(e, "can't write " + key);
			return false;
		}
	}
}
