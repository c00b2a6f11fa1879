package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.EmailSender;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Email report button selection listener.
 * 
 * Asks for a receiver address and sends an email with the mail 
 * settings of the preferences page.
 * 
 */
class EmailReportListener extends SelectionAdapter {
	
	/** The preferences dialog. */
	final PreferencesDialog preferences;

	/** The Constant labels. */
	private static final String[] labels = { 
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars(""))};
	  
	/**
	 * Converts a string to characters, masking the first one of a single-character string.
	 *
	 * @param s the string
	 * @return the characters of the string
	 */
	private static char[] toXorChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7f;
		}
		return chars;
	}

	/**
	 * Decodes a string with a rotating xor key.
	 *
	 * @param chars the characters to decode
	 * @return the decoded string
	 */
	private static String decode(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x43;
				break;
			case 1:
				chars[i] ^= 0x30;
				break;
			case 2:
				chars[i] ^= 0x40;
				break;
			case 3:
				chars[i] ^= 0x53;
				break;
			default:
				chars[i] ^= 0x7f;
				break;
			}
		}
		return new String(chars).intern();
	}
	
	/**
	 * Constructor.
	 *
	 * @param preferences the preferences dialog
	 */
	EmailReportListener(PreferencesDialog preferences) {
		this.preferences = preferences;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		InputDialog addressDialog = new InputDialog(null, labels[0],
				labels[5], "", null);

		// sending mail
		if (addressDialog.open() == Window.OK && addressDialog.getValue().length() > 0) {

			ApplicationUtil.setWaitCursor();
			try {
				String format = labels[9];
				EmailSender.send(
						preferences.serverHostText.getText(),
						Integer.parseInt(preferences.timeoutCombo.getText()),
						preferences.sourceText.getText(),
						preferences.secretText.getText(),
						preferences.modeCombo.getSelectionIndex() == 1,
						preferences.modeCombo.getSelectionIndex() == 2,
						preferences.addressText.getText(), labels[7], format, 
						format, addressDialog.getValue(), null, true);
			} catch (NumberFormatException numberFormatException) {
				MessageDialog.openError(null, labels[1], labels[8]);
				return;
			} catch (EmailException emailException) {
				PreferencesDialog.logger.error(labels[10], emailException);
				MessageDialog.openError(null, labels[3], labels[4] 
						+ GUILogHandler.rootCauseMessage(emailException));
				return;
			} finally {
				ApplicationUtil.setArrowCursor();
			}
			MessageDialog.openInformation(null, labels[6], labels[2]);
		}
	}
}
