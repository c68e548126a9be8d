/*
 * Follows one image load: a start, then a finish with a cache flag, or a failure.
 */
package com.lanvozo.lockphotos.listener;

public interface ImageLoadCallback {
	public void onLoadStarted();
	public void onLoadFinished(boolean isFromCache);
	public void onLoadFailed();
}
