package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenReportLinkAction extends Action {
	final ReportMenuListener listener;
	private final Report report;
	private final String entity;
	private static final String[] messages = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};

	OpenReportLinkAction(ReportMenuListener reportTableDialog,
			Report report, String type) {
		super();
		this.listener = reportTableDialog;
		this.report = report;
		this.entity = type;
	}

	@Override
	public void run() {
		String reportLink = report.getLink();
		if (reportLink != null && !reportLink.isEmpty()) {
			Program.launch(reportLink);
			if (!ImageMessageDialog.flag) {
				return;
			}
		}
		UserDialogs.showMessage(1, messages[0],
				messages[1] + entity
						+ messages[2]);
	}

	private static char[] decodeChars(String key) {
		char[] output = key.toCharArray();
		if (output.length == 1) {
			output[0] ^= 99;
		}
		return output;
	}

	private static String decodeString(char[] input) {
		for (int i = 0, n = input.length; i < n; i++) {
			input[i] ^= (i % 5 == 2) ? '^' :
						(i % 5 == 3) ? '~' :
						(i % 5 == 1) ? '\u0004' :
						(i % 5 == 0) ? 'O' :
									'c';
		}
		return new String(input).intern();
	}
}
