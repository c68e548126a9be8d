package com.lanvozo.lockphotos.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanvozo.lockphotos.DisplayImageActivity;
import com.lanvozo.lockphotos.fragments.ImageViewerFragment;
import com.lanvozo.lockphotos.image.ImageLoader;
import com.lanvozo.lockphotos.listener.ImageLoadCallback;
import com.lanvozo.lockphotos.model.ImageEntry;

import java.util.List;

/**
 * One page per hidden photo, each an ImageView loaded from the entry's path at about the screen
 * width. The list is shared with the fragment, which refills it and then calls refresh().
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private DisplayImageActivity activity;
	private List<ImageEntry> images;
	private ImageViewerFragment fragment;

	private ImageLoader imageLoader;
	private int imageSize;

	public PhotoPagerAdapter(DisplayImageActivity activity, List<ImageEntry> images, ImageViewerFragment fragment) {
		this.activity = activity;
		this.images = images;
		this.fragment = fragment;
		this.imageLoader = ImageLoader.getInstance(activity);
		this.imageSize = activity.getResources().getDisplayMetrics().widthPixels;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages of removed photos do
	 * not linger.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		imageLoader.displayImage(images.get(position).getPath(), imageView, new ImageLoadCallback() {

			@Override
			public void onLoadStarted() {
			}

			@Override
			public void onLoadFinished(boolean isFromCache) {
			}

			@Override
			public void onLoadFailed() {
			}

		}, imageSize, true);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
