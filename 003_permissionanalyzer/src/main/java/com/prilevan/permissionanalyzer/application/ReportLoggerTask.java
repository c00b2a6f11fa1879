/*
 * Runs ReportWriter.showReportDialog for the report given at construction, then writes an info log
 * line with the report's display name. The report is fixed, so every run handles the same one.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

class ReportLoggerTask implements Runnable {
	private static final String logPrefix = decodeChars(toKeyChars(""));




	ReportLoggerTask(final Report report) {
		this.report = report;
	}




	@Override
	public void run() {
		ReportWriter.showReportDialog(report, null, true, false);
		// The log line comes after showReportDialog returns, so an exception there skips it.
		ReportWriter.log.info(logPrefix + report.getDisplayName());
	}




	// Decodes an encoded string constant.
	private static char[] toKeyChars(final String text) {
		final char[] chars = text.toCharArray();
		// Only a single character gets this XOR with 0x64 (100) before decodeChars XORs it with
		// 76.
		if (chars.length == 1)
			chars[0] ^= 0x64;
		return chars;
	}




	/**
	 * Keys cycle by index modulo 5 through 76, 100, 14, 85, 100, so indexes 1 and 4 share key 100.
	 * The result is interned.
	 */
	private static String decodeChars(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 76;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 85;
				break;
			default:
				key = 100;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}




	private final Report report;
}
