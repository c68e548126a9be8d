package com.lanvozo.lockphotos.listener;

/**
 * Like ErrorListener for one photo, with the folder the photo came from.
 */
public interface ChoiceListener {
	void onPhotoMoved(String newPath, String folder);
	void onErrorCode(int code);
}
