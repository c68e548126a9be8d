/*
 * A switch on the code picks one of three string resources. The cases use PasswordRecovery's
 * constants directly, so they stay in step with it.
 */
package com.lanvozo.lockphotos.mail;

import android.content.Context;

import com.lanvozo.lockphotos.R;

/**
 * Maps the failure codes of PasswordRecovery to messages for the user.
 */
public class ErrorMessages {

	public static String getMessage(int code, Context context) {
		switch (code) {
			case PasswordRecovery.ERROR_NO_EMAIL:
				return context.getString(R.string.recovery_error_no_email);
			case PasswordRecovery.ERROR_CANNOT_CONNECT:
				return context.getString(R.string.recovery_error_cannot_connect);
			case PasswordRecovery.ERROR_CANNOT_SEND:
				return context.getString(R.string.recovery_error_cannot_send);
			// Any other code, such as 0, gets the generic unknown-error message instead of
			// failing.
			default:
				return context.getString(R.string.recovery_error_unknown);
		}
	}
}
