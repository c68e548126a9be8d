/*
 * Sends a recovery request through PasswordRecovery when the user taps send, using the address
 * saved under the "email" preference and the passcode from Utilities.getPassCode. Both values are
 * read once in onCreate. The send runs on a new worker thread while a frame covers the screen. The
 * ProgressListener callbacks switch back to the main thread and either show the success text and
 * hide the controls, or hide the frame and toast a message for the error code.
 */
package com.lanvozo.lockphotos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.ProgressListener;
import com.lanvozo.lockphotos.mail.ErrorMessages;
import com.lanvozo.lockphotos.mail.PasswordRecovery;
import com.lanvozo.lockphotos.view.TextViewPlus;

public class ForgotPasswordActivity extends Activity {
	private TextViewPlus emailText, sendButton, messageText;
	private FrameLayout dialogFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		
		emailText = (TextViewPlus) findViewById(R.id.txv_email);
		messageText = (TextViewPlus) findViewById(R.id.txv_text);

		// These are captured as finals so the anonymous thread can use them, which means a later
		// send does not see preference changes made after onCreate.
		final String toEmailAddr = Utilities.getPreference("email", ForgotPasswordActivity.this);
        final String password = Utilities.getPassCode(ForgotPasswordActivity.this);
		Log.v("debug", "email =" + toEmailAddr);
		emailText.setText(Utilities.getPreference("email", ForgotPasswordActivity.this));
		sendButton = (TextViewPlus) findViewById(R.id.btn_send);
		dialogFrame = (FrameLayout) findViewById(R.id.frm_dialog);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The frame is shown on the main thread before the worker starts, and each
				// callback path below hides it again.
				dialogFrame.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run() {
                        // The listener is handed to a call made on the worker thread, so each
                        // callback posts its view changes through runOnUiThread, since views may
                        // only be changed on the main thread.
                        PasswordRecovery.sendRecoveryEmail(new ProgressListener() {
                            @Override
                            public void onComplete() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messageText.setText(ForgotPasswordActivity.this.getString(R.string.forgot_password_succeed));
                                        emailText.setVisibility(View.GONE);
                                        sendButton.setVisibility(View.GONE);
                                        dialogFrame.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onErrorCode(final int code) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogFrame.setVisibility(View.GONE);
                                        // ErrorMessages turns the numeric code into the text shown
                                        // in the toast.
                                        Toast.makeText(ForgotPasswordActivity.this, ErrorMessages.getMessage(code, ForgotPasswordActivity.this), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }, toEmailAddr, password);
						// This anonymous Thread has no target Runnable, so Thread.run does nothing
						// here.
						super.run();
					}
				}.start();
				
			}
		});
		
	}

	/**
	 * These three lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
