/*
 * Shows a numeric keypad screen that unlocks the app, sets up a first passcode or changes the
 * stored one, depending on a mode picked from the launching intent and the saved passcode.
 * onCreate inflates the layout and calls initViews, which settles the mode, labels the screen and
 * wires the digit, backspace, OK and back buttons to one EditText. In unlock mode a text watcher
 * opens the app as soon as the typed text matches. Setup and change run as OK-driven steps that
 * keep earlier entries in pendingPassword and newPassword until a matching confirmation is saved.
 * The banner ad is paused, resumed and destroyed along with the activity.
 */
package com.lanvozo.lockphotos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvozo.lockphotos.app.MyApplication;
import com.lanvozo.lockphotos.image.ImageLoader;
import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.view.TextViewPlus;

public class PassCodeActivity extends Activity {

	/**
	 * Returning true consumes every touch on the passcode field, so it never receives touch input;
	 * digits reach it only through the keypad buttons.
	 */
	private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			return true;
		}

	};

	/**
	 * Resolves the application label through its string resource id, giving the name shown in the
	 * unlock title.
	 */
	public static String getAppName(Context ctx) {
		int stringId = ctx.getApplicationInfo().labelRes;
		return ctx.getString(stringId);
	}

	private TextViewPlus hintText;

	private TextView okButton;

	private EditText passcodeEditText;

	private final String tag = "PassCodeActivity";

	private Intent intent;
	private ImageLoader imageLoader;

	private AdView adView;

	private ImageButton backButton;

	private ImageButton backspaceButton;

	private LinearLayout adsLayout;
	private TextViewPlus eightButton;
	private TextViewPlus fiveButton;
	private TextViewPlus fourButton;
	private TextViewPlus nineButton;
	private TextViewPlus oneButton;
	/**
	 * Read once in initViews and not reloaded after a new passcode is saved; null or "" both mean
	 * no passcode exists.
	 */
	private String savedPassword;
	private TextViewPlus sevenButton;
	private TextViewPlus sixButton;
	private TextViewPlus threeButton;
	private TextViewPlus titleText;
	private TextViewPlus twoButton;
	private TextViewPlus zeroButton;
	/**
	 * Set only in initViews and fixed for the life of the activity; every button handler branches
	 * on it.
	 */
	private PassCodeMode mode;

	/**
	 * Constants travel as their names in the "pass_code_action" extra and are parsed with valueOf,
	 * so the extra must match a name exactly or valueOf throws IllegalArgumentException.
	 */
	public enum PassCodeMode {
		UNLOCK_ACTION, CHANGE_PASSWORD_ACTION, SETUP_PASSWORD_ACTION
	}

	/**
	 * Sends the user to the launcher home screen in a new task, so backing out of unlock or setup
	 * leaves the app instead of showing the screen behind it.
	 */
	private void goToHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void initViews() {
		passcodeEditText = (EditText) findViewById(R.id.edt_passcode);
		titleText = (TextViewPlus) findViewById(R.id.txv_title);
		adsLayout = (LinearLayout) findViewById(R.id.ln_ads1);
		backButton = (ImageButton) findViewById(R.id.bnt_back);

		AdSize adSize = AdSize.SMART_BANNER;
		Log.v(tag, "size = " + adSize.getHeightInPixels(this));

		// Reserves the smart banner's pixel height in the ad container so the layout keeps its
		// size whether or not an ad loads.
		adsLayout.getLayoutParams().height = adSize.getHeightInPixels(this);

		savedPassword = Utilities.getPassCode(this);

		intent = getIntent();
		// Mode rules, traced: extra SETUP_PASSWORD_ACTION with stored "1234" becomes
		// UNLOCK_ACTION; no extra with stored "1234" gives UNLOCK_ACTION; no extra with nothing
		// stored gives SETUP_PASSWORD_ACTION. CHANGE_PASSWORD_ACTION is only reached through the
		// extra.
		if (intent != null && intent.getStringExtra("pass_code_action") != null) {
			Log.v(tag,
			        "passcode action = " + intent.getStringExtra("pass_code_action"));
			mode = PassCodeMode.valueOf(intent.getStringExtra("pass_code_action"));
			if (mode == PassCodeMode.SETUP_PASSWORD_ACTION && savedPassword != null
			        && !savedPassword.equals("")) {
				// a passcode already exists, so it has to be entered first
				mode = PassCodeMode.UNLOCK_ACTION;
			}
		} else if (savedPassword != null && !savedPassword.equals("")) {
			mode = PassCodeMode.UNLOCK_ACTION;
		} else {
			mode = PassCodeMode.SETUP_PASSWORD_ACTION;
		}

		// Hidden until OK accepts a first entry; its handler steps back to the first step of the
		// current flow.
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing pendingPassword makes the next OK be treated as a first entry again.
				if (mode == PassCodeMode.SETUP_PASSWORD_ACTION) {
					hintText.setVisibility(View.VISIBLE);
					hintText.setText(getResources().getString(R.string.enter_password));
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(getResources().getString(R.string.setup_a_password));
					backButton.setVisibility(View.GONE);
					passcodeEditText.setText("");
					pendingPassword = "";
				}
				// Clearing both pendingPassword and newPassword returns the change flow to asking
				// for the old passcode.
				if (mode == PassCodeMode.CHANGE_PASSWORD_ACTION) {
					titleText.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.VISIBLE);
					hintText
					.setText(getResources().getString(R.string.enter_old_password));
					titleText.setText(getResources().getString(R.string.change_password));
					backButton.setVisibility(View.GONE);
					passcodeEditText.setText("");
					pendingPassword = "";
					newPassword = null;
				}
			}
		});

		// Assigned after the back listener is registered; that is enough because the listener only
		// reads it on a click, which comes after initViews returns.
		hintText = (TextViewPlus) findViewById(R.id.txv_hint);

		if (mode == PassCodeMode.UNLOCK_ACTION) {
			hintText.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			// The title is hidden in unlock mode but still filled, so it is ready if it is made
			// visible.
			String appName = PassCodeActivity.getAppName(this);

			// The app name fills the format argument of the string resource.
			titleText.setText(getResources().getString(R.string.unlock_app_name, appName));

			// The forgot-password link is shown and wired only in unlock mode.
			View forgotButton = findViewById(R.id.txv_forgot_password);
			forgotButton.setVisibility(View.VISIBLE);
			forgotButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(PassCodeActivity.this, ForgotPasswordActivity.class));
				}
			});
		}

		if (mode == PassCodeMode.SETUP_PASSWORD_ACTION) {
			hintText.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			hintText.setText(getResources().getString(R.string.enter_password));
			titleText.setText(getResources().getString(R.string.setup_a_password));
		}

		if (mode == PassCodeMode.CHANGE_PASSWORD_ACTION) {
			hintText.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			hintText.setText(getResources().getString(R.string.enter_old_password));
			titleText.setText(getResources().getString(R.string.change_password));
		}

		passcodeEditText.setOnTouchListener(blockTouchListener);

		passcodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Unlocks without OK: with a saved "1234", the fourth digit makes s equal "1234"
				// and navigation starts at once. Only unlock mode is checked here; with no saved
				// passcode equals never matches.
				if (mode == PassCodeMode.UNLOCK_ACTION && s.toString().equals(savedPassword)) {
					// From API 14 the target depends on the recovery email; below it the album
					// screen opens directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						navigateAfterUnlock();
					} else {
						Intent intent = new Intent(PassCodeActivity.this,
						        ImagesAlbumActivity.class);
						startActivity(intent);
					}

					// The transition applies to the activity just started, and finish removes this
					// screen so Back does not return to it.
					overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
					finish();
				}
			}

		});

		zeroButton = (TextViewPlus) findViewById(R.id.txv_zezo);
		zeroButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Appends the button's own label, so each digit comes from the layout text;
				// moveCursorToEnd then puts the caret after the new digit.
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ zeroButton.getText().toString());
				moveCursorToEnd();
			}
		});

		oneButton = (TextViewPlus) findViewById(R.id.txv_one);
		oneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ oneButton.getText().toString());
				moveCursorToEnd();
			}
		});

		twoButton = (TextViewPlus) findViewById(R.id.txv_two);
		twoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ twoButton.getText().toString());
				moveCursorToEnd();
			}
		});

		threeButton = (TextViewPlus) findViewById(R.id.txv_three);
		threeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ threeButton.getText().toString());
				moveCursorToEnd();
			}
		});

		fourButton = (TextViewPlus) findViewById(R.id.txv_four);
		fourButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ fourButton.getText().toString());
				moveCursorToEnd();
			}
		});

		fiveButton = (TextViewPlus) findViewById(R.id.txv_five);
		fiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ fiveButton.getText().toString());
				moveCursorToEnd();
			}
		});

		sixButton = (TextViewPlus) findViewById(R.id.txv_six);
		sixButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ sixButton.getText().toString());
				moveCursorToEnd();
			}
		});

		sevenButton = (TextViewPlus) findViewById(R.id.txv_seven);
		sevenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ sevenButton.getText().toString());
				moveCursorToEnd();
			}
		});

		eightButton = (TextViewPlus) findViewById(R.id.txv_eight);
		eightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ eightButton.getText().toString());
				moveCursorToEnd();
			}
		});

		nineButton = (TextViewPlus) findViewById(R.id.txv_nine);
		nineButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passcodeEditText.setText(passcodeEditText.getText().toString()
						+ nineButton.getText().toString());
				moveCursorToEnd();
			}
		});

		backspaceButton = (ImageButton) findViewById(R.id.btn_backspace);
		backspaceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stops on an empty field, where substring(0, -1) would throw.
				if (passcodeEditText.getText().toString().length() == 0) {
					return;
				}
				passcodeEditText.setText(passcodeEditText.getText().toString()
						.substring(0, passcodeEditText.getText().toString().length() - 1));
				moveCursorToEnd();
			}
		});

		okButton = (TextView) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only exactly four characters are accepted; any other length clears the field
				// with no message.
				if (passcodeEditText.getText().toString().length() != 4) {
					passcodeEditText.setText("");
					return;
				}

				Intent intent = new Intent();
				// Carries the mode name back to the caller; it is used as result data only when a
				// changed passcode is saved.
				intent.putExtra("pass_code_action", mode.toString());

				// OK in unlock mode repeats the watcher's check and shows an error message on a
				// mismatch.
				if (mode == PassCodeMode.UNLOCK_ACTION) {
					// go to main activity
					if (!passcodeEditText.getText().toString().equals(savedPassword)) {
						hintText.setVisibility(View.VISIBLE);
						hintText.setText(getResources().getString(R.string.password_incorrect));
						passcodeEditText.setText("");
						return;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						navigateAfterUnlock();
					} else {
						startActivity(new Intent(PassCodeActivity.this, ImagesAlbumActivity.class));
					}

					overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
					finish();
				} else {
					// First setup step: keeps the entry in pendingPassword and asks for it again.
					if ((pendingPassword == null || pendingPassword.equals(""))
					        && mode == PassCodeMode.SETUP_PASSWORD_ACTION) {
						pendingPassword = passcodeEditText.getText().toString();
						hintText.setText(getResources().getString(R.string.confirm_your_password));
						passcodeEditText.setText("");
						backButton.setVisibility(View.VISIBLE);

					} else if (pendingPassword != null && !pendingPassword.equals("")
					        && mode == PassCodeMode.SETUP_PASSWORD_ACTION) {
						// Saves only when the confirmation equals the first entry; on a mismatch
						// pendingPassword is kept, so the user retries only the confirmation.
						if (pendingPassword.equals(passcodeEditText.getText().toString())) {
							Utilities.savePassCode(PassCodeActivity.this, pendingPassword);

							// go to main activity
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								navigateAfterUnlock();
							} else {
								startActivity(new Intent(PassCodeActivity.this, ImagesAlbumActivity.class));
							}
							// The activity finishes before pendingPassword is cleared; the started
							// screen takes over either way.
							finish();
							pendingPassword = null;
						} else {
							hintText.setText(getResources().getString(
							        R.string.confirm_new_password_incorrect));
							passcodeEditText.setText("");
						}
					} else if ((pendingPassword == null || pendingPassword.equals(""))
					        && mode == PassCodeMode.CHANGE_PASSWORD_ACTION) {
						// First change step: the entry must equal the saved passcode before a new
						// one is asked for.
						if (passcodeEditText.getText().toString().equals(savedPassword)) {
							pendingPassword = passcodeEditText.getText().toString();
							hintText.setText(getResources().getString(R.string.enter_new_password));
							passcodeEditText.setText("");
							backButton.setVisibility(View.VISIBLE);
						} else {
							hintText.setVisibility(View.VISIBLE);
							hintText.setText(getResources().getString(R.string.password_incorrect));
							passcodeEditText.setText("");
							pendingPassword = "";
						}

					} else if (pendingPassword != null && !pendingPassword.equals("")
					        && mode == PassCodeMode.CHANGE_PASSWORD_ACTION && newPassword == null
					        || newPassword.equals("")) {
						// Second change step: records the new passcode and asks for it again.
						newPassword = passcodeEditText.getText().toString();
						hintText.setText(getResources().getString(R.string.confirm_new_password));
						passcodeEditText.setText("");
						backButton.setVisibility(View.VISIBLE);
					} else if (pendingPassword != null && !pendingPassword.equals("")
					        && mode == PassCodeMode.CHANGE_PASSWORD_ACTION
					        && newPassword != null && !newPassword.equals("")) {
						Log.v("debug", "password incorrect1 +");
						// On a match the new passcode is saved, RESULT_OK is returned with the
						// mode extra and a toast confirms it; on a mismatch newPassword is kept
						// and only the confirmation is asked for again.
						if (newPassword.equals(passcodeEditText.getText().toString())) {
							Utilities.savePassCode(PassCodeActivity.this, newPassword);
							setResult(RESULT_OK, intent);
							PassCodeActivity.this.finish();

							Toast.makeText(
							        PassCodeActivity.this,
							        getResources().getString(R.string.change_passcode_sucessfully),
							        Toast.LENGTH_LONG).show();
						} else {
							hintText.setText(getResources().getString(
							        R.string.confirm_new_password_incorrect));
							Log.v("debug", "password incorrect1");
							passcodeEditText.setText("");
						}

					}
				}
			}
		});

		adView = (AdView) findViewById(R.id.adView);

		// Ads load only for non-premium users with a network connection; otherwise the view is
		// hidden.
		if (!MyApplication.isPremium && Utilities.isNetworkAvailable(this)) {
			AdRequest adRequest = null;

			// When test devices are enabled, the request lists test device ids, one of them taken
			// from a string resource.
			if (Utilities.useTestDevices) {
				adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
						.addTestDevice(getResources().getString(R.string.test_devices_id)).build();
			} else {
				adRequest = new AdRequest.Builder().build();
			}

			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}

	}

	/**
	 * Puts the caret after the last character of the field.
	 */
	private void moveCursorToEnd() {
		passcodeEditText.setSelection(passcodeEditText.getText().toString().length());
	}

	/**
	 * The new passcode entered in the change flow; null or "" means it has not been entered yet.
	 */
	private String newPassword;

	/**
	 * Goes to the main screen when an "email" preference is stored, and otherwise to the recovery
	 * email setup. It does not finish this activity; its callers do that.
	 */
	private void navigateAfterUnlock() {
		String emailSaved = Utilities.getPreference("email", this);

		Intent intent = null;
		if (emailSaved != null && !emailSaved.equals("")) {
			intent = new Intent(PassCodeActivity.this, MainActivity.class);

		} else {
			// no recovery email yet, ask for one first
			intent = new Intent(PassCodeActivity.this, SetupRecoverEmailAcitivity.class);

		}
		
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass_code_layout1);
		// Plays the forward transition on entry, matching the one used when leaving after an
		// unlock.
		overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
		imageLoader = ImageLoader.getInstance(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// adView is always assigned in initViews, which onCreate runs, so it is set here.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always cancels the result. Unlock and setup also go to the home screen, while the
		// change flow just closes and returns to its caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			setResult(RESULT_CANCELED);
			if (mode != PassCodeMode.CHANGE_PASSWORD_ACTION) {
				goToHome();
			}
			finish();
			overridePendingTransition(R.anim.f_in_preview, R.anim.f_out_preview);
			// Returns false after finishing, so the default Back handling is not run from here.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onPause() {
		// The ad is paused before the superclass call and resumed after it in onResume, so it only
		// runs while the activity is active.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	/**
	 * Holds the first setup entry, or the verified old passcode in the change flow; null or ""
	 * means the flow is still on its first step.
	 */
	private String pendingPassword = null;
}
