/*
 * Shows or hides the app's launcher entry by enabling or disabling the SplashActivity component,
 * and records the choice in AppSettings. Turning the switch on only opens a confirmation dialog.
 * Confirming saves the hidden state and disables the component. Declining or cancelling turns the
 * switch back off, which runs the off branch of the switch listener to save the shown state and
 * re-enable the component. The screen also sizes a help image, sets up the toolbar and opens a
 * help page in a viewer app.
 */
package com.lanvozo.lockphotos;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.lanvozo.lockphotos.model.AppSettings;

import org.json.JSONException;

public class HideAppIconActivity extends AppCompatActivity {
    SwitchCompat hideIconSwitch;
    /**
     * Loaded once in onCreate and shared by the dialog callback and the switch listener, which
     * both change and save it.
     */
    private AppSettings settings;
    private LinearLayout switchRow;
    MaterialDialog.Builder confirmDialog;
    Toolbar toolbar;
    private ImageView howToUseImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hide_icon_detail_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        hideIconSwitch = (SwitchCompat) findViewById(R.id.switchcompat);
        switchRow = (LinearLayout) findViewById(R.id.ll_hide_icon);

        howToUseImage = (ImageView) findViewById(R.id.imv_how_do_use);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The help image is 45% of the screen width, so a 1080-pixel display gives 486, and a
        // height of 486 / 600 * 1067 = 864 after truncation.
        int width = (int) (displaymetrics.widthPixels * 0.45);
        LinearLayout.LayoutParams paramsHowToUse = new LinearLayout.LayoutParams(width, (int) (width * 1.0f / 600f * 1067f));
        howToUseImage.setLayoutParams(paramsHowToUse);

        settings = AppSettings.load(this);
        switchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere in the row acts like tapping the switch itself, so the same
                // change listener runs.
                hideIconSwitch.performClick();
            }
        });

        // This is set before the change listener is attached below, so showing the saved state
        // does not open the dialog or write settings.
        hideIconSwitch.setChecked(settings.isHideIcon());
        // The builder is made once, and each show() call below builds and shows a new dialog from
        // it.
        confirmDialog = new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.important))
                .content(getResources().getString(R.string.you_have_read))
                .positiveText(getResources().getString(R.string.i_have_read_it))
                .negativeText(getResources().getString(R.string.i_have_not_read_it))
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                            // The state is saved before the component is disabled. A JSONException
                            // is only printed, and the component is still disabled.
                            settings.setHideIcon(true);
                            try {
                                settings.save(HideAppIconActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Disabling the launcher activity removes the icon from the launcher
                            PackageManager packageManager = getPackageManager();
                            ComponentName componentName = new ComponentName(HideAppIconActivity.this, SplashActivity.class);
                            // DONT_KILL_APP keeps the running process alive while the component
                            // state changes.
                            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Unchecking fires the change listener's off branch, which saves the shown
                        // state and re-enables the launcher component.
                        hideIconSwitch.setChecked(false);
                        dialog.dismiss();
                        super.onNegative(dialog);

                    }
                });
        hideIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Back or a tap outside cancels the dialog and turns the switch off again.
                    confirmDialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            hideIconSwitch.setChecked(false);
                        }
                    });
                }
                else {
                    // isChecked is always false in this branch, so this saves the unchecked state and
                    // restores the launcher entry.
                    settings.setHideIcon(isChecked);
                    try {
                        settings.save(HideAppIconActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Re-enabling the component puts the icon back. This also runs when the dialog
                    // is declined or cancelled, even if the component was never disabled.
                    PackageManager packageManager = getPackageManager();
                    ComponentName componentName = new ComponentName(HideAppIconActivity.this, SplashActivity.class);
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }

            }
        });

        // The toolbar becomes the action bar, with the screen title and an up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.hide_application_icon));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View tryNowButton = findViewById(R.id.btn_try_how_to_use);
        tryNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page in whatever app handles ACTION_VIEW for a web link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/help"));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
