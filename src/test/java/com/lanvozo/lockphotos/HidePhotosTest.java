/*
 * Robolectric tests that drive the real screens to hide photos into the app's ".images" data
 * folder and bring them back. A FakeMediaStore stands behind MediaStore, and external storage is
 * mounted. Fixtures come from two helpers. photo writes a gallery image and its store row. hide
 * writes a file already in .images and its record in the "imagerename" index. The tests then click
 * through MainActivity, ListPhotosActivity, DisplayImageActivity or the share activity. await
 * pumps the main looper while worker threads load and move files, and checks cover disk, store
 * rows, index preferences, toasts and dialogs.
 */
package com.lanvozo.lockphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvozo.lockphotos.app.PhotoManager;
import com.lanvozo.lockphotos.fragments.AlbumsFragment;
import com.lanvozo.lockphotos.fragments.HiddenPhotosFragment;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.view.ThumbnailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Albums, hiding (from an album and from Share), unhiding and deleting: hiding photos and getting them back. */
@RunWith(RobolectricTestRunner.class)
public class HidePhotosTest {
	private Application app;
	private FakeMediaStore store;
	private File ext;
	private File hidden;

	@Before
	public void setUp() throws Exception {
		// PhotoManager keeps a static instance. Clearing it here and in tearDown keeps one test's
		// state out of the next.
		PhotoManager.instance = null;
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a new, empty fake provider under the media authority, so the app's image
		// queries and deletes reach it.
		store = FakeMediaStore.install();
		ext = Environment.getExternalStorageDirectory();
		// The folder the app is expected to move hidden photos into.
		hidden = new File(app.getApplicationInfo().dataDir, ".images");
	}

	@After
	public void tearDown() {
		PhotoManager.instance = null;
	}

	@Test
	public void albumsTabShowsEachFolderWithItsCount() throws Exception {
		photo("Camera", "a.jpg");
		photo("Camera", "b.jpg");
		photo("Trips", "c.jpg");
		MainActivity main = startMain();
		ListView list = view(fragment(main, AlbumsFragment.class), R.id.liv_albums);
		// Three photos in two folders give two album rows. Each title combines the folder name and
		// its photo count.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Camera /2 Pictures", rowTitle(list, 0));
		assertEquals("Trips /1 Pictures", rowTitle(list, 1));

		// Tapping the second row opens the album screen, with the folder name passed in the
		// "album_url" extra.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ListPhotosActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Trips", next.getStringExtra("album_url"));
	}

	@Test
	public void hidingSelectedPhotosMovesThemIntoTheHiddenTab() throws Exception {
		File a = photo("Camera", "a.jpg"), b = photo("Camera", "b.jpg"), c = photo("Camera", "c.jpg");
		MainActivity main = startMain();
		GridView hiddenGrid = view(fragment(main, HiddenPhotosFragment.class), R.id.grd_photos);
		ListPhotosActivity album = openAlbum("Camera");
		GridView grid = album.findViewById(R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 3);

		// With nothing selected, hide only shows a toast.
		album.findViewById(R.id.btn_hide).performClick();
		assertEquals("Please select photos", ShadowToast.getTextOfLatestToast());

		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		// Builds a fresh cell for item 0 to check that its selection overlay is shown with an
		// image.
		ImageView mark = ((ThumbnailView) grid.getAdapter().getView(0, null, grid)).selectionView;
		assertTrue(mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null);
		album.findViewById(R.id.btn_hide).performClick();
		// The move runs off the main thread, so the test waits for the result dialog.
		await(() -> "Photos hidden".equals(dialogTitle()));
		for (File f : new File[] {a, b}) {
			File moved = new File(hidden, f.getName());
			assertFalse(f.exists());
			assertTrue(moved.exists());
			assertFalse(store.has(f.getPath()));
			// Each index record starts with source path;file name;hidden path.
			assertTrue(Utilities.getPreference("imagerename", app).contains(f.getPath() + ";" + f.getName() + ";" + moved.getPath()));
		}
		assertTrue(c.exists() && store.has(c.getPath()));
		// Only c is left in the album grid. The Hidden tab, created before the hide, picks up both
		// moved photos.
		await(() -> grid.getAdapter().getCount() == 1 && hiddenGrid.getAdapter().getCount() == 2);
	}

	@Test
	public void unhidingFromTheHiddenTabPutsPhotosBack() throws Exception {
		// Only the hidden copies and their records exist, and the returned origins are where
		// unhide should put the files.
		File a = hide("Camera", "a.jpg"), b = hide("Trips", "b.jpg");
		MainActivity main = startMain();
		Fragment tab = fragment(main, HiddenPhotosFragment.class);
		GridView grid = view(tab, R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 2);

		// The first click switches the tab to selecting, with the action label "Unhide". The
		// second click, after the two selections, runs the unhide.
		view(tab, R.id.btn_hide).performClick();
		assertEquals("Unhide", ((TextView) view(tab, R.id.txv_action)).getText().toString());
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		view(tab, R.id.btn_hide).performClick();
		await(() -> "Photos unhidden".equals(dialogTitle()));
		for (File f : new File[] {a, b}) {
			assertTrue(f.exists());
			assertFalse(new File(hidden, f.getName()).exists());
			// Each restored path is passed to the media scanner so the gallery lists it again.
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
		}
		// Removing every record leaves the index as an empty string.
		assertEquals("", Utilities.getPreference("imagerename", app));
		await(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void unhideThatCannotMoveAPhotoSaysSoAndKeepsItHidden() throws Exception {
		File a = hide("Camera", "a.jpg"), b = hide("Camera", "b.jpg");
		write(a); // a newer photo now holds a's old name
		Fragment tab = fragment(startMain(), HiddenPhotosFragment.class);
		GridView grid = view(tab, R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 2);
		view(tab, R.id.btn_hide).performClick();
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		view(tab, R.id.btn_hide).performClick();
		await(() -> "An error occurred".equals(dialogTitle()));
		// The message counts total, done and failed. The photo that failed stays in .images and
		// keeps its record.
		assertEquals("2 of 2: 1 done, 1 failed", dialogMessage());
		assertTrue(b.exists() && new File(hidden, "a.jpg").exists());
		assertTrue(Utilities.getPreference("imagerename", app).contains(new File(hidden, "a.jpg").getPath()));
		await(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void unhideStillFinishesAfterTheScreenIsClosed() throws Exception {
		File a = hide("Camera", "a.jpg");
		ActivityController<MainActivity> main = mainController();
		Fragment tab = fragment(main.get(), HiddenPhotosFragment.class);
		GridView grid = view(tab, R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 1);
		// Collects any exception thrown on a thread without its own handler. The test passes only
		// if nothing is collected and the file is restored after the screen is destroyed.
		AtomicReference<Throwable> crash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
		try {
			view(tab, R.id.btn_hide).performClick();
			shadowOf(grid).performItemClick(0);
			// The restore's first preference read waits for this lock, so the screen is gone
			// before any of its callbacks run.
			synchronized (Class.forName("android.app.ContextImpl")) {
				view(tab, R.id.btn_hide).performClick();
				main.pause().stop().destroy();
			}
			// Stops on whichever comes first: a recorded crash or the success dialog.
			await(() -> crash.get() != null || "Photos unhidden".equals(dialogTitle()));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(null, crash.get());
		assertTrue(a.exists());
	}

	@Test
	public void viewerDeletesTheHiddenPhotoAndItsRecord() throws Exception {
		hide("Camera", "a.jpg");
		File keep = hide("Camera", "b.jpg");
		// doomed is a's hidden copy. keep is b's origin, which appears in b's record.
		File doomed = new File(hidden, "a.jpg");
		DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class,
				new Intent(app, DisplayImageActivity.class).putExtra("url_key", doomed.getPath())).setup().get();
		await(() -> "a.jpg".equals(((TextView) viewer.findViewById(R.id.img_name)).getText().toString()));

		viewer.findViewById(R.id.txv_delete).performClick();
		// The test confirms the delete with the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The delete finishes on the main looper, so one idle is enough here, with no await.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(doomed.exists());
		assertTrue(new File(hidden, "b.jpg").exists());
		assertFalse(Utilities.getPreference("imagerename", app).contains(doomed.getPath()));
		assertTrue(Utilities.getPreference("imagerename", app).contains(keep.getPath()));
		assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void viewerUnhidesTheShownPhoto() throws Exception {
		File a = hide("Camera", "a.jpg");
		hide("Camera", "b.jpg");
		DisplayImageActivity viewer = Robolectric.buildActivity(DisplayImageActivity.class,
				new Intent(app, DisplayImageActivity.class).putExtra("url_key", new File(hidden, "a.jpg").getPath())).setup().get();
		ViewPager pager = viewer.findViewById(R.id.view_pager);
		// The adapter is set only after loading, so the wait checks that it exists as well as its
		// count.
		await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

		viewer.findViewById(R.id.txv_unhide).performClick();
		await(() -> pager.getAdapter().getCount() == 1);
		assertTrue(a.exists());
		assertFalse(new File(hidden, "a.jpg").exists());
		assertFalse(Utilities.getPreference("imagerename", app).contains(a.getPath()));
		// After a is unhidden, the pager drops its page and shows b's name.
		assertEquals("b.jpg", ((TextView) viewer.findViewById(R.id.img_name)).getText().toString());
	}

	@Test
	public void sharingAPhotoHidesItAndRefusesAnAlreadyHiddenOne() throws Exception {
		File a = new File(ext, "Camera/a.jpg");
		File moved = new File(hidden, "a.jpg");
		// Sharing a gallery image to the hide screen moves it into .images and deletes its store
		// row.
		Activity share = share(store.addImage(a));
		// The screen closes on the move; the index record is written right after it.
		await(() -> share.isFinishing() && Utilities.getPreference("imagerename", app).contains(moved.getPath()));
		assertEquals("Photos hidden", ShadowToast.getTextOfLatestToast());
		assertTrue(moved.exists() && !a.exists() && !store.has(a.getPath()));

		// The same file, now in .images, is shared again. It is refused with a dialog, and the
		// screen stays open.
		Activity again = share(store.addImage(moved));
		assertEquals("This photo cannot be hidden.", dialogMessage());
		assertTrue(moved.exists() && !again.isFinishing());
	}

	@Test
	public void failedHidesAreReportedAndLeaveFilesInPlace() throws Exception {
		// ok is hidden first. gone then loses its file but keeps its store row. taken's name is
		// already used in .images by occupant.
		File ok = photo("Camera", "ok.jpg"), gone = photo("Camera", "gone.jpg"), taken = photo("Camera", "taken.jpg");
		File occupant = new File(hidden, "taken.jpg");
		hidden.mkdirs();
		Files.write(occupant.toPath(), new byte[] {1, 2, 3});
		ListPhotosActivity album = openAlbum("Camera");
		GridView grid = album.findViewById(R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 3);
		shadowOf(grid).performItemClick(0); // a success first, on the same screen
		album.findViewById(R.id.btn_hide).performClick();
		await(() -> "Photos hidden".equals(dialogTitle()) && grid.getAdapter().getCount() == 2);
		assertTrue(new File(hidden, ok.getName()).exists());
		gone.delete();

		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		album.findViewById(R.id.btn_hide).performClick();
		// Both fail: gone has no file, and taken's target name is held by occupant, which keeps
		// its 3 bytes.
		await(() -> "2 selected, 0 hidden, 2 failed".equals(dialogMessage()));
		assertEquals("Hiding failed", dialogTitle());
		assertTrue(taken.exists() && store.has(taken.getPath()));
		assertEquals(3, occupant.length());
	}

	@Test
	public void photosOutsidePrimaryStorageCannotBeHidden() throws Exception {
		// A temp directory lies outside Environment.getExternalStorageDirectory, so this photo is
		// not on primary storage.
		File sd = new File(RuntimeEnvironment.getTempDirectory().create("sdcard1").toFile(), "Card/x.jpg");
		Uri uri = store.addImage(sd);
		ListPhotosActivity album = openAlbum("Card");
		GridView grid = album.findViewById(R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 1);
		shadowOf(grid).performItemClick(0);
		// Selecting the photo shows an error dialog at once and leaves the item unselected.
		assertEquals("An error occurred", dialogTitle());
		assertFalse(((com.lanvozo.lockphotos.model.ImageEntry) grid.getAdapter().getItem(0)).isSelected());

		share(uri);
		// The share path gives its own message, and neither the file nor its store row is touched.
		await(() -> "Since Android 4.4, photos on the SD card cannot be hidden.".equals(dialogMessage()));
		assertTrue(sd.exists() && store.has(sd.getPath()));
		assertFalse(new File(hidden, "x.jpg").exists());
	}

	@Test
	public void legacyPhotoIndexRecordsHidesAndRestoresToRecordedSource() throws Exception {
		File old = new File(ext, "Old/old.jpg");
		File oldHidden = new File(hidden, "old.jpg");
		// Seeds the legacy "Photo" index with a three-field record before any hide.
		write(oldHidden);
		Utilities.savePreference(old.getPath() + ";old.jpg;" + oldHidden.getPath(), app, "Photo");
		File a = photo("Camera", "a.jpg");
		ListPhotosActivity album = openAlbum("Camera");
		GridView grid = album.findViewById(R.id.grd_photos);
		await(() -> grid.getAdapter().getCount() == 1);
		shadowOf(grid).performItemClick(0);
		album.findViewById(R.id.btn_hide).performClick();
		await(() -> "Photos hidden".equals(dialogTitle()));
		// While a "Photo" index exists, new hides are recorded there and "imagerename" stays
		// empty.
		assertTrue(Utilities.getPreference("Photo", app).contains(a.getPath() + ";a.jpg;" + new File(hidden, "a.jpg").getPath()));
		assertEquals("", Utilities.getPreference("imagerename", app));
		// An entry with a wrong field count parses with no path; removals pass over it.
		Utilities.savePreference("x;y:" + Utilities.getPreference("Photo", app), app, "Photo");

		// The Hidden tab lists two rows, old.jpg and a.jpg. The malformed entry adds none.
		Fragment tab = fragment(startMain(), HiddenPhotosFragment.class);
		GridView hiddenGrid = view(tab, R.id.grd_photos);
		await(() -> hiddenGrid.getAdapter().getCount() == 2);
		view(tab, R.id.btn_hide).performClick();
		shadowOf(hiddenGrid).performItemClick(0);
		shadowOf(hiddenGrid).performItemClick(1);
		view(tab, R.id.btn_hide).performClick();
		await(() -> "Photos unhidden".equals(dialogTitle()));
		assertTrue(old.exists() && a.exists());
		assertFalse(oldHidden.exists() || new File(hidden, "a.jpg").exists());
		// Only the malformed entry survives both removals, written back as three null fields.
		assertEquals("null;null;null", Utilities.getPreference("Photo", app));
	}

	/**
	 * Adds a real JPEG under external storage with a store row, so the album screens list it.
	 */
	private File photo(String folder, String name) throws IOException {
		File f = new File(ext, folder + "/" + name);
		store.addImage(f);
		return f;
	}

	/** A photo hidden earlier: its file in .images and its rename-index record. Returns its origin. */
	private File hide(String folder, String name) throws IOException {
		File from = new File(ext, folder + "/" + name), to = new File(hidden, name);
		write(to);
		String index = Utilities.getPreference("imagerename", app);
		// Records seeded here carry a fourth field, the source folder. Records in the index are
		// joined with ':'.
		String entry = from.getPath() + ";" + name + ";" + to.getPath() + ";" + from.getParent();
		Utilities.savePreference(index.isEmpty() ? entry : index + ":" + entry, app, "imagerename");
		return from;
	}

	private static void write(File f) throws IOException {
		f.getParentFile().mkdirs();
		// The same 4x4 JPEG that FakeMediaStore writes, so decoding succeeds.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	private MainActivity startMain() {
		return mainController().get();
	}

	private ActivityController<MainActivity> mainController() {
		// Grants these permissions up front, so MainActivity starts with all of them held.
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, "com.android.vending.BILLING");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the startup work posted to the main looper run before the test reads fragments.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private ListPhotosActivity openAlbum(String name) {
		return Robolectric.buildActivity(ListPhotosActivity.class,
				new Intent(app, ListPhotosActivity.class).putExtra("album_url", name)).setup().get();
	}

	private Activity share(Uri uri) {
		Intent send = new Intent(Intent.ACTION_SEND).setClass(app, HideFromGalleryActivity.class)
				.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
		return Robolectric.buildActivity(HideFromGalleryActivity.class, send).setup().get();
	}

	/**
	 * Returns the first attached fragment of the type, and fails the test if there is none.
	 */
	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V view(Fragment f, int id) {
		return (V) f.getView().findViewById(id);
	}

	private static String rowTitle(AdapterView<?> list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.txv_title)).getText().toString();
	}

	private static String dialogTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown. A dialog with no title gives the text
		// "null".
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Runs posted work until the condition holds; hiding and loading run on worker threads. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Ten-second deadline. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the callbacks that worker threads posted to the main thread. The sleep below
			// gives those workers time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}
