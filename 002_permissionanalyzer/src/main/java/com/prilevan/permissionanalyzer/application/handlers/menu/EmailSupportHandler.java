/*
 * Opens the email feedback dialog from a menu command, but only when the application settings hold
 * a non-empty host name. Otherwise it shows a message through UserDialogs and logs an error. Its
 * three texts come from the same per-index XOR scheme, with its own constants.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.EmailFeedbackDialog;
import com.prilevan.permissionanalyzer.application.UserDialogs;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSupportHandler {
	private static final Logger log = LoggerFactory.getLogger(EmailSupportHandler.class.getName());
	private static final String[] messages = { decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars(""))
	};

	@Execute
	public void execute( Shell shell ) {
		// isEmpty is called directly on the result of getHostName.
		if ( AppSettings.getInstance().getHostName().isEmpty() ) {
			UserDialogs.showMessage( 1, messages[0], messages[1] );
			log.error( messages[2] );
		} else {
			// The dialog gets the injected shell as its parent.
			EmailFeedbackDialog efd = new EmailFeedbackDialog(shell);
			efd.open();
		}
	}

	private static char[] xorChars(String s) {
		char p[] = s.toCharArray();
		if ( p.length == 1 )  p[0] = (char) (p[0] ^ 0x53);
		return p;
	}

	/**
	 * Each character is XORed with the constant chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString( char[] p ) {
		int z;
		for( int i=0,j=(z=p.length); i<j; i++, j=z ) {
			switch (i % 5) {
			case 0:
				p[i] = (char) (p[i] ^ 103);
				break;
			case 1:
				p[i] = (char) (p[i] ^ 103);
				break;
			case 2:
				p[i] = (char) (p[i] ^ 33);
				break;
			case 3:
				p[i] = (char) (p[i] ^ 1);
				break;
			default:
				p[i] = (char) (p[i] ^ 83);
				break;
			}
		}
		return new String(p).intern();
	}
}
