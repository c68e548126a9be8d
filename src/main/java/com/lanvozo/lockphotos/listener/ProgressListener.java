package com.lanvozo.lockphotos.listener;

/**
 * Receives a failure code, or a completion notice.
 */
public interface ProgressListener {
	void onErrorCode(int code);
	void onComplete();
}
