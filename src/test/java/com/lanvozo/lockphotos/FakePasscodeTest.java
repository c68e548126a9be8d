/*
 * Robolectric test that stores passcode "1234" and reaches the fake passcode screen through the
 * settings row. It then enters three inputs in turn. After each click it checks the text in the
 * error view and the fake passcode that AppSettings loads. The cases run on one activity, so a
 * later case sees the state the earlier ones left behind.
 */
package com.lanvozo.lockphotos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvozo.lockphotos.model.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings opens the fake passcode screen, which keeps 4 digits other than the passcode. */
@RunWith(RobolectricTestRunner.class)
public class FakePasscodeTest {

	@Test
	public void settingsSetsFakePasscode() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("cfgprefrence", Context.MODE_PRIVATE).edit()
				.putString("pass_code_key", "1234").commit();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ll_fake_passcode).performClick();
		Intent toFake = shadowOf(settings).getNextStartedActivity();
		assertEquals(FakePasscodeActivity.class.getName(), toFake.getComponent().getClassName());

		Activity fake = Robolectric.buildActivity(FakePasscodeActivity.class, toFake).setup().get();
		EditText input = fake.findViewById(R.id.edt_fake_passcode);
		TextView error = fake.findViewById(R.id.txv_error);
		// Each case holds the typed text, the name of the string resource expected in the error
		// view, and the stored fake passcode afterwards. Three digits and the real passcode both
		// leave it empty, and only "5555" is saved.
		String[][] cases = { { "123", "please_enter_4_digits", "" },
				{ "1234", "fake_password_donot_same", "" },
				{ "5555", "save_fake_passcode_succeed", "5555" } };
		for (String[] c : cases) {
			input.setText(c[0]);
			fake.findViewById(R.id.btn_enable_fake_passcode).performClick();
			// Looks the message up by resource name, so the test compares against whatever text
			// that resource holds.
			int msg = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
			// c[0] is the assertion message, so a failure names the input that broke.
			assertEquals(c[0], app.getString(msg), error.getText().toString());
			assertEquals(c[0], c[2], AppSettings.load(app).getFakePasscode());
		}
	}
}
