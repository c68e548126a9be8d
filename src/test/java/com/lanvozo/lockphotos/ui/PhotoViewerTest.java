/*
 * Robolectric tests that hide two small PNG photos in the app's private .images folder, list them
 * in the imagerename preference, then drive the Hidden tab, the DisplayImageActivity viewer and
 * its full-view choices. PhotoManager.instance is cleared before and after each test so no
 * instance carries over between tests. Background loading is awaited with waitFor, which polls a
 * condition while advancing the main looper, and frames draws the window so the pager lays out and
 * settles. shownFile and filledDot read results back through Robolectric shadows: the path a
 * bitmap was decoded from, and which indicator circle was drawn filled.
 */
package com.lanvozo.lockphotos.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcel;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvozo.lockphotos.DisplayImageActivity;
import com.lanvozo.lockphotos.MainActivity;
import com.lanvozo.lockphotos.R;
import com.lanvozo.lockphotos.ShowFullImage;
import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.view.ThumbnailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The photo viewer (open from the Hidden tab, name, swipe, dots) and the full view, thumbnails through ImageLoader. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
	Application app = RuntimeEnvironment.getApplication();
	File one, two;

	@Before
	public void hideTwoPhotos() throws Exception {
		PhotoManager.instance = null;
		File dir = new File(app.getApplicationInfo().dataDir, ".images");
		one = photo(dir, "one.png");
		two = photo(dir, "two.png");
		// Entries are joined by ':' and each has three ';'-separated fields: a DCIM path, the name
		// the viewer is expected to show, and the hidden file's path. commit() writes
		// synchronously, so the value is in place before any activity starts.
		app.getSharedPreferences("cfgprefrence", 0).edit().putString("imagerename",
				"/sdcard/DCIM/one.png;one.png;" + one + ":/sdcard/DCIM/two.png;two.png;" + two).commit();
	}

	@After
	public void reset() {
		PhotoManager.instance = null;
	}

	static File photo(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8x8 bitmap saved as PNG gives a real, decodable file with a nonzero length, which
			// the provider check later compares with the reported SIZE.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// The 10 s deadline is checked before each wait, so a condition that never holds fails
			// the test with "timed out" instead of hanging it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// The sleep gives background threads real time to work, then main-looper tasks due
			// within the next 20 ms of fake time run, so work posted back to the main thread gets
			// done.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The file the view's bitmap was decoded from. */
	static String shownFile(ImageView v) {
		Drawable d = v.getDrawable();
		// Null when the view holds no BitmapDrawable; otherwise the path Robolectric recorded when
		// the bitmap was decoded from a file.
		return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
	}

	/** Draws a few frames of the screen, as the display would while the pager settles. */
	static void frames(Activity a) {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Index of the filled dot the indicator draws. */
	static int filledDot(View indicator) {
		// The canvas takes the indicator's laid-out size, so the view must have been measured
		// first; a zero width or height makes createBitmap throw.
		Canvas c = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
		indicator.draw(c);
		ShadowCanvas drawn = shadowOf(c);
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			// The first FILL-style circle wins, and its index in drawing order is what the tests
			// compare with the page index; -1 means no dot was filled.
			if (drawn.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL) {
				return i;
			}
		}
		return -1;
	}

	DisplayImageActivity openViewer(Intent intent) throws Exception {
		DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
		// setup() runs the activity through resume, but the test still waits until the pager has
		// an adapter before drawing frames.
		waitFor(() -> ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter() != null);
		frames(viewer);
		return viewer;
	}

	@Test
	public void hiddenPhotoOpensInViewerShowingNameAndSwipes() throws Exception {
		MainActivity main = MainScreenTest.start(true);
		MainScreenTest.tabs(main).getChildAt(1).performClick();
		GridView grid = main.findViewById(R.id.grd_photos);
		waitFor(() -> grid.getChildCount() == 2);
		// Both thumbnails must show the right files in preference order before the click, so
		// position 1 is two.png.
		waitFor(() -> one.getPath().equals(shownFile(((ThumbnailView) grid.getChildAt(0)).imageView))
				&& two.getPath().equals(shownFile(((ThumbnailView) grid.getChildAt(1)).imageView)));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DisplayImageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(two.getPath(), open.getStringExtra("url_key"));

		DisplayImageActivity viewer = openViewer(open);
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		TextView name = viewer.findViewById(R.id.img_name);
		View dots = viewer.findViewById(R.id.indicator);
		assertEquals("two.png", name.getText().toString());
		// Opening the second photo selects page 1, so dot 1 is the filled one.
		assertEquals(1, filledDot(dots));

		pager.beginFakeDrag(); // swipe right, back to the first photo
		// Dragging right by 0.6 of the pager width, more than half a page, lands on the previous
		// page once the drag ends and frames let the scroll finish.
		pager.fakeDragBy(pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		frames(viewer);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("one.png", name.getText().toString());
		assertEquals(0, filledDot(dots));
	}

	@Test
	public void fullViewWithAdsOpensShowFullImage_NoAdsHandsFileToAnotherApp() throws Exception {
		DisplayImageActivity viewer = openViewer(
				new Intent(app, DisplayImageActivity.class).putExtra("url_key", two.getPath()));
		viewer.findViewById(R.id.txv_view_fullscreen).performClick();
		// List item 0 is the choice that opens ShowFullImage; item 1, used below, hands the file
		// to another app.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent full = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ShowFullImage.class.getName(), full.getComponent().getClassName());
		Parcel parcel = Parcel.obtain(); // as Android delivers it
		full.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The activity gets the copy read back from the parcel, so its extras must survive
		// marshalling.
		ShowFullImage show = Robolectric.buildActivity(ShowFullImage.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		ImageView image = show.findViewById(R.id.imv_full_image);
		waitFor(() -> two.getPath().equals(shownFile(image)));
		assertTrue("the banner that never fills leaves the photo its height", image.getHeight() > 0);

		viewer.findViewById(R.id.txv_view_fullscreen).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent view = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.lanvozo.lockphotos.provider", view.getData().getAuthority());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// A null projection makes FileProvider return its default columns, the display name and
		// the size.
		try (Cursor file = app.getContentResolver().query(view.getData(), null, null, null, null)) {
			assertTrue(file.moveToFirst()); // the FileProvider finds the hidden file behind the uri
			assertEquals("two.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(two.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
	}
}
