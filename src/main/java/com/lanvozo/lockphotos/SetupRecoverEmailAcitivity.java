/*
 * Checks the typed address in two steps, empty first and then the platform email pattern. A
 * failure shows its own message in the error text and keeps the screen open. Only an address that
 * passes both checks is stored, and then MainActivity starts.
 */
package com.lanvozo.lockphotos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.view.TextViewPlus;

/**
 * Asks for the address the passcode is mailed to when it is forgotten. Shown after the passcode
 * while no "email" preference is stored; a valid address is saved and MainActivity opens.
 */
public class SetupRecoverEmailAcitivity extends Activity {
	private EditText emailInput;
	private TextViewPlus saveButton, errorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_recover_email_layout);

		emailInput = (EditText) findViewById(R.id.edt_email);
		saveButton = (TextViewPlus) findViewById(R.id.btn_save);
		errorText = (TextViewPlus) findViewById(R.id.txv_error);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = emailInput.getText().toString().trim();
				if (address.equals("")) {
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(getResources().getString(R.string.please_enter_recovery_email));
					return;
				}
				if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(getResources().getString(R.string.recovery_email_invalid));
					return;
				}

				// Saved before MainActivity starts, so the next screen finds the "email" key
				// already set.
				Utilities.savePreference(address, SetupRecoverEmailAcitivity.this, "email");
				Intent intent = new Intent(SetupRecoverEmailAcitivity.this, MainActivity.class);
				startActivity(intent);
				// Finished so that going back from MainActivity does not return to this setup
				// screen.
				finish();
			}
		});
	}
}
