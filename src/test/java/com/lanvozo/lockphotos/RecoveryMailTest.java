/*
 * Tests the forgot-passcode screen reached from the unlock screen. The static SMTP host and port
 * of PasswordRecovery are pointed at a local GreenMail server or at a closed port. The original
 * values are captured when the test object is built. restore puts them back and stops any server,
 * so one test's endpoint never leaks into the next. Sending completes asynchronously, so tests
 * wait with await until the screen text or a toast changes.
 */
package com.lanvozo.lockphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanvozo.lockphotos.mail.PasswordRecovery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import jakarta.mail.internet.MimeMessage;

/** "Forgot passcode" on the unlock screen mails the passcode to the recovery address. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryMailTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read when the test object is constructed, before a test changes them, so restore can put the
	 * originals back.
	 */
	private final String host = PasswordRecovery.smtpHost;
	private final int port = PasswordRecovery.smtpPort;
	private GreenMail greenMail;

	@After
	public void restore() {
		PasswordRecovery.smtpHost = host;
		PasswordRecovery.smtpPort = port;
		if (greenMail != null) greenMail.stop();
	}

	/**
	 * Seeds passcode 1234 and the given email, opens the unlock screen, taps the forgot link and
	 * builds the forgot screen from the intent it started.
	 */
	private Activity forgotScreen(String email) {
		app.getSharedPreferences("cfgprefrence", Context.MODE_PRIVATE).edit()
				.putString("pass_code_key", "1234").putString("email", email).commit();
		Activity pass = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
		pass.findViewById(R.id.txv_forgot_password).performClick();
		Intent toForgot = shadowOf(pass).getNextStartedActivity();
		assertEquals(ForgotPasswordActivity.class.getName(), toForgot.getComponent().getClassName());
		return Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
	}

	/** The send runs on a worker that posts back to the main thread: poll, idling the main looper. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 50 ms, about 15 seconds in all. Idling the main looper each round
		// runs the callback the worker posted, which is what updates the views.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the loop, so a condition met during the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	@Test
	public void forgotPasscodeMailsItToRecoveryAddress() throws Exception {
		// dynamicPort lets GreenMail choose a free port, which is read back through
		// getSmtp().getPort().
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		PasswordRecovery.smtpHost = "127.0.0.1";
		PasswordRecovery.smtpPort = greenMail.getSmtp().getPort();

		Activity forgot = forgotScreen("me@example.com");
		TextView text = forgot.findViewById(R.id.txv_text);
		forgot.findViewById(R.id.btn_send).performClick();
		String succeed = app.getString(R.string.forgot_password_succeed);
		await(() -> text.getText().toString().equals(succeed));

		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("me@example.com", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("1234"));
		assertEquals(View.GONE, forgot.findViewById(R.id.btn_send).getVisibility());
	}

	@Test
	public void sendFailuresShowErrorMessage() throws Exception {
		// Binds port 0 only to learn a free port number, then closes the socket, so a later
		// connection to that port finds nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			PasswordRecovery.smtpHost = "127.0.0.1";
			PasswordRecovery.smtpPort = s.getLocalPort();
		}
		// Each case pairs a stored email with the name of the string resource its toast should
		// show; the empty email expects the no-email message.
		String[][] cases = { { "me@example.com", "recovery_error_cannot_connect" },
				{ "", "recovery_error_no_email" } };
		for (String[] c : cases) {
			// Clearing toasts first makes await wait for this case's toast rather than the one the
			// previous case left.
			ShadowToast.reset();
			forgotScreen(c[0]).findViewById(R.id.btn_send).performClick();
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			// Looks up the resource id from its name at runtime, so the cases can stay plain
			// strings.
			int msg = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
			assertEquals(app.getString(msg), ShadowToast.getTextOfLatestToast());
		}
	}
}
