/*
 * Robolectric tests that send the outgoing-call broadcast with passcode "1234" stored in the app's
 * preferences. Each test checks the call's final number, the next activity started and, in the
 * second test, the splash component's enabled state. A null final number means some receiver
 * cleared the result data.
 */
package com.lanvozo.lockphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dialing "#<passcode>" opens the app, "#911" brings the launcher icon back. */
@RunWith(RobolectricTestRunner.class)
public class DialReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void storePasscode() {
		// Runs before each test so the receiver finds the passcode. commit writes synchronously,
		// so the value is stored before any broadcast is sent.
		app.getSharedPreferences("cfgprefrence", Context.MODE_PRIVATE).edit()
				.putString("pass_code_key", "1234").commit();
	}

	/** Dials the number as Android does (ordered broadcast) and returns the call's final number. */
	private String dial(String number) {
		// Keeps "not delivered" if the final receiver never runs, which tells that case apart from
		// a cleared null result.
		final String[] result = { "not delivered" };
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered through the main looper. Idling runs every receiver and
		// then the final one before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	private String nextStarted() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void dialingPasscodeOpensAppAndCancelsCall() {
		assertNull(dial("#1234"));
		assertEquals(MainActivity.class.getName(), nextStarted());
	}

	@Test
	public void dialing911RestoresIconAndOtherNumbersPassThrough() {
		PackageManager pm = app.getPackageManager();
		ComponentName splash = new ComponentName(app, SplashActivity.class);
		// Starts with the splash activity disabled, the state that "#911" is expected to undo.
		pm.setComponentEnabledSetting(splash, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		// "#5555" is neither the passcode nor 911, so the number comes back unchanged, nothing is
		// started and the splash stays disabled.
		assertEquals("#5555", dial("#5555"));
		assertNull(nextStarted());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));

		assertNull(dial("#911"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(splash));
		assertEquals(SplashActivity.class.getName(), nextStarted());
	}
}
