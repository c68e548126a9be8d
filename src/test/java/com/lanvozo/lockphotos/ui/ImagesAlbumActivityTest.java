/*
 * Checks ImagesAlbumActivity without launching it. Its manifest entry must resolve through the
 * package manager, and its three layouts must inflate with the views its code looks up. Each
 * lookup is cast to the type that code expects. A view of another type fails with
 * ClassCastException, and a missing id fails assertNotNull.
 */
package com.lanvozo.lockphotos.ui;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvozo.lockphotos.ImagesAlbumActivity;
import com.lanvozo.lockphotos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pre-4.0 main screen can't run on SDK 35; it is declared and its layouts hold what its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ImagesAlbumActivityTest {

	@Test
	public void declaredAndLayoutsHoldItsViews() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getActivityInfo throws NameNotFoundException when the activity is not declared, which
		// fails the test.
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, ImagesAlbumActivity.class), 0);
		assertEquals(ImagesAlbumActivity.class.getName(), info.name);

		LayoutInflater inflater = LayoutInflater.from(app);
		// Inflated without a parent, so only the view tree is checked, not layout parameters from
		// a container.
		View main = inflater.inflate(R.layout.activity_main, null);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.setup(); // needs @android:id/tabs and @android:id/tabcontent
		assertNotNull((ViewPager) main.findViewById(R.id.pager));
		assertNotNull((ImageButton) main.findViewById(R.id.btn_menu));

		View menu = inflater.inflate(R.layout.menu_frame, null);
		assertNotNull((LinearLayout) menu.findViewById(R.id.btn_exit));
		assertNotNull((RelativeLayout) menu.findViewById(R.id.btn_rate_for_us));
		assertNotNull((RelativeLayout) menu.findViewById(R.id.btn_pro_version));

		View tab = inflater.inflate(R.layout.tab_indicator, null);
		assertNotNull((TextView) tab.findViewById(R.id.title));
		assertNotNull((ImageView) tab.findViewById(R.id.icon));
	}
}
