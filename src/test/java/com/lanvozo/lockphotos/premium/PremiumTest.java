/*
 * Exercises the premium paths of MainActivity's drawer, UpgradeProActivity and
 * HideAppIconActivity. Billing.setPaidForTest decides whether a purchase succeeds, and a success
 * sets the static MyApplication.isPremium. Both flags are undone in reset after each test. Hiding
 * the icon is observed through the SplashActivity component's enabled state and through
 * AppSettings, and clickDialog drives the confirmation dialog in between.
 */
package com.lanvozo.lockphotos.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badge.view.BadgeView;
import com.billing.standin.Billing;
import com.lanvozo.lockphotos.HideAppIconActivity;
import com.lanvozo.lockphotos.MainActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.SettingsActivity;
import com.lanvozo.lockphotos.SplashActivity;
import com.lanvozo.lockphotos.UpgradeProActivity;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.model.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer, the upgrade dialog and purchase, hiding the app icon. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * isPremium and the billing paid flag are static, so each test's changes are undone here
	 * before the next test.
	 */
	@After
	public void reset() {
		MyApplication.isPremium = false;
		Billing.setPaidForTest(false);
	}

	/**
	 * Grants every permission first so MainActivity opens straight to its normal screen.
	 */
	private MainActivity startMain() {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, "com.android.vending.BILLING");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Asserts the intent targets cls, then builds that activity from the same intent so its extras
	 * arrive.
	 */
	private static <T extends android.app.Activity> T follow(Intent next, Class<T> cls) {
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * Taps a button on the latest dialog after checking it is showing, then idles the main looper
	 * so posted click work runs. Returns the dialog so the caller can check whether it closed.
	 */
	private static AlertDialog clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void unpaidUserGetsUpgradeDialogAndBuyDoesNotComplete() {
		assertFalse(MyApplication.isPremium);
		MainActivity main = startMain();

		// The first tap is answered with the negative button, which closes the dialog and starts
		// nothing.
		main.findViewById(R.id.ln_hide_icon).performClick();
		AlertDialog dialog = clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.ln_hide_icon).performClick();
		// On the second tap the positive button reads Upgrade and leads to UpgradeProActivity.
		assertEquals("Upgrade", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog = clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		UpgradeProActivity upgrade = follow(shadowOf(main).getNextStartedActivity(), UpgradeProActivity.class);

		// With the paid flag false, buying leaves isPremium false, shows the failure toast and
		// keeps the upgrade screen open.
		upgrade.findViewById(R.id.btn_buy).performClick();
		assertFalse(MyApplication.isPremium);
		assertEquals("The purchase did not complete.", ShadowToast.getTextOfLatestToast());
		assertFalse(upgrade.isFinishing());
	}

	@Test
	public void paidPurchaseUnlocksHideIcon() {
		// With the paid flag true, buying sets isPremium and finishes the upgrade screen, after
		// which the hide-icon entry opens HideAppIconActivity directly.
		Billing.setPaidForTest(true);
		UpgradeProActivity upgrade = Robolectric.buildActivity(UpgradeProActivity.class).setup().get();
		upgrade.findViewById(R.id.btn_buy).performClick();
		assertTrue(MyApplication.isPremium);
		assertTrue(upgrade.isFinishing());

		MainActivity main = startMain();
		main.findViewById(R.id.ln_hide_icon).performClick();
		HideAppIconActivity hide = follow(shadowOf(main).getNextStartedActivity(), HideAppIconActivity.class);
		PackageManager pm = app.getPackageManager();
		// The hidden state is read from SplashActivity's component setting, since that is the
		// launcher entry.
		ComponentName splash = new ComponentName(app, SplashActivity.class);
		View toggle = hide.findViewById(R.id.switchcompat);

		// "I have not read it" turns the switch back off; the icon stays.
		toggle.performClick();
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(((android.widget.Checkable) toggle).isChecked());
		assertFalse(AppSettings.load(app).isHideIcon());
		// Compared with != DISABLED because a component never changed reports the default state
		// rather than ENABLED.
		assertTrue(pm.getComponentEnabledSetting(splash) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

		toggle.performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(splash));
		assertTrue(AppSettings.load(app).isHideIcon());

		// Turning the switch off shows no dialog and sets the component explicitly ENABLED,
		// clearing the saved flag.
		toggle.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(splash));
		assertFalse(AppSettings.load(app).isHideIcon());
	}

	@Test
	public void drawerShowsBadgesAndOpensItsEntries() {
		MainActivity main = startMain();
		assertBadge(main.findViewById(R.id.txv_hide_icon), "PRO");
		assertBadge(main.findViewById(R.id.txv_upgrade_pro_version), "NEW");

		main.findViewById(R.id.ln_privacy_policy).performClick();
		Intent privacy = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertTrue(privacy.getDataString().startsWith("http"));

		main.findViewById(R.id.ln_rate_for_us).performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.lanvozo.lockphotos", rate.getDataString());

		main.findViewById(R.id.ln_settings).performClick();
		follow(shadowOf(main).getNextStartedActivity(), SettingsActivity.class);
		main.findViewById(R.id.ln_upgrade).performClick();
		follow(shadowOf(main).getNextStartedActivity(), UpgradeProActivity.class);
	}

	/**
	 * Scans the target's siblings for the first BadgeView and checks its text and visibility;
	 * fails if the parent holds no badge.
	 */
	private static void assertBadge(View target, String text) {
		ViewGroup box = (ViewGroup) target.getParent();
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof BadgeView) {
				assertEquals(text, ((TextView) box.getChildAt(i)).getText().toString());
				assertEquals(View.VISIBLE, box.getChildAt(i).getVisibility());
				return;
			}
		}
		throw new AssertionError("no " + text + " badge");
	}
}
