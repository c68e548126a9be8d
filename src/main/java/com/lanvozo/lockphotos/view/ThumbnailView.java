package com.lanvozo.lockphotos.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvozo.lockphotos.R;

/**
 * A grid cell: the photo fills the cell, and selectionView lies on top of it. The overlay starts
 * hidden, with the selected look; the adapters set its visibility, and may change its look.
 */
public class ThumbnailView extends FrameLayout {

	public ImageView imageView;

	public ImageView selectionView;

	public ThumbnailView(Context context) {
		super(context);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Added second so it is drawn over the photo.
		selectionView = new ImageView(context);
		selectionView.setScaleType(ImageView.ScaleType.CENTER);
		selectionView.setBackgroundResource(R.drawable.selected_bg);
		selectionView.setImageResource(R.drawable.ic_selected);
		selectionView.setVisibility(GONE);
		addView(selectionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
