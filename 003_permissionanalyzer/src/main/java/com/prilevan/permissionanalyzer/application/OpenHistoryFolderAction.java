package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ReportHistory;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenHistoryFolderAction extends Action {
	private static final String[] messages = { decodeString(xorChars("")),
			decodeString(xorChars("")) };

	private final ReportHistory reportHistory;
	final ReportHistoryMenuListener menuListener;

	/**
	 * Creates an {@link OpenHistoryFolderAction} to show up for selected report
	 *
	 * @param reportHistory {@link ReportHistory} to open the folder for
	 */
	OpenHistoryFolderAction(ReportHistoryMenuListener menuListener, ReportHistory reportHistory) {
		this.menuListener = menuListener;
		this.reportHistory = reportHistory;
	}

	@Override
	public void run() {
		if (reportHistory.getNote() != null && !reportHistory.getNote().isEmpty()) {
			Program.launch(new File(reportHistory.getNote()).getParent());
			// with the flag set, the dialog below is shown as well
			if (!RuntimeFlags.flag) {
				return;
			}
		}
		MessageDialogs.showMessage(1, messages[0], messages[1]);
	}

	private static char[] xorChars(String e) {
		char[] chars = e.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 21;
		}
		return chars;
	}

	/**
	 * Runs actual decoding of a binary encoded string.
	 * 
	 * @param cipher               the cipher text in the form {@code char[]}
	 * @return the plain text in plain {@code String}
	 */
	private static String decodeString(final char[] cipher) {
		final int s = cipher.length;
		char[] pt = cipher;
		char[] allowedKeys = { 83, 98, 82, 15, 21 };
		for (int i = 0, m; s > i; i++) {
			m = i % allowedKeys.length;
			pt[i] ^= allowedKeys[m];
		}
		return new String(pt).intern();
	}
}
