/*
 * Shows a grid of photo thumbnails, one ThumbnailView per entry, built in code at a height derived
 * from the display width. On each getView the entry's selected flag decides whether the selection
 * overlay shows. The image is then requested from the shared ImageLoader, with a white placeholder
 * on start and on failure. getSelectedPhotos reads the same flags to return the chosen entries.
 */
package com.lanvozo.lockphotos.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.listener.ImageLoadCallback;
import com.lanvozo.lockphotos.image.ImageLoader;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.model.ImageEntry;
import com.lanvozo.lockphotos.view.ThumbnailView;

import java.util.ArrayList;

public class PhotoAdapter extends ArrayAdapter<ImageEntry>{
	private ArrayList<ImageEntry> photos;
	private Context context;
	private int thumbSize;
	private Handler handler =  new Handler();

	private ImageLoader imageLoader;

	public PhotoAdapter(Context context, int imageEntryResourceId, ArrayList<ImageEntry> photos) {
		super(context, imageEntryResourceId, photos);
		this.photos =  photos;
		this.context = context;

		this.imageLoader = ImageLoader.getInstance(getContext());
		this.thumbSize = getThumbnailSize(context);
	}


	/**
	 * Splits the display width, less 8 dip, into three; for example, 1080 px with dipToPx
	 * returning 24 gives (1080 - 24) / 3 = 352.
	 */
	public static int getThumbnailSize(Context context) {
		return (int) ((Utilities.getDisplaySize(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).x - Utilities
				.dipToPx(context, 8)) / 3f);
	}


	/**
	 * Returns a new list in adapter order, which is empty when nothing is selected.
	 */
	public ArrayList<ImageEntry> getSelectedPhotos() {
		ArrayList<ImageEntry> selPhotos =  new ArrayList<ImageEntry>();

		for(ImageEntry entry : photos) {
			if(entry.isSelected()) {
				selPhotos.add(entry);
			}
		}
		return selPhotos;
	}

	@Override
	public int getCount() {
		return this.photos.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThumbnailView thumbView = null;

		if (convertView == null) {
			thumbView = new ThumbnailView(getContext());
			thumbView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, thumbSize));
		} else {
			thumbView = (ThumbnailView) convertView;
		}

		// Set on every call, so a recycled cell never keeps the overlay of the entry it showed
		// before.
		if(photos.get(position).isSelected()) {
			thumbView.selectionView.setVisibility(View.VISIBLE);
		} else {
			thumbView.selectionView.setVisibility(View.GONE);
		}

		final ThumbnailView thumb = thumbView;

		imageLoader.displayImage(photos.get(position).getSource(), thumb.imageView, new ImageLoadCallback() {

			@Override
			public void onLoadStarted() {
				thumb.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
			}

			@Override
			public void onLoadFinished(boolean isFromCache) {

			}

			@Override
			public void onLoadFailed() {

				// Posted so the placeholder is set on the thread that created the adapter.
				handler .post(new Runnable() {
					@Override
					public void run() {
						thumb.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
					}
				});
			}

		}, thumbSize, true);


		return thumbView;
	}
}
