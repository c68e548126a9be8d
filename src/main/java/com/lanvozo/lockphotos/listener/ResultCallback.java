package com.lanvozo.lockphotos.listener;

/**
 * Told when the host activity resumes or pauses.
 */
public interface ResultCallback {
	public void onResume();
	public void onPause();
}
