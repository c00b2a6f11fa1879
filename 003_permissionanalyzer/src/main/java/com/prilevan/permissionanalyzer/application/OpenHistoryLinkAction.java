package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ReportHistory;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenHistoryLinkAction extends Action {
	private static final String[] messages = { decodeString(xorChars("")),
			decodeString(xorChars("")) };

	private final ReportHistory reportHistory;
	final ReportHistoryMenuListener menuListener;

	/**
	 * Creates an {@link OpenHistoryLinkAction} to show up for selected report
	 *
	 * @param reportHistory {@link ReportHistory} selected
	 */
	OpenHistoryLinkAction(ReportHistoryMenuListener menuListener, ReportHistory reportHistory) {
		this.menuListener = menuListener;
		this.reportHistory = reportHistory;
	}

	@Override
	public void run() {
		String ui = reportHistory.getNote();
		if (ui != null && !ui.isEmpty()) {
			Program.launch(ui);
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
			chars[0] ^= 51;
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
		char[] allowedKeys = { 22, 113, 40, 52, 51 };
		for (int i = 0, m; s > i; i++) {
			m = i % allowedKeys.length;
			pt[i] ^= allowedKeys[m];
		}
		return new String(pt).intern();
	}
}
