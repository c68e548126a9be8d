package com.lanvozo.lockphotos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry. Hiding the app icon disables this component. PassCodeActivity decides by
 * itself whether a passcode must be set up or entered.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(SplashActivity.this, PassCodeActivity.class);
		startActivity(intent);
		finish();
	}
}
