package com.lanvozo.lockphotos.listener;

/**
 * The photo viewer's actions on the shown photo: view it full, unhide it, delete it.
 */
public interface StateListener {

    void onViewFull();

    void onUnhide();

    void onDelete();
}
