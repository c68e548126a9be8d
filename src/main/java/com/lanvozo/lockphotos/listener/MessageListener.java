/*
 * Receives a message either as text or as a numeric code.
 */
package com.lanvozo.lockphotos.listener;

public interface MessageListener {

	void onMessage(String message);
	void onMessageCode(int messageCode);
}
