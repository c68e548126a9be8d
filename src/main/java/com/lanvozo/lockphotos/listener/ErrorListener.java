package com.lanvozo.lockphotos.listener;

/**
 * Per-photo results of a hide or unhide run: the new path of each moved photo, or a failure
 * code; then the end of the run.
 */
public interface ErrorListener {

    void onFinished();

    void onPhotoMoved(String newPath);

    void onErrorCode(int code);
}
