package com.lanvozo.lockphotos;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lanvozo.lockphotos.fragments.ImageViewerFragment;
import com.lanvozo.lockphotos.listener.StateListener;

/**
 * Hosts the ImageViewerFragment. The photo to open first comes in the "url_key" extra as a path.
 * A FragmentActivity, so context menu choices reach the fragment.
 */
public class DisplayImageActivity extends FragmentActivity {

	private StateListener stateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_image);

		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ImageViewerFragment())
					.commit();
		}
	}

	/**
	 * Null when the activity was started without the "url_key" extra.
	 */
	public String getCurrentImagePath() {
		return getIntent().getStringExtra("url_key");
	}

	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}
}
