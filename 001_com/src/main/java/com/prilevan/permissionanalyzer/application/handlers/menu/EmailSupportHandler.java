/*
 * Lets the user contact support through the report dialog, but only when a host address is
 * configured. With an empty address, it shows an error dialog and logs an error instead of opening
 * the dialog. The message texts are decoded once at class initialization.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.SendReportDialog;
import com.prilevan.permissionanalyzer.application.MessageDialogs;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSupportHandler {
	
	private final static String[] messages = {
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			};
	
	private final static Logger logger = LoggerFactory.getLogger(EmailSupportHandler.class.getName());
	
	@Execute
	public void execute (Shell shell) {
		// The address must be non-null here, since isEmpty is called on it directly.
		if (PermissionSettings.getInstance().getHostAddress().isEmpty()){
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[0], messages[2]);
			logger.error(messages[1]);
		}else{
			SendReportDialog emailSupportDialog = new  SendReportDialog(shell);
			emailSupportDialog.open();
		}
	}
	
	// Prepares an obfuscated literal for decoding
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Index 0 is later XORed with 'D' (68), so a one-character input ends up XORed with 52
		// (0x70 ^ 0x44).
		if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x70);
		return chars;
	}
	
	// Decodes an obfuscated literal with a repeating five-value XOR key
	private static String xorDecode(char[] s) {
		// Keys repeat by index modulo 5 in the order 'D', '8', 'd', 'g', 'p'.
		for (int i = 0, n = s.length; i < n; ++i) {
			switch (i % 5) {
				case 0: s[i] = (char)(s[i] ^ 'D');break;
				case 1: s[i] = (char)(s[i] ^ '8');break;
				case 2: s[i] = (char)(s[i] ^ 'd');break;
				case 3: s[i] = (char)(s[i] ^ 'g');break;
				default: s[i] = (char)(s[i] ^ 'p');break;
			}
		}
		return new String(s).intern();
	}
	
	
	
}
