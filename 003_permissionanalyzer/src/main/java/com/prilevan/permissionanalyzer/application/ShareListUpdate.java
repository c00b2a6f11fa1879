/*
 * Adds one row per share found on a server to the permission dialog's list, taking each row's
 * flags from the dialog's current checkbox and spinner settings. ShareScanJob runs it on the UI
 * thread through syncExec, which is why it can read the widgets and refresh the table directly.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;
import java.util.List;

class ShareListUpdate implements Runnable {
	final ShareScanJob job;
	private final List shares;
	private final String server;
	
	/**
	 * Prefix placed before the server name in every share path, computed once at class load.
	 */
	private static final String pathPrefix = fromXorChars(toXorChars(""));

	ShareListUpdate(ShareScanJob job, List shares, String server) {
		this.job = job;
		this.shares = shares;
		this.server = server;
	}

	@Override
	public void run() {
		boolean skipCheck = BaseInfoDialog.compactMode;
		// with the flag set the first share is taken without a hasNext check
		for (Iterator j = shares.iterator(); skipCheck || j.hasNext(); skipCheck = false) {
			String share = (String) j.next();
			ShareEntry entry = new ShareEntry();
			// The path is built as prefix, server, a backslash and then the share, so server srv
			// and share data give the prefix followed by srv\data.
			entry.setPath(new StringBuilder(pathPrefix).append(server).append("\\").append(share).toString());
			entry.setEnabled(
					(!share.endsWith("$")) || job.listener.dialog.optionOne.getSelection() ? true : false);
			entry.setWritable(job.listener.dialog.optionFour.getSelection());
			entry.setReadable(job.listener.dialog.optionTwo.getSelection());
			entry.setExecutable(job.listener.dialog.optionThree.getSelection());
			entry.setCount(job.listener.dialog.limitSpinner.getSelection());
			entry.setHidden(job.listener.dialog.optionFive.getSelection());
			entry.setPolicy(Policy.DIRECTORY);
			// Entries are appended after any already in the list, so scanning several hosts builds
			// up the shares of all of them.
			job.listener.dialog.items.add(entry);
		}
		// A single refresh after the loop shows every row added for this server.
		job.listener.dialog.permissionTable.refresh();
	}
	
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 115;
		return chars;
	}

	private static String fromXorChars(char[] key) {
		for (int i = 0, len = key.length; i < len; i++)
			key[i] ^= i % 5 == 0 ? 123 : i % 5 == 1 ? 68 : i % 5 == 2 ? 108 : i % 5 == 3 ? 117 : 115;
		return new String(key).intern();
	}
}
