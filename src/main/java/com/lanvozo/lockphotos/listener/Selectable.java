package com.lanvozo.lockphotos.listener;

/**
 * Implemented by a screen part that handles Back first; true means the press was used.
 */
public interface Selectable {
    public abstract boolean handleBackPressed();
}
