package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenReportFolderAction extends Action {
	private static final String[] messages = { decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")) };

	private final Report report;
	private final String entity;
	final ReportMenuListener menuListener;

	/**
	 * Creates an {@link OpenReportFolderAction} to show up for selected report
	 *
	 * @param report {@link Report} to open the folder for
	 */
	OpenReportFolderAction(ReportMenuListener menuListener, Report report, String entity) {
		this.menuListener = menuListener;
		this.report = report;
		this.entity = entity;
	}

	@Override
	public void run() {
		if (report.getFilePath() != null && !report.getFilePath().isEmpty()) {
			Program.launch(new File(report.getFilePath()).getParent());
			// with the flag set, the dialog below is shown as well
			if (!RuntimeFlags.flag) {
				return;
			}
		}
		MessageDialogs.showMessage(1, messages[1], messages[2] + entity + messages[0]);
	}

	private static char[] xorChars(String e) {
		char[] chars = e.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 98;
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
		char[] allowedKeys = { 24, 81, 102, 82, 98 };
		for (int i = 0, m; s > i; i++) {
			m = i % allowedKeys.length;
			pt[i] ^= allowedKeys[m];
		}
		return new String(pt).intern();
	}
}
