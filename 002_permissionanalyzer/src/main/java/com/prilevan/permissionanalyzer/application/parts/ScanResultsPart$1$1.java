/*
 * Runs on the SWT display thread once for each new log item, so that the table and the progress
 * label are updated on the UI thread. The item has already been appended to the owner's item list.
 * The runnable refreshes the log viewer and scrolls toward the newest row. The label then shows
 * either resourceChunk in the error color or the item's own message in the normal color.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.ScanLogItem.Severity;

class ScanResultsPart$1$1 implements Runnable {

	final ScanResultsPart$1 outer;
	private final ScanLogItem message;
	/**
	 * Built once at class load by decodeChars and then xorDecode.
	 */
	private static final String resourceChunk=xorDecode(decodeChars(""));

	ScanResultsPart$1$1(ScanResultsPart$1 outer, ScanLogItem message) {
		this.outer=outer;
		this.message=message;
	}

	@Override
	public void run() {
		final boolean pending=FilterMemberPart.pending;
		if (this.outer.owner.items.size()>0) {
			// When rows exist, only the last element is refreshed, which is the one addLogItem
			// just appended. The full refresh runs in addition only when pending is set.
			this.outer.owner.logViewer.refresh(this.outer.owner.logViewer.getElementAt(this.outer.owner.items.size()-1));
			if (pending) {
				this.outer.owner.logViewer.refresh();
			}
		} else {
			this.outer.owner.logViewer.refresh();
		}
		this.outer.owner.logViewer.getTable().setTopIndex(this.outer.owner.items.size());
		// An ERROR item shows resourceChunk in errorColor and returns. When pending is set it does
		// not return, and the message and normal color below overwrite that text.
		if (this.message.getSeverity().equals(Severity.ERROR)) {
			this.outer.owner.progressLabel.setText(resourceChunk);
			this.outer.owner.progressLabel.setForeground(ScanResultsPart.errorColor);
			if (!pending) return;
		}
		this.outer.owner.progressLabel.setText(message.getMessage());
		this.outer.owner.progressLabel.setForeground(ScanResultsPart.normalColor);
	}
	/**
	 * A one-character input has its single char XORed with a fixed value; longer or empty input
	 * passes through unchanged.
	 */
	private static char[] decodeChars(String val) {char[] chars=val.toCharArray();int len=chars.length; if (len == 1) {chars[0]^=(int)93;}return chars;}
	/**
	 * XORs each char with one of five constants chosen by its index modulo 5, then interns the
	 * resulting string.
	 */
	private static String xorDecode(char[] data) { 
		for (int i=0,j=data.length; j>i; ++i) {
			switch(i%5) {
				case 0 : data[i]^=(char)36;break;
				case 1 : data[i]^=(char)24;break;
				case 2 : data[i]^=(char)35;break;
				case 3 : data[i]^=(char)28;break;
				default: data[i]^=(char)93;break;
			};
		}
		return new String(data).intern(); 
	}
}
