/*
 * Keeps the recursion depth of every share in NetworkShareDialog in step with its depth spinner.
 * In the trial edition, a depth of 0 or one above AclFlags.getTrialMaxDepth() shows an error and
 * resets the spinner to that maximum. For example, with a maximum of 3, entering 5 shows the error
 * and every share then gets 3. In all editions, each share's count is then set to the spinner
 * value and the table is refreshed.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import com.prilevan.permissionanalyzer.AclFlags;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TrialLimitListener implements ModifyListener {
	final NetworkShareDialog dialog;

	private static final String[] labels = new String[]	{
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	/**
	 * Constructor for listener that limits the spinner depth for recursive scans based on trial mode.
	 *
	 * @param dialog the dialog whose controls this listener is handling
	 */
	TrialLimitListener(NetworkShareDialog dialog) {
		this.dialog = dialog;
	}
	
	public void modifyText(ModifyEvent e) {
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)){
			// 0 is rejected in the same way as values over the maximum.
			if (this.dialog.depthSpinner.getSelection() == 0 || this.dialog.depthSpinner.getSelection() > AclFlags.getTrialMaxDepth()) {
				MessageDialogs.showMessage(SWT.ICON_ERROR, labels[2], new StringBuilder(labels[1]).append(AclFlags.getTrialMaxDepth()).append(labels[0]).toString());
				this.dialog.depthSpinner.setSelection(AclFlags.getTrialMaxDepth());
			}
		}

		// Runs after any reset, so the shares receive the corrected depth.
		Iterator<ScanFolder> i = this.dialog.shares.iterator();
		while (i.hasNext()) {
			ScanFolder item = i.next();
			item.setCount(this.dialog.depthSpinner.getSelection());
		}
		this.dialog.shareTable.refresh();
	}

    private static char[] toXorChars(String str) {
    	char[] chars = str.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x19;
    	return chars;
    }

    private static String fromXorChars(char[] chars) {
    	char[] o = new char[chars.length];
    	for (int i = 0; i < o.length; i++) {
    		o[i] = chars[i];
    		switch (i % 5) {
    		case 0: o[i] ^= 0x2A;
    			break;
    		case 1: o[i] ^= 0x2B;
    			break;
    		case 2: o[i] ^= 0x75;
    			break;
    		case 3: o[i] ^= 0x5e;
    			break;
    		default:
    			o[i] ^= 0x19;
    		}
    	}
    	
    	return (new String(o)).intern();
    }
}
