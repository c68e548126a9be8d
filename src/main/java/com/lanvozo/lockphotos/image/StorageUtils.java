package com.lanvozo.lockphotos.image;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

	/**
	 * True when the file lies outside the primary external storage directory, e.g. on a removable
	 * SD card. Canonical paths resolve ".." and symbolic links first, and the added separator
	 * stops a sibling such as "/storage/emulated/01" from matching "/storage/emulated/0".
	 */
	public static boolean isInSecondaryStorage(File file) {
		String primary = canonicalPath(Environment.getExternalStorageDirectory());
		String target = canonicalPath(file);
		return !(target.equals(primary) || target.startsWith(primary + File.separator));
	}

	/**
	 * Falls back to the absolute path when the file system cannot resolve the canonical one.
	 */
	private static String canonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			Log.v("debug", "canonical path failed for " + file.getAbsolutePath());
			return file.getAbsolutePath();
		}
	}
}
