/*
 * Scans the device's external image store and the app's own hidden-photo records, and moves photos
 * in and out of hiding, reporting results through listener callbacks. Each load runs its
 * MediaStore query on the calling thread, walks the cursor on a new worker thread, and posts
 * results back through one Handler, so callbacks run on the looper of the thread that built this
 * object. Listeners and the chosen folder name are kept in fields so the reload methods can repeat
 * the last query. Whether Utilities reports a photo key decides which hidden-photo index is used:
 * the photo index with the .images directory, or the rename index. Hide and restore end with
 * reloadAll on API 11 and above, and with a media-mounted broadcast on older versions.
 */
package com.lanvozo.lockphotos.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.AlbumListener;
import com.lanvozo.lockphotos.listener.ChoiceListener;
import com.lanvozo.lockphotos.listener.ErrorListener;
import com.lanvozo.lockphotos.listener.PhotoBatchListener;
import com.lanvozo.lockphotos.listener.PhotoLoadListener;
import com.lanvozo.lockphotos.model.AlbumFolder;
import com.lanvozo.lockphotos.model.ImageEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class PhotoManager {

	/**
	 * Shared instance created by the first getInstance call; the public constructor can still
	 * build separate instances, each with its own listeners and handler.
	 */
	public static PhotoManager instance = null;
	private Context context;
	/**
	 * Built with the constructing thread's Looper, so every posted callback runs on that thread;
	 * that thread must have a Looper, or construction throws.
	 */
	private Handler handler = new Handler();
	private AlbumListener albumListener;
	private PhotoLoadListener hiddenPhotosListener;
	private PhotoBatchListener photoListener;
	/**
	 * Folder last passed to loadFolderPhotos; reloadFolderPhotos reads it during its scan, so
	 * while it is null no photo matches and an empty batch is reported.
	 */
	private String folderName;
	BroadcastReceiver storageReceiver;
	/**
	 * Set by updateStorageState from the external storage state; a reload happens only when both
	 * this and writable are true.
	 */
	boolean readable = false;
	boolean writable = false;
	
	/**
	 * The context from the first call is kept for the life of the instance; contexts passed in
	 * later calls are ignored.
	 */
	public static PhotoManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoManager(context);
		}
		return instance;
	}
	
	public PhotoManager(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Reports to the listener stored by startAlbumLoad; if none is stored, the scan still runs but
	 * no callback fires.
	 */
	public void loadAlbums() {
		if (albumListener != null) {
			handler.post(new Runnable() {
				public void run() {
					albumListener.onLoadStart();
				}
			});
		}
		final ArrayList<AlbumFolder> albums = new ArrayList<AlbumFolder>();
		// The query runs on the calling thread; only walking and closing the cursor happen on the
		// worker thread. A null cursor skips the worker entirely and posts onLoadFailed.
		final Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, new String[] { Media.DISPLAY_NAME, 
				Media.DATA },
				null, null, 
				Media.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			new Thread() {
				public void run() {
					if (cursor.moveToFirst()) {
						do {
							String path = cursor.getString(1);
							if (path == null || path.equals("")) {
								// continue inside a do-while jumps to the moveToNext condition, so
								// a row with no path is skipped without ending the walk.
								continue;
							}
							// Albums are keyed by the parent directory's name alone, so images in
							// /a/Camera and /b/Camera end up in one album named Camera.
							String folderName = new File(path).getParentFile().getName();
							AlbumFolder folder = new AlbumFolder(folderName);						
							// The AlbumFolder built above is added only for the first image with a
							// given folder name; addImageToFolder then files this image into the
							// album with that name.
							if (!AlbumFolder.hasFolder(albums, folderName)) {
								albums.add(folder);
							}
							ImageEntry image = new ImageEntry(
									cursor.getString(0), cursor.getString(1));
							image.setFolder(folderName);
							AlbumFolder.addImageToFolder(albums, image);
						} while (cursor.moveToNext());
					} else {
						// An empty cursor posts onLoadFailed and then still reaches the
						// onAlbumsLoaded post below with the empty list, so the listener receives
						// both.
						handler.post(new Runnable() {
							public void run() {
								if (albumListener != null) {
									albumListener.onLoadFailed();
								}
							}
						});
					}
					cursor.close();
					
					// Posted after the walk finishes, so the listener receives the complete list
					// on the handler thread.
					handler.post(new Runnable() {
						public void run() {
							if (albumListener != null) {
								albumListener.onAlbumsLoaded(albums);
							}
						}
					});
				}
			}.start();
		} else {
			if (albumListener != null) {
				handler.post(new Runnable() {
					public void run() {
						albumListener.onLoadFailed();
					}
				});
			}
		}
	}
	/**
	 * Runs the same scan as loadAlbums, but first stores the listener, so later loadAlbums and
	 * reload calls report to it as well.
	 */
	public void startAlbumLoad(AlbumListener albuml) {
		this.albumListener = albuml;
		if (albumListener != null) {
			handler.post(new Runnable() {
				public void run() {
					albumListener.onLoadStart();
				}
			});
		}
		final ArrayList<AlbumFolder> albums = new ArrayList<AlbumFolder>();
		final Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, new String[] { Media.DISPLAY_NAME, 
				Media.DATA },
				null, null, 
				Media.DISPLAY_NAME + " ASC");
		if (cursor != null) {
			new Thread() {
				public void run() {
					if (cursor.moveToFirst()) {
						do {
							String path = cursor.getString(1);
							if (path == null || path.equals("")) {
								continue;
							}
							String folderName = new File(cursor.getString(1)).getParentFile().getName();
							if (!AlbumFolder.hasFolder(albums, folderName)) {
								AlbumFolder folder = new AlbumFolder(folderName);						
								albums.add(folder);
							}
							ImageEntry image = new ImageEntry(
									cursor.getString(0), cursor.getString(1));
							image.setFolder(folderName);
							AlbumFolder.addImageToFolder(albums, image);
						} while (cursor.moveToNext());
					} else {
						handler.post(new Runnable() {
							public void run() {
								if (albumListener != null) {
									albumListener.onLoadFailed();
								}
							}
						});
					}
					cursor.close();					
					handler.post(new Runnable() {
						public void run() {
							if (albumListener != null) {
								albumListener.onAlbumsLoaded(albums);
							}
						}
					});
				}
			}.start();
		} else {
			if (albumListener != null) {
				handler.post(new Runnable() {
					public void run() {
						albumListener.onLoadFailed();
					}
				});
			}
		}
	}	
	public void setHiddenPhotosListener(PhotoLoadListener listener) {
		this.hiddenPhotosListener = listener;
	}
	/**
	 * Stores the folder name and listener so that reloadFolderPhotos can repeat this query later.
	 * The worker thread uses this call's own folder name and listener, so a newer call does not
	 * change a scan that is still running.
	 */
	public void loadFolderPhotos(final PhotoBatchListener listener, final String folderName) {
		this.folderName = folderName;
		this.photoListener = listener;
		if (photoListener != null) {
			handler.post(new Runnable() {
				public void run() {
					photoListener.onBatchStart();
				}
			});
		}
		
		final ArrayList<ImageEntry> photos = new ArrayList<ImageEntry>();
		final Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI,	new String[] { Media.DISPLAY_NAME, Media.DATA }, 
				null, null, Media.DISPLAY_NAME + " ASC");
		
		if (cursor != null) {
			new Thread() {
				public void run() {
					if (cursor.moveToFirst()) {
						do {
							String path = cursor.getString(1);
							if (path == null || path.equals("")) {
								continue;
							}
							// Only the parent directory's name is compared with folderName, so
							// /x/Camera/a.jpg matches the name Camera whatever /x is.
							String folder = new File(cursor.getString(1)).getParentFile().getName();
							if (!folder.equals(folderName)) {
								continue;
							}
							ImageEntry photo = new ImageEntry(cursor.getString(0), cursor.getString(1));		
							photos.add(photo);

						} while (cursor.moveToNext());
					} else {
						handler.post(new Runnable() {
							public void run() {
								if (listener != null) {
									listener.onBatchFailed();
								}
							}
						});
					}
					cursor.close();
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onBatchLoaded(photos);
								Log.i("ExternalStorage", "onloadsucessed1");
							}
							Log.i("ExternalStorage", "onloadsucessed");
						}
					});
				}
			}.start();
		} else {
			// The posted task reads the photoListener field when it runs, whereas the worker
			// thread above reports to the listener argument.
			if (photoListener != null) {
				handler.post(new Runnable() {
					public void run() {
						photoListener.onBatchFailed();
					}
				});
			}
		}
	}
	/**
	 * Moves each photo back out of hiding on a worker thread. With a photo key, the entry is taken
	 * out of the photo index, the location that call returns becomes the source, and restorePathTo
	 * moves the file. Without a key, the rename index and restoreWithFolder are used instead.
	 * onFinished is called on the worker thread itself rather than posted to the handler.
	 */
	public void restorePhotos(final ArrayList<ImageEntry> photos, final ErrorListener listener) {
		new Thread() {
			public void run() {
				boolean sdk11 = false;			
				// sdk11 is true on API 11 and above; it is passed to every move and decides how
				// the media store is refreshed at the end.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					sdk11 = false;
				} else {
					sdk11 = true;
				}
				
				if (!Utilities.isPhotoKeyEmpty(context)) {
					for (ImageEntry photo : photos) {
						String url = ImageEntry.removePhoto(context, photo);
						Log.v("debug", "return image url = " + url);
						// A null or empty result skips the photo, leaving both its file and its
						// index untouched.
						if (url == null || url.equals("")) {
							continue;
						}
						photo.setSource(url);
						photo.restorePathTo(context, sdk11, listener);
						// A photo that could not be moved out is still hidden, so it keeps its entry.
						if (photo.isPathPresent()) {
							ImageEntry.addPhoto(context, photo);
						}
					}
				} else {
					for (ImageEntry photo : photos) {						
						String url = ImageEntry.removeRenameEntry(context, photo);
						if (url == null || url.equals("")) {
							continue;
						}
						photo.setSource(url);
						// This ChoiceListener only adapts callbacks: it drops the folder argument
						// and forwards just the new path.
						photo.restoreWithFolder(context, sdk11, new ChoiceListener() {						
							@Override
							public void onErrorCode(int code) {
								if (listener != null) {
									listener.onErrorCode(code);
								}
							}						
							@Override
							public void onPhotoMoved(String newPath, String folder) {
								if (listener != null) {
									listener.onPhotoMoved(newPath);
								}
							}
						});
						if (photo.isPathPresent()) {
							ImageEntry.addRenameEntry(context, photo);
						}
					}
				}
				// On API 11 and above, the lists are rebuilt through reloadAll; older versions get
				// a media-mounted broadcast instead.
				if (sdk11) {
					reloadAll();
				} else {
					Utilities.broadcastMediaMounted(context);
				}
				if (listener != null) {
					listener.onFinished();
				}
				
				// Thread.run does nothing here, because the thread was created without a Runnable
				// target.
				super.run();
			}
		}.start();
	}
	
	/**
	 * Hides each photo on a worker thread, using the index that the photo key state selects. The
	 * move callbacks call the listener argument directly, and onFinished comes only after every
	 * photo has been handled and the media store refreshed.
	 */
	public void hidePhotos(final ArrayList<ImageEntry> photos, final String path,
			final ErrorListener listener) {
		new Thread() {
			public void run() {
				boolean sdk11 = false;			
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					sdk11 = false;
				} else {
					sdk11 = true;
				}
				
				if (!Utilities.isPhotoKeyEmpty(context)) {
					for (final ImageEntry photo : photos) {
						
						photo.hide(context, sdk11, new ErrorListener() {
							@Override
							public void onErrorCode(int errorType) {
								listener.onErrorCode(errorType);
							}
							
							@Override
							public void onPhotoMoved(String newPath) {
								listener.onPhotoMoved(newPath);
								// Storing the new path on the entry lets the index write below
								// point at the hidden file.
								photo.setPath(newPath);
							}
							
							@Override
							public void onFinished() {
								
							}
						});
						
						// Unlike restorePhotos, the entry is written after every hide call, with
						// no isPathPresent check.
						ImageEntry.addPhoto(context, photo);
					}
				} else {
					for (final ImageEntry photo : photos) {
						photo.hide(context, sdk11, new ChoiceListener() {							
							@Override
							public void onErrorCode(int code) {
								listener.onErrorCode(code);
								Log.v("debug", "hide photo error");
							}							
							@Override
							public void onPhotoMoved(final String newPath, String folder) {
								listener.onPhotoMoved(newPath);
								photo.setPath(newPath);
								photo.setExtra(folder);
								Log.v("debug", "hide photo sucess");
							}
						});
						
						// The rename index records the new path and the extra value that were set
						// in onPhotoMoved.
						ImageEntry.addRenameEntry(context, photo);
					}
				}
				if (sdk11) {
					reloadAll();
				} else {
					Utilities.broadcastMediaMounted(context);
				}
				if (listener != null) {
					listener.onFinished();
				}
				Log.v("debug", "hide photo sucess");
				super.run();
			}
		}.start();
	}	
	/**
	 * The two flags are only combined with AND, so the order callers pass them in makes no
	 * difference. When both are true, albums, the stored folder and the hidden list are all
	 * reloaded.
	 */
	public void reloadIfWritable(boolean mExternalStorageWriteable, boolean mExternalStorageReadable) {
		Log.v("debug", "writeable = " + mExternalStorageWriteable + "---" + mExternalStorageReadable);
		if (mExternalStorageWriteable && mExternalStorageReadable) {
			loadAlbums();
			reloadFolderPhotos();
			reloadHiddenPhotos();
		}
	}
	/**
	 * Returns false only when the entry has no path. Otherwise it deletes the file, drops the
	 * entry from whichever index the key state selects, and returns true.
	 */
	public boolean deletePhoto(ImageEntry entry) {
		String path = entry.getPath();
		if (path == null || path.equals("")) {
			return false;
		}
		Utilities.deleteFile(path);
		if (!Utilities.isPhotoKeyEmpty(context)) {
			ImageEntry.removePhoto(context, entry);
		} else {
			ImageEntry.removeRenameEntry(context, entry);
		}
		// Rescans hidden photos, so that listener receives a fresh list after the delete.
		reloadHiddenPhotos();
		return true;
	}
	/**
	 * Repeats the last loadFolderPhotos scan. folderName and photoListener are read from the
	 * fields as each step runs, so a loadFolderPhotos call made in between changes what this scan
	 * filters on and whom it reports to.
	 */
	public void reloadFolderPhotos() {	
		Log.i("ExternalStorage", "onloadsucessed11");
		if (photoListener != null) {
			handler.post(new Runnable() {
				public void run() {
					photoListener.onBatchStart();
				}
			});
		}
		
		final ArrayList<ImageEntry> photos = new ArrayList<ImageEntry>();
		final Cursor cursor = context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI,	new String[] { Media.DISPLAY_NAME, Media.DATA }, 
				null, null, Media.DISPLAY_NAME + " ASC");
		Log.i("ExternalStorage", "onloadsucessed12");
		if (cursor != null) {
			new Thread() {
				public void run() {
					if (cursor.moveToFirst()) {
						do {
							String path = cursor.getString(1);
							if (path == null || path.equals("")) {
								continue;
							}
							String folder = new File(cursor.getString(1)).getParentFile().getName();
							if (!folder.equals(PhotoManager.this.folderName)) {
								continue;
							}
							ImageEntry photo = new ImageEntry(cursor.getString(0), cursor.getString(1));		
							photos.add(photo);

						} while (cursor.moveToNext());
					} else {
						handler.post(new Runnable() {
							public void run() {
								if (photoListener != null) {
									Log.i("ExternalStorage", "onloadsucessed16");
									photoListener.onBatchFailed();
								}
								Log.i("ExternalStorage", "onloadsucessed17");
							}
						});
					}
					cursor.close();
					handler.post(new Runnable() {
						public void run() {
							if (photoListener != null) {
								photoListener.onBatchLoaded(photos);
								Log.i("ExternalStorage", "onloadsucessed1");
							}
							Log.i("ExternalStorage", "onloadsucessed");
						}
					});
				}
			}.start();
		} else {
			if (photoListener != null) {
				handler.post(new Runnable() {
					public void run() {
						photoListener.onBatchFailed();						
					}
				});
				Log.i("ExternalStorage", "onloadsucessed14");
			}
			Log.i("ExternalStorage", "onloadsucessed13");
		}
	}
	/**
	 * With a photo key, lists every entry under the app data directory's ".images" directory.
	 * Without one, it returns the rename index. The listener is kept for reloadHiddenPhotos.
	 */
	public void loadHiddenPhotos(PhotoLoadListener listener) {
		this.hiddenPhotosListener = listener;
		if (hiddenPhotosListener != null) {
			handler.post(new Runnable() {
				public void run() {
					hiddenPhotosListener.onLoadStart();
				}
			});
		}
		
		final ArrayList<ImageEntry> folders = new ArrayList<ImageEntry>();
		
		new Thread() {
			public void run() {
				if (!Utilities.isPhotoKeyEmpty(context)) {
					File rootDir = null;
					try {
						// getAppDataDir can throw NameNotFoundException, which is reported as
						// onLoadFailed; a missing or empty .images directory is instead reported
						// below as a successful empty load.
						rootDir = new File(Utilities.getAppDataDir(context) + "/.images");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						if (hiddenPhotosListener != null) {
							handler.post(new Runnable() {
								public void run() {
									hiddenPhotosListener.onLoadFailed();
								}
							});
						}
						return;
					}
					// The filter accepts every name, so files and subdirectories alike are listed.
					// listFiles returns null when the path is not a readable directory.
					File[] imageDir = rootDir.listFiles(new FilenameFilter() {					
						@Override
						public boolean accept(File dir, String filename) {
				            return true;
						}
					});
		
					if (imageDir == null || imageDir.length == 0) {
						if (hiddenPhotosListener != null) {
							handler.post(new Runnable() {
								public void run() {
									hiddenPhotosListener.onPhotosLoaded(folders);
								}
							});
						}
						return;
					}
					
					for (int i = 0; i < imageDir.length; i++) {
						// Each child becomes an entry named after itself, with a null second value
						// and its absolute path stored separately.
						ImageEntry folder = new ImageEntry(imageDir[i].getName(), null);
						folder.setPath(imageDir[i].getAbsolutePath());
						folders.add(folder);
					}					
					if (hiddenPhotosListener != null) {
						handler.post(new Runnable() {
							public void run() {
								hiddenPhotosListener.onPhotosLoaded(folders);
							}
						});
					}
				} else {
					// A null list counts as a failure, while an empty list is passed on as a
					// successful load.
					final ArrayList<ImageEntry> list = ImageEntry.loadRenameEntries(context);
					if (list == null) {
						if (hiddenPhotosListener != null) {
							handler.post(new Runnable() {
								public void run() {
									hiddenPhotosListener.onLoadFailed();
								}
							});
						}
						return;
					}
					
					if (hiddenPhotosListener != null) {
						handler.post(new Runnable() {
							public void run() {
								if (hiddenPhotosListener != null) {
									hiddenPhotosListener.onPhotosLoaded(list);
								}																
							}
						});
					}
				}
			}
		}.start();
	}		
	/**
	 * Same as loadHiddenPhotos, but reports to the listener stored by loadHiddenPhotos or setHiddenPhotosListener.
	 */
	public void reloadHiddenPhotos() {		
		if (hiddenPhotosListener != null) {
			handler.post(new Runnable() {
				public void run() {
					hiddenPhotosListener.onLoadStart();
				}
			});
		}
		
		final ArrayList<ImageEntry> folders = new ArrayList<ImageEntry>();
		
		new Thread() {
			public void run() {
				if (!Utilities.isPhotoKeyEmpty(context)) {
					File rootDir = null;
					try {
						rootDir = new File(Utilities.getAppDataDir(context) + "/.images");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						if (hiddenPhotosListener != null) {
							handler.post(new Runnable() {
								public void run() {
									hiddenPhotosListener.onLoadFailed();
								}
							});
						}
						return;
					}
					File[] imageDir = rootDir.listFiles(new FilenameFilter() {					
						@Override
						public boolean accept(File dir, String filename) {
				            return true;
						}
					});
		
					if (imageDir == null || imageDir.length == 0) {
						if (hiddenPhotosListener != null) {
							handler.post(new Runnable() {
								public void run() {
									hiddenPhotosListener.onPhotosLoaded(folders);
								}
							});
						}
						return;
					}
					
					for (int i = 0; i < imageDir.length; i++) {
						ImageEntry folder = new ImageEntry(imageDir[i].getName(), null);
						folder.setPath(imageDir[i].getAbsolutePath());
						folders.add(folder);
					}					
					if (hiddenPhotosListener != null) {
						handler.post(new Runnable() {
							public void run() {
								hiddenPhotosListener.onPhotosLoaded(folders);
							}
						});
					}
				} else {
					final ArrayList<ImageEntry> list = ImageEntry.loadRenameEntries(context);
					if (list == null) {
						if (hiddenPhotosListener != null) {
							handler.post(new Runnable() {
								public void run() {
									hiddenPhotosListener.onLoadFailed();
								}
							});
						}
						return;
					}
					
					if (hiddenPhotosListener != null) {
						handler.post(new Runnable() {
							public void run() {
								hiddenPhotosListener.onPhotosLoaded(list);
							}
						});
					}
				}
			}
		}.start();
	}	
	/**
	 * Maps the external storage state to the two flags: mounted sets both, read-only sets readable
	 * only, and any other state sets neither. Because reloadIfWritable needs both flags, read-only
	 * storage triggers no reload.
	 */
	void updateStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			writable = true;
			readable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			readable = true;
			writable = false;
		} else {
			readable = false;
			writable = false;
		}
		reloadIfWritable(readable, writable);
	};
	/**
	 * Listens for the media scanner finishing, so the lists are rebuilt after each scan, and
	 * checks the storage state once straight away.
	 */
	public void registerReceiver() {
		Log.v("test", "start: ");
		storageReceiver = new BroadcastReceiver() {
        	public void onReceive(Context context, Intent intent) {
                Log.v("test", "Storage: " + intent.getData());
                updateStorageState();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media scanner broadcasts carry a file: URI, and a filter with no data scheme does not
        // match intents that carry data.
        filter.addDataScheme("file");
        context.registerReceiver(storageReceiver, filter);
        updateStorageState();
	}
	public void unregisterReceiver() {
		// Must follow registerReceiver on this instance; Android throws when asked to unregister a
		// receiver that is not registered.
		context.unregisterReceiver(storageReceiver);
	}
	public void reloadAll() {
		// Posting moves the three reloads onto the handler thread. This matters because hidePhotos
		// and restorePhotos call this method from worker threads, and each reload runs its query
		// and its first post on whatever thread calls it.
		handler.post(new Runnable() {
			public void run() {
				// Each of the three reloads starts its own worker, so the folder, album and
				// hidden-photo results can arrive in any order.
				reloadFolderPhotos();
				loadAlbums();
				reloadHiddenPhotos();				
			}
		});
	}
}
