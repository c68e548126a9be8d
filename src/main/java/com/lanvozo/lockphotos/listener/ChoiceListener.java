package com.lanvozo.lockphotos.listener;

/**
 * Receives a chosen item with its key, or a chosen position.
 */
public interface ChoiceListener {
	void onItemChosen(String key, String item);
	void onPosition(int position);
}
