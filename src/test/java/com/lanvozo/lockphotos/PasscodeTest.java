/*
 * Drives the passcode screen under Robolectric through first start, setup, unlock and change from
 * Settings. Each test reads the outcome from the hint text, the passcode field, the cfgprefrence
 * preferences file and the next started activity. The helpers tap keypad views by id, read views
 * back, and seed the preferences file that the screens read and write. Within a test, values saved
 * by store or by a finished setup carry over to screens built later. That is how
 * settingsChangesPasscode checks the new passcode on a fresh unlock screen.
 */
package com.lanvozo.lockphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, set up, unlock and change (from Settings) the passcode on the keypad. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
	/**
	 * Keypad view ids indexed by digit, so KEYS[3] is the id tapped for the character 3; enter
	 * depends on this order.
	 */
	private static final int[] KEYS = { R.id.txv_zezo, R.id.txv_one, R.id.txv_two, R.id.txv_three,
			R.id.txv_four, R.id.txv_five, R.id.txv_six, R.id.txv_seven, R.id.txv_eight, R.id.txv_nine };

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opens the same file name and keys the screens use, so a test can seed a passcode and email
	 * and then check what a screen saved.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("cfgprefrence", Context.MODE_PRIVATE);
	}

	/** Taps the digits, then OK unless the screen already closed itself. */
	private static void enter(Activity a, String digits) {
		// c - '0' turns the digit character into its index in KEYS; a non-digit character would
		// index outside the array and throw.
		for (char c : digits.toCharArray()) a.findViewById(KEYS[c - '0']).performClick();
		if (!a.isFinishing()) a.findViewById(R.id.btn_ok).performClick();
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.txv_hint)).getText().toString();
	}

	private static String field(Activity a) {
		return ((EditText) a.findViewById(R.id.edt_passcode)).getText().toString();
	}

	/**
	 * Returns the target class name of the next started activity, or null if none was started.
	 * getNextStartedActivity removes that intent from the queue, so a second call returns the one
	 * after it.
	 */
	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private PassCodeActivity passScreen() {
		// setup() runs the activity through create, start and resume before the test touches its
		// views.
		return Robolectric.buildActivity(PassCodeActivity.class).setup().get();
	}

	private void store(String passcode, String email) {
		// commit writes synchronously, so the activity built right after reads the seeded values.
		prefs().edit().putString("pass_code_key", passcode).putString("email", email).commit();
	}

	/**
	 * Follows the launcher path from splash to passcode setup to recovery email. The passcode is
	 * 1234 entered, then confirmed. On the email screen, abc is refused with an error, no
	 * navigation and no saved email. A valid address is then saved before MainActivity starts.
	 */
	@Test
	public void firstStartSetsPasscodeThenRecoveryEmail() {
		// Resolving the launcher intent checks that the manifest makes SplashActivity the launcher
		// entry.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		Intent toPass = shadowOf(splash).getNextStartedActivity();
		assertEquals(PassCodeActivity.class.getName(), toPass.getComponent().getClassName());

		// The screen is built from the intent the splash started, so any extras the splash set are
		// passed on.
		PassCodeActivity pass = Robolectric.buildActivity(PassCodeActivity.class, toPass).setup().get();
		assertEquals(app.getString(R.string.enter_password), hint(pass));
		enter(pass, "1234");
		assertEquals(app.getString(R.string.confirm_your_password), hint(pass));
		enter(pass, "1234");
		assertEquals("1234", prefs().getString("pass_code_key", null));
		Intent toEmail = shadowOf(pass).getNextStartedActivity();
		assertEquals(SetupRecoverEmailAcitivity.class.getName(), toEmail.getComponent().getClassName());

		Activity email = Robolectric.buildActivity(SetupRecoverEmailAcitivity.class, toEmail).setup().get();
		EditText address = email.findViewById(R.id.edt_email);
		address.setText("abc");
		email.findViewById(R.id.btn_save).performClick();
		assertEquals(app.getString(R.string.recovery_email_invalid),
				((TextView) email.findViewById(R.id.txv_error)).getText().toString());
		assertNull(next(email));
		assertEquals("", prefs().getString("email", ""));
		address.setText("me@example.com");
		email.findViewById(R.id.btn_save).performClick();
		assertEquals("me@example.com", prefs().getString("email", null));
		assertEquals(MainActivity.class.getName(), next(email));
	}

	/**
	 * A two-digit entry clears the field and leaves the first-step hint, so a wrong length never
	 * becomes the first entry. Then 1234 followed by 5678 shows the mismatch hint, stores nothing
	 * and starts nothing.
	 */
	@Test
	public void setupClearsWrongLengthAndRefusesMismatch() {
		PassCodeActivity pass = passScreen();
		enter(pass, "12");
		assertEquals("", field(pass));
		assertEquals(app.getString(R.string.enter_password), hint(pass));
		enter(pass, "1234");
		enter(pass, "5678");
		assertEquals(app.getString(R.string.confirm_new_password_incorrect), hint(pass));
		assertEquals("", prefs().getString("pass_code_key", ""));
		assertNull(next(pass));
	}

	/**
	 * With 1234 stored, entering 5678 shows the incorrect hint, clears the field and starts
	 * nothing; entering 1234 then opens MainActivity.
	 */
	@Test
	public void secondStartUnlocksOnlyOnTheRightPasscode() {
		store("1234", "me@example.com");
		PassCodeActivity pass = passScreen();
		enter(pass, "5678");
		assertEquals(app.getString(R.string.password_incorrect), hint(pass));
		assertEquals("", field(pass));
		assertNull(next(pass));
		enter(pass, "1234");
		assertEquals(MainActivity.class.getName(), next(pass));
	}

	/**
	 * An empty stored email sends a correct unlock to the recovery email screen instead of
	 * MainActivity.
	 */
	@Test
	public void unlockAsksForMissingEmail() {
		store("1234", "");
		PassCodeActivity pass = passScreen();
		enter(pass, "1234");
		assertEquals(SetupRecoverEmailAcitivity.class.getName(), next(pass));
	}

	@Test
	public void settingsChangesPasscode() {
		store("1234", "me@example.com");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_change_passcode).performClick();
		Intent toChange = shadowOf(settings).getNextStartedActivity();
		assertEquals("CHANGE_PASSWORD_ACTION", toChange.getStringExtra("pass_code_action"));

		PassCodeActivity change = Robolectric.buildActivity(PassCodeActivity.class, toChange).setup().get();
		assertEquals(app.getString(R.string.enter_old_password), hint(change));
		enter(change, "9999");
		assertEquals(app.getString(R.string.password_incorrect), hint(change));
		enter(change, "1234");
		assertEquals(app.getString(R.string.enter_new_password), hint(change));
		enter(change, "4321");
		assertEquals(app.getString(R.string.confirm_new_password), hint(change));
		enter(change, "4321");
		assertTrue(change.isFinishing());
		assertEquals(app.getString(R.string.change_passcode_sucessfully), ShadowToast.getTextOfLatestToast());

		PassCodeActivity pass = passScreen();
		enter(pass, "1234");
		assertEquals(app.getString(R.string.password_incorrect), hint(pass));
		enter(pass, "4321");
		assertEquals(MainActivity.class.getName(), next(pass));
	}

	@Test
	public void changeRefusesMismatchedConfirmation() {
		store("1234", "me@example.com");
		// Builds the change intent directly, using the same extra key and value Settings sends.
		Intent i = new Intent(app, PassCodeActivity.class).putExtra("pass_code_action", "CHANGE_PASSWORD_ACTION");
		PassCodeActivity change = Robolectric.buildActivity(PassCodeActivity.class, i).setup().get();
		enter(change, "1234");
		enter(change, "4321");
		// 4322 differs from 4321 only in its last digit, so the confirm step rejects it and the
		// stored passcode stays 1234.
		enter(change, "4322");
		assertEquals(app.getString(R.string.confirm_new_password_incorrect), hint(change));
		assertEquals("1234", prefs().getString("pass_code_key", null));
	}
}
