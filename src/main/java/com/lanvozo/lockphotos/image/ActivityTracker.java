package com.lanvozo.lockphotos.image;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the last activity handed to track. The reference is weak, so a tracked activity can
 * still be garbage collected after it is destroyed.
 */
public class ActivityTracker {

	private static WeakReference<Activity> trackedActivity;

	public static void track(Activity activity) {
		trackedActivity = new WeakReference<Activity>(activity);
	}
}
