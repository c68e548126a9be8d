/*
 * Drives MainActivity through its permission dialog, its tabs and the Back key. start optionally
 * grants the PERMS list, installs FakeMediaStore, puts the instrumentation in touch mode, builds
 * the activity and idles the main looper. back sends a full key press through the activity.
 * PhotoManager.instance is static and is cleared around every test.
 */
package com.lanvozo.lockphotos.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvozo.lockphotos.FakeMediaStore;
import com.lanvozo.lockphotos.MainActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.app.PhotoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: permissions and tabs, Back leaving select mode, Back twice closing. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Order matters: the answer arrays in the permission test line up with this list, with
	 * READ_EXTERNAL_STORAGE at index 4 and billing at index 5.
	 */
	static final String[] PERMS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, "com.android.vending.BILLING"};
	/**
	 * Exact toast text expected on the first Back press.
	 */
	static final String WARNING = "Press again to close application !";

	/**
	 * Runs both before and after each test, so a static PhotoManager never carries from one test
	 * into another.
	 */
	@Before
	@After
	public void reset() {
		PhotoManager.instance = null;
	}

	/** A phone starts in touch mode, so no view holds key focus and Back reaches the activity. */
	static MainActivity start(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		}
		FakeMediaStore.install();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles so that work posted while the activity was created has run before the test
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static ViewGroup tabs(MainActivity a) {
		return a.findViewById(R.id.sliding_tabs);
	}

	/** A Back press: key down and up, dispatched through the activity. */
	static void back(MainActivity a) {
		// Both down and up are sent because the activity's Back handling completes on key up;
		// idling then runs anything it posted.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void permissionDialogNoCloses_YesAsks_DenialCloses_GrantBuildsTabs() {
		// Without granted permissions the screen shows the requires_permission dialog, and its
		// negative button finishes the activity.
		MainActivity no = start(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(no.getString(R.string.requires_permission), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(no.isFinishing());

		// Each array answers the six PERMS in order, where 0 is PERMISSION_GRANTED.
		int[] readDenied = {0, 0, 0, 0, PackageManager.PERMISSION_DENIED, 0};
		int[] billingDenied = {0, 0, 0, 0, 0, PackageManager.PERMISSION_DENIED};
		for (int[] answer : new int[][] {readDenied, billingDenied}) {
			MainActivity a = start(false);
			// No tabs exist while the permissions are still being asked for.
			assertEquals(0, tabs(a).getChildCount());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
			assertNotNull("Yes asks Android", asked);
			a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer);
			// Only the billing-denied answer counts as granted. The activity stays open with 2
			// tabs, while a denied read permission finishes it with none.
			boolean granted = answer == billingDenied; // billing is not needed to go on
			assertEquals(!granted, a.isFinishing());
			assertEquals(granted ? 2 : 0, tabs(a).getChildCount());
		}
	}

	@Test
	public void backInHiddenSelectModeLeavesSelectMode() {
		MainActivity a = start(true);
		// Selects tab 1, then taps hide, which switches the action label to Unhide. Back must
		// restore Select to unhide without closing or showing the close warning.
		tabs(a).getChildAt(1).performClick();
		TextView action = a.findViewById(R.id.txv_action);
		a.findViewById(R.id.btn_hide).performClick();
		assertEquals("Unhide", action.getText().toString());
		back(a);
		assertEquals("Select to unhide", action.getText().toString());
		assertFalse(a.isFinishing());
		assertNotEquals(WARNING, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinSixSecondsCloses() {
		MainActivity a = start(true);
		back(a);
		assertEquals(WARNING, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Advancing the main looper clock 6 seconds lets the first press expire. The next Back
		// warns again, making 2 toasts, and the third press, inside the window, finishes the
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		back(a);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse("after 6 s Back warns again", a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}
}
