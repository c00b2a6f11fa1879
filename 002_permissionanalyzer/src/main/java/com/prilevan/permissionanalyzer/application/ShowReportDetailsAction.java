/*
 * Opens a PermissionReportDialog showing one report's member, permission and folder filters in the
 * owner's policy mode. A DBException is logged and shown to the user in an error box.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class ShowReportDetailsAction extends Action {
	final ReportMenuListener listener;
	private final Report report;
	/**
	 * Decoded once at class load: [0] prefixes the exception message, [1] is the error box title
	 * and [2] is the log text.
	 */
	private static final String[] messages = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};

	ShowReportDetailsAction(ReportMenuListener listener,
			Report report) {
		super();
		this.listener = listener;
		this.report = report;
	}

	@Override
	public void run() {
		try {
			PermissionReportDialog dialog = new PermissionReportDialog(
					ReportMenuListener.getOwner(listener).getShell(), report.getMemberFilters(), report.getPermissionFilters(),
					report.getFolderFilters(), ReportMenuListener.getOwner(listener).policyMode);
			dialog.open();
		} catch (DBException ex) {
			ReportDialog2.log.error(messages[2], ex);
			MessageDialog
					.openError(ReportMenuListener.getOwner(listener).getShell(), messages[1],
							messages[0] + ex.getMessage());
		}
	}

	/**
	 * A one-character string gets an extra XOR with 'F'; other lengths pass through.
	 */
	private static char[] decodeChars(String key) {
		char[] output = key.toCharArray();
		if (output.length == 1) {
			output[0] ^= 'F';
		}
		return output;
	}

	/**
	 * XORs each character in place with one of five keys chosen by index modulo 5, then interns
	 * the result.
	 */
	private static String decodeString(char[] input) {
		for (int i = 0, n = input.length; i < n; i++) {
			input[i] ^= (i % 5 == 2) ? 27 :
						(i % 5 == 3) ? '1' :
						(i % 5 == 1) ? 'e' :
						(i % 5 == 0) ? 26 :
									'F';
		}
		return new String(input).intern();
	}
}
