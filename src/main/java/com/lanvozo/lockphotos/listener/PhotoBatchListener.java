package com.lanvozo.lockphotos.listener;

import com.lanvozo.lockphotos.model.ImageEntry;

import java.util.ArrayList;

/**
 * Loading one album's photos: a start notice, then the whole list or a failure.
 */
public interface PhotoBatchListener {
	public void onBatchStart();
	public void onBatchLoaded(ArrayList<ImageEntry> entries);
	public void onBatchFailed();
}
