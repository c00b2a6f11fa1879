/*
 * Handles the test-mail button. It asks for a recipient in an InputDialog. If the dialog is
 * confirmed with a non-empty value, it reads the SMTP host, port, user, password, security choice
 * and sender from the settings dialog and passes them to EmailSender.sendMail. A non-numeric port
 * and a failed send each show their own error dialog. Only a send that returns normally shows the
 * success box.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.EmailSender;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks for a recipient address and sends a mail with the entered SMTP settings
 * 
 */
class ExportEmailListener extends SelectionAdapter {
    final SettingsDialog dialog;
    private static final String[] messages;
    
    static {
        messages = new String[] { xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
        		xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
        		xorDecode(xorToChars("")),xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
        		xorDecode(xorToChars("")),xorDecode(xorToChars(""))};
    }


    ExportEmailListener(final SettingsDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
        final InputDialog emailDialog = new InputDialog(null, ExportEmailListener.messages[8], ExportEmailListener.messages[3], "", null);
        	// open returns 0 for the OK button; cancel or an empty value does nothing.
        	if (emailDialog.open() == 0 && emailDialog.getValue().length() > 0) {
        		ApplicationUtil.setWaitCursor();
              final String title = ExportEmailListener.messages[1];
              try {
                  final String server = dialog.smtpHostText.getText();
                  // Parsed before any send, so a port such as "25a" ends in the
                  // NumberFormatException branch without contacting a server.
                  final int port = Integer.parseInt(dialog.smtpPortCombo.getText());
                  final String user = dialog.smtpUserText.getText();
                  final String password = dialog.smtpPasswordText.getText();
                  // Combo index 1 selects SSL and index 2 selects TLS; any other index, including
                  // 0, sends with both off.
                  final boolean ssl = dialog.securityCombo.getSelectionIndex() == 1;
                  final boolean tls = dialog.securityCombo.getSelectionIndex() == 2;
                  final String fromAddress = dialog.fromText.getText();
                  final String defaultUser = ExportEmailListener.messages[6];
                  // The same title string serves as the default sender and as the subject.
                  final String defaultFromAddress = title;
                  final String subject = title;
                  final String defaultAddress = emailDialog.getValue();
                  final boolean autoPost = true;
                  EmailSender.sendMail(server, port, user, password, ssl, tls, fromAddress, defaultUser, defaultFromAddress, subject, defaultAddress, null, autoPost);
              }
              catch (NumberFormatException e) {
                  MessageDialog.openError(null, ExportEmailListener.messages[9], ExportEmailListener.messages[2]);
                  return;
              }
              catch (EmailException e2) {
                  // Only the mail failure is logged with its stack trace; the dialog shows the
                  // root cause message after messages[0].
                  SettingsDialog.LOG.error(ExportEmailListener.messages[4], e2);
                  MessageDialog.openError(null, ExportEmailListener.messages[7], ExportEmailListener.messages[0] + GUILogHandler.rootCauseMessage(e2));
                  return;
              }
              finally {
            	  // Runs after either catch block, once its dialog is closed, and after a normal
            	  // send, so the wait cursor is reset on every exit from the try.
            	  ApplicationUtil.setArrowCursor();
              }
              // Reached only when sendMail returned without throwing, since both catch blocks
              // return.
              MessageDialog.openInformation(null, ExportEmailListener.messages[10], ExportEmailListener.messages[5]);
        	}
    }
    
    /**
     * Only a one-character string is changed, by XOR with '8'.
     */
    private static char[] xorToChars(String s) {
		char[] cs = s.toCharArray();
		
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ '8');
		}
		return cs;
	}
    
    /**
     * XORs each char with a key cycling through five values by position, then interns the string.
     */
    private static String xorDecode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++)
			cs[i] = (char) (cs[i] 
					^ (i % 5 == 0 ? 0x73
						: i % 5 == 1 ? 0x2D
						: i % 5 == 2 ? 0x76
						: i % 5 == 3 ? 0x06 
						: '8'));
		return new String(cs).intern();
	}
}
