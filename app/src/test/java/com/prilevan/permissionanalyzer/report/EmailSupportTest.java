/*
 * Sends the support mail through EmailSupportHandler to an in-process GreenMail SMTP server that
 * starts on a free port before each test, with the program's settings pointed at it.
 * UiDriver.answering fills the mail dialog when it appears and records each dialog seen. This lets
 * the tests check the order: the mail dialog, then a message dialog for success, or for the
 * connection error when the server is stopped first.
 */
package com.prilevan.permissionanalyzer.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.SendReportDialog;
import com.prilevan.permissionanalyzer.application.handlers.menu.EmailSupportHandler;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import jakarta.mail.internet.MimeMessage;

import java.net.InetAddress;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Help / E-mail support: the support mail goes through commons-email to the SMTP server of the settings. */
class EmailSupportTest {

	private GreenMail smtp;

	@BeforeAll
	static void startRuntime() throws Exception {
		// The runtime with a display is started once for the class, before any test reads the
		// settings.
		OsgiTestRuntime.startWithDisplay();
	}

	@BeforeEach
	void startSmtp() {
		// The loopback host name both binds the server and becomes the host in the settings, so
		// both sides name the same interface.
		String host = InetAddress.getLoopbackAddress().getHostName();
		// dynamicPort has GreenMail choose a free port in place of the 0 given.
		smtp = new GreenMail(new ServerSetup(0, host, ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		PermissionSettings settings = PermissionSettings.getInstance();
		settings.setHostAddress(host);
		settings.setTimeout(smtp.getSmtp().getPort());
		settings.setMaxRetries(0);
		settings.setRealm("");
		settings.setIdentity("");
	}

	@AfterEach
	void stopSmtp() {
		smtp.stop();
	}

	@Test
	void supportMailReachesTheSmtpServer() throws Exception {
		Shell shell = new Shell(UiDriver.display());
		try {
			// The answer fills the sender, recipient and message of the mail dialog and clears
			// each of its checkboxes. Every dialog gets the answer 0.
			List<UiDriver.Seen> seen = UiDriver.answering(dialog -> {
				if (dialog.window instanceof SendReportDialog) {
					List<Text> fields = UiDriver.all(dialog.shell, Text.class);
					fields.get(0).setText("user@example.org");
					fields.get(1).setText("support@example.org");
					fields.get(2).setText("The audit of the share stops at the second folder.");
					for (Button check : UiDriver.all(dialog.shell, Button.class)) {
						check.setSelection(false);
					}
				}
				return 0;
			}, () -> new EmailSupportHandler().execute(shell));

			assertTrue(seen.get(0).window instanceof SendReportDialog, seen.toString());
			assertEquals(MessageDialog.class, seen.get(1).window.getClass(), seen.toString());
			// This waits up to 5 seconds for one message, since delivery can finish after the
			// handler returns.
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("support@example.org", mail.getAllRecipients()[0].toString());
			assertEquals("user@example.org", mail.getFrom()[0].toString());
			assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mail)
					.contains("The audit of the share stops at the second folder."));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void unreachableServerIsReportedAndTheDialogStaysOpen() {
		// Stopping the server before the handler runs makes the connection fail.
		smtp.stop();
		Shell shell = new Shell(UiDriver.display());
		// A one-element array lets the lambda keep the mail dialog's shell for later.
		Shell[] mailDialog = new Shell[1];
		try {
			List<UiDriver.Seen> seen = UiDriver.answering(dialog -> {
				if (dialog.window instanceof SendReportDialog) {
					mailDialog[0] = dialog.shell;
					List<Text> fields = UiDriver.all(dialog.shell, Text.class);
					fields.get(0).setText("user@example.org");
					fields.get(1).setText("support@example.org");
					for (Button check : UiDriver.all(dialog.shell, Button.class)) {
						check.setSelection(false);
					}
					return 0;
				}
				// the error: after it the user closes the mail dialog, which stayed open
				if (dialog.texts.contains("Connection refused")) {
					// The close is delayed 200 ms so that it runs after the error dialog has been
					// answered. This shows the mail dialog stayed open until then, and the handler
					// returns once it closes.
					UiDriver.display().timerExec(200, () -> mailDialog[0].close());
				}
				return 0;
			}, () -> new EmailSupportHandler().execute(shell));
			// The error dialog is the last one seen.
			UiDriver.Seen error = seen.get(seen.size() - 1);
			assertEquals(MessageDialog.class, error.window.getClass(), seen.toString());
			assertTrue(error.texts.contains("Connection refused"), seen.toString());
		} finally {
			shell.dispose();
		}
	}
}
