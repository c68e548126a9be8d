/*
 * Shows a grid of photo thumbnails whose selection overlay depends on both the entry's selected
 * flag and an adapter-wide selection mode. Selected entries always show a check on the selected
 * background. Unselected entries show an empty selectable frame in selection mode and no overlay
 * outside it. Each cell loads the entry's path from the shared ImageLoader at half the thumbnail
 * size, with a white placeholder on start and on failure.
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

public class SelectablePhotoAdapter extends ArrayAdapter<ImageEntry>{
	private ArrayList<ImageEntry> photos;
	private Context context;
	private int thumbSize;
	private boolean selectionMode;
	private Handler handler =  new Handler();

	private ImageLoader imageLoader;

	public SelectablePhotoAdapter(Context context, int imageEntryResourceId, ArrayList<ImageEntry> photos) {
		super(context, imageEntryResourceId, photos);
		this.photos =  photos;
		this.context = context;

		this.thumbSize = getThumbnailSize(context);

		this.imageLoader = ImageLoader.getInstance(getContext());
	}


	/**
	 * Same formula as the plain photo grid: the display width less 8 dip, divided by three.
	 */
	public static int getThumbnailSize(Context context) {
		return (int) ((Utilities.getDisplaySize(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).x - Utilities
				.dipToPx(context, 8)) / 3f);
	}


	public ArrayList<ImageEntry> getSelectedPhotos() {
		ArrayList<ImageEntry> selPhotos =  new ArrayList<ImageEntry>();

		for(ImageEntry entry : photos) {
			if(entry.isSelected()) {
				selPhotos.add(entry);
			}
		}
		return selPhotos;
	}

	/**
	 * Only stores the flag; cells already on screen change only when getView runs for them again.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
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

		ImageEntry entry = photos.get(position);

		// Each branch sets the background and image again, because a recycled cell may still carry
		// the other state's drawables.
		if(selectionMode) {
			if(entry.isSelected()) {
				thumbView.selectionView.setVisibility(View.VISIBLE);
				thumbView.selectionView.setBackgroundResource(R.drawable.selected_bg);
				thumbView.selectionView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected));
			} else {
				thumbView.selectionView.setBackgroundResource(R.drawable.selectable);
				thumbView.selectionView.setImageResource(android.R.color.transparent);
				thumbView.selectionView.setVisibility(View.VISIBLE);
			}
		} else {
			// Outside selection mode, only selected entries keep their check; the rest hide the
			// overlay with GONE.
			if(entry.isSelected()) {
				thumbView.selectionView.setVisibility(View.VISIBLE);
				thumbView.selectionView.setBackgroundResource(R.drawable.selected_bg);
				thumbView.selectionView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_selected));
			} else {
				thumbView.selectionView.setVisibility(View.GONE);
			}
		}

		final ThumbnailView thumb = thumbView;

		// Uses the entry's path rather than getSource, and half the thumbnail size; for example, a
		// 352 px thumbnail requests 176.
		imageLoader.displayImage(entry.getPath(), thumb.imageView, new ImageLoadCallback() {

			@Override
			public void onLoadStarted() {
				thumb.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
			}

			@Override
			public void onLoadFinished(boolean isFromCache) {
			}

			@Override
			public void onLoadFailed() {
				handler .post(new Runnable() {
					@Override
					public void run() {
						thumb.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.white_drawable));
					}
				});
			}

		}, thumbSize / 2, true);


		return thumbView;
	}
}
