/*
 * Handles a photo shared into the app. For an ACTION_SEND intent carrying EXTRA_STREAM, it
 * resolves the content URI to a file path through the content resolver, checks that the file
 * exists and lies outside the app's own data directory, and hands it as a single ImageEntry to
 * PhotoManager.hidePhotos. Success closes the activity with a toast. Every failure path, including
 * any exception, shows one non-cancelable dialog whose OK button finishes the activity. The
 * builder is shared, so the message shown depends on which path last set it.
 */
package com.lanvozo.lockphotos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.ErrorListener;
import com.lanvozo.lockphotos.model.ImageEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class HideFromGalleryActivity extends Activity {
	private AlertDialog.Builder dialogBuilder;
	private LinearLayout layout;

	/**
	 * Reads the "_data" column of the first matched row. It returns null when the query gives no
	 * cursor or no rows, and getColumnIndexOrThrow throws IllegalArgumentException if the provider
	 * has no such column.
	 */
	public static String queryDataColumn (
            Context context, Uri contentUri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = {
                column
		};

		try {
			cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private String resolveFilePath(Uri uri, Context context) {
		// URIs from that one provider authority are rewritten by toMediaStoreUri before the query,
		// and all others are queried as given.
		if (isGooglePhotosUri(uri)) {
			return queryDataColumn(context, toMediaStoreUri(uri), null, null);
		}
		return queryDataColumn(context, uri, null, null);
	}

	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
	}

	private boolean isInsideAppData(File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before the two paths are
		// compared.
		String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Appending the separator keeps a sibling that only shares the prefix from matching: with
		// a data directory "/d/app", "/d/app/x" is inside but "/d/app2/x" is not.
		return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
	}

	// Rewrites a Google Photos content URI into the underlying media store URI
	private Uri toMediaStoreUri(Uri uri) {
        // The new path runs from the first "external/" up to the "/ACTUAL" marker, so
        // "/p/external/images/media/5/ACTUAL/q" becomes "external/images/media/5" under authority
        // "media", and buildUpon keeps the scheme. If either marker is missing, indexOf gives -1,
        // substring throws, and onCreate's handlers show the error dialog.
        String path = uri.getPath();
        String rootPath = path.substring(path.indexOf("external/"), path.indexOf("/ACTUAL"));
        Uri.Builder builder = uri.buildUpon();
        builder.path(rootPath);
        builder.authority("media");
        return builder.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hide_from_gallery_layout);
        layout = (LinearLayout) findViewById(R.id.frm_dialog);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.hiding_photo_failed));
        // The dialog is non-cancelable, so its OK button, which finishes the activity, is the only
        // way out of it.
        dialogBuilder.setCancelable(false);
        // This default message is kept only by the secondary-storage error on API 19 and above;
        // every other path overwrites it first.
        dialogBuilder.setMessage(getResources().getString(R.string.error_in_api19));
        dialogBuilder.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        try {
            if (Intent.ACTION_SEND.equals(action)) {
                try {
                    // getExtras returns null when the intent has no extras, and the resulting
                    // NullPointerException lands in the catch below, which shows the dialog.
                    if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        // A null path from the query makes new File throw NullPointerException,
                        // which also ends in the catch below.
                        String path = resolveFilePath(uri, this);
                        File file = new File(path);
                        if (file.exists() && !isInsideAppData(file)){
                            ImageEntry entry = new ImageEntry(file.getName(), path);
                            ArrayList<ImageEntry> list = new ArrayList<>();
                            list.add(entry);

                            PhotoManager.getInstance(HideFromGalleryActivity.this).hidePhotos(list, "", new ErrorListener() {
                                @Override
                                public void onErrorCode(final int code) {
                                    // Code 3 on API 19+ keeps the API 19 message set above
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || code != Utilities.ERROR_SECONDARY_STORAGE){
                                        // The message is replaced before the show is posted, so
                                        // this case displays the share error and not the API 19
                                        // text.
                                        dialogBuilder.setMessage(getResources().getString(R.string.cannot_hide_photo_via_share));
                                        // Posted through runOnUiThread so the dialog is shown on
                                        // the main thread whichever thread calls back. Any
                                        // exception from show is printed and ignored.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    dialogBuilder.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        return;
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dialogBuilder.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                // Nothing happens when the run ends, so the activity stays open.
                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onPhotoMoved(String newPath) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closes the share screen, then confirms the hide with
                                            // a toast.
                                            HideFromGalleryActivity.this.finish();
                                            Toast.makeText(HideFromGalleryActivity.this, getResources().getString(R.string.hide_photo_succeed), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                        }
                        else {
                            dialogBuilder.setMessage(getResources().getString(R.string.cannot_hide_photo_via_share));
                            try {
                                dialogBuilder.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    else {
                        dialogBuilder.setMessage(getResources().getString(R.string.cannot_hide_photo_via_share));
                        try {
                            dialogBuilder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
					e.printStackTrace();
					dialogBuilder.setMessage(getResources().getString(R.string.cannot_hide_photo_via_share));
					try {
						dialogBuilder.show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
            }
            else {
                // Any action other than ACTION_SEND is refused with the same dialog.
                dialogBuilder.setMessage(getResources().getString(R.string.cannot_hide_photo_via_share));
                try {
                    dialogBuilder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception from the steps above also ends in the error dialog.
            e.printStackTrace();
            dialogBuilder.setMessage(getResources().getString(R.string.cannot_hide_photo_via_share));
            try {
                dialogBuilder.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
	}
}
