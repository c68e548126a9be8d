/*
 * The window is made full screen before the layout is set. The ImageEntry from the intent is then
 * decoded through the shared ImageLoader at the screen's longer side. A banner ad is loaded or
 * hidden, and the AdView follows the activity's resume, pause and destroy.
 */
package com.lanvozo.lockphotos;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.image.ImageLoader;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.ImageLoadCallback;
import com.lanvozo.lockphotos.model.ImageEntry;

/**
 * Shows one photo full screen with a banner ad. The photo is the ImageEntry passed in the
 * "singleProduct" extra.
 */
public class ShowFullImage extends Activity {

	private AdView adView;

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_full_image);

		imageView = (ImageView) findViewById(R.id.imv_full_image);

		ImageEntry entry = getIntent().getParcelableExtra("singleProduct");
		// With no extra or no path, nothing is loaded and the view stays empty.
		if (entry != null && entry.getPath() != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// For example, on a 1080x2340 screen size is 2340, so a 4000x3000 photo keeps sample
			// size 1 (2000 < 2340) and is decoded at full size.
			int size = Math.max(metrics.widthPixels, metrics.heightPixels);
			// The callbacks do nothing, but one must be passed because the loader calls
			// onLoadStarted on it at once.
			ImageLoader.getInstance(this).displayImage(entry.getPath(), imageView, new ImageLoadCallback() {

				@Override
				public void onLoadStarted() {
				}

				@Override
				public void onLoadFinished(boolean isFromCache) {
				}

				@Override
				public void onLoadFailed() {
				}

			}, size, true);
		}

		adView = (AdView) findViewById(R.id.adView);

		// Ads load only for non-premium users with a network; otherwise the view is hidden.
		if (!MyApplication.isPremium && Utilities.isNetworkAvailable(this)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onPause() {
		// The ad is paused and destroyed before the superclass call, the reverse of onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
