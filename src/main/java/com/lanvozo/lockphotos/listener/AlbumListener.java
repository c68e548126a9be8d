/*
 * Reports album-list loading: a start notice, then the folders or a failure.
 */
package com.lanvozo.lockphotos.listener;

import com.lanvozo.lockphotos.model.AlbumFolder;

import java.util.ArrayList;

public interface AlbumListener {
	public void onLoadStart();
	public void onAlbumsLoaded(ArrayList<AlbumFolder> albums);
	public void onLoadFailed();
}
