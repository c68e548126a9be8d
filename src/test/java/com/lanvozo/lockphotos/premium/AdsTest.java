/*
 * Checks the ad banner on the Albums tab of MainActivity. For a user who isn't premium, the
 * container is visible. Once the main looper delivers the failed load, the banner view itself is
 * hidden. With MyApplication.isPremium set, a newly built tab hides the container.
 * PhotoManager.instance and isPremium are static, so they are cleared before each screen is built
 * and reset after each test.
 */
package com.lanvozo.lockphotos.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanvozo.lockphotos.MainActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.fragments.AlbumsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Albums tab asks the ad stand-in for a banner only for users who aren't premium. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@After
	public void reset() {
		MyApplication.isPremium = false;
		PhotoManager.instance = null;
	}

	private View albumsTab() {
		// Cleared so each new MainActivity starts without the previous screen's PhotoManager.
		PhotoManager.instance = null;
		// Granting every permission up front lets MainActivity build its tabs without stopping at
		// the permission dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				"com.android.vending.BILLING");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns the view of the first AlbumsFragment among the attached fragments, and fails if
		// none is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof AlbumsFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no Albums tab");
	}

	@Test
	public void bannerIsRequestedAndHiddenOnNoFillButNotShownToPremiumUsers() {
		View tab = albumsTab();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.adViewContainer).getVisibility());
		// The stand-in never fills: the listener's failure hides the requested banner.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tab.findViewById(R.id.adView).getVisibility());

		// The flag is set before a second screen is built, and that new tab comes up with the
		// container gone.
		MyApplication.isPremium = true;
		tab = albumsTab();
		assertEquals(View.GONE, tab.findViewById(R.id.adViewContainer).getVisibility());
	}
}
