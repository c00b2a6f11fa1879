/*
 * Turns one server's share names into ScanFolder rows on the UI thread, where ShareScanTask runs
 * it through Display.syncExec. Each row's path is sharePrefix, the server name, a backslash and
 * the share name. Its options are copied from the current buttons and depth spinner of the object
 * returned by RunWithProgressListener.access$0. That object's shares list receives the rows, and
 * its share table is refreshed once after all of them are added.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;
import java.util.List;

class ShareItemCreator implements Runnable {
	
	/**
	 * Raw list that is read as Strings, so an entry that is not a String fails with
	 * ClassCastException at i.next().
	 */
	private final List shares;
	private final String server;
	private static final String sharePrefix = fromXorChars(toXorChars(""));
	final ShareScanTask scanTask;
	
	/**
	 * Constructor for share item creation
	 *
	 * @param scanTask the parent share scan task
	 * @param shares the list of shares to create
	 * @param server the server name
	 */
	ShareItemCreator(ShareScanTask scanTask, List shares, String server) {
		this.scanTask = scanTask;
		this.shares = shares;
		this.server = server;
	}
	
	@Override
	public void run() {
		Iterator<String> i = shares.iterator();
		while (i.hasNext()) {
			String share = i.next();
			ScanFolder item = new ScanFolder();
			// For server fs01 and share data, the path is sharePrefix followed by fs01\data.
			item.setFolderPath(new StringBuilder(sharePrefix).append(this.server).append("\\").append(share).toString());
			// Names ending in $, such as C$, start enabled only when includeAdminButton is
			// selected; every other share starts enabled.
			item.setEnabled(!(share.endsWith("$")) || RunWithProgressListener.access$0(this.scanTask.listener).includeAdminButton.getSelection());
			item.setScanFiles(RunWithProgressListener.access$0(this.scanTask.listener).scanFilesButton.getSelection());
			item.setRecursive(RunWithProgressListener.access$0(this.scanTask.listener).recursiveButton.getSelection());
			item.setIncludeHidden(RunWithProgressListener.access$0(this.scanTask.listener).includeHiddenButton.getSelection());
			item.setCount(RunWithProgressListener.access$0(this.scanTask.listener).depthSpinner.getSelection());
			item.setScanFolders(RunWithProgressListener.access$0(this.scanTask.listener).scanFoldersButton.getSelection());
			item.setRule(ScanType.DIRECTORY);
			RunWithProgressListener.access$0(this.scanTask.listener).shares.add(item);
		}
		RunWithProgressListener.access$0(this.scanTask.listener).shareTable.refresh();
	}

    private static char[] toXorChars(String str) {
    	char[] chars = str.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x65;
    	return chars;
    }

    private static String fromXorChars(char[] chars) {
    	char[] o = new char[chars.length];
    	for (int i = 0; i < o.length; i++) {
    		o[i] = chars[i];
    		switch (i % 5) {
    		case 0: o[i] ^= 0x79;
    			break;
    		case 1: o[i] ^= 0x34;
    			break;
    		case 2: o[i] ^= 0x6A;
    			break;
    		case 3: o[i] ^= 0x65;
    			break;
    		default:
    			o[i] ^= 0x65;
    		}
    	}
    	
    	return (new String(o)).intern();
    }
}
