/*
 * Opens a text dialog for the log entry double-clicked in the log dialog's table, showing the
 * entry's message followed by a separator string and the details when details are non-empty.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;

class ScanLogDoubleClickListener implements IDoubleClickListener {

	final LogDialog logDialog;

	ScanLogDoubleClickListener(LogDialog logDialog) {
		this.logDialog = logDialog;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// An index of -1 means no row is selected, so the double click does nothing; otherwise the
		// first selected element is cast to ScanLogItem.
		if(logDialog.logTable.getTable().getSelectionIndex() != -1) {
			ScanLogItem logItem = (ScanLogItem)((StructuredSelection)logDialog.logTable.getSelection()).getFirstElement();
			String content = logItem.getMessage();
			if(logItem.getDetails() != null && logItem.getDetails().length() > 0) {
				content += messages[1] + logItem.getDetails();
			}
			new TextDialog(null, messages[2], messages[0], content).open();
		}
	}

	/**
	 * Built at class load; index 1 separates the message from the details, and indices 2 and 0 are
	 * passed to the dialog.
	 */
	private static final String[] messages = {
		decodeString(toKeyChars("")),								//0
		decodeString(toKeyChars("")),								//1
		decodeString(toKeyChars(""))								//2
	};

	private static char[] toKeyChars(String s) {
		char[] data = s.toCharArray();
		if(data.length == 1) {
			data[0] ^= 27;
		}
		return data;
	}

	private static String decodeString(char[] data) {
		for(int i = 0, l = data.length; i < l; i++) {
			data[i] ^= (i%5) == 0 ? 87 : (i%5) == 1 ? 27 : (i%5) == 2 ? 75 : (i%5) == 3 ? 3 : 27;
		}
		return new String(data).intern();
	}
}
