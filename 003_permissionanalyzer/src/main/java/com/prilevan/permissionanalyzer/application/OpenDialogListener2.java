/*
 * On selection, fetches text from one of two URLs held in the labels table, chosen by the
 * connection mode combo, and shows it in a TextDialog over the owner's shell. A fetch failure
 * arrives as an IOException, which is logged through the connection mode dialog's logger and
 * reported in an error message box. The labels are decoded once in the static block.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenDialogListener2 extends SelectionAdapter {
	private static final String[] labels;

	static {
		labels = new String[7];
		labels[0] = decodeChars(toKeyChars(""));
		labels[1] = decodeChars(toKeyChars(""));
		labels[2] = decodeChars(toKeyChars(""));
		labels[3] = decodeChars(toKeyChars(""));
		labels[4] = decodeChars(toKeyChars(""));
		labels[5] = decodeChars(toKeyChars(""));
		labels[6] = decodeChars(toKeyChars(""));
	}




	OpenDialogListener2(final ConnectionModeDialog dialog) {
		owner = dialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		try {
			TextDialog dialog;
			// Index 0 uses labels[5] as the title and labels[6] as the URL; any other index,
			// including -1 when nothing is selected, uses labels[0] and labels[2].
			if (owner.modeCombo.getSelectionIndex() == 0) {
				dialog = new TextDialog(owner.getShell(), labels[5], "", ApplicationUtil.fetchUrlText(labels[6]));
			} else {
				dialog = new TextDialog(owner.getShell(), labels[0], "", ApplicationUtil.fetchUrlText(labels[2]));
			}
			// Reached only after a successful fetch, since fetchUrlText runs while the dialog is
			// being built.
			dialog.open();
		} catch (IOException e) {
			ConnectionModeDialog.logger.error(labels[1], e.getMessage());
			// The exception message goes both to the log and, after labels[4], into the error box.
			MessageDialogs.showMessage(MessageDialog.ERROR, labels[3], labels[4] + e.getMessage());
		}
	}




	// Decodes an encoded string constant.
	private static char[] toKeyChars(final String text) {
		final char[] chars = text.toCharArray();
		// A one-character input is XORed with 0x3c (60) here and with 93 in decodeChars.
		if (chars.length == 1)
			chars[0] ^= 0x3c;
		return chars;
	}




	/**
	 * XORs each character with the key for its index modulo 5 from 93, 31, 21, 126, 60, so index 3
	 * uses 126.
	 */
	private static String decodeChars(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 21;
				break;
			case 3:
				key = 126;
				break;
			default:
				key = 60;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}




	final ConnectionModeDialog owner;
}
