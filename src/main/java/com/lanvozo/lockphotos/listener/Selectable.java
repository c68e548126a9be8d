package com.lanvozo.lockphotos.listener;

/**
 * Implemented by items that carry a selected flag for the adapters.
 */
public interface Selectable {
    public abstract boolean isSelected();
}
