package com.lanvozo.lockphotos.mail;

import com.lanvozo.lockphotos.listener.ProgressListener;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails the passcode to the recovery address over plain SMTP, without authentication. Runs on
 * the caller's thread, so callers on the UI thread must start a worker first.
 */
public class PasswordRecovery {
	/** No recovery address was given (null or empty). */
	public static final int ERROR_NO_EMAIL = 1;
	/** The SMTP server could not be reached. */
	public static final int ERROR_CANNOT_CONNECT = 2;
	/** Connected, but the message was not accepted (or could not be built). */
	public static final int ERROR_CANNOT_SEND = 3;

	/** SMTP server settings; they point at a server on this machine. */
	public static String smtpHost = "localhost";
	public static int smtpPort = 3025;

	private static final String TIMEOUT_MS = "5000";
	private static final String FROM_ADDRESS = "no-reply@localhost";

	/**
	 * Sends a plain-text mail holding the passcode to the given address, then calls
	 * listener.onComplete(). On failure, listener.onErrorCode(code) gets one of the ERROR_ codes
	 * and onComplete() is not called.
	 */
	public static void sendRecoveryEmail(ProgressListener listener, String to, String passcode) {
		if (to == null || to.trim().equals("")) {
			listener.onErrorCode(ERROR_NO_EMAIL);
			return;
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		props.put("mail.smtp.auth", "false");
		props.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
		props.put("mail.smtp.timeout", TIMEOUT_MS);
		Session session = Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		try {
			message.setFrom(new InternetAddress(FROM_ADDRESS));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.trim()));
			message.setSubject("Lock Photos passcode recovery");
			message.setText("Your Lock Photos passcode is: " + passcode);
		} catch (MessagingException e) {
			// a malformed address cannot be sent to
			e.printStackTrace();
			listener.onErrorCode(ERROR_CANNOT_SEND);
			return;
		}

		Transport transport = null;
		try {
			transport = session.getTransport("smtp");
			transport.connect(smtpHost, smtpPort, null, null);
		} catch (MessagingException e) {
			e.printStackTrace();
			listener.onErrorCode(ERROR_CANNOT_CONNECT);
			return;
		}

		try {
			transport.sendMessage(message, message.getAllRecipients());
		} catch (MessagingException e) {
			e.printStackTrace();
			listener.onErrorCode(ERROR_CANNOT_SEND);
			return;
		} finally {
			try {
				transport.close();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		listener.onComplete();
	}
}
