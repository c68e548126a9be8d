package com.lanvozo.lockphotos.listener;

/**
 * Notified when a component is shown, hidden, or dismissed.
 */
public interface StateListener {

    void onShow();

    void onHide();

    void onDismiss();
}
