package com.lanvozo.lockphotos.listener;

/**
 * Receives progress values, then a separate completion notice.
 */
public interface ProgressListener {
	void onProgress(int progress);
	void onComplete();
}
