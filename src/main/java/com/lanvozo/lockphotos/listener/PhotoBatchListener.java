package com.lanvozo.lockphotos.listener;

import com.lanvozo.lockphotos.model.ImageEntry;

import java.util.ArrayList;

/**
 * Like PhotoLoadListener, but entries arrive in separate batches.
 */
public interface PhotoBatchListener {
	public void onBatchStart();
	public void onBatchLoaded(ArrayList<ImageEntry> entries);
	public void onBatchFailed();
}
