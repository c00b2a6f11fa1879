package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class ReportDetailsAction extends Action {
	private static final String[] messages = { decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")) };

	private final Report report;
	final ReportMenuListener menuListener;

	/**
	 * Creates a {@link ReportDetailsAction} for the selected report
	 *
	 * @param report {@link Report} selected
	 */
	ReportDetailsAction(ReportMenuListener menuListener, Report report) {
		this.menuListener = menuListener;
		this.report = report;
	}

	@Override
	public void run() {
		try {
			new PermissionReportDialog(ReportMenuListener.ownerOf(menuListener).getShell(), report.getRootPath(), report.getPermissionFilters(), report.getFolderFilters(),
					ReportMenuListener.ownerOf(menuListener).fileInfos).open();
		} catch (DBException e) {
			PolicyReportDialog.logger.error(messages[2], e);
			MessageDialog.openError(ReportMenuListener.ownerOf(menuListener).getShell(), messages[1], messages[0] + e.getMessage());
		}
	}

	private static char[] xorChars(String e) {
		char[] chars = e.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 72;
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
		char[] allowedKeys = { 69, 26, 3, 111, 72 };
		for (int i = 0, m; s > i; i++) {
			m = i % allowedKeys.length;
			pt[i] ^= allowedKeys[m];
		}
		return new String(pt).intern();
	}
}
