package com.lanvozo.lockphotos.image;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.lanvozo.lockphotos.listener.ChoiceListener;
import com.lanvozo.lockphotos.listener.ErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utilities {

	/**
	 * When true, ad requests also carry the test device ids.
	 */
	public static boolean useTestDevices = false;

	/**
	 * The backup agent backs up this file by name, so it must not change.
	 */
	private static final String PREFERENCE_FILE = "cfgprefrence";
	private static final String PASS_CODE_KEY = "pass_code_key";
	private static final String PHOTO_KEY = "Photo";
	private static final String HIDDEN_DIR = ".images";

	/**
	 * Codes reported by hideImage and restoreImage through onErrorCode:
	 * 1 the file to move does not exist;
	 * 2 a file with that name already sits at the target, which is never overwritten;
	 * 3 hiding a photo on secondary storage on API 19 and up, where apps cannot delete from it;
	 * 4 the move itself failed (target folder not created, rename or copy failed, source not
	 *   deleted, or the app data directory could not be looked up).
	 */
	private static final int MOVED = 0;
	private static final int ERROR_FILE_MISSING = 1;
	private static final int ERROR_NAME_TAKEN = 2;
	public static final int ERROR_SECONDARY_STORAGE = 3;
	private static final int ERROR_MOVE_FAILED = 4;

	/**
	 * Returns "" when the key is absent.
	 */
	public static String getPreference(String key, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public static void savePreference(String value, Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).apply();
	}

	public static String getPassCode(Context context) {
		return getPreference(PASS_CODE_KEY, context);
	}

	public static void savePassCode(Context context, String passCode) {
		savePreference(passCode, context, PASS_CODE_KEY);
	}

	/**
	 * True when the "Photo" index is empty, in which case the rename index is used instead.
	 */
	public static boolean isPhotoKeyEmpty(Context context) {
		String photos = getPreference(PHOTO_KEY, context);
		return photos == null || photos.equals("");
	}

	/**
	 * The same directory as getApplicationInfo().dataDir. Hidden photos live in its ".images"
	 * subdirectory.
	 */
	public static String getAppDataDir(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).dataDir;
	}

	public static void deleteFile(String path) {
		boolean deleted = new File(path).delete();
		Log.v("debug", "delete file " + path + " = " + deleted);
	}

	/**
	 * A read-only mount still counts as readable.
	 */
	public static boolean isStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Makes the media scanner rescan the whole external storage. Only used before API 11; later
	 * versions reload through the MediaStore instead.
	 */
	public static void broadcastMediaMounted(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
	}

	public static Point getDisplaySize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Rounded to the nearest pixel. For example, 26 dp at density 3.0 gives 78 px.
	 */
	public static int dipToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides the photo: moves it into the app data directory's ".images" folder under the same
	 * name and drops its MediaStore row. Reports the new path through onPhotoMoved, or a code
	 * through onErrorCode. The title is only logged.
	 */
	public static void hideImage(File file, String title, Context context, boolean copy,
			ErrorListener listener) {
		Log.v("debug", "hide image " + title + " from " + file.getAbsolutePath());
		File target;
		try {
			target = new File(getAppDataDir(context) + "/" + HIDDEN_DIR, file.getName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			listener.onErrorCode(ERROR_MOVE_FAILED);
			return;
		}
		int result = hideFile(file, target, context, copy);
		if (result == MOVED) {
			listener.onPhotoMoved(target.getAbsolutePath());
		} else {
			listener.onErrorCode(result);
		}
	}

	/**
	 * Same as the ErrorListener form, but reports the new path together with the folder the photo
	 * came from, which is where restoring puts it back.
	 */
	public static void hideImage(File file, String title, Context context, boolean copy,
			ChoiceListener listener) {
		Log.v("debug", "hide image " + title + " from " + file.getAbsolutePath());
		// Taken before the move, while file still names the original location.
		String originalFolder = file.getAbsoluteFile().getParent();
		File target;
		try {
			target = new File(getAppDataDir(context) + "/" + HIDDEN_DIR, file.getName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			listener.onErrorCode(ERROR_MOVE_FAILED);
			return;
		}
		int result = hideFile(file, target, context, copy);
		if (result == MOVED) {
			listener.onPhotoMoved(target.getAbsolutePath(), originalFolder);
		} else {
			listener.onErrorCode(result);
		}
	}

	/**
	 * Restores a hidden photo to the given file, creating its folders, and lets the media scanner
	 * index it again. The listener may be null.
	 */
	public static void restoreImage(File from, File to, Context context, boolean copy,
			ErrorListener listener) {
		int result = unhideFile(from, to, context, copy);
		if (listener == null) {
			return;
		}
		if (result == MOVED) {
			listener.onPhotoMoved(to.getAbsolutePath());
		} else {
			listener.onErrorCode(result);
		}
	}

	/**
	 * Restores a hidden photo into the folder extra under its own name. The listener may be null.
	 */
	public static void restoreImage(File file, Context context, boolean copy,
			ChoiceListener listener, String extra) {
		File to = new File(extra, file.getName());
		int result = unhideFile(file, to, context, copy);
		if (listener == null) {
			return;
		}
		if (result == MOVED) {
			listener.onPhotoMoved(to.getAbsolutePath(), extra);
		} else {
			listener.onErrorCode(result);
		}
	}

	/**
	 * Moves the photo into the hidden folder and removes its MediaStore row, matched by the
	 * original absolute path. Returns MOVED or an error code.
	 */
	private static int hideFile(File file, File target, Context context, boolean copy) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && StorageUtils.isInSecondaryStorage(file)) {
			return ERROR_SECONDARY_STORAGE;
		}
		String originalPath = file.getAbsolutePath();
		int result = moveFile(file, target, copy);
		if (result != MOVED) {
			return result;
		}
		try {
			int rows = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[] { originalPath });
			Log.v("debug", "removed media rows = " + rows);
		} catch (SecurityException e) {
			// Thrown for rows owned by other apps under scoped storage, and by Robolectric's fake
			// media provider when no row matches. The file has already moved; letting this escape
			// would end the worker thread before the photo is indexed, leaving it hidden where no
			// list can find it. A stale row goes away at the next media scan.
			e.printStackTrace();
		}
		return MOVED;
	}

	/**
	 * Moves the photo back out of the hidden folder and asks the media scanner to index it.
	 * Returns MOVED or an error code.
	 */
	private static int unhideFile(File from, File to, Context context, boolean copy) {
		int result = moveFile(from, to, copy);
		if (result == MOVED) {
			MediaScannerConnection.scanFile(context, new String[] { to.getAbsolutePath() }, null, null);
		}
		return result;
	}

	/**
	 * Shared by every hideImage and restoreImage form. With copy, the bytes are streamed to the target and the
	 * source is deleted afterwards; otherwise File.renameTo moves it, which only works within one
	 * file system. Either way the file ends up in exactly one place: a failed copy or a source
	 * that cannot be deleted removes the new copy again.
	 */
	private static int moveFile(File from, File to, boolean copy) {
		if (!from.exists()) {
			return ERROR_FILE_MISSING;
		}
		if (to.exists()) {
			return ERROR_NAME_TAKEN;
		}
		File folder = to.getAbsoluteFile().getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			return ERROR_MOVE_FAILED;
		}

		if (!copy) {
			boolean renamed = from.renameTo(to);
			Log.v("debug", "rename " + from.getAbsolutePath() + " to " + to.getAbsolutePath() + " = " + renamed);
			return renamed ? MOVED : ERROR_MOVE_FAILED;
		}

		try {
			copyFile(from, to);
		} catch (IOException e) {
			e.printStackTrace();
			to.delete();
			return ERROR_MOVE_FAILED;
		}
		if (!from.delete()) {
			to.delete();
			return ERROR_MOVE_FAILED;
		}
		Log.v("debug", "copied " + from.getAbsolutePath() + " to " + to.getAbsolutePath());
		return MOVED;
	}

	private static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
