package com.lanvozo.lockphotos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * Test helper: the device's MediaStore under the authority "media", holding image rows (id, display
 * name, file path). Queries answer the projected columns, by id for an item uri; deletes match
 * "_data=?".
 */
public class FakeMediaStore extends ContentProvider {
	private final ArrayList<String[]> rows = new ArrayList<>();

	public static FakeMediaStore install() {
		return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/**
	 * Writes a small real JPEG and adds its row; returns its content uri. (A bare start/end marker
	 * pair is no image: Robolectric's BitmapFactory throws on it, killing the loader's thread.)
	 */
	public Uri addImage(File file) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
		String id = String.valueOf(rows.size() + 1);
		rows.add(new String[] {id, file.getName(), file.getAbsolutePath()});
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
	}

	public boolean has(String path) {
		for (String[] row : rows) {
			if (row[2].equals(path)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
		for (String[] row : rows) {
			if (id != null && !id.equals(row[0])) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = projection[i].equals(MediaStore.Images.Media.DISPLAY_NAME) ? row[1] : row[2];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int before = rows.size();
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (selection.equals(MediaStore.Images.Media.DATA + "=?") && rows.get(i)[2].equals(args[0])) {
				rows.remove(i);
			}
		}
		return before - rows.size();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
