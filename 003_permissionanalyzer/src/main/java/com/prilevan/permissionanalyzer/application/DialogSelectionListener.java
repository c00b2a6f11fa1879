/*
 * Fetches text from a URL and shows it in a message dialog when the settings dialog's button is
 * selected, picking the title and URL by the dialog's type selector index. The message strings are
 * built once at class load by toPaddedChars then xorDecode. If fetching throws IOException, the
 * error is logged and shown in its own message box instead.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.io.IOException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Simple listener
 */
class DialogSelectionListener extends SelectionAdapter {
	final SettingsDialog settingsDialog;

	private static final String[] messages = {
			xorDecode(toPaddedChars("")),
			xorDecode(toPaddedChars("")),
			xorDecode(toPaddedChars("")),
			xorDecode(toPaddedChars("")),
			xorDecode(toPaddedChars("")),
			xorDecode(toPaddedChars("")),
			xorDecode(toPaddedChars("")), };

	DialogSelectionListener(SettingsDialog magicVoodoo) {
		super();
		this.settingsDialog = magicVoodoo;
	}

	public void widgetSelected(SelectionEvent e) {

		MessageDialog2 messageDialog = null;

		try {
			// Index 0 uses title messages[4] and URL messages[0]; any other index uses title
			// messages[1] and URL messages[5].
			if (0 == this.settingsDialog.typeSelector.getSelectionIndex()) {

				messageDialog = new MessageDialog2(settingsDialog.getShell(), messages[4], "",
						ApplicationUtil.fetchUrlText(messages[0]));
			
			} else {

				messageDialog = new MessageDialog2(settingsDialog.getShell(), messages[1], "",
						ApplicationUtil.fetchUrlText(messages[5]));
			}

			messageDialog.open();

		} catch (IOException ioEx) {
			SettingsDialog.logger.error(messages[2], ioEx.getMessage());
			MessageDialogs.showMessage(1, messages[6], new StringBuilder(messages[3]).append(ioEx.getMessage()).toString());
		}
	}

	private static char[] toPaddedChars(String input) {
		char[] chars;
		chars = input.toCharArray();

		// Only a one-character input is changed here; XOR with 110, then position 0 gets XOR 9 in
		// xorDecode, so that character ends up XORed with 103 overall.
		if (chars.length == 1) {
			chars[0] ^= 110;
		}

		return chars;
	}

	private static String xorDecode(char[] chars) {
		int n1 = chars.length;

		// Rewrites the array in place, XORing each char with a key picked by its index mod 5 (9,
		// 73, 77, 38, 110); index 6 wraps to key 73.
		for (int i = 0; n1 > i; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 9);
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ 73);
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ 77);
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ 38);
				break;
			default:
				chars[i] = (char) (chars[i] ^ 110);
			}
		}
		return String.valueOf(chars).intern();
	}
}
