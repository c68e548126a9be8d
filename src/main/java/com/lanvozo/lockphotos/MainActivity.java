/*
 * Runs the app's main screen: a toolbar with a navigation drawer, and a two-tab pager for all
 * photos and hidden photos. On API 23 and above, the pager is only given its adapter once every
 * required runtime permission is granted, either at startup or after the permission prompt
 * returns. The back key goes first to a pluggable Selectable handler. After that, a second press
 * within six seconds is needed to leave. Drawer rows open settings, upgrade and browser pages, and
 * the hide-icon screen is gated on the premium flag.
 */
package com.lanvozo.lockphotos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.badge.view.BadgeView;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.fragments.HiddenPhotosFragment;
import com.lanvozo.lockphotos.image.ActivityTracker;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.Selectable;
import com.lanvozo.lockphotos.view.SlidingTabLayout;
import com.lanvozo.lockphotos.view.TabPagerAdapter;

public class MainActivity extends AppCompatActivity {
	/**
	 * True for six seconds after a back press that showed the exit toast; while it is set, the
	 * next back press falls through to default handling. A touch or the delayed runnable clears
	 * it.
	 */
	private boolean exitPending;
	/**
	 * Created with no looper argument, so it binds to the thread building the activity, and the
	 * delayed flag reset runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private ActionBarDrawerToggle drawerToggle;
	private LinearLayout navDrawer;
	private DrawerLayout drawerLayout;
	/**
	 * Two titles handed to TabPagerAdapter; their order sets the tab order.
	 */
	private String[] tabTitles;
	ViewPager viewPager;
	SlidingTabLayout tabLayout;
	private Toolbar toolbar;
	/**
	 * Asked first on every back press, and a true return consumes the key. It is assigned only
	 * through setBackHandler.
	 */
	private Selectable backHandler;
	MaterialDialog.Builder upgradeDialog;
	MaterialDialog permissionDialog;
	/**
	 * Checks six permissions and returns true only when all of them are granted; a single denial
	 * yields false and makes onCreate show the permission dialog.
	 */
	private boolean hasAllPermissions() {

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
				!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.INTERNET)
						!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_NETWORK_STATE)
						!= PackageManager.PERMISSION_GRANTED ||

				ContextCompat.checkSelfPermission(this,
						"com.android.vending.BILLING")
						!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED)
			return false;
		else
			return true;

	}

	/**
	 * Asks for the same six permissions under request code 101, which onRequestPermissionsResult
	 * matches before deciding whether to build the tabs.
	 */
	private void requestAppPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.GET_ACCOUNTS,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.INTERNET,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						"com.android.vending.BILLING",},
				101);
	}

	public void setBackHandler(Selectable backHandler) {
		this.backHandler = backHandler;
	}

	/**
	 * Uses findViewById on drawer rows, so it must run after setContentView, as onCreate does. It
	 * adds "PRO" and "NEW" badges and attaches one click action per row.
	 */
	public void setupDrawerItems() {
		BadgeView hidePremiumBadge = new BadgeView(this);
		hidePremiumBadge.setText("PRO");
		hidePremiumBadge.setBackgroundColor(getResources().getColor(R.color.red));
		hidePremiumBadge.attachTo(findViewById(R.id.txv_hide_icon), 5, BadgeView.Position.RIGHT_TOP);

		findViewById(R.id.ln_hide_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The premium flag is read at click time, so a change made after the drawer was
				// set up still takes effect on the next tap.
				if(MyApplication.isPremium){
					Intent intent = new Intent(MainActivity.this, HideAppIconActivity.class);
					startActivity(intent);
				}else {
					upgradeDialog = new MaterialDialog.Builder(MainActivity.this)
							.title(getResources().getString(R.string.upgrade))
							.content(getResources().getString(R.string.hide_icon_premium_note))
							.positiveText(getResources().getString(R.string.upgrade))
							.negativeText(getResources().getString(R.string.later))
							.theme(Theme.LIGHT)
							.callback(new MaterialDialog.ButtonCallback(){
								@Override
								public void onPositive(MaterialDialog dialog) {
									Intent intent = new Intent(MainActivity.this, UpgradeProActivity.class);
									startActivity(intent);
									// Called right after startActivity, so the custom enter and
									// exit animations replace the default transition.
									overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
									dialog.dismiss();
								}
								@Override
								public void onNegative(MaterialDialog dialog) {
									dialog.dismiss();
									super.onNegative(dialog);
								}
							});
					upgradeDialog.show();
				}
			}
		});
		BadgeView badge = new BadgeView(MainActivity.this);
		badge.setText("NEW");
		badge.setBackgroundColor(getResources().getColor(R.color.red));
		badge.attachTo(findViewById(R.id.txv_upgrade_pro_version), 5, BadgeView.Position.RIGHT_TOP);
		findViewById(R.id.ln_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);

			}
		});
		findViewById(R.id.ln_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/home/privacypolicy.php"));
				startActivity(browserIntent);
				overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
			}
		});
		findViewById(R.id.ln_rate_for_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvozo.lockphotos"));
				startActivity(browserIntent);
				overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
			}
		});
		findViewById(R.id.ln_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, UpgradeProActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call below lets FragmentActivity route results to any fragment that started
		// the request.
		Log.v("debug", "onActivityResult " + requestCode + "--------" + resultCode);
		if (requestCode == HiddenPhotosFragment.REQUEST_CODE) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The toggle needs configuration changes so its indicator stays correct after rotation or
		// resizing.
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById in this method, or those lookups return null.
		setContentView(R.layout.activity_sample);

		tabTitles = new String[]{getResources().getString(R.string.all_photos),
				getResources().getString(R.string.hidden_photos)};
		// Get the Drawer layout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Get the navdrawer layout that will be shown/hidden
		navDrawer = (LinearLayout) findViewById(R.id.navdrawer);


		// Set the Toolbar as the activity's app bar (instead of ActionBar)
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The navigation icon is only set when the layout contains a toolbar.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getTabColor(int position) {
				return Color.WHITE;
			}
		});
		// Runtime permissions start at API 23, which is what "greater than LOLLIPOP_MR1" selects.
		// Older devices have permissions granted at install, so they build the tabs at once.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (!hasAllPermissions()){

							// The dialog cannot be cancelled, so the user must pick. Yes starts
							// the system request, and No finishes the activity. The pager gets no
							// adapter on this path until onRequestPermissionsResult succeeds.
							permissionDialog = new MaterialDialog.Builder(this)
								.positiveColor(getResources().getColor(R.color.colorPrimary))
								.negativeColor(getResources().getColor(R.color.colorPrimary))
								.theme(Theme.LIGHT)
								.cancelable(false)
								.positiveText(R.string.yes)
								.negativeText(R.string.no)
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										requestAppPermissions();
									}
								})
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										MainActivity.this.finish();
									}
								}).show();

					permissionDialog.setContent(getResources().getString(R.string.requires_permission));
					permissionDialog.show();
					Log.v("debug", "checkIfAlreadyhavePermission ok");

				}else {
				viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabTitles));
				tabLayout.setViewPager(viewPager);
			}
		} else {
			viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabTitles));
			tabLayout.setViewPager(viewPager);
		}

		// Create an ActionBarDrawerToggle that will handle opening/closing of the drawer:
		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout,
				toolbar,
				R.string.menu,
				R.string.app_name);


		drawerLayout.setDrawerListener(drawerToggle);
		setupDrawerItems();

		ActivityTracker.track(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down events go into the back logic; everything else goes straight to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {

				case KeyEvent.KEYCODE_BACK:
					// A handler that consumes the press, for example by leaving a selection mode,
					// stops both the exit toast and default handling.
					if(backHandler.handleBackPressed())
						return true;
					// Example: a press at t=0 shows the toast, sets the flag and returns true. A
					// press at t=3s skips this block and reaches default back handling. A press at
					// t=7s finds the flag cleared and shows the toast again.
					if (!exitPending) {
						Utilities.showToast("Press again to close application !", this);
						exitPending = true;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								exitPending = false;
							}
						}, 6000);
						return true;
					}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			// Fallback for the home item when the toggle did not handle it.
			case android.R.id.home:
				drawerLayout.openDrawer(GravityCompat.START);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after state restore, so the indicator matches whether the drawer was restored open
		// or closed.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		Log.v("debug", "requestCode " + requestCode);
		switch (requestCode) {
			// Matches the code passed in requestAppPermissions.
			case 101:
				boolean anyDenied = false;
				// An empty result array, as when the request is interrupted, builds no tabs and
				// leaves the activity open.
				if (grantResults != null && grantResults.length > 0) {
					for (int i = 0; i < grantResults.length; i++) {
						// The billing permission is not required to continue
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !permissions[i].equals("com.android.vending.BILLING")) {
							Log.v("debug", " not granted " + permissions[i]);
							MainActivity.this.finish();
							anyDenied = true;
						}
					}
					if (!anyDenied) {
						viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabTitles));
						tabLayout.setViewPager(viewPager);
					}
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reaching the activity cancels a pending exit, so the next back press shows the
		// toast again instead of leaving.
		exitPending = false;
		return super.onTouchEvent(event);
	}

}
