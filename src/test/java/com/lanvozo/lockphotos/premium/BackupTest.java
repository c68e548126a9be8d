/*
 * Checks that the manifest names MyBackUpPlace as the backup agent and that values saved through
 * the UI land in the cfgprefrence preferences file. It enters 1234 twice on the setup screen and
 * confirms hiding the app icon. It then opens that preferences file through a Robolectric-built
 * agent and checks the passcode and the Settings JSON string.
 */
package com.lanvozo.lockphotos.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanvozo.lockphotos.HideAppIconActivity;
import com.lanvozo.lockphotos.PassCodeActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.backup.MyBackUpPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The passcode and settings the user saves land in the file the backup agent backs up. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void savedPasscodeAndSettingsAreInTheBackedUpPreferences() throws Exception {
		assertEquals(MyBackUpPlace.class.getName(),
				RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);

		PassCodeActivity setup = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
		// Two rounds of the same four digits: the first enters the passcode and the second
		// confirms it, which is when it gets saved.
		for (int round = 0; round < 2; round++) {
			for (int id : new int[] {R.id.txv_one, R.id.txv_two, R.id.txv_three, R.id.txv_four}) {
				setup.findViewById(id).performClick();
			}
			setup.findViewById(R.id.btn_ok).performClick();
		}

		HideAppIconActivity hide = Robolectric.buildActivity(HideAppIconActivity.class).setup().get();
		hide.findViewById(R.id.ll_hide_icon).performClick();
		// Confirming with the dialog's positive button is what turns hiding on; idling then runs
		// any work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MyBackUpPlace agent = Robolectric.setupBackupAgent(MyBackUpPlace.class);
		SharedPreferences backedUp = agent.getSharedPreferences("cfgprefrence", Context.MODE_PRIVATE);
		assertEquals("1234", backedUp.getString("pass_code_key", null));
		// Settings is stored as JSON text, so the check looks for the hide_icon_tag field written
		// as true.
		assertTrue(backedUp.getString("Settings", "").contains("\"hide_icon_tag\":true"));
	}
}
