/*
 * Lets the user pick a four-character fake passcode and stores it through AppSettings, but refuses
 * any value equal to the real passcode saved under the "pass_code_key" preference. onCreate sizes
 * the help image, sets up the toolbar and wires the enable button. onResume refills the input with
 * the stored fake passcode each time the screen returns. One text view reports every outcome, told
 * apart only by its message and its red or green color.
 */
package com.lanvozo.lockphotos;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.model.AppSettings;
import com.lanvozo.lockphotos.view.TextViewPlus;

import org.json.JSONException;

public class FakePasscodeActivity extends AppCompatActivity {
    private EditText passcodeInput;
    private TextViewPlus errorText, enablePasscodeButton;
    private ImageView howToUseImage;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_passcode_detail_layout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The image width is 55% of the screen width, so a 1080-pixel-wide display gives 594.
        int width = (int) (displaymetrics.widthPixels * 0.55);

        howToUseImage = (ImageView) findViewById(R.id.img_how_to_use);
        // The height keeps a 600:1067 width-to-height ratio, so a width of 594 gives 594 / 600 *
        // 1067 = 1056.33, truncated to 1056.
        LinearLayout.LayoutParams paramsHowToUse = new LinearLayout.LayoutParams(width, (int) (width * 1.0f / 600.0f * 1067.0f));
        howToUseImage.setLayoutParams(paramsHowToUse);

        passcodeInput = (EditText) findViewById(R.id.edt_fake_passcode);
        enablePasscodeButton = (TextViewPlus) findViewById(R.id.btn_enable_fake_passcode);
        errorText = (TextViewPlus) findViewById(R.id.txv_error);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.fake_passcode));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enablePasscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is tested here. Exactly four characters passes, so "123" or
                // "12345" falls to the else branch.
                if (passcodeInput.getText().toString().length() == 4) {
                    AppSettings settings = AppSettings.load(FakePasscodeActivity.this);
                    // The value is set on the loaded settings before the comparison, but it is
                    // written only by save in the else branch, so a rejected value never reaches
                    // storage.
                    settings.setFakePasscode(passcodeInput.getText().toString());
                    // The fake passcode must differ from the real one
                    if (Utilities.getPreference("pass_code_key", FakePasscodeActivity.this).equals(passcodeInput.getText().toString())){
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(R.string.fake_password_donot_same));
                        errorText.setTextColor(getResources().getColor(R.color.red));
                        return;
                    }
                    else {
                        try {
                            // A JSONException while saving is only printed, and the success
                            // message below is still shown.
                            settings.save(FakePasscodeActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(R.string.save_fake_passcode_succeed));
                        errorText.setTextColor(getResources().getColor(R.color.button_green));
                    }
                }
                else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.please_enter_4_digits));
                    errorText.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // This runs before super.onResume, so the field shows the saved fake passcode whenever the
        // screen comes back and replaces any unsaved text typed earlier.
        passcodeInput.setText(AppSettings.load(this).getFakePasscode());
        super.onResume();
    }
}
