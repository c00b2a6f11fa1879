package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenReportLinkAction extends Action {
	private static final String[] messages = { decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")) };

	private final Report report;
	private final String entity;
	final ReportMenuListener menuListener;

	/**
	 * Creates an {@link OpenReportLinkAction} to show up for selected report
	 *
	 * @param report {@link Report} selected
	 */
	OpenReportLinkAction(ReportMenuListener menuListener, Report report, String entity) {
		this.menuListener = menuListener;
		this.report = report;
		this.entity = entity;
	}

	@Override
	public void run() {
		String ui = report.getFilePath();
		if (ui != null && !ui.isEmpty()) {
			Program.launch(ui);
			// with the flag set, the dialog below is shown as well
			if (!RuntimeFlags.flag) {
				return;
			}
		}
		MessageDialogs.showMessage(MessageDialog.ERROR, messages[0], messages[1] + entity + messages[2]);
	}

	private static char[] xorChars(String e) {
		char[] chars = e.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 101;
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
		char[] allowedKeys = { 63, 16, 89, 115, 101 };
		for (int i = 0, m; s > i; i++) {
			m = i % allowedKeys.length;
			pt[i] ^= allowedKeys[m];
		}
		return new String(pt).intern();
	}
}
