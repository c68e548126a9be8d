package com.lanvozo.lockphotos.listener;

/**
 * Reports only whether an operation succeeded or failed, with no detail.
 */
public interface ResultCallback {
	public void onSuccess();
	public void onFailure();
}
