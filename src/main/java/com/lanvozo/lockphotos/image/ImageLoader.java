package com.lanvozo.lockphotos.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvozo.lockphotos.listener.ImageLoadCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes image files into scaled bitmaps on a small pool of worker threads and shows them on the
 * UI thread. One instance is shared by every adapter, so they also share the memory cache.
 */
public class ImageLoader {

	private static ImageLoader instance = null;
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by path and requested size, so the same photo decoded for two cell sizes is kept
	 * twice. Measured in bytes, up to an eighth of the heap.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Files are decoded by path, so the context is not kept.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
		super();
	}

	/**
	 * onLoadStarted runs at once on the calling thread. A cache hit is then shown at once too;
	 * otherwise the file is decoded on a worker thread and the result is delivered on the UI
	 * thread. The view is tagged with the path first: grid cells are recycled, and when a newer
	 * request has retagged the view by the time a decode finishes, the stale result is dropped
	 * without touching the view or calling back.
	 */
	public void displayImage(final String path, final ImageView imageView,
			final ImageLoadCallback callback, final int size, final boolean cache) {
		imageView.setTag(path);
		callback.onLoadStarted();
		if (path == null) {
			callback.onLoadFailed();
			return;
		}

		final String key = path + "#" + size;
		if (cache) {
			Bitmap cached = memoryCache.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				callback.onLoadFinished(true);
				return;
			}
		}

		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decodeScaled(path, size);
				if (bitmap != null && cache) {
					memoryCache.put(key, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						if (!path.equals(imageView.getTag())) {
							Log.v("debug", "skip recycled view for " + path);
							return;
						}
						if (bitmap == null) {
							callback.onLoadFailed();
							return;
						}
						imageView.setImageBitmap(bitmap);
						callback.onLoadFinished(false);
					}
				});
			}
		});
	}

	/**
	 * Reads only the bounds first, then decodes with the largest power-of-two sample size that
	 * keeps both sides at least size pixels. For example, 4000x3000 at size 352 gives 8, so
	 * 500x375. Returns null when the file cannot be decoded.
	 */
	private static Bitmap decodeScaled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		// A size of 0 or less would never stop halving, so it decodes at full size.
		if (size > 0) {
			while (options.outWidth / (sampleSize * 2) >= size
					&& options.outHeight / (sampleSize * 2) >= size) {
				sampleSize *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
