package com.lanvozo.lockphotos.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvozo.lockphotos.fragments.AlbumsFragment;
import com.lanvozo.lockphotos.fragments.HiddenPhotosFragment;

/**
 * The two main tabs: the gallery albums first, then the hidden photos. There is one page per
 * title, so titles must hold exactly two entries.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;

	public TabPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return AlbumsFragment.newInstance(0);
		}
		return HiddenPhotosFragment.newInstance(1);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
