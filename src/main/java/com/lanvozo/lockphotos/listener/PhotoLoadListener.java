/*
 * Reports photo loading: a start notice, then the loaded entries or a failure.
 */
package com.lanvozo.lockphotos.listener;

import com.lanvozo.lockphotos.model.ImageEntry;

import java.util.ArrayList;

public interface PhotoLoadListener {
	public void onLoadStart();
	public void onPhotosLoaded(ArrayList<ImageEntry> entries);
	public void onLoadFailed();
}
