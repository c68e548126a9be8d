/*
 * Reads the dialed number from the broadcast and checks it against two strings, one for each
 * launch path. The two checks are independent, not else-if.
 */
package com.lanvozo.lockphotos;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanvozo.lockphotos.image.Utilities;

/**
 * Launches the application when the user dials "#" followed by the pass code,
 * or re-enables and opens the splash screen when "#911" is dialed.
 */
public class LaunchAppViaDialReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without extras carry no dialed number and are ignored.
        if (intent == null) return;

        if (intent.getExtras() == null) return;

        String dialString = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        if (dialString != null) {
            // Example: with pass code 1234, dialing #1234 matches. setResultData(null) clears the
            // number so it is not dialed on.
            if (dialString.equals("#" + Utilities.getPassCode(context))) {
            	setResultData(null);
                Intent i = new Intent(context, MainActivity.class);
                // NEW_TASK is required to start an activity from a receiver context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            if (dialString.equals("#911")) {
                setResultData(null);
                // Enables the splash component without killing the running app, then opens it.
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, SplashActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Intent i = new Intent(context, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
