/*
 * A Runnable that opens the report dialog for one report through ReportWriter.showReportDialog. It
 * then logs an info line made of a fixed decoded prefix followed by the report's name.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

class ReportLogTask implements Runnable {

	private final Report report;

	private static final String logPrefix = xorDecode(stringToXorChars(""));

	ReportLogTask(Report report) {
		super();
		this.report = report;
	}

	@Override
	public void run() {

		ReportWriter.showReportDialog(report, null, true, false);
		ReportWriter.log.info(new StringBuilder(logPrefix).append(report.getName()).toString());
	}

	private static char[] stringToXorChars(String src) {
		char[] chars = src.toCharArray();

		if (chars.length == 1) {
			char c_in = chars[0];
			char c_out;
			char key = '|';
			c_out = (char) (c_in ^ key);
			chars[0] = c_out;
		}
		return chars;
	}

	/**
	 * Positional XOR with keys chosen by index modulo 5: 0→'N', 1→0x17, 2→'o', 3→0x2F, 4→'|'.
	 * stringToXorChars has already XORed a one-character input with '|'.
	 */
	private static String xorDecode(char[] input) {
		int n = input.length;
		int i = 0;
		while (n > i) {
			char c_in = input[i];
			char c_out;

			char key;
			char key0 = '|';
			char key1 = 0x17;
			char key2 = 'o';
			char key3 = 'N';
			char key4 = 0x2F;
			switch (i % 5) {
			case 0:
				key = key3;
				break;
			case 1:
				key = key1;
				break;
			case 2:
				key = key2;
				break;
			case 3:
				key = key4;
				break;
			default:
				key = key0;
				break;
			}
			c_out = (char) (c_in ^ key);
			input[i] = c_out;
			++i;
		}
		return (new String(input)).intern();
	}

}
