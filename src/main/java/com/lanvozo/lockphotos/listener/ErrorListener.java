package com.lanvozo.lockphotos.listener;

/**
 * Receives a cancellation, or an error given as text or code.
 */
public interface ErrorListener {

    void onCancel();

    void onErrorMessage(String message);

    void onErrorCode(int code);
}
